/*
 * Shows a user profile screen whose layout and behaviour depend on the "intype" extra: mode 0 lets
 * the owner edit nickname, birthday and head image, and modes 1 and 2 show another view of the
 * profile. onCreate reads the mode and loads the icon table into AppStatus.roomMap. It then binds
 * and hides views for that mode, starts an asynchronous profile request through
 * CallbackProgressTask and attaches the listeners. A new head image flows from the camera or
 * gallery (request 1 or 2) to the system crop screen (request 3) and then to saveHeadBitmap, which
 * scales it to 140x140 and writes it to an md5-named file. Re-login runs off the UI thread:
 * login() posts message 1033 to a HandlerThread, and goLogin tries each configured server in turn
 * and posts 1032 to uiHandler when none connects.
 */
package happy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import happy.application.AppStatus;
import happy.db.ChatDatabase;
import happy.model.Account;
import happy.model.IconInfo;
import happy.model.ServerInfo;
import happy.exception.SimpleException;
import happy.net.LoginTask;
import happy.task.CallbackProgressTask;
import happy.task.TaskCallback;
import happy.task.UserInfoSubmitTask;
import happy.util.FileNameUtil;
import happy.util.FileUtil;
import happy.util.Logger;
import happy.util.XmlParser;
import happy.view.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({"SdCardPath", "SimpleDateFormat"}) public class UserInfoActivity extends Activity
{
  // Dismissed and cancelled whenever the camera or gallery result comes back.
  Dialog dialog = null;
  // Must be set before the camera is launched, because a successful camera result (request 1)
  // crops this URI.
  Uri cameraImageUri;

  // Deleted, if the file exists, after the cropped head image has been written.
  String tempFilePath;

  // Holds Date.getYear(), which counts years from 1900, so a 1990 birthday gives 90.
  int birthYear;
  Button logoutButton;
  private Button confirmButton;
  Button switchButton; 
  TextView nicknameText;
  private TextView accountText;
  private TextView userIdText;
  private TextView levelText;
  private ImageView levelIcon;
  private TextView fansText;
  private TextView followText;
  private ImageView rechargeIcon;
  TextView genderText;
  EditText nicknameEdit;
  InputMethodManager inputManager;
  String headImagePath;
  LoadingDialog loadingDialog;
  private HandlerThread workThread;
  Handler workHandler;
  // Makes login() start the HandlerThread only on its first call; later calls reuse workHandler.
  private boolean workStarted = false;
  LoginTask loginClient = null;
  Timer loginTimer = null;
  TimerTask loginTimerTask = null;
  // Emptied at the start of every goLogin.
  List serverList = new ArrayList();
  // Set to 1 by goLogin and passed on to LoginTask.setLoginInfo.
  int loginStep = 0; 
  private ChatDatabase userDao = null;
  String serverHost;
  int serverPort;
  // Read from the "intype" extra and defaults to 0; it selects which views bindViews shows and
  // which listeners setViewListeners attaches.
  int inType = 0;
  // Keeps the 140x140 scaled copy that saveHeadBitmap displayed and wrote to disk.
  Bitmap headBitmap = null;
  String otherId;
  private String faceUrl;
  RadioButton radioCamera;
  RadioButton radioAlbum;
  RadioButton radioCancel;
  protected com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions; 
  protected com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
  boolean resumedFromCrop = false;//为true时下次onPause不重新打开房间
  // Receives message 1032 from the work thread whenever a login step fails.
  Handler uiHandler = new UserInfoHandler(this);
  
  private TaskCallback loginResultCallback = new UserInfoLoadCallback(this);
  private CallbackProgressTask userInfoTask;
  private Handler loginHandler = new UserInfoUpdateHandler(this);
  DatePickerDialog.OnDateSetListener dateSetListener = new BirthdayDateSetListener(this);
  private IconInfo faceIcon;
  Account account;
  
  // Static, so the "birthday" entry (yyyyMMdd) put here by showUserInfo outlives this activity
  // instance.
  static HashMap userParams = new HashMap();
  
  static int connectAttempts = 0;
  
  UserInfoSubmitTask submitTask;
  LinearLayout pickerLayout;
  private LinearLayout row1Layout;
  private LinearLayout row2Layout;
  private LinearLayout row3Layout;
  ImageView headImage;
  private ImageView editIcon;
  private ImageView arrowIcon;
  private RelativeLayout headContainer;
  private RelativeLayout nicknameContainer;
  private RelativeLayout levelContainer;
  private RelativeLayout fansContainer;
  private ImageView arrowImage;
  TextView birthdayText;
  TextView signText;
  TextView regionText;
  private ImageView genderIcon;
  DatePickerDialog datePickerDialog;
  // Shown while the birthday picker is open.
  View maskView;
  // Shown from the camera start until a save of the profile succeeds.
  View uploadProgress;
  public UserInfoActivity() {}
  
  // Draws an opaque rounded rectangle on a transparent ARGB_8888 canvas of the same size, then
  // draws the source with SRC_IN so that only the pixels inside the rectangle keep their colour.
  // paramInt is the corner radius in pixels on both axes; a radius of 15 on a 140x140 image cuts a
  // 15-pixel arc from each corner. The input bitmap is not recycled.
  public static Bitmap roundBitmap(Bitmap paramBitmap, int paramInt)
  {
    //创建圆角图片
    //第一步：创建背景图Bitmap
    Bitmap localBitmap = Bitmap.createBitmap(paramBitmap.getWidth(), 
        paramBitmap.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas localCanvas = new Canvas(localBitmap);
    //第二步：创建Paint画笔
    Paint localPaint = new Paint();
    Rect localRect = new Rect(0, 0, paramBitmap.getWidth(), paramBitmap.getHeight());
    RectF localRectF = new RectF(localRect);
    float f = paramInt;
    //第三步：抗锯齿，绘制圆角矩形
    localPaint.setAntiAlias(true);
    // Clears the canvas to fully transparent, so the cut-off corners end up with alpha 0.
    localCanvas.drawARGB(0, 0, 0, 0);
    localPaint.setColor(-12434878);
    localCanvas.drawRoundRect(localRectF, f, f, localPaint);
    //第四步：设置模式交集模式，从而显示部分图像（既图像的圆角部分）
    localPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    // The same rectangle is used for source and destination, so the image is copied at 1:1 scale.
    localCanvas.drawBitmap(paramBitmap, localRect, localRect, localPaint);
    return localBitmap;
  }
  
  // A value of 2 loads faceUrl through imageLoader with imageOptions; any other value shows the
  // locally cached head image or a default resource. Errors are only printed, and the view keeps
  // whatever it showed before.
  void loadHeadImage(int paramInt)
  {
    //加载头像
    switch (paramInt)
    {
      case 2 : 
        //加载网络图片
        try
        {
          if (!faceUrl.substring(0, 4).equals("http"))
            faceUrl = "http://" + faceUrl;
          this.imageLoader.displayImage(faceUrl, headImage, imageOptions, null, null);
        }catch (Exception localException1){
          localException1.printStackTrace();
        }
        break;
      default :
        //加载本地保存的图片
        try
        {
          FileNameUtil.getAppStatus(this);
          Long localLong = Long.valueOf(AppStatus.defaultSettings.getUserId());
          String str1 = getFilesDir().getAbsolutePath();
          // The cache file is named with the md5 of "headurl_" plus the user id, inside the
          // directory FileUtil.resolveDir picks from the two candidates.
          String str2 = FileNameUtil.md5("headurl_" + localLong);
          String str3 = FileUtil.resolveDir("/happy88/icon/", str1 + "/icon/");
          if (new File(str3 + str2).exists())
          {
            Bitmap localBitmap = FileUtil.loadBitmap(str3 + str2);
            headImage.setImageBitmap(roundBitmap(localBitmap, 15));
            return;
          }
          // Shown when no cached file exists for this user.
          headImage.setImageResource(2130838138);
        }
        catch (SimpleException localSimpleException){
          localSimpleException.printStackTrace();
          return;
        }catch (Exception localException3){
          localException3.printStackTrace();
          return;
        }
        break;
    }
  }
  
  // cropImage asks for return-data, so the cropped bitmap arrives inline as the "data" extra. An
  // intent with no extras is ignored.
  private void saveCroppedIntent(Intent paramIntent)
  {
    Bundle localBundle = paramIntent.getExtras();
    if (localBundle != null)
      //获取剪切得到的图片
      saveHeadBitmap((Bitmap)localBundle.getParcelable("data"));
  }
  
  // The file name uses AppStatus.appIndex plus "_temp", so it differs from the "headurl_<userId>"
  // name that loadHeadImage reads. The bitmap is scaled to 140x140, shown, written to
  // headImagePath, and then the temporary source file is removed.
  private void saveHeadBitmap(Bitmap paramBitmap)
  {
    Bitmap localObject = null;
    try
    {
      String str1 = getFilesDir().getAbsolutePath();
      String str2 = FileNameUtil.md5("headurl_" + AppStatus.appIndex + "_temp");
      String str3 = FileUtil.resolveDir("/happy88/icon/", str1 + "/icon/");
      headImagePath = str3 + str2;
      localObject = FileUtil.scaleBitmap(paramBitmap, 140, 140);
      headBitmap = localObject;
      headImage.setImageBitmap(localObject);
      //将图片写入文件
      FileUtil.saveBitmap(localObject, headImagePath);
      if ((tempFilePath != null) && (new File(tempFilePath).exists()))
        new File(tempFilePath).delete();
    }
    catch (OutOfMemoryError localOutOfMemoryError)
    {
      // On out-of-memory, the scaled copy is recycled to free its pixels.
      if (localObject != null)
        localObject.recycle();
    }
    catch (Exception localException2)
    {
      localException2.printStackTrace();
    }
    finally
    {
      // The crop bitmap passed in is always recycled here, so callers must not use it after this
      // call.
      if (!paramBitmap.isRecycled())
        paramBitmap.recycle();
    }
  }
  
  // Message 1033 runs goLogin. Any exception it throws becomes message 1032 on uiHandler, so the
  // failure is reported on the UI side instead of ending the thread.
  void handleWorkMessage(Message paramMessage)
  {
    try
    {
      switch (paramMessage.what)
      {
        case 1033 : 
          goLogin();
          break;
        default:
          break;
      }
    }
    catch (Exception localException)
    {
      this.uiHandler.sendMessage(this.uiHandler.obtainMessage(1032));
      localException.printStackTrace();
    }
  }
  
  // Fills the profile views from an Account. The level icon is looked up in AppStatus.roomMap
  // using the level as a string key, so loadIconsXml3 must already have filled that map.
  void showUserInfo(Account paramAccount){
    nicknameText.setText(paramAccount.nickname);//昵称
    accountText.setText(paramAccount.account);
    userIdText.setText(""+paramAccount.userId);
    levelText.setText(""+levelName(paramAccount.level));
    levelIcon.setBackgroundResource(((IconInfo) AppStatus.roomMap.get(String.valueOf(paramAccount.level))).resId);
    fansText.setText(String.valueOf(paramAccount.fansCount));
    followText.setText(String.valueOf(paramAccount.followCount));
    //用户昵称
    nicknameEdit.setText(paramAccount.nickname);
    // Puts the cursor after the last character of the nickname.
    nicknameEdit.setSelection(nicknameEdit.getText().length());
    //性别
    if (paramAccount.gender == 0){
      genderIcon.setImageResource(2130838136);
      genderText.setText("女");
    }
    if (paramAccount.gender == 1){
      genderIcon.setImageResource(2130838137);
      genderText.setText("男");
    }
    //生日
    if(paramAccount.birthday != null){
      birthYear = paramAccount.birthday.getYear();
      // A birthday of 3 May 1990 is stored as "19900503" and shown as "1990-05-03". A null
      // birthday leaves the params, the text and birthYear untouched.
      userParams.put("birthday", FileNameUtil.formatDate(paramAccount.birthday, "yyyyMMdd"));
      birthdayText.setText(FileNameUtil.formatDate(paramAccount.birthday, "yyyy-MM-dd"));
    }
    regionText.setText(paramAccount.region);
    signText.setText(paramAccount.signature);
  }
  
  // Maps a level code to its label. Every level below 11 is 普通用户. Only the exact codes listed have
  // a name, so an unlisted code such as 15 or 27 gives an empty string.
  private static String levelName(int level){
    return (level<11)?"普通用户":(
        (level==11)?"VIP1":((level==12)?"VIP2":((level==13)?"VIP3":((level==14)?"VIP5":((level==21)?"1星主持":((level==22)?"2星主持":((level==23)?"3星主持":(
            (level==24)?"4星主持":((level==25)?"5星主持":((level==26)?"超级主持":((level==30)?"大亨":((level==31)?"超亨":(
                (level==200)?"财主":((level==36)?"代理":((level==300)?"超管":((level==500)?"巡管":
                ""))))))))))))))));
  }
  
  private void requestUserInfo()
  {
    startUserInfoTask();
  }
  
  final void startUserInfoTask()
  {
    try
    {
      // A request that is still RUNNING is cancelled, so only the newest task reports to
      // loginResultCallback; a task in another state is simply replaced.
      if ((this.userInfoTask != null) && (this.userInfoTask.getStatus() == AsyncTask.Status.RUNNING))
        this.userInfoTask.cancel(true);
      this.userInfoTask = new CallbackProgressTask(this, this.loginResultCallback);
      this.userInfoTask.execute(new Void[0]);
    }catch (Exception localException){
      localException.printStackTrace();
    }
  }
  
  private void setButtonListeners()
  {
    this.confirmButton.setOnClickListener(new SaveProfileClickListener(this));
    // logoutButton is looked up only in mode 0 and switchButton only in mode 2, so either may be
    // null here.
    if (this.logoutButton != null)
      this.logoutButton.setOnClickListener(new CloseKeyboardExitListener(this));
    if(this.switchButton != null)
      this.switchButton.setOnClickListener(new NumberRequestClickListener(this));
  }
  
  private void setViewListeners()
  {
    // The editing listeners on the head image, nickname and its container are attached only in
    // mode 0; the remaining listeners are attached in every mode.
    if (inType == 0){
      //查看或编辑自己的信息,需监听头像和用户昵称
      headImage.setOnClickListener(new AvatarPickerClickListener(this));
      nicknameEdit.setOnClickListener(new NicknameFocusListener(this));
      nicknameEdit.addTextChangedListener(new NicknameTextWatcher(this));
      nicknameContainer.setOnClickListener(new BirthdayPickerClickListener(this));
    }
    rechargeIcon.setOnClickListener(new RechargeClickListener(this));
    levelContainer.setOnClickListener(new ChangePwdClickListener(this));
    fansContainer.setOnClickListener(new ChangeAccountClickListener(this));
    arrowImage.setOnClickListener(new UserInfoClickListener(this));
  }
  
  // Closes any open chat room first, both through AppStatus.chatRoom and through the activity
  // registered as "ChatRoom", and ignores errors from exitRoom. It then starts the work thread on
  // the first call and posts 1033, so goLogin runs off the UI thread.
  final void login()
  {
    showProgress("正在登录...");
    Logger.debug("UserInfoActivity", account.toString());
    if (AppStatus.chatRoom != null)
    {
      AppStatus.chatRoom.finish();
      AppStatus.chatRoom = null;
    }
    try
    {
      if (AppStatus.findActivity("ChatRoom") != null)
        ((ChatRoom)AppStatus.findActivity("ChatRoom")).exitRoom(false);
    }catch (Exception localException1){
    }
    if (!workStarted){
      workStarted = true;
      startWorkThread();
    }
    // workHandler is null until startWorkThread has run, which is why the thread is started before
    // this send.
    this.workHandler.sendMessage(this.workHandler.obtainMessage(1033));
  }
  
  private void startWorkThread(){
    this.workThread = new HandlerThread("work_thread");
    this.workThread.start();
    // The handler is bound to the new thread's looper, so messages sent to it are handled on that
    // thread.
    this.workHandler = new UserInfoHandler2(this, this.workThread.getLooper());
  }
  
  final void saveUserData()
  {
    // AppStatus.lock serialises database access. close() sits outside the try, so it still runs
    // when open or insert fails.
    synchronized (AppStatus.lock)
    {
      try
      {
        //保存用户信息
        userDao.open();
        // Records the account and password for appIndex, with the current time used for both
        // timestamp columns.
        userDao.insertLogin(account.account, account.password, AppStatus.appIndex, 0, System.currentTimeMillis(), System.currentTimeMillis());
      }catch (Exception localException){
      }
      userDao.close();
    }
  }
  
  final void loadStoredAccount()
  {
    synchronized (AppStatus.lock)
    {
      try
      {
        //获取返回User信息
        userDao.open();
        // Loads the stored attributes for account.userId into the static AppStatus.session.
        AppStatus.session = userDao.queryAttributes(account.userId);
      }catch (Exception localException){
      }
      userDao.close();
    }
  }
  
  // Uses the serverHost and serverPort fields, so callers must set both before calling.
  final boolean connectServer()
  {
    return this.loginClient.connectServer(this.serverHost, this.serverPort);
  }
  
  // Marks the app offline, cancels any earlier probe timer and creates a new LoginTask that
  // reports to uiHandler. Outside test mode it tries the server at AppStatus.loginNumber and then
  // every other server in list order. For example, with three servers and loginNumber 1, it tries
  // 1, then 0, then 2; if 2 connects, loginNumber becomes 2 and pendingList holds the hosts of 1
  // and 0.
  private void goLogin()
  {
    Logger.debug("UserInfoActivity", "goLogin");
    FileNameUtil.getAppStatus(this).setOnline(false);
    AppStatus.loginSucceeded = true;
    if ((!AppStatus.testMode) && (this.loginTimer != null)){
      this.loginTimer.cancel();
      this.loginTimer = null;
      this.loginTimerTask = null;
    }
    if (this.serverList.size() > 0)
      this.serverList.clear();
    this.loginClient = new LoginTask(this, this.uiHandler);
    this.loginStep = 1;
    this.loginClient.setLoginInfo("0", account.account, account.password, this.loginStep, AppStatus.deviceId, "789");
    // Test mode skips the server list and connects to one fixed endpoint.
    if (AppStatus.testMode){
      this.serverHost = "203.0.113.40";
      this.serverPort = 7531;
      if (!connectServer())
        this.uiHandler.sendMessage(this.uiHandler.obtainMessage(1032));
    }else{
      if (Start.activities.size() < 1){
        // If loading the saved config still leaves the list empty, fetchBaseConfig starts a
        // download on another thread, which asks for this login again (1033) when it is done.
        FileNameUtil.loadServerConfig(this);
        if (Start.activities.size() < 1){//如果到这里，仍然小于1，说明缓存初始化---开始初始化缓存
          fetchBaseConfig();
          return;
        }
      }
      // A negative index is reset to 0 before it is used to pick a server.
      if (AppStatus.loginNumber < 0)
        AppStatus.loginNumber = 0;
      if (Start.activities.size() < 1)
        this.uiHandler.sendMessage(this.uiHandler.obtainMessage(1032));
      else{
        this.serverHost = ((ServerInfo) Start.activities.get(AppStatus.loginNumber)).host;
        this.serverPort = ((ServerInfo) Start.activities.get(AppStatus.loginNumber)).port;
        if (!connectServer()){
          // pendingList collects every host that failed. It reaches the list size only when all
          // servers have failed, for example three failures out of three.
          AppStatus.pendingList.clear();
          AppStatus.pendingList.add(this.serverHost);
          for (int i = 0; i < Start.activities.size(); i++)
            if (i != AppStatus.loginNumber)
            {
              this.serverHost = ((ServerInfo) Start.activities.get(i)).host;
              this.serverPort = ((ServerInfo) Start.activities.get(i)).port;
              if (connectServer()){
                AppStatus.loginNumber = i;
                break;
              }  
              AppStatus.pendingList.add(this.serverHost);
            }
          if (AppStatus.pendingList.size() >= Start.activities.size()){
            this.uiHandler.sendMessage(this.uiHandler.obtainMessage(1032));
            return;
          }
        }
        // After a connection succeeds, a daemon Timer runs ServerProbeTask with
        // AppStatus.timerPeriod as both the first delay and the repeat period.
        this.loginTimerTask = new ServerProbeTask(this);
        this.loginTimer = new Timer(true);
        this.loginTimer.schedule(this.loginTimerTask, AppStatus.timerPeriod, AppStatus.timerPeriod);
      }
    }
  }
  
  private void bindViews()
  {
    headImage = (ImageView)findViewById(R.id.head_img);
    headContainer = (RelativeLayout)findViewById(R.id.head_img_layout);
    nicknameContainer = (RelativeLayout)findViewById(R.id.nickname_layout);
    birthdayText = (TextView)findViewById(R.id.birthday_id);
    editIcon = (ImageView)findViewById(R.id.edit_icon);
    arrowIcon = (ImageView)findViewById(R.id.arrow_icon_id);
    genderIcon = (ImageView)findViewById(R.id.gender_icon_id);
    genderText = (TextView)findViewById(R.id.sex_id);
    nicknameEdit = (EditText)findViewById(R.id.nickname_id);
    maskView = findViewById(R.id.mask_view);
    uploadProgress = findViewById(R.id.upload_progress);
    
    // Assigning this array replaces any filters the layout had put on the nickname field.
    InputFilter[] filters = new InputFilter[1];
    InputFilter.LengthFilter maxLengthFilter = new InputFilter.LengthFilter(20);
    filters[0] = maxLengthFilter;
    nicknameEdit.setFilters(filters);
    confirmButton = (Button)findViewById(R.id.confirm_button);
    //不同状态的处理
    if (inType == 0){
      editIcon.setVisibility(8);//编辑图片隐藏
      arrowIcon.setVisibility(0);
      logoutButton = (Button)findViewById(R.id.logout_button);
      logoutButton.setVisibility(8);//退出按钮隐藏
      row2Layout = (LinearLayout)findViewById(R.id.userinfo_layout2);
      row2Layout.setVisibility(0);
      row3Layout = (LinearLayout)findViewById(R.id.userinfo_layout3);
      row3Layout.setVisibility(0);
    }else if (inType == 1){
      row1Layout = (LinearLayout)findViewById(R.id.userinfo_layout1);
      row1Layout.setVisibility(8);
      row2Layout = (LinearLayout)findViewById(R.id.userinfo_layout2);
      row2Layout.setVisibility(0);
      android.widget.RelativeLayout.LayoutParams layoutParams = 
          (RelativeLayout.LayoutParams)birthdayText.getLayoutParams();
      // Modes 1 and 2 give the birthday text 10 pixels of margin above and below.
      layoutParams.setMargins(0, 10, 0, 10);
      birthdayText.setLayoutParams(layoutParams);
    }else if(inType == 2){
      switchButton = (Button)findViewById(R.id.switch_button);
      switchButton.setVisibility(0);
      row1Layout = (LinearLayout)findViewById(R.id.userinfo_layout1);
      row1Layout.setVisibility(8);
      android.widget.RelativeLayout.LayoutParams layoutParams = 
          (RelativeLayout.LayoutParams)birthdayText.getLayoutParams();
      layoutParams.setMargins(0, 10, 0, 10);
      birthdayText.setLayoutParams(layoutParams);
    }
    regionText = (TextView)findViewById(R.id.region_id);
    signText = (TextView) findViewById(R.id.sign_id);
    levelContainer = (RelativeLayout)findViewById(R.id.level_relative_id);
    fansContainer = (RelativeLayout)findViewById(R.id.fans_relative_id);
    arrowImage = (ImageView)findViewById(R.id.arrow_icon_state);
    nicknameText = (TextView)findViewById(R.id.msg_nickname_id);
    accountText = (TextView)findViewById(R.id.msg_account_id);
    userIdText = (TextView)findViewById(R.id.msg_userid_id);
    levelText = (TextView)findViewById(R.id.msg_level_id);
    levelIcon = (ImageView)findViewById(R.id.msg_level_icon_id);
    rechargeIcon = (ImageView)findViewById(R.id.msg_recharge_icon_id);
    fansText = (TextView)findViewById(R.id.msg_fans_id);
    followText = (TextView)findViewById(R.id.msg_follow_id);
  }
  
  // Starts ConfigDownloadThread3 and returns at once, without waiting for the config.
  private void fetchBaseConfig()
  {
    String sValue = "http://m.config.example/tgurl/baseconfig.xml";
    Logger.debug("UserInfoActivity", "baseconfig sValue==" + sValue);
    ConfigDownloadThread3 localConfigDownloadThread = new ConfigDownloadThread3(this, sValue);
    localConfigDownloadThread.start();
  }
  
  // Fills AppStatus.roomMap from the raw "icons" XML, decoded as GB2312, only while the map is
  // empty. Each "item" becomes an IconInfo keyed by its idx.
  public void loadIconsXml3()
  {
    Logger.debug("UserInfoActivity", "loadIconsXml::"+AppStatus.roomMap.size());
    if(AppStatus.roomMap.isEmpty())
    {
      XmlParser xParser = new XmlParser();
      try {
        
            // A failed load is only printed; the parsing below still runs.
            xParser.load(getResources().openRawResource(R.raw.icons),"GB2312");
            
          } catch (Exception e) {
            e.printStackTrace();
          }
      try
      {
        xParser.findElements("item");
        while (xParser.next(false) != null)
        {
          faceIcon = new IconInfo();
          try
          {
            faceIcon.idx = xParser.getAttr("idx");
            faceIcon.gif = xParser.getAttr("gif");
            // Removes the last four characters of the gif name, so "a.gif" becomes "a", and looks
            // up the drawable by that name. getIdentifier returns 0 when no drawable has that
            // name.
            faceIcon.resId = getResources().getIdentifier(faceIcon.gif.substring(0, faceIcon.gif.length() - 4),
                "drawable", getPackageName());
            faceIcon.name = xParser.getAttr("name");
            faceIcon.type = xParser.getAttr("type");
            AppStatus.roomMap.put(faceIcon.idx, faceIcon);
          }catch (Exception localException1)
          {
            // An item that fails is logged and skipped; items already added stay in the map.
            Logger.debug("UserInfoActivity", "icon =" + faceIcon.toString());
            Logger.debug("UserInfoActivity", "loadIconsXml()::Exception=" + localException1.toString());
          }
        }
      }
      catch (Exception localException2)
      {
        localException2.printStackTrace();
      }
    }
  }
  
  //退出当前登录状态
  public void showLogoutDialog(final Context context){
    // The confirmation dialog appears only when the application reports online and
    // AppStatus.isGuest is false; every other case shows a toast.
    if((((AppStatus)this.getApplicationContext()).isOnline()) && !AppStatus.isGuest){
      new AlertDialog.Builder(context).setTitle("提示").setMessage("是否确认退出登录状态")
      .setPositiveButton("确认", new LogoutConfirmListener(this, context))
      .setNeutralButton("取消", new CancelDialogListener(this))
      .create().show();
    }else{
      Toast.makeText(UserInfoActivity.this, "请先登录...", Toast.LENGTH_SHORT).show();
    }
  }
  
  public void cropImage(Uri paramUri)
  {
    // Requests a 1:1 crop at 320x320 returned inline. The result arrives in onActivityResult as
    // request 3, and saveHeadBitmap later scales it down to 140x140.
    Intent localIntent = new Intent("com.android.camera.action.CROP");
    localIntent.setDataAndType(paramUri, "image/*");
    localIntent.putExtra("crop", "true");
    //设置宽高比例  
    localIntent.putExtra("aspectX",1);
    localIntent.putExtra("aspectY", 1);
    localIntent.putExtra("outputX", 320);
    localIntent.putExtra("outputY", 320);
    //是否返回数据  
    localIntent.putExtra("return-data", true);
    startActivityForResult(localIntent, 3);
  }
  
  protected void showProgress(String paramString)
  {
    // The dialog is created once, so later calls show it again with the message given on the first
    // call.
    if (this.loadingDialog == null)
      this.loadingDialog = new LoadingDialog(this, paramString);
    this.loadingDialog.show();
  }
  
  public Handler getLoginHandler()
  {
    return this.loginHandler;
  }
  
  @Override
  @SuppressLint("SdCardPath")
  public void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent){
    super.onActivityResult(paramInt1, paramInt2, paramIntent);
    switch (paramInt1){
      case 1 ://相机返回结果
        // -1 is RESULT_OK; on any other result the picker dialog is still dismissed.
        if (paramInt2 == -1)
        {
          //裁剪照片
          cropImage(cameraImageUri);
        }  
        if (this.dialog != null){
          this.dialog.dismiss();
          this.dialog.cancel();
        }
        break;
      case 2 :  //相册选择返回结果
        if (paramInt2 == -1)
        {
          // A missing intent or missing data URI shows an error toast and breaks out before the
          // dismissal below.
          if (paramIntent == null){
            Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
            break;
          }
          else if (paramIntent.getData() == null){
            Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
            break;
          }
          else{
            //剪切选中的图片
            cropImage(paramIntent.getData());
          }  
        }
        if (this.dialog != null){
          this.dialog.dismiss();
          this.dialog.cancel();
        }
        break;
      case 3 : //回调剪切图片结果
        // The crop result is handled whatever the result code, but a null intent, as from a
        // cancelled crop, is ignored.
        if (paramIntent != null)
          saveCroppedIntent(paramIntent);
        break;
      default:  
        break;
    }
  }
  
  @Override
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.user_info_layout);
    
    //类型的取得
    Intent intent = getIntent();
    // A missing extra means mode 0, the editable profile.
    inType = intent.getIntExtra("intype", 0);
    
    // Only mode 2 reads otherid and faceurl.
    if (inType == 2){
      //用户id
      otherId = intent.getStringExtra("otherid");
      //用户头像地址
      faceUrl = intent.getStringExtra("faceurl");
    }
    
    //头像显示选项
    com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
    builder.showImageOnLoading(R.drawable.login_def_icon);
    builder.showImageOnFail(R.drawable.login_def_icon);
    builder.resetViewBeforeLoading(false);
    builder.cacheInMemory(true);
    builder.cacheOnDisk(true);
    builder.bitmapConfig(Bitmap.Config.RGB_565);
    imageOptions = builder.build();
    inputManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
    this.userDao = new ChatDatabase(this);
    // Registers this activity in AppStatus's activity list.
    AppStatus.pushActivity(this);
    // The icons must be loaded before showUserInfo reads roomMap, and bindViews must run before
    // listeners are attached to the views it finds.
    loadIconsXml3();//加载图标
    bindViews();
    //查看或编辑用户信息
    requestUserInfo();
    //设置监听
    setViewListeners();
    setButtonListeners();
  }
  
  @Override
  protected void onPause(){
    // MobclickAgent.onPause and onResume pair up for analytics session tracking.
    super.onPause();
    Logger.debug("UserInfoActivity", "onPause");
    MobclickAgent.onPause(this);
    //查看他人信息时，离开此页重新打开房间
    if(inType != 0){
      if(AppStatus.chatRoom != null && resumedFromCrop != true){
        startActivity(AppStatus.chatRoom.getIntent());
      }
      resumedFromCrop = false;
    }
  }

  @Override
  protected void onResume(){
    Logger.debug("UserInfoActivity", "onResume");
    super.onResume();
    MobclickAgent.onResume(this);
  }

  @Override
  protected void onDestroy(){
    if (this.workThread != null)
      this.workThread.quit();
    if (this.loginTimer != null){
      this.loginTimer.cancel();
      this.loginTimer = null;
      this.loginTimerTask = null;
    }
    super.onDestroy();
  }
}
