/*
 * Holds its MessageFragment and, on a click, starts Login through it.
 */
package happy;

import android.content.Intent;
import android.view.View;

/**
 * The Messages tab's login hint: opens Login.
 */
class LoginClickListener implements View.OnClickListener {

	final MessageFragment fragment;

	LoginClickListener(MessageFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// The host activity is the intent's context, and the fragment itself starts the activity.
		fragment.startActivity(new Intent(fragment.getActivity(), Login.class));
	}
}
