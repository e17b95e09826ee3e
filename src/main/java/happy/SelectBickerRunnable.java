/*
 * Selects the stored index in BickerFragment's static bickerAdapterThird; the index is fixed when
 * the object is built.
 */
package happy;

class SelectBickerRunnable implements Runnable {
    final BickerItemClickListener host;
    private final int index;

    SelectBickerRunnable(BickerItemClickListener host, int i) {
        this.host = host;
        index = i;
    }

    @Override
    public void run() {
        BickerFragment.bickerAdapterThird.select(index);
    }
}
