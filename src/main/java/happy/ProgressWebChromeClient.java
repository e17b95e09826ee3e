/*
 * Adds page-load progress to the title-updating client. WebView's 0–100 progress is scaled to the
 * activity's 0–10000 range, so 45 becomes 4500.
 */
package happy;

import android.webkit.WebView;

class ProgressWebChromeClient extends TitleWebChromeClient {
	final SpecialActivitiesActivity activity2;
	
	ProgressWebChromeClient(SpecialActivitiesActivity activity) { super(activity); activity2=activity; }
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		activity2.setProgress(newProgress * 100);
	}
}
