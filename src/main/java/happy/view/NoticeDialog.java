package happy.view;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Tells the user, on the debates tab, that the network cannot be reached.
 */
public class NoticeDialog {

	private final AlertDialog dialog;

	public NoticeDialog(Context context) {
		dialog = new AlertDialog.Builder(context)
				.setTitle("温馨提示")
				.setMessage("网络不可用，请检查网络设置后再试。")
				.setPositiveButton("确定", null)
				.create();
	}

	public void show() {
		dialog.show();
	}
}
