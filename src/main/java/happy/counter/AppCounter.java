/*
 * Reports usage events to a counter URL by HTTP GET without blocking callers. sendCount queues the
 * event type on a HandlerThread, starting the thread on first use; AppCounterHandler then calls
 * sendStatistic on that thread, which builds the URL from AppStatus fields and issues one request.
 */
package happy.counter;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import happy.application.AppStatus;
import happy.util.Logger;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AppCounter {
   private static Handler handler;
   private static HandlerThread thread;

   public static void startThread() {
      thread = new HandlerThread("appcounter");
      thread.start();
      handler = new AppCounterHandler(thread.getLooper());
   }

   public static void sendCount(int type) {
      // The thread and handler are created on the first call, so callers need no separate setup.
      if(handler == null) {
         startThread();
      }

      handler.sendMessage(handler.obtainMessage(type));
   }

   static void sendStatistic(Message message) {
      // Without a MAC address no request is made and the event is dropped.
      if(AppStatus.macAddress == null || AppStatus.macAddress.length() == 0) {
         return;
      }

      int type = message.what;
      String url = "http://www.counter.example/mobile_info_return.aspx?phone=android&canal=14&type=" + type + "&mac=" + AppStatus.macAddress;
      Long now;
      switch(type) {
      case 4:
      case 7:
         url = url + "&idx=" + AppStatus.appIndex;
         break;
      case 6:
         url = url + "&idx=" + AppStatus.mobileIndex;
         break;
      case 8:
         now = Long.valueOf(System.currentTimeMillis());
         // Elapsed seconds since AppStatus.startTime, e.g. a start 90500 ms earlier sends time=90;
         // startTime is then reset to 0.
         url = url + "&idx=" + AppStatus.appIndex + "&time=" + (now.longValue() - AppStatus.startTime) / 1000L;
         AppStatus.startTime = 0L;
         break;
      default:
         break;
      }

      HttpGet request = new HttpGet(url);
      HttpClient client = new DefaultHttpClient();

      try {
         // Only a 200 response is logged; other statuses pass silently and exceptions are logged
         // as errors.
         if(client.execute(request).getStatusLine().getStatusCode() == 200) {
            Logger.info("AppCounter", "requestUrl: " + url);
            System.out.println("AppCounter requestUrl:" + url);
         }
      } catch (Exception e) {
         Logger.error("AppCounter", e.toString());
      } finally {
         // A new client is made per event and its connections are shut down after each request,
         // success or failure.
         client.getConnectionManager().shutdown();
      }

   }
}
