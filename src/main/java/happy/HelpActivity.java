package happy;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * The help screen from the user menu: hosts HelpFragment as SetActivity hosts SettingsFragment.
 */
@SuppressLint("ValidFragment")
public class HelpActivity extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_layout);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.contentFragment, new HelpFragment(this)).commit();
		}
	}
}
