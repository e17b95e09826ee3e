/*
 * Shows the exchange-props screen. onCreate inflates the layout, finds the exchange button and the
 * title-bar container, then wires the exchange click listener and a back button that closes the
 * page. getHandler exposes a handler built around this activity for other code to post to. On
 * pause, the page brings the chat room recorded in AppStatus back to the front if one exists;
 * otherwise it finishes itself.
 */
package happy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import happy.application.AppStatus;
import happy.net.RoomSocket;
import happy.view.TitleBar;

public class ExchangePropsActivity extends Activity {

	Context context;

	private RelativeLayout container;
	private Button exchangeButton;

	private RoomSocket exchangeData = null;

	// 键盘管理器
	InputMethodManager inputMethodManager;

	@SuppressLint("HandlerLeak")
	private Handler handler = new ExchangeHandler(this);

	private void findViews() {
		exchangeButton = (Button) findViewById(R.id.pcenter_exchange_button);
		container = (RelativeLayout) findViewById(R.id.pcenter_title_bar);
	}

	private void initTitleBar(){
		TitleBar titleBar = new TitleBar(container, "如何获取", true);
		titleBar.getLeftButton().setText("");
		titleBar.getLeftButton().setBackgroundResource(R.drawable.back);
		titleBar.getLeftButton().setOnClickListener(new FinishClickListener(this));
	}

	private void bindListeners() {
		exchangeButton.setOnClickListener(new ExchangeClickListener(this));
	}

	/**
	 * 返回handler
	 */
	public Handler getHandler() {
		return handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchang_props);
		context = this;

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// findViews must run first, because bindListeners and initTitleBar use the button and
		// container it assigns.
		findViews();
		bindListeners();
		initTitleBar();
	}

	// 页面关闭弹出房间
	@Override
	protected void onPause() {
		super.onPause();
		if (AppStatus.chatRoom != null) {
			startActivity(AppStatus.chatRoom.getIntent());
		} else {
			finish();
		}
	}
}
