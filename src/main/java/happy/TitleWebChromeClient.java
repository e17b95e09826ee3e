/*
 * Chrome client that copies each page title the WebView reports into the special activities
 * screen's title view.
 */
package happy;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class TitleWebChromeClient extends WebChromeClient {
	final SpecialActivitiesActivity activity;
	
	TitleWebChromeClient(SpecialActivitiesActivity activity) { super(); this.activity=activity; }
	@Override
	public void onReceivedTitle(WebView view, String title) {
	    activity.titleView.setText(title);
	}
}
