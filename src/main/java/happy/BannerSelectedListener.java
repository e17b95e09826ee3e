/*
 * Keeps the page indicator and title text in step with the selected item of BickerFragment's
 * shared bannerAdapter.
 */
package happy;

import android.view.View;
import android.widget.AdapterView;

class BannerSelectedListener implements AdapterView.OnItemSelectedListener {
	final BickerFragment fragment;
	BannerSelectedListener(BickerFragment fragment){
		this.fragment=fragment;
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// position wraps around, so take it modulo the item count
		if(  BickerFragment.bannerAdapter != null && 	BickerFragment.bannerAdapter.getItems() != null){
			// With 4 items, position 9 maps to index 1, and that index drives both the indicator
			// and the title.
			int index = (position ) %  BickerFragment.bannerAdapter.getItems().size();
			fragment.pageIndicator. setPage(index);
			fragment.titleText.setText(  BickerFragment.bannerAdapter.getItems().get(index).getTitle());
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	 
}
