/*
 * Asks the user whether to enter a booked room whose topic has started. The text is built from the
 * room title, room id and topic title held in RoomBookAlarmReceiver's static fields. The window
 * has no title bar, and the OK and cancel buttons get RoomEnterClickListener and
 * RoomCancelClickListener, each given this activity.
 */
package happy;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import happy.application.RoomBookAlarmReceiver;

public class RoomBook extends Activity {

    private TextView nameView;
    private TextView cancelButton;
    private TextView enterButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_about_enter_room);

        nameView = (TextView) findViewById(R.id.txt_about_enter_view_confirm);
        cancelButton = (TextView) findViewById(R.id.btn_about_enter_cancel);
        enterButton = (TextView) findViewById(R.id.btn_about_enter_ok);

        // Reads the static fields once at creation, so a null field shows up as the text "null".
        nameView.setText("您预约的“" + RoomBookAlarmReceiver.roomTitle + "(" + RoomBookAlarmReceiver.roomId + ")”\n" + "抬杠“"
                + RoomBookAlarmReceiver.topicTitle + "”已经开始\n" + "是否进入房间？");
        enterButton.setOnClickListener(new RoomEnterClickListener(this));
        cancelButton.setOnClickListener(new RoomCancelClickListener(this));

    }

    protected void onDestroy() {
        super.onDestroy();
    }

}
