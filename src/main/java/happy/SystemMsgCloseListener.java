/*
 * Finishes the SystemMsg activity on any click of the attached view.
 */
package happy;

import android.view.View;

/**
 * 系统消息活动的关闭按钮监听
 *
 */
class SystemMsgCloseListener implements View.OnClickListener {
	
	final SystemMsg activity;

	SystemMsgCloseListener(SystemMsg systemMsg) {
		super();
		activity = systemMsg;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
