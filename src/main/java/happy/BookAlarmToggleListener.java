/*
 * Toggles a repeating broadcast alarm for the current room's topic when the booking button is
 * clicked, using the button's own text as the on/off state. Switching on registers
 * RoomBookAlarmReceiver to fire every 5000 ms, starting now, and stores AppStatus.currentRoom in
 * the receiver's static field. Switching off cancels that alarm and clears the receiver's static
 * fields.
 */
package happy;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;

import happy.application.AppStatus;
import happy.application.RoomBookAlarmReceiver;

class BookAlarmToggleListener implements OnClickListener {
    final ChatRoom room;

    BookAlarmToggleListener(ChatRoom chatroom){ room = chatroom; }

    @Override
    public void onClick(View view) {
        // The displayed label is the only toggle state, so any text other than the remind label
        // takes the cancel path below.
        String buttonText = this.room.bookActionText.getText().toString();
        // Extras carry room and topic details, including the server time offset, to
        // RoomBookAlarmReceiver on each broadcast.
        Intent intent = new Intent();
        intent.putExtra("roomTitle", AppStatus.currentRoom.title);
        intent.putExtra("roomID", AppStatus.currentRoom.id);
        intent.putExtra("topicID", this.room.connection.room.roomInfo.getTopicId());
        intent.putExtra("topicTitle", this.room.connection.room.roomInfo.getTitle());
        intent.putExtra("topicStartTime", this.room.connection.room.roomInfo.startTime);
        intent.putExtra("diTime", this.room.connection.room.roomInfo.serverTimeOffset);
        intent.setClass(room, RoomBookAlarmReceiver.class);
        // Switching on first cancels any alarm already registered for the receiver class with
        // request code 0, so a second repeating alarm is not stacked beside it.
        if (buttonText.equals("到点提醒我")) {
            this.room.bookActionText.setText("取消预约");
            this.room.bookActionText.setTextColor(Color.WHITE);
            this.room.bookActionText.setBackgroundColor(room.getResources().getColor(2131099698));
            ((AlarmManager) this.room.getSystemService(Context.ALARM_SERVICE)).cancel(
                    PendingIntent.getBroadcast(room, 0, new Intent(room, RoomBookAlarmReceiver.class), 268435456));
            // The room reaches the receiver through a static field, not through the intent extras.
            RoomBookAlarmReceiver.room = AppStatus.currentRoom;
            ((AlarmManager) this.room.getSystemService(Context.ALARM_SERVICE)).setRepeating(0, System.currentTimeMillis(), 5000, PendingIntent.getBroadcast(room, 0, intent, 268435456));
            return;
        }
        // Extras take no part in PendingIntent matching, so cancelling with this extras-bearing
        // intent matches the alarm set in the other branch.
        this.room.bookActionText.setText("到点提醒我");
        this.room.bookActionText.setTextColor(Color.BLACK);
        this.room.bookActionText.setBackgroundColor(room.getResources().getColor(2131099697));
        ((AlarmManager) this.room.getSystemService(Context.ALARM_SERVICE)).cancel(
                PendingIntent.getBroadcast(room, 0, intent, 268435456));
        // Every static receiver field is cleared so no room or topic remains after the cancel;
        // roomId resets to 0 rather than null.
        RoomBookAlarmReceiver.room = null;
        RoomBookAlarmReceiver.roomTitle = null;
        RoomBookAlarmReceiver.roomId = 0;
        RoomBookAlarmReceiver.topicId = null;
        RoomBookAlarmReceiver.topicTitle = null;
        RoomBookAlarmReceiver.topicStartTime = null;
    }
}
