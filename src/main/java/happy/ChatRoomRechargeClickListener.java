/*
 * On tap, either shows a guest-cannot-recharge dialog with register and cancel buttons, or opens
 * NewRechargeActivity. The recharge screen receives vip_new set to 1 and the session's masterId.
 */
package happy;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import happy.application.AppStatus;

class ChatRoomRechargeClickListener implements View.OnClickListener {


	final ChatRoom chatRoom;

	ChatRoomRechargeClickListener(ChatRoom chatRoom) {
		this.chatRoom = chatRoom;
	}
	
	@Override
	public void onClick(View v) {
		// When AppStatus.isGuest is true, the dialog is shown. RegistLauncherListener handles its
		// register button and DismissDialogListener its cancel button.
		if (AppStatus.isGuest) {
			AlertDialog.Builder builder = new AlertDialog.Builder(chatRoom);
			builder.setTitle("温馨提示")
					.setMessage("您是游客，不能充值，请先进行注册登录！")
					.setPositiveButton("注册", new RegistLauncherListener(this))
					.setNegativeButton("取消", new DismissDialogListener(this)).create().show();
		} else {
			Intent intent = new Intent();
			intent.putExtra("vip_new", 1);
			intent.putExtra("masterid",
					String.valueOf(chatRoom.connection.room.compereIds[0]));
			intent.setClass(chatRoom, NewRechargeActivity.class);
			chatRoom.startActivity(intent);
		}
	}

}
