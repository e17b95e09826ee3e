package happy;

import android.content.Intent;
import android.view.View;

import happy.application.AppStatus;
import happy.application.RoomBookAlarmReceiver;

/**
 * Enter button of the RoomBook dialog: leaves the room that is open, if any, and opens the
 * booked room (the one BookAlarmToggleListener kept in RoomBookAlarmReceiver.room) as the hall
 * does. Without a kept room only the dialog closes.
 */
class RoomEnterClickListener implements View.OnClickListener {
    final RoomBook activity;

    RoomEnterClickListener(RoomBook activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (RoomBookAlarmReceiver.room != null) {
            if (AppStatus.findActivity("ChatRoom") != null) {
                ((ChatRoom) AppStatus.findActivity("ChatRoom")).exitRoom(false);
            }
            AppStatus.currentRoom = RoomBookAlarmReceiver.room;
            Intent intent = new Intent();
            intent.setClass(activity, ChatRoom.class);
            activity.startActivity(intent);
        }
        activity.finish();
    }
}
