/*
 * Finishes the SystemMsgNotify activity on any click of the attached view, closing the message
 * detail screen.
 */
package happy;

import android.view.View;

/**
 * 系统消息详情活动的关闭按钮监听
 *
 */
class SystemMsgNotifyCloseListener implements View.OnClickListener {

	final SystemMsgNotify activity;

	SystemMsgNotifyCloseListener(SystemMsgNotify systemMsgNotify) {
		super();
		activity = systemMsgNotify;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
