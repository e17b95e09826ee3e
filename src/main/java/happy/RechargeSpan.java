/*
 * Clickable span in room text whose label chooses the action. Guests get a dialog offering to
 * register or cancel. "办理vip" and "升级vip" open NewRechargeActivity with payfor 1. "充值" opens it
 * with payfor set by the user's level. Both recharge paths pass the first compereIds entry as
 * masterid, and other labels do nothing.
 */
package happy;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import happy.application.AppStatus;
import happy.model.UserInfo2;

class RechargeSpan extends ClickableSpan {
    final ChatRoom room;
    private String label;

    public RechargeSpan(ChatRoom room, String label) {
        super();
        this.room = room;
        this.label = label;
    }

    public void onClick(View view) {
        if (AppStatus.isGuest) {
            new AlertDialog.Builder(room)
                    .setTitle("温馨提示")
                    .setMessage("您是游客，不能充值或升级vip，请先进行注册登录！")
                    .setPositiveButton("注册",
                            new RegisterDialogListener(RechargeSpan.this))
                    .setNegativeButton("取消", new CancelDialogListener2(RechargeSpan.this)).create()
                    .show();
        } else if (label.equals("办理vip") || label.equals("升级vip")) {
            Intent intent = new Intent();
            intent.putExtra("payfor", 1);
            intent.putExtra("masterid", String.valueOf(room.connection.room.compereIds[0]));
            intent.setClass(room, NewRechargeActivity.class);
            room.startActivity(intent);
        } else if (label.equals("充值")) {
            AppStatus app = ((AppStatus) room.getApplicationContext());
            UserInfo2 userFrom = AppStatus.defaultSettings;
            Intent intent = new Intent();

            // Example: level 10 sends payfor 0, while level 11 sends 1.
            if (userFrom.getLevel() <= 10) {
                intent.putExtra("payfor", 0);
            } else {
                intent.putExtra("payfor", 1);
            }

            intent.putExtra("masterid", String.valueOf(room.connection.room.compereIds[0]));
            intent.setClass(room, NewRechargeActivity.class);
            room.startActivity(intent);
        }
    }
}
