package happy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.TianGe9158.AVModule;
import com.umeng.analytics.MobclickAgent;

import happy.application.AppStatus;
import happy.db.ChatDatabase;
import happy.c.RoomInfo;
import happy.task.AsyncUploadTask;
import happy.util.AppConfig;
import happy.util.FileUtil;
import happy.util.Logger;
import happy.view.AutoScrollTextView;
import happy.view.ChatAdapter;
import happy.view.ChatTipView;
import happy.view.SatelliteItem;
import happy.view.SatelliteMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChatRoom extends Activity {

	/**
	 * This is static and shared across instances. onDestroy destroys it and sets it to null.
	 */
	public static ChatAdapter chatPanel;

	private HandlerThread workerThread;
	Handler uiHandler;

	RelativeLayout chatLayout;

	private TextView statusText;

	private ImageView backgroundIcon;

	private NotificationManager notificationManager;

	private DisplayMetrics displayMetrics;

	LinearLayout bottomLayout;

	LinearLayout anchorPanelLeft;

	FrameLayout overlayFrame;
	LinearLayout anchorPanelRight;
	ImageView heartImage;
	ImageView emotionImage;

	private LinearLayout bottomPanel;
	private LinearLayout bottomPanel2;

	RelativeLayout actionPanel;

	RefreshTask chatAdapter;

	ChatTipView dialogAdapter;

	ImageView micStateIcon;

	private TextView countView;

	SlidingDrawer rightDrawer;

	SlidingDrawer leftDrawer;

	TabHost tabHost;

	public static boolean isActive = true;

	boolean autoPlay = true;

	InputMethodManager inputManager;

	AVModule avModule = null;

	private View anchorSlotView1;

	private ImageView cameraIcon;

	private LinearLayout anchorSlotLayout1;

	SatelliteMenu satelliteMenu;

	private AsyncUploadTask networkClient;

	private TimerTask hideTask = null;

	private Timer hideTimer;

	private AutoScrollTextView scrollText = null;
	boolean hasPendingImage = false;

	boolean isFullscreen = false;

	boolean avInitialized = false;

	RelativeLayout hintLayout;

	private ImageView micIcon;

	Handler mainHandler = null;

	Uri imageUri;

	String audioPath;

	String audioPort;

	Boolean cancelRecord = false;
	String voiceDir = "";
	String iconDir = "";
	private boolean inBackground = false;
	private boolean isCleared = false;
	private ChatDatabase chatDb = null;
	private CloseDialogReceiver closeDialogReceiver;

	private String pendingId = null;

	private String streamKey = null;

	private String accessKey;

	boolean isCropping = false;

	boolean isChatMode = false;

	public static boolean isPaused = false;

	BroadcastReceiver networkReceiver = new ChatReceiver(this);

	private String deviceKey;

	private int reconnectCount;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		final RelativeLayout tl = (RelativeLayout) this
				.findViewById(R.id.title_frame);

		final RelativeLayout chatFrame = (RelativeLayout) this
				.findViewById(R.id.chat_frame_outer);

		final RelativeLayout videoFrame = (RelativeLayout) this
				.findViewById(R.id.video_frame);

		final RelativeLayout.LayoutParams mroiv = (RelativeLayout.LayoutParams) videoFrame
				.getLayoutParams();
		final RelativeLayout.LayoutParams cfivparams = (RelativeLayout.LayoutParams) chatLayout
				.getLayoutParams();
		final ViewGroup.LayoutParams layoutParams1 = chatFrame
				.getLayoutParams();

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Logger.info("ChatRoom", "onConfigurationChanged 横屏");

			if (dialogAdapter != null) {
				if (ChatTipView.showing && dialogAdapter.isShowing()) {
					dialogAdapter.dismiss();
				}
			}

			// 操作流程，横屏时，底部录音控件隐藏
			if (AppStatus.isRecording) {
				stopRecording(true);
				cancelRecord = false;
				anchorPanelLeft.setVisibility(View.GONE);
				overlayFrame.setVisibility(View.GONE);
				anchorPanelRight.setVisibility(View.GONE);
				bottomPanel.setVisibility(View.GONE);
				bottomPanel2.setVisibility(View.GONE);
			}

			// In landscape the chat frame takes the full screen height.
			layoutParams1.height = displayMetrics.heightPixels;

			// 按 4:3 比例适配视频区域
			if (displayMetrics.heightPixels * 4 <= displayMetrics.widthPixels * 3) {
				mroiv.height = displayMetrics.heightPixels;
				mroiv.width = displayMetrics.heightPixels * 4 / 3;
				cfivparams.width = displayMetrics.heightPixels * 4 / 3;
			} else {
				mroiv.height = displayMetrics.widthPixels * 3 / 4;
				mroiv.width = displayMetrics.widthPixels;
				cfivparams.width = displayMetrics.widthPixels;
				cfivparams.topMargin = (displayMetrics.heightPixels - displayMetrics.widthPixels * 3 / 4) / 2;
			}

			mroiv.addRule(RelativeLayout.CENTER_VERTICAL);
			mroiv.addRule(RelativeLayout.CENTER_HORIZONTAL);

			videoFrame.setLayoutParams(mroiv);
			chatFrame.setLayoutParams(layoutParams1);

			cfivparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			chatLayout.setLayoutParams(cfivparams);

			tl.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);

			if (chatLayout.getVisibility() == View.VISIBLE) {
				chatLayout.setVisibility(View.GONE);
			}
			hintLayout.setVisibility(View.GONE);

			isLandscape = true;
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// In portrait, the hint and icons come back only on the BickerChat tab outside
			// fullscreen.
			if (isChatMode && tabHost.getCurrentTabTag().equals("BickerChat")
					&& !isFullscreen) {
				hintLayout.setVisibility(View.VISIBLE);
				emotionImage.setVisibility(View.VISIBLE);
				heartImage.setVisibility(View.VISIBLE);
			}
			Logger.info("ChatRoom", "onConfigurationChanged 竖屏");

			final float scale = this.getResources().getDisplayMetrics().density;

			// Convert 240dp to pixels, with +0.5 for rounding. At density 1.5 this is 360.5, which
			// gives 360. At density 2.75 it is 660.5, which gives 660.
			mroiv.height = (int) (240 * scale + 0.5f);

			videoFrame.setLayoutParams(mroiv);
			tl.setVisibility(View.VISIBLE);

			layoutParams1.height = (int) (240 * scale + 0.5f);
			chatFrame.setLayoutParams(layoutParams1);

			if (tabHost.getCurrentTabTag().equals("BickerChat") && !isFullscreen) {
				hintLayout.setVisibility(View.VISIBLE);
			}

			isLandscape = false;
		}

	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Logger.info("ChatRoom", "onCreate");

		// tell system to close dialog
		IntentFilter filter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
		closeDialogReceiver = new CloseDialogReceiver(this);
		registerReceiver(closeDialogReceiver, filter);

		mainHandler = new RoomMessageHandler(this);

		// 对广播的action进行过滤
		filter = new IntentFilter("coinbag");
		registerReceiver(networkReceiver, filter);

		// permitAll lifts StrictMode checks on this thread, so the database and file work in
		// onResume runs on the main thread without tripping the policy.
		if(Build.VERSION.SDK_INT > 9)
		{
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		// 界面重建时，若全局用户信息已丢失，则重新读取全局文件
		if (savedInstanceState != null) {
			long myid = AppStatus.myId;
			AppStatus appStatus = (AppStatus) this.getApplicationContext();
			Logger.debug("ChatRoom", "onCreate savedInstanceState !=null AppStatus."
					+ "MYID :" + myid + "," + AppStatus.userInfo);
			try {
				if (AppStatus.myId > 0 && null != appStatus.userInfo) {
					// 有值，不需要再读取文件

				} else {
					new AppConfig(this).load();
				}
			} catch (Exception e) {
				Logger.error("ChatRoom", "系统状态改变，读取全局文件失败");
			}
		}
		setContentView(R.layout.fix_video_ui);
		Logger.debug("ChatRoom", "onCreate");

		// 读取是否已显示过房间引导
		SharedPreferences sharedPrefs = this.getSharedPreferences(
				"happy88Properties", MODE_PRIVATE);
		int showRoomGuide = sharedPrefs.getInt("ShowRoomGuide", 0);

		if (showRoomGuide == 0) {
			AppStatus.roomGuideShown = false;
		} else {
			AppStatus.roomGuideShown = true;
		}

		chatDb = new ChatDatabase(this);

		try {
			currentRoom = AppStatus.roomInfo;
			// Without room info the app restarts and onCreate stops before the views exist. The
			// two receivers are already registered at this point.
			if (currentRoom == null) {

				restartApp();

				return;
			}

			roomId = "" + currentRoom.getRoomId();
			roomIp = currentRoom.getRoomIp();
			// The room port is parsed into reconnectCount. A non-numeric port throws here, so
			// deviceKey and the room settings are left unset.
			reconnectCount = Integer.valueOf(currentRoom.getRoomPort());
			deviceKey = currentRoom.getRoomName();

			Logger.debug(
					"ChatRoom",
					"roomID,roomIP,roomPort,roomName: " + roomId + "," + roomIp
							+ "," + reconnectCount + "," + deviceKey);

			if (AppStatus.roomSettings != null) {
				autoPlay = AppStatus.roomSettings.autoPlay;
				isActive = AppStatus.roomSettings.active;
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}

		AppStatus.addActivity(this);
		AppStatus.chatRoom = this;

		startNetworkMonitor();

		notificationManager = (NotificationManager) (getSystemService(Context.NOTIFICATION_SERVICE));

		displayMetrics = this.getResources().getDisplayMetrics();

		// uiHandler processes its messages on this worker thread's looper, not on the main thread.
		workerThread = new HandlerThread("work_thread");
		workerThread.start();
		uiHandler = new WorkHandler(this, workerThread.getLooper());

		// audioPort holds the user id as a string.
		audioPort = String.valueOf(AppStatus.myId);
		AppStatus appStatus = (AppStatus) this.getApplicationContext();
		accessKey = AppStatus.userInfo.getPassword();
		Logger.debug("ChatRoom", "userId," + audioPort);
		try {
			// If roomId is not numeric, Integer.valueOf throws and the directory setup below is
			// skipped.
			toggleFavorite(AppStatus.myId, Integer.valueOf(roomId), 2);

			// voice dir
			iconDir = getFilesDir().getAbsolutePath();
			voiceDir = FileUtil
					.resolveDir("/happy88/voice/", iconDir + "/voice/");
			File file = new File(voiceDir + ".nomedia/");
			if (!file.exists()) {
				file.mkdirs();
			}

			// icon dir
			iconDir = getFilesDir().getAbsolutePath();
			iconDir = FileUtil
					.resolveDir("/happy88/icon/", iconDir + "/icon/");
			file = new File(iconDir + ".nomedia/");
			if (!file.exists()) {
				file.mkdirs();
			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		if (AppStatus.roomEnterRequested) {
			AppStatus.roomEntered = true;
		}

		init();

		initViews();

		satelliteMenu = (SatelliteMenu) findViewById(R.id.sm_Users);

		float satelliteDistance = 150;
		// The thresholds compare raw pixel width, but the chosen distance is in dp. For example,
		// width 480 gives 130dp, which is 195px at density 1.5.
		if (displayMetrics.widthPixels <= 240) {
			satelliteDistance = 95;
		} else if (displayMetrics.widthPixels <= 320) {
			satelliteDistance = 115;
		} else if (displayMetrics.widthPixels <= 480) {
			satelliteDistance = 130;
		} else if (displayMetrics.widthPixels <= 720) {
			satelliteDistance = 150;
		} else {
			satelliteDistance = 150;
		}

		satelliteDistance = TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						satelliteDistance, this.getResources()
								.getDisplayMetrics());

		satelliteMenu.setSatelliteDistance((int) satelliteDistance);

		List<SatelliteItem> items = new ArrayList<SatelliteItem>();
		items.add(new SatelliteItem(4, R.drawable.tuandui_tab_bg));
		items.add(new SatelliteItem(3, R.drawable.hot_tab_bg));
		items.add(new SatelliteItem(2, R.drawable.me_tab_bg));
		items.add(new SatelliteItem(1, R.drawable.chat_tab_bg));

		satelliteMenu.addItems(items);

		SatelliteItemListener listener = new SatelliteItemListener(this);

		satelliteMenu.setOnItemClickedListener(listener);

		// onConfigurationChanged only runs on later changes, so an activity that starts in
		// landscape applies the same layout here. Keep this block in step with the landscape
		// branch there.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			final RelativeLayout tl = (RelativeLayout) this
					.findViewById(R.id.title_frame);

			final RelativeLayout chatFrame = (RelativeLayout) this
					.findViewById(R.id.chat_frame_outer);

			final RelativeLayout videoFrame = (RelativeLayout) this
					.findViewById(R.id.video_frame);

			final RelativeLayout.LayoutParams mroiv = (RelativeLayout.LayoutParams) videoFrame
					.getLayoutParams();
			final RelativeLayout.LayoutParams cfivparams = (RelativeLayout.LayoutParams) chatLayout
					.getLayoutParams();
			final ViewGroup.LayoutParams layoutParams1 = chatFrame
					.getLayoutParams();

			layoutParams1.height = displayMetrics.heightPixels;

			// 按 4:3 比例适配视频区域
			if (displayMetrics.heightPixels * 4 <= displayMetrics.widthPixels * 3) {
				mroiv.height = displayMetrics.heightPixels;
				mroiv.width = displayMetrics.heightPixels * 4 / 3;
				cfivparams.width = displayMetrics.heightPixels * 4 / 3;
			} else {
				mroiv.height = displayMetrics.widthPixels * 3 / 4;
				mroiv.width = displayMetrics.widthPixels;
				cfivparams.width = displayMetrics.widthPixels;
				cfivparams.topMargin = (displayMetrics.heightPixels - displayMetrics.widthPixels * 3 / 4) / 2;
			}

			mroiv.addRule(RelativeLayout.CENTER_VERTICAL);
			mroiv.addRule(RelativeLayout.CENTER_HORIZONTAL);

			videoFrame.setLayoutParams(mroiv);
			chatFrame.setLayoutParams(layoutParams1);

			cfivparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			chatLayout.setLayoutParams(cfivparams);

			tl.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);

			if (chatLayout.getVisibility() == View.VISIBLE) {
				chatLayout.setVisibility(View.GONE);
			}
			isLandscape = true;

			hintLayout.setVisibility(View.GONE);
		}
	}

	RoomInfo currentRoom;
	private String roomId;
	private String roomIp;
	Boolean isLandscape = false;

	@Override
	protected void onDestroy() {
		Logger.error("ChatRoom", "onDestroy");

		// The receivers and the monitor are released only while isCleared is false. This keeps a
		// second cleanup from unregistering receivers twice.
		if (!isCleared) {
			AppStatus.removeActivity(this);
			notificationManager.cancel(R.layout.fix_video_ui);

			// 解除关闭对话框广播
			unregisterReceiver(closeDialogReceiver);

			// 解除网络监控广播
			unregisterReceiver(networkReceiver);

			// 停止网络监控
			stopNetworkMonitor();

			try {
				release();
				releaseRoomStatus();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// These run whether or not isCleared is set.
		if (chatAdapter != null) {
			chatAdapter.cancel(true);
			chatAdapter = null;
		}

		if (chatPanel != null) {
			chatPanel.destroy();
			chatPanel = null;
		}

		// This flag is static, so it must be reset or it outlives this activity.
		ChatTipView.showing = false;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		try {
			// The back key is handled in order: it is swallowed while recording, then the keyboard
			// is handled, then an open drawer is closed, then the bottom panel off the BickerChat
			// tab is hidden, and otherwise the room is left.
			if (keyCode == KeyEvent.KEYCODE_BACK) {

				// 如果录音时，back 键不起作用
				if (AppStatus.isRecording)
					return true;

				// 若软键盘弹出
				if (inputManager.isActive()) {
					// 竖屏时关掉软键盘，横屏时退出房间
					if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
						// 2 is InputMethodManager.HIDE_NOT_ALWAYS.
						inputManager.hideSoftInputFromWindow(this
								.getCurrentFocus().getWindowToken(), 2);
					} else {
						leaveRoom();
					}
				}

				if (leftDrawer != null && leftDrawer.isOpened()) {
					hintLayout.setVisibility(View.VISIBLE);
					leftDrawer.close();
					return true;
				} else if (rightDrawer != null && rightDrawer.isOpened()) {
					hintLayout.setVisibility(View.VISIBLE);
					rightDrawer.animateClose();
					return true;
				}

				if (!tabHost.getCurrentTabTag().equals("BickerChat")
						&& bottomLayout.getVisibility() == View.VISIBLE) {
					actionPanel.setVisibility(View.GONE);
					bottomLayout.setVisibility(View.GONE);
					return true;
				} else {
					leaveRoom();
					return true;
				}

			} else if (keyCode == KeyEvent.KEYCODE_HOME) {

				leaveRoom();
				return true;

			} else if (keyCode == 25) {

				if (hideTask != null) {
					hideTask.cancel();
					hideTask = null;
					hideTimer.cancel();
				}

				hideTask = new VolumeUpTask(this);
				hideTimer = new Timer(true);
				hideTimer.schedule(hideTask, 300);
			}

			// 24 is KEYCODE_VOLUME_UP. It is debounced the same way, with a 100 ms delay.
			if (keyCode == 24) {

				if (hideTask != null) {
					hideTask.cancel();
					hideTask = null;
					hideTimer.cancel();
				}
				hideTask = new VolumeDownTask(this);
				hideTimer = new Timer(true);
				hideTimer.schedule(hideTask, 100);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger.debug("ChatRoom", "ChatRoom onNewIntent");
	}

	@Override
	protected void onPause() {
		
		setAnchorBadgeVisible(false);
		
		super.onPause();
		
		Logger.debug("ChatRoom", "onPause");
		
		// The status text is saved for later display. While paused it is replaced with the idle
		// text.
		if(isPaused){
			AppStatus.lastStatusText = "挂机中...";
		}else{
			AppStatus.lastStatusText = statusText.getText().toString();
		}

		try {
			if (dialogAdapter != null) {
				if (ChatTipView.showing && dialogAdapter.isShowing()) {
					dialogAdapter.dismiss();
				}
			}
			// 操作流程，录音时隐藏底部录音控件
			if (AppStatus.isRecording) {
				stopRecording(true);
				cancelRecord = false;
				anchorPanelLeft.setVisibility(View.GONE);
				overlayFrame.setVisibility(View.GONE);
				anchorPanelRight.setVisibility(View.GONE);
				bottomPanel.setVisibility(View.GONE);
				bottomPanel2.setVisibility(View.GONE);
			}

			inBackground = true;
			MobclickAgent.onPause(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning after a pick with isCropping set launches the crop instead of the normal
		// resume. isCropping is cleared first, so the next resume runs the normal path.
		if (isCropping && imageUri != null) {
			isCropping = false;
			Intent intent = new Intent("com.android.camera.action.CROP");

			if (Build.VERSION.SDK_INT >= 19) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			}
			intent.setDataAndType(imageUri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("scale", "true"); // 去黑边
			intent.putExtra("aspectX", 0); // 输出是X方向的比例
			intent.putExtra("aspectY", 0);
			intent.putExtra("return-data", false);

			// On API 19+ the crop writes to a new timestamped file in the icon dir. The previous
			// path is kept in pendingId so it can be deleted after upload.
			if (Build.VERSION.SDK_INT >= 19) {

				try {
					String dir = FileUtil
							.resolveDir("/happy88/icon/", getFilesDir()
									.getAbsolutePath() + "/icon/");
					streamKey = dir + System.currentTimeMillis() + "1_temp.jpg";
				} catch (Exception e) {
					e.printStackTrace();
				}

				Uri uri = Uri.fromFile(new File(streamKey));

				pendingId = audioPath;
				audioPath = streamKey;
				imageUri = uri;
			}
			intent.putExtra("output", imageUri);

			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

			intent.putExtra("noFaceDetection",
					true);

			startActivity(intent);

		} else {

			Logger.debug("ChatRoom", "ChatRoom onResume");
			inBackground = false;

			// The favorite check holds dbLock and a transaction. The close call runs even when the
			// query throws.
			synchronized (AppStatus.dbLock) {
				// 试着看看收藏夹中有无本房间信息
				try {
					chatDb.open();
					chatDb.beginTransaction();
					if (chatDb.hasFavorite(AppStatus.myId, 1,
							Integer.valueOf(roomId)))
						micStateIcon.setImageResource(R.drawable.favorit);
					else
						micStateIcon.setImageResource(R.drawable.favo);
					chatDb.commitTransaction();
				} catch (Exception e) {
					e.printStackTrace();
				}

				chatDb.close();
			}

			// The image is decoded at most 640x960 and rotated by its stored angle. The source is
			// recycled only when rotation produced a new bitmap.
			if (hasPendingImage) {
				hasPendingImage = false;

				if (audioPath != null && !audioPath.equals("")
						&& new File(audioPath).exists()) {
					try {
						Bitmap bitmap = FileUtil.decodeBitmap(
								audioPath, 640, 960);
						int angle = FileUtil.getRotation(audioPath);
						Bitmap cbitmap = null;
						if (angle != 0) {
							cbitmap = FileUtil.rotateBitmap(angle, bitmap);
							if (cbitmap != null) {
								if (bitmap != null && !bitmap.isRecycled()) {
									bitmap.recycle();
									bitmap = null;
								}
							}
						}

						// Both the cropped file and the picked file are deleted before upload,
						// whether or not decoding succeeded.
						if (new File(audioPath).exists()) {
							new File(audioPath).delete();
						}
						if (pendingId != null && !pendingId.equals("")
								&& new File(pendingId).exists()) {
							new File(pendingId).delete();
						}

						if (bitmap == null && cbitmap == null) {
							Toast.makeText(
									this,
									"选择图片文件出错",
									Toast.LENGTH_LONG).show();

							// This return also skips clearing audioPath and the video resume
							// below.
							return;
						}

						// Only one upload runs at a time. A running one is cancelled before the
						// new one starts.
						if (networkClient != null
								&& networkClient.getStatus() == AsyncTask.Status.RUNNING) {
							networkClient.cancel(true);
						}

						if (cbitmap != null) {
							networkClient = new AsyncUploadTask(
									this, "icon", cbitmap, uiHandler);
						} else {
							networkClient = new AsyncUploadTask(
									this, "icon", bitmap, uiHandler);
						}

						networkClient
								.execute(new HashMap[] {});
					} catch (Exception e) {

						Toast.makeText(this,
								"上传失败", Toast.LENGTH_LONG)
								.show();

						e.printStackTrace();
					}

				} else {

					Toast.makeText(this,
							"取消上传", Toast.LENGTH_LONG).show();
				}

				audioPath = null;
			}

			// While paused, video is not reopened and analytics are not resumed.
			if (!isPaused) {

				if (autoPlay) {
					if (avInitialized) {
						openVideo(true);
					}
				}

				MobclickAgent.onResume(this);

				// 保持软件盘不弹出
				try {
					if (inputManager.isActive()) {

						getWindow()
								.setSoftInputMode(
										WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// When room info is gone, the app restarts instead of saving, and super is not called.
		if (AppStatus.roomInfo == null)
			restartApp();
		else {

			super.onSaveInstanceState(outState);
			// onCreate restores the user from AppConfig, not from this key.
			outState.putLong("my_id", AppStatus.myId);

			AppConfig cfg = new AppConfig(this);
			cfg.save();

			Logger.error("ChatRoom", "onSaveInstanceState--" + outState);

		}
	}
}
