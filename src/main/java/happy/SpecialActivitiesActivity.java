/*
 * Opens the page named by the "webUrl" intent extra in a WebView. It appends the signed-in user's
 * idx, uid and MD5-hashed password from AppStatus.defaultSettings as query parameters. Cookies are
 * cleared and JavaScript is enabled before the load. Page events go to SpecialWebViewClient and
 * ProgressWebChromeClient, both given this activity. The back key steps through WebView history
 * while there is any.
 */
package happy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import happy.application.AppStatus;
import happy.util.FileNameUtil;
import happy.util.Logger;
import happy.view.LoadingDialog;
import happy.view.TitleBar;

@SuppressLint("SetJavaScriptEnabled")
public class SpecialActivitiesActivity extends Activity {
    private WebView webView;
    private String params;
    private String logTag = "SpecialActivitiesActivity";
    private String webUrl;
    private WindowManager windowManager;
    private int screenWidth;

    TextView titleView;
    LoadingDialog loadingDialog;

    /**
     * Limits the title to half the screen width in pixels on one line, ending in an ellipsis when
     * longer. It starts as a single space until something else sets it.
     */
    private void initTitleBar() {
        TitleBar bar = new TitleBar((RelativeLayout) findViewById(R.id.system_title), "", true);

        titleView = bar.getTitleView();


        windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        titleView.setWidth(screenWidth / 2);

        titleView.setText(" ");

        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        bar.getLeftButton().setText("");
        bar.getLeftButton().setBackgroundResource(R.drawable.title_back_button);


        bar.getLeftButton().setOnClickListener(new CloseClickListener2(this));
    }

    /**
     * Builds one dialog and reuses it, so a msg passed once the dialog exists is ignored.
     */
    protected void showLoading(String msg) {
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(this, msg);

        loadingDialog.show();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_list_detail_webview);
        Logger.debug(logTag, "进入活动列表");

        webUrl = this.getIntent().getStringExtra("webUrl");

        this.initTitleBar();

        AppStatus applicationContext = (AppStatus) this.getApplicationContext();
        String userName = AppStatus.defaultSettings.getUid();
        AppStatus applicationContext1 = (AppStatus) this.getApplicationContext();
        String idx = AppStatus.defaultSettings.getIdx();
        AppStatus applicationContext2 = (AppStatus) this.getApplicationContext();
        String pwd = AppStatus.defaultSettings.getPassword();
        pwd = FileNameUtil.md5(pwd);
        // With idx 12, uid u1 and a password hashing to h, this yields idx=12&uid=u1&pwd=h; values
        // are concatenated as they are.
        params = "idx=" + (idx) + "&uid=" + (userName) + "&pwd=" + (pwd);

        webView = (WebView) findViewById(R.id.forum_detail_webview);

        CookieManager cookieManager = CookieManager.getInstance();
        // Clears every cookie in the app-wide CookieManager, not only this page's, so other
        // WebViews in the app lose theirs as well.
        cookieManager.removeAllCookie();
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setPluginsEnabled(true);
        ws.setSupportZoom(false);
        ws.setBuiltInZoomControls(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setSupportMultipleWindows(true);

        SpecialWebViewClient webViewClient = new SpecialWebViewClient(this);

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new ProgressWebChromeClient(this));
        webView.loadUrl(webUrl + "?" + params);
    }

    /**
     * Dismisses the dialog so it is not left attached to a destroyed window, then drops the
     * reference.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first navigates within page history. The default handling closes the screen only
        // once canGoBack is false.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }


        return super.onKeyDown(keyCode, event);
    }

}
