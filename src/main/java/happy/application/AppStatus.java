/*
 * Application subclass whose static fields hold the process-wide state that activities, receivers
 * and handlers share: room, user and message collections, the current room and chat room, login
 * flags and counters. Its onCreate configures the image loader and starts PhoneListenerService. An
 * activity stack is kept in activityStack by pushActivity and removeActivity, which run under the
 * class lock, and findActivity looks activities up by class name. Only the online flag is per
 * instance, guarded by the instance lock.
 */
package happy.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import happy.ChatRoom;
import happy.Start;
import happy.model.Account;
import happy.model.ChatSession;
import happy.model.RoomInfo;
import happy.model.UserInfo2;
import happy.net.ChatUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppStatus extends Application {
   public static Map cacheMap;
   public static List messageList;
   public static List pendingList;
   public static DisplayImageOptions imageOptions;
   public static Map roomMap;
   public static List roomList;
   public static Map userMap;
   public static Map friendMap;
   public static Map imageCache;
   public static Map roomCache;
   public static List listeners;
   /**
    * Activities in push order, newest last; findActivity and pushActivity both scan it from the
    * end.
    */
   public static List activityStack;
   public static Account defaultAccount = new Account();
   public static UserInfo2 defaultSettings = new UserInfo2();
   /**
    * Room being entered; BickerItemClickListener3 sets it and RoomBookAlarmReceiver compares its
    * id with the alarm's room.
    */
   public static RoomInfo currentRoom = null;
   public static Start startPage;
   public static ChatSession session;
   /**
    * Non-null is read across the shown code as "a chat room is open", for example by the
    * phone-state handlers before pausing audio.
    */
   public static ChatRoom chatRoom;
   public static ChatUser userProfile;
   public static String serverAddress = null;
   /**
    * -1 until assigned; AppCounter sends it as idx for event types 4, 7 and 8.
    */
   public static long appIndex = -1L;
   public static String roomTitle;
   public static String deviceId;
   public static String macAddress;
   public static String mobileIndex;
   public static String sessionToken;
   public static long startTime;
   public static int activityCount = 0;
   public static boolean initialized = false;
   /**
    * Instance state rather than static, read and written only through isOnline and setOnline under
    * synchronized(this).
    */
   private boolean online = false;
   public static Object lock = new Object();
   public static boolean testMode = false;
   public static boolean isGuest = false;
   public static boolean isFirstRun = false;
   public static boolean notifyEnabled = false;
   public static boolean isDebug = false;
   public static boolean isUpdating = false;
   public static Boolean notifyOnMessage;
   public static Boolean notifyOnCall;
   public static Boolean notifyOnEnter;
   public static int port = 2223;
   public static int hostType;
   public static boolean isConnected;
   public static boolean isAdmin;
   public static boolean isSilent;
   /**
    * -1 until assigned; ChangeAccountHandler saves it as "login_number" after a successful login.
    */
   public static int loginNumber;
   /**
    * Delay and period, in milliseconds, of the login retry timer; 60000 ms by default.
    */
   public static long timerPeriod;
   /**
    * Intent extra key naming the screen that started an activity.
    */
   public static String EXTRA_FROM;
   public static boolean loginSucceeded;
   public static int loginState;
   public static int selectedTab;
   public static boolean soundEnabled;
   public static boolean vibrateEnabled;
   /** Room id of the last accepted hang-up on the offline server, -1 when refused. */
   public static int hangUpResult;
   /** QQ open id of the signed-in user. */
   public static String openUid;

   static {
      roomMap = new HashMap();
      roomList = new ArrayList();
      userMap = new HashMap();
      friendMap = new HashMap();
      cacheMap = null;
      imageCache = new HashMap();
      roomCache = new HashMap();
      messageList = new ArrayList();
      loginNumber = -1;
      pendingList = new ArrayList();
      timerPeriod = 60000L;
      EXTRA_FROM = "fromActiviy";
      listeners = new ArrayList();
      activityStack = new ArrayList();
      loginSucceeded = false;
      loginState = -1;
      selectedTab = 0;
      soundEnabled = true;
      vibrateEnabled = true;
      isUpdating = false;
      notifyOnMessage = false;
      notifyOnCall = true;
      notifyOnEnter = false;
   }

   public static Activity findActivity(String name) {
      // Walks from the newest entry down, skips activities already finishing, and returns the
      // first whose fully qualified class name contains name, so "ChatRoom" matches
      // happy.ChatRoom; null when none matches or the stack is empty.
      for(int index = -1 + activityStack.size(); index >= 0; --index) {
         Activity activity = (Activity)activityStack.get(index);
         if(!activity.isFinishing()) {
            Class activityClass = activity.getClass();
            if(activityClass.getName().indexOf(name) >= 0) {
               return activity;
            }
         }
      }

      return null;
   }

   public static void initImageLoader(Context context) {
      // 4194304 bytes is 4 MiB for both the memory LRU and the disk cache; three loader threads,
      // LIFO so the newest request loads first, MD5-named disk files, and one size per image kept
      // in memory.
      ImageLoaderConfiguration configuration = (new ImageLoaderConfiguration.Builder(context)).threadPoolSize(3).memoryCache(new LruMemoryCache(4194304)).diskCacheSize(4194304).diskCacheExtraOptions(0, 0, null).denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).build();
      DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
      // RGB_565 stores 2 bytes per pixel instead of 4; resetViewBeforeLoading clears a reused view
      // so it does not show the previous image while loading.
      imageOptions = optionsBuilder.resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
      ImageLoader.getInstance().init(configuration);
   }

   // Replaces an older instance of the same activity class and pushes the new one
   public static synchronized void pushActivity(Activity activity) {
      // Only the newest entry with the same class is removed and finished (unless already
      // finishing), so each push replaces at most one older instance before adding the new one.
      for(int index = activityStack.size() - 1; index >= 0; --index) {
         Activity existing = (Activity)activityStack.get(index);
         if(activity.getClass().getName() == existing.getClass().getName()) {
            activityStack.remove(existing);
            if(!existing.isFinishing()) {
               existing.finish();
            }
            break;
         }
      }

      activityStack.add(activity);
   }

   public static synchronized void removeActivity(Activity activity) {
      // When the stack is null or empty the method returns at once, leaving the activity
      // unfinished.
      if(activityStack != null && activityStack.size() != 0) {
         activityStack.remove(activity);
         if(!activity.isFinishing()) {
            activity.finish();
         }
      }
   }

   public boolean isOnline() {
      synchronized(this) {
         return this.online;
      }
   }

   @Override
   public void onCreate() {
      super.onCreate();
      // Application.onCreate runs before any activity, so the image loader is configured before
      // screens display images.
      this.initImageLoader(this.getApplicationContext());
      // Nothing else starts the call-state service that pauses the room's audio during calls.
      this.startService(new Intent(this, PhoneListenerService.class));
   }

   public void setOnline(boolean online) {
      synchronized(this) {
         this.online = online;
      }
   }
}
