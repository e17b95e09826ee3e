/*
 * Service that keeps a PhoneCallListener registered for call-state changes while it runs,
 * registering in onCreate and unregistering in onDestroy. It is started, not bound: onBind returns
 * null.
 */
package happy.application;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import happy.util.Logger;

public class PhoneListenerService extends Service {
   boolean callPending = false;
   private PhoneCallListener phoneListener;
   private int retryCount = 3;
   private TelephonyManager telephonyManager;

   @Override
   public IBinder onBind(Intent intent) {
      return null;
   }

   @Override
   public void onCreate() {
      super.onCreate();
      this.telephonyManager = (TelephonyManager)this.getSystemService("phone");
      this.phoneListener = new PhoneCallListener(this);
      // 32 is PhoneStateListener.LISTEN_CALL_STATE.
      this.telephonyManager.listen(this.phoneListener, 32);
      Logger.info("PhoneListenerService", "创建监听线程");
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // 0 is LISTEN_NONE, which stops the callbacks to this listener.
      this.telephonyManager.listen(this.phoneListener, 0);
   }
}
