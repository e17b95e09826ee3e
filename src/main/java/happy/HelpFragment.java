/*
 * Shows the help text inside HelpActivity's content frame. The title bar is set up only after the
 * view exists, and its left button goes to RoomCloseListener. The host activity comes from the
 * constructor or, failing that, from onAttach.
 */
package happy;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import happy.view.TitleBar;

/**
 * The help page (layout help_page, whose text is the help); its title bar's button closes the
 * screen.
 */
public class HelpFragment extends Fragment {

	HelpActivity activity;
	private View rootView;

	/**
	 * The no-argument form is used when the system recreates the fragment; activity then stays
	 * null until onAttach sets it.
	 */
	public HelpFragment() {
		this(null);
	}

	public HelpFragment(HelpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Only fills the field when the constructor left it null; a host that is not a
		// HelpActivity makes this cast throw.
		if (this.activity == null) {
			this.activity = (HelpActivity) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.help_page, null);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs in onActivityCreated, so rootView from onCreateView is already inflated. The text
		// is cleared so that only the back drawable shows on the button.
		TitleBar titleBar = new TitleBar((RelativeLayout) rootView.findViewById(R.id.title_bar), "帮助", true);
		titleBar.getLeftButton().setText("");
		titleBar.getLeftButton().setBackgroundResource(R.drawable.btn_new_back);
		titleBar.getLeftButton().setOnClickListener(new RoomCloseListener(this));
	}
}
