/*
 * On tap, builds an AppConfig from the about activity's server address and the static
 * AboutActivity app id and key, then calls checkUpdate(true). NetworkException and any other
 * exception are printed and dropped, so a failed check changes nothing on screen.
 */
package happy;

import android.view.View;

import happy.exception.NetworkException;
import happy.util.AppConfig;

class AboutUpdateClickListener implements View.OnClickListener {

	final AboutFragment host;

	AboutUpdateClickListener(AboutFragment host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {

		AppConfig updateMgr = new AppConfig(host.aboutActivity.serverAddress, AboutActivity.appId, AboutActivity.appKey);
		try {
			updateMgr.checkUpdate(true);
		}catch (NetworkException ne){
			ne.printStackTrace();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
