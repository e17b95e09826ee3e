/*
 * Opens a confirmation dialog for clearing the cache. The positive button goes to
 * ClearCacheConfirmListener and the negative one to ClearCacheCancelListener; each gets this
 * listener so it can reach the fragment.
 */
package happy;

import android.app.AlertDialog;
import android.view.View;

class ClearCacheClickListener implements View.OnClickListener {
	final SettingsFragment settings;

	ClearCacheClickListener(SettingsFragment settings) { this.settings=settings; }
    @Override
    public void onClick(View v) {
		new AlertDialog.Builder(settings.context).setTitle("清除缓存").setMessage("清除缓存")
				.setPositiveButton("确定", new ClearCacheConfirmListener(this)).setNegativeButton("取消", 
				new ClearCacheCancelListener(this)).create().show();
	}
}
