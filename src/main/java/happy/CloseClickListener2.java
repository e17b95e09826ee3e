/*
 * Click handler that closes the special activities screen by finishing its activity.
 */
package happy;

import android.view.View;

class CloseClickListener2 implements View.OnClickListener {
	final SpecialActivitiesActivity activity;
	
	CloseClickListener2(SpecialActivitiesActivity activity) { this.activity=activity; }
	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
