/*
 * Click handler on the exchange screen. While AppStatus.chatRoom is set, it opens the
 * exchange-props dialog with the activity's input method manager; otherwise it toasts that the
 * user has left the room and finishes the activity.
 */
package happy;

import android.view.View;
import android.widget.Toast;

import happy.application.AppStatus;
import happy.view.ExchangePropsDialog;

class ExchangeClickListener implements View.OnClickListener {
    final ExchangePropsActivity activity;

    ExchangeClickListener(ExchangePropsActivity exchangepropsactivity) {
        super();
        activity = exchangepropsactivity;
    }

    public void onClick(View view) {
        if (AppStatus.chatRoom != null) {
            new ExchangePropsDialog(activity.context,
                    2131296393, activity.inputMethodManager).show();
        } else {
            Toast.makeText(activity.context, "您已退出房间，暂不能参与兑换！",
                    Toast.LENGTH_SHORT).show();
            activity.finish();
        }
    }
}
