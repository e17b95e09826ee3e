package happy;

/**
 * When run, selects the given index in BickerFragment's shared first bicker adapter.
 */
class ShowItemRunnable implements Runnable {
	final BickerItemClickListener2 fragment;
	private final int index;
	ShowItemRunnable(BickerItemClickListener2 fragment,int index){
		this.fragment=fragment;
		this.index=index;
	}
	@Override
	public void run() {

	BickerFragment.bickerAdapterFirst. selectItem(index);
	}

}
