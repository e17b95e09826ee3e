/*
 * Shows the registration web page in a WebView and turns the page's JavaScript callback into a
 * handoff to the login screen. onCreate inflates the layout, builds the title bar, then configures
 * the WebView, which loads register/reg.aspx under ApiClient.baseUrl, tagged with
 * AppStatus.roomTitle when one is set. Links on the base URL's host stay in the WebView; other
 * links go to the system through an ACTION_VIEW intent. The page reports its outcome through
 * Android.RegistResult. Page loads share one LoadingDialog, which onPageFinished and onDestroy
 * dismiss.
 */
package happy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import happy.application.AppStatus;
import happy.counter.AppCounter;
import happy.util.ApiClient;
import happy.util.Logger;
import happy.view.LoadingDialog;
import happy.view.TitleBar;

public class Regist extends Activity {

    private Bundle extras = null;
    /**
     * Set from the "com_from" extra in onCreate, staying 0 when the bundle or the key is missing.
     */
    private int comeFrom = 0;

    TextView titleView;
    InputMethodManager inputMethodManager;
    LoadingDialog loadingDialog;

    private WebView webView;

    private String url;

    private String title;

    private boolean isTrustedUrl(String link) {
        String host = link == null ? null : Uri.parse(link).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(ApiClient.baseUrl).getHost());
    }

    private void initWebView() {
        // With AppStatus.roomTitle set, the URL becomes .../register/reg.aspx?recommend=<title>,
        // with the title appended as the raw string.
        url = ApiClient.baseUrl + "register/reg.aspx";
        if (AppStatus.roomTitle != null) {
            url = url + "?recommend=" + AppStatus.roomTitle;
        }
        webView.loadUrl(url);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setPluginsEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);

        // Turns off password and form-data saving, so the WebView keeps nothing typed into the
        // registration form.
        settings.setSavePassword(false);
        settings.setSaveFormData(false);

        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        webView.getSettings().setSupportMultipleWindows(true);

        JavaScriptInterface2 jsInterface = new JavaScriptInterface2(this);
        // Exposes the bridge to page scripts as the global object Android. On newer platform
        // levels only @JavascriptInterface methods, RegistResult here, can be called from the
        // page.
        webView.addJavascriptInterface(jsInterface, "Android");
        WebViewClient webViewclient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isTrustedUrl(url)) {
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    Logger.debug("Regist", "open external url error.");
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showLoading("正在加载网页,请稍后...");
            }

        };

        webView.setWebViewClient(webViewclient);

        WebChromeClient webcrome = new WebChromeClient() {
        	@Override
        	public boolean onJsAlert(WebView view, String url, String message, JsResult result)
        	{

        		return super.onJsAlert(view, url, message, result);
        	}
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleView.setText(title);
            }
        };
        webView.setWebChromeClient(webcrome);

    }

    /**
     * Must run before initWebView, which uses the webView and titleView set here.
     */
    private void initViews() {
        setupTitleBar(title);
        webView = (WebView) this.findViewById(R.id.vistar_registe_web);
    }

    private void setupTitleBar(String title) {

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        RelativeLayout row = (RelativeLayout) findViewById(R.id.system_title);

        TitleBar bar = new TitleBar(row, title, true);

        bar.getLeftButton().setText("");
        bar.getLeftButton().setBackgroundResource(R.drawable.title_back_button);

        titleView = bar.getTitleView();
        titleView.setText("注册");
        bar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Hides the soft keyboard before finishing, using the window token of the
                // currently focused view.
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(Regist.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                finish();
            }
        });

    }

    /**
     * The bridge object handed to the page; it holds the activity as the Context for its toasts.
     */
    public class JavaScriptInterface2 {
        Context mContext;

        public JavaScriptInterface2(Context c) {
            mContext = c;
        }

        public void Success() {
        }

        public void Failed() {
            Toast.makeText(mContext, "Failed....", Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void RegistResult(String flag, String message, String idx, String password) {
            Logger.info("Regist", "RegistResult--" + flag + "," + message);
            if (flag.equals("0")) {
                try {
                    // Appending "" turns a null room title into the label "null". Analytics
                    // failures are logged and do not stop the handoff to Login.
                    MobclickAgent.onEvent(Regist.this, "register_success", AppStatus.roomTitle + "");
                    Logger.debug("Regist", "MobclickAgent.onEvent register_success：" + AppStatus.roomTitle);
                } catch (Exception e) {
                    Logger.debug("Regist", "MobclickAgent.onEvent register_success error.");
                }
                Toast.makeText(mContext, "注册成功", Toast.LENGTH_LONG).show();


                Intent intent = new Intent();

                try {
                    // Pauses the calling bridge thread for one second after the success toast is
                    // queued and before Login starts.
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

                intent.putExtra("account", message);
                intent.putExtra("password", password);
                intent.putExtra("com_from", 1);
                intent.setClass(Regist.this, Login.class);
                startActivity(intent);
                Regist.this.finish();
            } else {
                Toast.makeText(mContext, Regist.this.getString(R.string.register_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Creates the dialog once and then reuses it, so a text passed on a later call is ignored.
     */
    protected void showLoading(String text) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, text);
        }
        loadingDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_website);

        extras = getIntent().getExtras();

        if (extras != null) {
            comeFrom = extras.getInt("com_from", 0);
        }

        initViews();
        // The order matters, because initViews finds the webView and titleView that initWebView
        // and its WebChromeClient use.
        initWebView();

        // Sends AppCounter count 5 each time this screen is created.
        AppCounter.sendCount(5);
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
        // Only KEYCODE_UNKNOWN closes the screen here. The back key falls through to the default
        // handling, which finishes the activity instead of stepping back in WebView history.
        if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onResume, so the analytics agent records how long this screen was in front.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

}
