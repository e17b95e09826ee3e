/*
 * Shows a single notice passed in the launching Intent's "txt" extra, under a title bar whose
 * close button uses SystemMsgNotifyCloseListener.
 */
package happy;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import happy.view.TitleBar;

public class SystemMsgNotify extends Activity {
	private TextView messageText;
	private String message;
	
	private void showMessage() {
		messageText = (TextView) findViewById(R.id.message_txt);
		messageText.setText(message);
	}
	
	private void initTitleBar() {
		TitleBar title = new TitleBar(
				(RelativeLayout) findViewById(R.id.title_bar_container), "系统通知", true);
		title.getButton().setText("");
		title.getButton().setBackgroundResource(R.drawable.img_menu_close);
		title.getButton().setOnClickListener(new SystemMsgNotifyCloseListener(this));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_msg_notify);
		// Callers must supply extras with a non-null "txt" string, because neither is checked for
		// null; only an empty string is replaced with a placeholder message.
		Bundle bundles = getIntent().getExtras();
		message = bundles.getString("txt");
		if (message.equals("")) {
			message = "您收到的是空消息!";
		}
		initTitleBar();
		showMessage();
	}
}
