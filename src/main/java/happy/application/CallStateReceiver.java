/*
 * Broadcast receiver that pauses and resumes the chat room's audio from phone call state.
 * Outgoing-call broadcasts only reset the ringing flag; for any other broadcast it reads the
 * current state from TelephonyManager and calls openAudio or cancelAudio on AppStatus.chatRoom,
 * using the session's audioPaused flag to avoid repeating the same action.
 */
package happy.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

public class CallStateReceiver extends BroadcastReceiver {
   private static String incomingNumber;
   private static boolean ringing = false;

   static {
      incomingNumber = null;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      if(intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
         ringing = false;
         // The number is read but not stored.
         intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
      } else {
         // The state comes from TelephonyManager, not the intent: 0 is CALL_STATE_IDLE, 1 RINGING,
         // 2 OFFHOOK.
         switch(((TelephonyManager)context.getSystemService("phone")).getCallState()) {
         case 0:
            // With a session the flag alternates: idle with audioPaused false opens audio and sets
            // it true; a second idle then does nothing, and ringing or offhook with it true
            // cancels audio and sets it false.
            if(AppStatus.chatRoom != null && AppStatus.session != null && !AppStatus.session.audioPaused) {
               AppStatus.chatRoom.openAudio(null);
               AppStatus.session.audioPaused = true;
            } else if(AppStatus.chatRoom != null && AppStatus.session == null) {
               AppStatus.chatRoom.openAudio(null);
            }
            break;
         case 1:
            ringing = true;
            incomingNumber = intent.getStringExtra("incoming_number");
            if(AppStatus.chatRoom != null && AppStatus.session != null && AppStatus.session.audioPaused) {
               AppStatus.chatRoom.cancelAudio();
               AppStatus.session.audioPaused = false;
            } else if(AppStatus.chatRoom != null && AppStatus.session == null) {
               AppStatus.chatRoom.cancelAudio();
            }
            break;
         case 2:
            if(AppStatus.chatRoom != null && AppStatus.session != null && AppStatus.session.audioPaused) {
               AppStatus.chatRoom.cancelAudio();
               AppStatus.session.audioPaused = false;
            } else if(AppStatus.chatRoom != null && AppStatus.session == null) {
               AppStatus.chatRoom.cancelAudio();
            }
            break;
         default:
            break;
         }
      }
   }
}
