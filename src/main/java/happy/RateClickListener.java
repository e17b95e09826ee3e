/*
 * Opens the About fragment's rating page, building the market link from the hosting activity's
 * package name.
 */
package happy;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

/**
 * About page: opens this app's page in the app market, to rate it.
 */
class RateClickListener implements View.OnClickListener {

	final AboutFragment host;

	RateClickListener(AboutFragment host) {
		super();
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		try {
			// Without an installed store app to handle market: links, this throws
			// ActivityNotFoundException, and a toast shows instead.
			host.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + host.getActivity().getPackageName())));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(host.getActivity(), "未找到应用市场", Toast.LENGTH_SHORT).show();
		}
	}
}
