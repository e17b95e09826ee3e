/*
 * PhoneStateListener that PhoneListenerService registers for call-state changes; it pauses the
 * chat room's audio when the phone rings or a call is answered and reopens it when the phone goes
 * idle after a ring. It shares callPending with the service and the audioPaused flag with
 * CallStateReceiver, following the same rules on ringing and offhook.
 */
package happy.application;

import android.telephony.PhoneStateListener;

import happy.util.Logger;

class PhoneCallListener extends PhoneStateListener {
   PhoneCallListener(PhoneListenerService service) {
      this.service = service;
   }

   @Override
   public void onCallStateChanged(int state, String incomingNumber) {
      switch(state) {
      case 0:
         // callPending is set only by a ring, so an idle report with no ring before it (for
         // example after an outgoing call) leaves the audio untouched.
         if(this.service.callPending) {
            this.service.callPending = false;
            // With a session, audio reopens only when audioPaused is false, which is then set
            // true; a repeat idle report therefore does nothing.
            if(AppStatus.chatRoom != null && AppStatus.session != null && !AppStatus.session.audioPaused) {
               Logger.info("PhoneListenerService", "执行挂机1");
               AppStatus.chatRoom.openAudio(null);
               AppStatus.session.audioPaused = true;
            } else if(AppStatus.chatRoom != null && AppStatus.session == null) {
               Logger.info("PhoneListenerService", "执行挂机2");
               AppStatus.chatRoom.openAudio(null);
            } else {
               Logger.info("PhoneListenerService", "执行挂机3");
            }
         }
         break;
      case 1:
         Logger.info("PhoneListenerService", "手机铃声响了，来电号码:" + incomingNumber);
         // Set before the audio checks so the next idle report reopens audio even when no chat
         // room is open now.
         this.service.callPending = true;
         if(AppStatus.chatRoom != null && AppStatus.session != null && AppStatus.session.audioPaused) {
            Logger.info("PhoneListenerService", "执行响铃1");
            AppStatus.chatRoom.cancelAudio();
            AppStatus.session.audioPaused = false;
         } else if(AppStatus.chatRoom != null && AppStatus.session == null) {
            Logger.info("PhoneListenerService", "执行响铃2");
            AppStatus.chatRoom.cancelAudio();
         } else {
            // Logs which condition failed: whether a chat room exists and whether the session is
            // null.
            String text = "执行响铃3" + (AppStatus.chatRoom != null) + "|" + (AppStatus.session == null);
            Logger.info("PhoneListenerService", text);
         }
         break;
      case 2:
         Logger.info("PhoneListenerService", "电话接起来了");
         if(AppStatus.chatRoom != null && AppStatus.session != null && AppStatus.session.audioPaused) {
            Logger.info("PhoneListenerService", "执行通话1");
            AppStatus.chatRoom.cancelAudio();
            AppStatus.session.audioPaused = false;
         } else if(AppStatus.chatRoom != null && AppStatus.session == null) {
            Logger.info("PhoneListenerService", "执行通话2");
            AppStatus.chatRoom.cancelAudio();
         } else {
            String text = "执行通话3" + (AppStatus.chatRoom != null) + "|" + (AppStatus.session == null);
            Logger.info("PhoneListenerService", text);
         }
         break;
      default:
         break;
      }

      // The base handler runs after this class's own handling, for every state.
      super.onCallStateChanged(state, incomingNumber);
   }

   /**
    * Set once in the constructor; callPending is read and written through it.
    */
   final PhoneListenerService service;
}
