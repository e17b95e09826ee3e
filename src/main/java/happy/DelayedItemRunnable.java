/*
 * Deferred task that refreshes one row of the search popup list, using the position captured at
 * construction.
 */
package happy;

class DelayedItemRunnable implements Runnable {
	final RoomItemClickListener parent;
	private final int position;

	DelayedItemRunnable(RoomItemClickListener activity, int position) { 
		parent=activity;
		this.position=position;
	}
	public void run() {
		Search.popupHolder.updateItem(position);
	}
}
