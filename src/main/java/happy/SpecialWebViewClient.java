/*
 * Web client for the special activities page. It shows a loading dialog while a page loads and
 * keeps link navigation inside the same WebView.
 */
package happy;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class SpecialWebViewClient extends WebViewClient {
	final SpecialActivitiesActivity activity;
	
	SpecialWebViewClient(SpecialActivitiesActivity activity) { super(); this.activity=activity; }
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (activity.loadingDialog != null)
			activity.loadingDialog.close();
	}
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		try {
			activity.showLoading("正在加载网页,请稍后...");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true tells the WebView this code handled the URL. A URL containing "tel:"
		// anywhere is therefore neither loaded nor passed on.
		if (url.indexOf("tel:") < 0)
	        view.loadUrl(url);
	    return true;
	}
}
