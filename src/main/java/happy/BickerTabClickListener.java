/*
 * Click handler that opens the Search activity with an explicit intent, putting "TabBicker" in its
 * "flag" extra and starting it through the fragment.
 */
package happy;

import android.content.Intent;
import android.view.View;

class BickerTabClickListener implements View.OnClickListener {
	final BickerFragment fragment;

	BickerTabClickListener(BickerFragment fragment) { this.fragment=fragment; }
    @Override
	public void onClick(View button2) {
    	Intent intent = new Intent();
		intent.putExtra("flag", "TabBicker");
		intent.setClass(fragment.getActivity(), Search.class);
		fragment.startActivity(intent);
	}
}
