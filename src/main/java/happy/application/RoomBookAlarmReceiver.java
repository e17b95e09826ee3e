/*
 * Alarm receiver for a booked room topic: it copies the alarm's extras into static fields, counts
 * the broadcast, and once the topic's start time has passed it cancels the alarm and opens
 * RoomBook unless the user is already in that room. The same extras are written back into the
 * intent used to cancel, so the statics and the alarm intent stay in step.
 */
package happy.application;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import happy.RoomBook;
import happy.model.RoomInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RoomBookAlarmReceiver extends BroadcastReceiver {
   public static RoomInfo room;
   public static int roomId;
   public static String roomTitle;
   public static int receiveCount;
   public static long timeOffset;
   public static String topicId;
   public static String topicStartTime;
   public static String topicTitle;

   static {
      receiveCount = 0;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String title = intent.getStringExtra("roomTitle");
      roomTitle = title;
      String topic = intent.getStringExtra("topicTitle");
      topicTitle = topic;
      String topicIdExtra = intent.getStringExtra("topicID");
      topicId = topicIdExtra;
      int roomIdExtra = intent.getIntExtra("roomID", 0);
      roomId = roomIdExtra;
      String startTimeExtra = intent.getStringExtra("topicStartTime");
      topicStartTime = startTimeExtra;
      long offset = intent.getLongExtra("diTime", 0L);
      timeOffset = offset;
      // Counts broadcasts since RoomBook was last opened; reset to 0 only when it is opened below.
      ++receiveCount;
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

      Date startDate;
      try {
         startDate = format.parse(topicStartTime);
      } catch (ParseException e) {
         e.printStackTrace();
         // An unparseable start time leaves startDate null, which the check below treats as
         // already started.
         startDate = null;
      }

      // Once the topic has started (with a short grace period), cancel the alarm and open the booking list
      if(startDate == null || System.currentTimeMillis() + timeOffset >= startDate.getTime() + 70000L) {
         Intent alarmIntent = new Intent();
         alarmIntent.putExtra("roomTitle", roomTitle);
         alarmIntent.putExtra("roomID", roomId);
         alarmIntent.putExtra("topicID", topicId);
         alarmIntent.putExtra("topicTitle", topicTitle);
         alarmIntent.putExtra("topicStartTime", topicStartTime);
         alarmIntent.putExtra("diTime", timeOffset);
         alarmIntent.setClass(context, RoomBookAlarmReceiver.class);
         AlarmManager alarmManager = (AlarmManager)context.getSystemService("alarm");
         // Same target class and request code 0 as the alarm's broadcast; 268435456 is
         // PendingIntent.FLAG_CANCEL_CURRENT.
         PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 268435456);
         alarmManager.cancel(pendingIntent);
         // RoomBook is skipped only when the alarm's room is the current room and ChatRoom is
         // open; then receiveCount keeps counting.
         if(AppStatus.currentRoom == null || roomId != AppStatus.currentRoom.getRoomId() || AppStatus.chatRoom == null) {
            Intent bookIntent = new Intent();
            bookIntent.setClass(context, RoomBook.class);
            // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, needed to start an activity from a
            // receiver's context.
            bookIntent.setFlags(268435456);
            context.startActivity(bookIntent);
            receiveCount = 0;
         }
      }
   }
}
