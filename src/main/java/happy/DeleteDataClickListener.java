/*
 * Opens a dialog warning that all app data will be permanently deleted. Confirm goes to
 * DeleteDataConfirmListener and cancel to DeleteDataCancelListener; both hold this listener to
 * reach the fragment.
 */
package happy;

import android.app.AlertDialog;
import android.view.View;

class DeleteDataClickListener implements View.OnClickListener {
	final SettingsFragment settings;

	DeleteDataClickListener(SettingsFragment settings) { this.settings=settings; }
    @Override
    public void onClick(View v) {
		new AlertDialog.Builder(settings.context).setTitle("删除")
				.setMessage("此应用程序的所有数据将被永久删除。"
						+ "删除的内容包括所有文件、设置、账户、数据库等")
				.setPositiveButton("确定", new DeleteDataConfirmListener(this)).setNegativeButton("取消", 
				new DeleteDataCancelListener(this)).create().show();
	}
}
