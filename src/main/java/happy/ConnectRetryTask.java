/*
 * A timer task that retries the server connection, passing the attempt number each time. After
 * three retries it gives up: it posts a failure text to uiHandler2, cancels the refresh timer and
 * resets the shared pollCount.
 */
package happy;

import android.os.Message;

import java.util.TimerTask;

import happy.util.Logger;

class ConnectRetryTask extends TimerTask {
   final ChatRoom room;

   ConnectRetryTask(ChatRoom room) {
      this.room = room;
   }

   @Override
   public void run() {
      String logMessage = "m_TimerTask count:" + this.room.pollCount;
      Logger.e("ChatRoom", logMessage);
      ChatRoom chatRoom = this.room;
      int previousCount = this.room.pollCount;
      int nextCount = previousCount + 1;
      chatRoom.pollCount = nextCount;
      // The test uses the count before the increment. Runs with counts 0, 1 and 2 call
      // retryConnect(1), (2) and (3). The fourth run, at count 3, reports 3 tries and sets
      // pollCount back to 0.
      if(previousCount < 3) {
         ChatRoom retryRoom = this.room;
         int attempt = this.room.pollCount;
         retryRoom.retryConnect(attempt);
      } else {
         StringBuilder builder = new StringBuilder("已经尝试了");
         int triedCount = this.room.pollCount - 1;
         String text = builder.append(triedCount).append("次连接了，未能连接上服务器，请检查您的网络或者咨询我们的客服！").toString();
         android.os.Handler handler = this.room.uiHandler2;
         Message message = handler.obtainMessage(1132, text);
         this.room.uiHandler2.sendMessage(message);
         if(this.room.refreshTimer != null) {
            this.room.refreshTimer.cancel();
         }

         this.room.pollCount = 0;
      }

   }
}
