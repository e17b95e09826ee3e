package happy.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinning progress dialog with a message. The several show and hide names that the screens
 * call do the same two things.
 */
public class LoadingDialog {

	public final ProgressDialog dialog;

	public LoadingDialog(Context context, String message) {
		dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
	}

	public void show() {
		dialog.show();
	}

	public void showDialog() {
		show();
	}

	public void showLoading() {
		show();
	}

	public void startLoading() {
		show();
	}

	public void dismiss() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void close() {
		dismiss();
	}

	public void hideLoading() {
		dismiss();
	}

	public void stopLoading() {
		dismiss();
	}
}
