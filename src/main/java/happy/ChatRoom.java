/*
 * Runs one live room screen: it connects to the room server through RoomSocket and turns room
 * events into HTML-styled lines. Those lines go into three EditText logs: chatInput for public
 * chat and system text, bulletInput for private lines, and giftInput for gifts. Up to three anchor
 * video slots are driven through AVModule; anchorIds holds one id per slot, indexed by the
 * ViewPager item modulo three, and activeAnchorIds lists the anchors whose audio may be opened.
 * The static isPaused and isActive flags gate both what is displayed and what plays. onCreate
 * reads AppStatus.currentRoom, starts a worker HandlerThread for uiHandler and then calls init,
 * which posts 1141 so login and the face and gift tables are prepared before the lists and chat
 * use them. Outgoing chat, notices and shouts reuse the single chatConfig object, voice clips go
 * out as VoiceInfo items, and release and exitRoom tear down the AV module, the socket, the worker
 * thread and the timers.
 */
package happy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import cn.sharesdk.onekeyshare.SharePopupWindow;
import com.TianGe9158.AVModule;
import com.umeng.analytics.MobclickAgent;
import happy.application.AppStatus;
import happy.application.CallStateReceiver;
import happy.application.RoomBookAlarmReceiver;
import happy.counter.AppCounter;
import happy.db.ChatDatabase;
import happy.db.ChatDatabase;
import happy.model.Account;
import happy.model.EmojiEntry;
import happy.model.GiftItem;
import happy.model.IconInfo;
import happy.model.RoomInfo;
import happy.model.UserInfo2;
import happy.model.VoiceInfo;
import happy.net.FireworkEvent;
import happy.net.ChatMessage;
import happy.net.LotteryMessage;
import happy.net.RoomEvent;
import happy.net.VoiceRefreshInfo;
import happy.net.RoomSocket;
import happy.net.ScoreEvent;
import happy.net.NoticeMessage;
import happy.task.AsyncUploadTask;
import happy.util.AdapterCallback;
import happy.util.AppConfig;
import happy.util.ArrayUtil;
import happy.util.FileNameUtil;
import happy.util.FileUtil;
import happy.util.HtmlUtil;
import happy.util.Logger;
import happy.util.MP3Recorder;
import happy.util.NetworkMonitor;
import happy.util.XmlParser;
import happy.view.AutoScrollTextView;
import happy.view.ChatAdapter;
import happy.view.ChatTipView;
import happy.view.EmojiAdapter;
import happy.view.GiftAdapter;
import happy.view.HideView;
import happy.view.MovementHelper;
import happy.view.PullToRefreshViewRoom;
import happy.view.RoomView;
import happy.view.SatelliteItem;
import happy.view.SatelliteMenu;
import happy.view.SlideMenu;
import happy.view.VotePopup;
import java.io.File;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatRoom extends Activity {
	public static RoomView roomView;
	static int audioCount = 0;
	/**
	 * Static switch for audio playback. checkAVAnchor opens a new anchor's audio only while it is
	 * true, and initVideoShow and onChangeAnchor mute every slot while it is false. onCreate
	 * copies it from AppStatus.session.cacheEnabled.
	 */
	public static boolean isActive = true;
	private static int defaultPageSize = 10;
	/**
	 * Static pause flag shared by every instance. While it is set, the display methods drop or
	 * filter room events, openVideo and openAudio do nothing, and onPause stores the idle label as
	 * the session token.
	 */
	public static boolean isPaused = false;
	public static boolean isMuted2 = false;

	private ViewGroup.LayoutParams layoutParams;
	SeekBar volumeBar;
	AudioManager audioManager;
	private ImageView currentAnchorIcon;
	TextView countText;
	private TextView statusText;
	private Timer hideTimer;

	RelativeLayout chatLayout;
	private RelativeLayout anchorPanel;
	Button sendButton;
	Button closeButton;
	RelativeLayout sidePanel;
	LinearLayout anchorPanelLeft;
	LinearLayout anchorPanelRight;
	private LinearLayout bottomPanel;
	private LinearLayout bottomPanel2;
	private RelativeLayout headerPanel;
	private RelativeLayout bottomOverlay;
	private ImageView backgroundImage;
	TextView nicknameText;
	FrameLayout overlayFrame;
	long lastTickTime;
	long lastRefreshTime;
	int pendingCount;
	/**
	 * Voice upload in progress. handleVoiceTouch cancels the previous upload before it starts a
	 * new one, and onDestroy cancels whatever is still running.
	 */
	VoiceUploadTask2 chatAdapter;
	ImageView avatarImage;
	private TextView nameText;
	private TextView countView;
	private TextView scoreText;
	private TextView progressText;
	RelativeLayout inputPanel;
	private ImageView closeImage;
	Button followButton;
	ListView messageList;
	private LinearLayout bookedInfoLayout;
	private TextView bookedNameText;
	private TextView bookedRoomText;
	private TextView balanceText;

	TextView countText2;
	TextView emptyText;
	ImageView bookIcon;
	LinearLayout toolbarLayout;
	ImageView emotionImage;
	private ImageView micIcon;
	ImageView heartImage;
	private ImageView cameraIcon;
	private ImageView flowerImage;

	RelativeLayout leftPanel;
	RelativeLayout emojiPanel;
	ListView anchorList;
	ListView bulletList;
	/**
	 * List shown in the user drawer. It holds per-user maps from getAnchorInfoMap and is filled
	 * from allUsers, giftCache or faceCache, chosen by hideCount (902, 901 or 904).
	 */
	List anchorItems;
	/**
	 * Maps for every user in the room. initUserList rebuilds and sorts them from a snapshot of
	 * connection.room.userMap, and addUser appends newcomers.
	 */
	private List allUsers;
	/**
	 * Maps for the users in connection.room.compereMap, built and sorted by initUserList.
	 */
	private List giftCache;
	/**
	 * Maps for the users in connection.room.micQueue, kept in queue order. updateSelectedUser adds
	 * entries to it and removes them.
	 */
	private List faceCache;
	/**
	 * Output of searchAnchors, a filtered view of anchorItems. addUser also appends joining users
	 * whose role is 50 or more.
	 */
	List searchResults;

	TabHost tabHost;
	int selectedTab;
	private RelativeLayout chatTabPanel;
	private RelativeLayout giftTabIndicator;
	private RelativeLayout bickerTabIndicator;
	TextView chatTitle;
	TextView giftTabText;
	TextView bickerTabText;
	EditText chatInput;
	EditText bulletInput;
	EditText giftInput;
	ImageView sendIcon;
	/**
	 * Counter shared by clearChatInput and clearBulletInput, so appends to either log advance the
	 * same count.
	 */
	private int chatInputCount;
	/**
	 * Counter for clearTabInput. It only advances while tab 1 is the current tab.
	 */
	private int tabInputCount;
	ImageView closeIcon;
	TextView bookActionText;
	RoomInfo currentRoom;
	String roomId;
	private String roomIp;
	private String deviceKey;
	/**
	 * Holds the room port, parsed from currentRoom in onCreate. joinRoom passes it to
	 * setLoginParams and to connectServer.
	 */
	private int reconnectCount;

	String roomId2;
	/**
	 * The user's AppStatus.appIndex as a string. It is the login account, the port in
	 * resetChatConfig and the port argument of sendTempNotice, and it is parsed as an argument of
	 * AVModule.Init.
	 */
	String audioPort;
	/**
	 * Password from AppStatus.defaultSettings, handed to RoomSocket.setAccount together with
	 * audioPort.
	 */
	private String accessKey;

	SlidingDrawer leftDrawer;
	SlidingDrawer rightDrawer;
	private ImageView prevImage;
	private ImageView nextImage;
	private RadioButton chatRadio;
	private RadioButton filterSecondRadio;
	private RadioButton bottomRadio;

	EditText searchInput;
	EditText bulletInput2;
	private Button faceButton;
	private Button pageButton;
	private Button nextButton;
	HideView hideView;
	/**
	 * Chooses the source list for anchorItems: 901 takes giftCache, 902 takes allUsers and 904
	 * takes faceCache. initUserList2 sets it to 902.
	 */
	int hideCount;
	private Button closeButton2;

	/**
	 * Handler built in onCreate on the looper of workerThread, so the messages it handles run on
	 * that thread rather than the main thread.
	 */
	Handler uiHandler;
	private HandlerThread workerThread;
	/**
	 * Daemon timer that runs pollTask (ConnectRetryTask) every 10 s. It is cancelled when the room
	 * is entered, when the network is lost and in release.
	 */
	Timer refreshTimer;
	private NotificationManager notificationManager;
	private Handler backgroundHandler;
	private DisplayMetrics displayMetrics;
	InputMethodManager inputManager;
	private CallStateReceiver orderedReceiver;
	List pendingMessages;
	/**
	 * MainActivity's handler, taken in onCreate when that activity is registered. release sends it
	 * 1227.
	 */
	private Handler offlineHandler;
	/**
	 * Names in targetSpinner: "所有人" first, chosen users after it, and "其他用户" kept last by
	 * addAnchor and setMicName2.
	 */
	ArrayAdapter anchorAdapter;
	LinearLayout bottomLayout;
	/**
	 * When checked, a message to a single user is sent as private. initInputViews checks it by
	 * default.
	 */
	CheckBox privateCheck;
	private ImageView playerIcon;
	ImageView cancelIcon;
	RelativeLayout barLeft;
	RelativeLayout barRight;
	RelativeLayout actionPanel;
	RelativeLayout giftBottomLayout;
	GridView emojiGrid;
	GridView emojiGrid2;
	private EmojiAdapter emojiAdapter;
	GiftAdapter giftAdapter;
	private Spinner countSpinner;
	TextView atNameText;
	Button confirmButton;
	TextView hintText;
	Spinner targetSpinner;
	EditText inputEdit;
	private Button cancelButton;
	private TextView accountNumView;
	private TextView accountHeartView;
	ImageView avatarIcon;
	ImageView avatarIconExtra;
	private ImageView footImage;
	private ImageView handImage;
	SlideMenu slideMenu;
	SatelliteMenu satelliteMenu;
	int satelliteIndex;
	RelativeLayout hintLayout;
	PullToRefreshViewRoom refreshView;
	ImageView micStateIcon;
	ImageView kissImage;
	ImageView cakeImage;
	RelativeLayout bottomBar;
	ImageView bottomIcon;
	private AsyncUploadTask networkClient;
	String audioPath;
	Uri imageUri;
	AdapterCallback cacheManager;
	private CloseDialogReceiver closeDialogReceiver;
	ChatTipView dialogAdapter;
	VotePopup dropdownPopup;
	TextView countdownText;
	TextView badgeText;
	TextView badgeTextExtra;
	/**
	 * cacheCount and retryIndex are shown by refreshCounts and form the two parts of loadingBar in
	 * updateProgressBar.
	 */
	int cacheCount;
	int retryIndex;
	int frameIndex;
	View anchorView;
	ProgressBar loadingBar;
	TextView hintLabel;
	/**
	 * ViewPager over the three anchor slot pages. It starts at item 300, so item modulo 3 gives
	 * the slot.
	 */
	private ViewPager pager;
	/**
	 * The three slot views. Its size of 3 is the modulus in the page-to-slot helpers.
	 */
	List gridList;
	private LayoutInflater inflater;
	private ChatHelper helper;

	private View anchorSlotView0;
	private View anchorSlotView1;
	private View anchorSlotView2;

	private LinearLayout anchorSlotLayout0;
	private LinearLayout anchorSlotLayout1;
	private LinearLayout anchorSlotLayout2;

	private ImageView backgroundIcon;

	private ImageView cameraIcon2;

	private ImageView pageThreeIcon;

	private ImageView faceIcon;

	private ImageView emojiIcon;

	private ImageView pageThreeAvatar;

	boolean isFirstPage = true;

	ImageView anchorBadgeOne;
	ImageView anchorBadgeTwo;
	ImageView anchorBadgeThree;
	ImageView avatarView;
	private Bitmap defaultBitmap = null;
	/**
	 * Id of the anchor whose audio openAudio opened last, or that checkAVAnchor added last.
	 */
	String lastAddedAnchorId = null;
	/**
	 * Ids of the anchors in the three video slots as decimal strings, null for an empty slot. Slot
	 * i mirrors connection.room.compereIds[i] when that id is positive.
	 */
	String[] anchorIds = new String[3];
	/**
	 * Ids of anchors currently on mic. checkAVAnchor adds and removes entries, and openAudio opens
	 * audio only for ids listed here.
	 */
	private List activeAnchorIds = new ArrayList();
	/**
	 * avInitialized turns true only after Init succeeded and the placeholder frame was handed to
	 * the module.
	 */
	AVModule avModule = null;
	boolean avInitialized = false;

	/**
	 * Number of non-null entries in anchorIds, kept in step by initAnchorList, setAnchor and
	 * removeAnchor.
	 */
	private int anchorCount = 0;
	/**
	 * User id of the anchor whose output is selected, 0 when none is.
	 */
	private int currentAnchorId = 0;
	/**
	 * Set by checkAVAnchor to the most recently added active anchor, and compared by
	 * cancelAudioShow.
	 */
	String currentMicId = null;
	/**
	 * Whether video opens automatically. onCreate copies it from AppStatus.session.pushEnabled.
	 */
	boolean autoPlay = true;
	/**
	 * One TimerTask slot reused for the 500 ms anchor switch and for the volume-key tasks. Each
	 * user of the slot cancels the previous timer before scheduling a new one.
	 */
	private TimerTask hideTask = null;
	Timer switchTimer = null;
	TimerTask videoTask = null;
	private AutoScrollTextView scrollText = null;
	private TimerTask countdownTask = null;
	boolean isFullscreen = false;
	/**
	 * Set to 1 when a password login is attempted. handleRoomError shows the error toast for code
	 * 2 only at steps 1 and 2.
	 */
	int loginStep = 0;
	/**
	 * RoomHandler created in onCreate. It carries the recorder runnables and the status-icon
	 * runnables.
	 */
	Handler mainHandler = null;

	/**
	 * Time of the last accepted record press, used for the 2 s throttle in handleVoiceTouch.
	 */
	private long lastPingTime = 0;
	Boolean cancelRecord = false;
	/**
	 * Directory for recorded clips, ending in a slash and resolved in onCreate. An empty or
	 * missing directory blocks recording.
	 */
	String voiceDir = "";
	String iconDir = "";
	/**
	 * Non-null while a recording runs. The back key is swallowed then, and pause, rotation to
	 * landscape and room state 4 stop it.
	 */
	MP3Recorder recorder = null;
	String voiceFilePath = "";
	String voiceTag = "";
	/**
	 * When 1, sendVoiceMessage addresses the clip to the @ target.
	 */
	int bufferedSeconds = 0;

	RoomSocket connection = null;

	EditText passwordInput = null;

	/**
	 * True while the activity is paused: onPause sets it and onResume clears it. Chat and firework
	 * notifications are posted only while it is true.
	 */
	private boolean isInitialized = false;

	/**
	 * Marks an active search. searchAnchors sets it once results are filled and clears it on null
	 * input, and updateAdapter then lists searchResults instead of anchorItems.
	 */
	boolean isMuted = false;
	/**
	 * Set by initUserList2 once the user list adapter exists. While it is set, chat and gift lines
	 * carry level icons and updateAdapter does not rebuild the adapter.
	 */
	boolean isSpeaking = false;
	ChatRoomUserListAdapter giftSender = null;

	/**
	 * Guards scanning and sorting of the user lists.
	 */
	private Object anchorLock = new Object();
	/**
	 * Maps a user id string to the display name for every name added to targetSpinner.
	 * findSelectedPlayerId searches it by value.
	 */
	Map choiceUserMap = null;
	int maxPerPage = 30;
	/**
	 * Single outgoing message object reused by sendChat and sendShout. resetChatConfig fills its
	 * sender and style fields, and each send overwrites the target fields.
	 */
	private ChatMessage chatConfig = new ChatMessage();
	/**
	 * Running gift totals keyed first by gift id and then by user id, kept by recordGiftItem.
	 */
	private Map<Integer, Map<Integer, Integer>> faceIdMap = new HashMap<Integer, Map<Integer, Integer>>();

	private TimerTask pollTask = null;
	/**
	 * Set when the user's own level is 11 or more, or when a privileged user writes to them.
	 * sendChat then sends public messages as privileged.
	 */
	private boolean hasNotified = false;
	/**
	 * Last text sent by sendChat or sendShout. sendChat refuses an identical text, compared
	 * without regard to case.
	 */
	private String lastAnnouncement = "";
	int pollCount = 0;
	private boolean isDialogShown = false;
	/**
	 * True while the socket link is up. retryConnect only attempts a connection while it is false.
	 */
	boolean isLinkUp = false;
	long firstTickTime = 0;
	long pollIntervalMs = 5000;
	private boolean isCleared = false;
	/**
	 * Guards the copy of choiceUserMap in findSelectedPlayerId.
	 */
	private Object mapLock = new Object();
	/**
	 * Database for favorites and for the stored voice user ids.
	 */
	private ChatDatabase chatDb = null;
	Boolean isBanned = false;
	Timer cleanupTimer = null;
	TimerTask cleanupTask = null;
	boolean isPlaying = false;
	/**
	 * Path of the picked photo, kept while cropping on API 19 and later so it can be deleted after
	 * the upload.
	 */
	private String pendingId = null;
	/**
	 * Temporary output file for the crop on API 19 and later.
	 */
	private String streamKey = null;
	boolean hasPendingImage = false;
	boolean isCropping = false;
	SharePopupWindow sharePopup = null;
	private NetworkMonitor networkMonitor = null;
	int sendCount = 0;
	Boolean isLandscape = false;
	/**
	 * The password dialog and its view are created once and reused.
	 */
	private Dialog activeDialog = null;
	private View dialogContent = null;
	/**
	 * Set when the room enters state 2 and cleared in state 3. Portrait rotation restores the
	 * bottom panels only while it is set.
	 */
	boolean isChatMode = false;
	boolean isTimeoutPending = false;
	/**
	 * Key into connection.room.voiceUserMap for the @ target of the next voice clip.
	 */
	private String atUserId = null;

	/**
	 * These handlers and callbacks are bound to this activity as it is constructed, before
	 * onCreate runs.
	 */
	Handler uiHandler2 = new ChatHandler(this);
	Runnable delayedStartTask = new PeriodicUpdateRunnable(this);
	Runnable delayedStopTask = new RecorderStopTask(this);
	Runnable closeRunnable = new ChatRoomResetButtonRunnable(this);
	Runnable refreshRunnable = new ShowProgressRunnable(this);
	private AdapterView.OnItemClickListener itemClickListener = new UserListItemClickListener(
			this);
	private Html.ImageGetter chatImageGetter = new ScaledImageGetter(this);
	Html.ImageGetter emojiImageGetter = new PlainImageGetter(this);
	private Html.ImageGetter avatarImageGetter = new ChatRoomImageGetter(this);
	private CompoundButton.OnCheckedChangeListener checkChangeListener = new RoomTypeCheckListener(
			this);
	BroadcastReceiver broadcastReceiver = new ExchangeBroadcastReceiver(this);


	/**
	 * Voice list adapter shared statically. Its item count gates recording and the list layout in
	 * setRoomState, and onDestroy destroys it.
	 */
	public static ChatAdapter chatPanel;
	static int audioChanneled = 0;
	private static int per_page = 10;
	public static boolean isStopLive = false;

	RelativeLayout rootLayout;
	private RelativeLayout leftView;
	Button bt4;
	Button bt5;
	private ImageView liw;
	RelativeLayout topPanel;

	private boolean isPrivate = false;
	boolean isRoomReady = false;
	/**
	 * Used by addFavoriteItem, which opens and closes it on each call.
	 */
	private ChatDatabase favoriteDao = new ChatDatabase(this); 
	
	private static final String TAG = "ChatRoom";
	/**
	 * Placeholders in chat text, replaced literally with the user's nickname and the room name.
	 */
	private static final String REG_TEMP_PUBLISHER = "%nick";
	private static final String REG_TEMP_ROOM_NAME = "%room";
	
	/**
	 * HTML fragments used to build chat lines; image tags carry a drawable or raw resource id as
	 * their source.
	 */
	private static final String CHAT_ITEM_IMG_PATH = "<img src='";
	private static final String HTML_IMG_END = "'/>";
	private static final String HTML_FONT_COLOR_HEAD = "<FONT COLOR=\"#a5a5a5\">";
	private static final String HTML_FONT_COLOR_HEAD1 = "<FONT COLOR=\"#474747\">";
	private static final String HTML_FONT_COLOR_HEAD2 = "<FONT COLOR=\"#FF6600\">";
	private static final String HTML_FONT_COLOR_HEAD4 = "<FONT COLOR=\"#a5a5a5\">";
	private static final String HTML_FONT_END = "</FONT>";
	private TextView titleText;
	ImageView giftHintImage;
	private ViewPager viewPager;
	List pageViews;
	private View firstPage;
	private View secondPage;
	private LinearLayout dotLayout;
	boolean firstShow = true;
	private Bitmap avatarBitmap = null;
	boolean isLoading = false;
    private RelativeLayout roomLayout;
    private TextView levelText;
    private TextView speakerText;
    TextView micStatusText;

	public static happy.view.RoomOverlay overlay;
	/**
	 * Daemon timer running countdownTask, which startTimer schedules.
	 */
	private Timer marqueeTimer;
	ImageView emojiButton;
	happy.model.RoomClassInfo channelInfo;
	Button expressionCancelBtn;
	private RelativeLayout noticeLayout;
	Button grabButton;
	ImageView idleImage;
	LinearLayout headerBar;
    /**
     * Set when the room is entered. sendChat echoes private messages locally only while it is
     * true.
     */
    boolean isConnected = false;
	private boolean inBackground = false;


	/**
	 * Each caller appends right after this call, and the log is cleared first once the shared
	 * counter has passed 30. The test sees the old value because of the post-increment: with the
	 * counter at 31, 31 > 30 holds, so the 32nd call since the last reset clears the text and
	 * restarts the count at 0.
	 */
	private void clearChatInput() {
		if (this.chatInputCount++ > 30) {
			this.chatInput.setText("");
			this.chatInputCount = 0;
		}
	}

	/**
	 * Uses the same bound as clearChatInput, but for the private log. It advances the same
	 * chatInputCount, so appends to both logs count together.
	 */
	private void clearBulletInput() {
		if (this.chatInputCount++ > 30) {
			this.bulletInput.setText("");
			this.chatInputCount = 0;
		}
	}

	/**
	 * Bound for the gift log. The counter only moves while tab 1 is current; that is GiftChat, the
	 * second tab added in initTabs. Otherwise && skips the increment.
	 */
	private void clearTabInput() {
		if (tabHost.getCurrentTab() == 1 && tabInputCount++ > 30) {
			giftInput.setText("");
			tabInputCount = 0;
		}
	}

	/**
	 * Builds the gift grid from AppStatus.messageList, loading the gift XML first if the list is
	 * empty. The emptiness check and the load hold the list's lock, the same lock the worker's
	 * load takes. connection.self must be set, because the user's cash and coin are shown.
	 */
	final void setupItemGrid() {
		synchronized (AppStatus.messageList) {
			if (AppStatus.messageList.isEmpty()) {
				loadItemsXml2();
			}
		}
		this.giftAdapter = new GiftAdapter(this, AppStatus.messageList);
		this.emojiGrid2.setAdapter(this.giftAdapter);
		this.emojiGrid2.setOnItemClickListener(this.itemClickListener);
		initCountSpinner();
		Logger.debug("ChatRoom", "\u521d\u59cb\u5316\u662f\u7684\u5e01"
				+ connection.self.cash);
		this.accountNumView.setText("" + connection.self.cash);
		this.accountHeartView.setText("" + connection.self.getCoin());
	}

	private void initCountSpinner() {
		ArrayAdapter adapter = new ArrayAdapter(this, 2130903201);
		// Quantities offered for one gift send. onGiftItemClick parses the selected entry back to
		// an int.
		int[] counts = { 1, 18, 99, 520, 666, 888, 920, 999, 1314, 9999 };
		for (int i = 0; i < counts.length; i++) {
			adapter.add(String.valueOf(counts[i]));
		}
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.countSpinner.setAdapter(adapter);
		this.countSpinner.setOnItemSelectedListener(new ShowOnSelectListener(
				this));
	}

	/**
	 * Width bands: up to 240 px gives 20, up to 320 px gives 28, anything wider gives 35. A 480 px
	 * wide screen gets 35.
	 */
	final void updatePageSize() {
		if (displayMetrics.widthPixels <= 240) {
			maxPerPage = 20;
		} else if (displayMetrics.widthPixels <= 320) {
			maxPerPage = 28;
		} else {
			maxPerPage = 35;
		}
	}

	final void loadItemsXml2() {
		// Rebuilds three shared tables in AppStatus from scratch. listeners gets every parsed
		// item, roomCache maps each picName to its bitmap (or null), and messageList gets the
		// sendable gifts, sorted at the end.
		boolean loaded = false;
		Logger.debug("ChatRoom", "loadItemsXml::" + AppStatus.listeners.size());
		// Clearing first keeps a repeated load from duplicating entries.
		if (!AppStatus.listeners.isEmpty() || !AppStatus.roomCache.isEmpty()
				|| !AppStatus.messageList.isEmpty()) {
			AppStatus.listeners.clear();
			AppStatus.roomCache.clear();
			AppStatus.messageList.clear();
		}
		XmlParser parser = new XmlParser();
		try {
			// In test mode only the bundled resource is read. Otherwise a missing downloaded file
			// or a failed parse leaves loaded false, and the bundled copy is used.
			if (!AppStatus.testMode) {
				// Prefer the downloaded config, fall back to the bundled one
				try {
					loaded = parser.load(openFileInput("itemconfig.xml"),
							"GB2312");
				} catch (Exception e) {
					Logger.error("ChatRoom",
							"\u8fd8\u6ca1\u4e0b\u8f7ditemconfig.xml\u6216\u8005\u6587\u4ef6\u8bfb\u53d6\u5931\u8d25");
				}
				if (!loaded) {
					parser.load(getResources().openRawResource(2131034200),
							"GB2312");
				}
			} else {
				parser.load(getResources().openRawResource(2131034200),
						"GB2312");
			}
			// The attributes of each item element fill one GiftItem. A failure on one item is
			// logged and the loop continues with the next.
			parser.select("item");
			while (parser.next(false) != null) {
				try {
					GiftItem item = new GiftItem();
					item.index = parser.getAttribute("index");
					item.picName = parser.getAttribute("picname");
					item.itemName = parser.getAttribute("itemname");
					item.itemValue = parser.getAttribute("itemvalue");
					item.unitName = parser.getAttribute("unitname");
					item.type = parser.getAttribute("type");
					item.sort = parser.getAttribute("sort");
					item.luxurious = parser.getAttribute("luxurious");
					item.score = parser.getAttribute("score");
					// Every item gets a bitmap and goes into allItems. Only items passing
					// FileNameUtil.isValidItem reach giftList, so giftList is always a subset of allItems.
					AppStatus.roomCache.put(item.picName,
							loadGiftBitmap(item.picName));
					AppStatus.listeners.add(item);
					// isValidGiftId throws on a non-numeric index, and the catch below logs it.
					// Such an item is already in listeners and roomCache but never reaches
					// messageList.
					if (isValidGiftId(item.index)) {
						AppStatus.messageList.add(item);
					}
				} catch (Exception e) {
					Logger.error("ChatRoom", "loadItemsXml()::Exception="
							+ e.toString());
				}
			}
			FileNameUtil.sortItems(AppStatus.messageList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows connection.self's cash and coin. It is called after each event that may change them.
	 */
	final void refreshCoinLabels() {
		this.accountNumView.setText("" + connection.self.cash);
		this.accountHeartView.setText("" + connection.self.getCoin());
	}

	/**
	 * Builds the face grid lazily from AppStatus.roomList, loading the face XML on first use.
	 * Entries whose raw resource is missing are left out, because getIdentifier returns 0 for
	 * them. Grid positions can therefore differ from roomList positions.
	 */
	private void initEmojiGrid() {
		if (AppStatus.roomList.isEmpty()) {
			loadFaceXml();
		}
		List resourceIds = new ArrayList();
		for (EmojiEntry entry : (List<EmojiEntry>) AppStatus.roomList) {
			// Resource name is the file path without its 4-character extension
			int identifier = getResources().getIdentifier(
					entry.filePath.substring(0, entry.filePath.length() - 4),
					"raw", getPackageName());
			if (identifier > 0) {
				resourceIds.add(Integer.valueOf(identifier));
			}
		}
		this.emojiAdapter = new EmojiAdapter(this, resourceIds);
		this.emojiAdapter.setSelectedIndex(0);
		this.emojiAdapter.setItemSize(-1, -1);
		this.emojiGrid.setAdapter(this.emojiAdapter);
		this.emojiGrid.setOnItemClickListener(new SeatClickListener(this));
	}

	/**
	 * Parses the bundled face table into four shared indexes: userMap by hot key, friendMap by
	 * file path, cacheMap from raw resource id to hot key, and roomList, which is sorted at the
	 * end. cacheMap is replaced on every call, while roomList is only appended to. An FP of
	 * smile.png is looked up as the raw resource smile. An entry that throws is skipped.
	 */
	private void loadFaceXml() {
		XmlParser parser = new XmlParser();
		parser.load(getResources().openRawResource(2131034197), "GB2312");
		parser.select("FC");
		AppStatus.cacheMap = new HashMap();
		while (parser.next(false) != null) {
			try {
				EmojiEntry entry = new EmojiEntry();
				entry.hotKey = parser.getAttribute("HK");
				entry.filePath = parser.getAttribute("FP");
				entry.fileName = parser.getAttribute("FN");
				AppStatus.userMap.put(entry.hotKey, entry);
				AppStatus.friendMap.put(entry.filePath, entry);
				int identifier = getResources().getIdentifier(
						entry.filePath.substring(0, entry.filePath.length() - 4),
						"raw", getPackageName());
				AppStatus.cacheMap.put(identifier, entry.hotKey);
				AppStatus.roomList.add(entry);
				Logger.debug("ChatRoom", "loadFaceXml sFilePath,id,sName :"
						+ entry.filePath.substring(0, entry.filePath.length() - 4)
						+ "," + identifier + "," + entry.fileName + ","
						+ getPackageName());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		FileNameUtil.sortDescending(AppStatus.roomList);
	}

	/**
	 * Creates the call-state receiver and the network monitor once and reuses them afterwards. The
	 * monitor reports to uiHandler2.
	 */
	private void startNetworkMonitor() {
		if (this.orderedReceiver == null) {
			this.orderedReceiver = new CallStateReceiver();
		}
		if (this.networkMonitor == null) {
			this.networkMonitor = new NetworkMonitor(this, this.uiHandler2);
		}
		if (this.networkMonitor != null) {
			this.networkMonitor.start();
		}
	}

	/**
	 * Stops the monitor and clears the receiver's abort flag. The receivers are unregistered in
	 * onDestroy.
	 */
	private void stopNetworkMonitor() {
		if (this.orderedReceiver != null) {
			this.orderedReceiver.clearAbortBroadcast();
		}
		if (this.networkMonitor != null) {
			this.networkMonitor.stop();
		}
	}

	/**
	 * Page-to-slot mapping. Item 301 is slot 1; its previous slot is 300 % 3 = 0 and its next slot
	 * is 302 % 3 = 2.
	 */
	private int nextPageIndex() {
		return (pager.getCurrentItem() + 1) % gridList.size();
	}

	private int previousPageIndex() {
		return (pager.getCurrentItem() - 1) % gridList.size();
	}

	/**
	 * Slot of the visible page. Most lookups into anchorIds go through this.
	 */
	final int currentPageIndex() {
		return pager.getCurrentItem() % gridList.size();
	}

	/**
	 * 初始化房间试图
	 */
	private void initViews() {
		this.prevImage = ((ImageView) findViewById(R.id.left_arrow_image));
		this.nextImage = ((ImageView) findViewById(R.id.right_arrow_image));
		this.prevImage.setOnClickListener(new CloseLeftDrawerListener(this));
		this.nextImage.setOnClickListener(new CloseRightDrawerListener(this));
		this.hideView = ((HideView) findViewById(R.id.hide_view));
		this.hideView.setOnClickListener(new CloseDrawersListener(this));
		this.anchorList = ((ListView) findViewById(R.id.anchor_list));
		this.bulletList = ((ListView) findViewById(R.id.bullet_list));
		this.chatRadio = ((RadioButton) findViewById(R.id.chat_radio));
		this.chatRadio.setOnCheckedChangeListener(this.checkChangeListener);
		this.filterSecondRadio = ((RadioButton) findViewById(R.id.filter_second_radio));
		// filterSecondRadio is checked before its listener is attached, so no change event fires
		// for this initial state.
		this.filterSecondRadio.setChecked(true);
		this.filterSecondRadio
				.setOnCheckedChangeListener(this.checkChangeListener);
		this.bottomRadio = ((RadioButton) findViewById(R.id.bottom_radio));
		this.bottomRadio.setOnCheckedChangeListener(this.checkChangeListener);
		this.searchInput = ((EditText) findViewById(R.id.search_input));
		this.bulletInput2 = ((EditText) findViewById(R.id.bullet_input2));
		this.searchInput.addTextChangedListener(new ClearInputWatcher(this));
		this.bulletInput2.addTextChangedListener(new SearchTextWatcher(this));
		this.pageButton = ((Button) findViewById(R.id.page_button));
		this.nextButton = ((Button) findViewById(R.id.next_button));
		this.pageButton.setOnClickListener(new SendMessageClickListener(this));
		this.nextButton.setOnClickListener(new SearchClickListener(this));
		this.faceButton = ((Button) findViewById(R.id.face_button));
		this.faceButton.setOnClickListener(new LocateClickListener(this));
		this.bulletList.setOnItemClickListener(new UserItemClickListener(this));
		this.liw = ((ImageView) findViewById(R.id.signal_image));
		this.headerBar = ((LinearLayout) findViewById(R.id.header_bar));
		this.idleImage = ((ImageView) findViewById(R.id.idle_image));
		this.giftHintImage = ((ImageView) findViewById(R.id.gift_hint_image));
		this.grabButton = ((Button) findViewById(R.id.grab_button));
		this.leftPanel = ((RelativeLayout) findViewById(R.id.left_panel));
		this.noticeLayout = ((RelativeLayout) findViewById(R.id.topic_notice_layout));
	}

	/**
	 * Re-reads the slots from the room, then either starts video for the first time or shows the
	 * first filled slot. Before AV is up, video starts only when FileNameUtil.networkState is 11;
	 * any other state shows the three slot placeholders. With AV up and the first filled slot
	 * visible, that slot is named and 1143 is posted for it. Otherwise the pager moves to item 300
	 * plus that slot.
	 */
	final void showCurrentAnchor() {
		initAnchorList();
		if (!avInitialized) {
			if (FileNameUtil.networkState == 11) {
				initVideoShow();
			} else {
				this.backgroundIcon.setVisibility(View.VISIBLE);
				this.cameraIcon2.setVisibility(View.VISIBLE);
				this.pageThreeIcon.setVisibility(View.VISIBLE);
			}
			setAnchorBadgeVisible(Boolean.valueOf(true));
		} else {
			int firstAnchor = findFirstAnchorIndex();
			if (firstAnchor == currentPageIndex()) {
				setMicName2(anchorIds[firstAnchor]);
				// The follow button belongs only to the room's first compere. In room type 2 that
				// compere's fan count is queried as well.
				if (anchorIds[firstAnchor].equals(String.valueOf(connection.room.compereIds[0]))) {
					if ((Integer.parseInt(String.valueOf(connection.room.compereIds[0])) > 0)
							&& (connection.room.roomType == 2)) {
						connection.queryFans(Integer
								.parseInt(String.valueOf(connection.room.compereIds[0])));
					}
					this.followButton.setVisibility(View.VISIBLE);
				} else {
					this.followButton.setVisibility(View.GONE);
				}
				uiHandler2.sendMessage(uiHandler2.obtainMessage(1143,
						firstAnchor, 0, Integer.valueOf(0)));
			} else {
				this.pager.setCurrentItem(firstAnchor + 300);
			}
		}
	}

	/**
	 * Returns the first non-null slot, or -1 when all three are empty.
	 */
	private int findFirstAnchorIndex() {
		for (int i = 0; i < anchorIds.length; i++) {
			if (anchorIds[i] != null) {
				int firstIndex = i;
				return firstIndex;
			}
		}
		return -1;
	}

	/**
	 * Initializes AVModule against the room's video server using the room's codec settings, then
	 * loads a placeholder frame and attaches one output per filled slot. A failed Init closes and
	 * drops the module, leaving avInitialized false so a later onChangeAnchor tries again. Memory
	 * and other errors while the frame is prepared are caught and logged.
	 */
	final void initVideoShow() {
		Logger.debug("ChatRoom", "initVideoShow start");
		if (avModule == null) {
			avModule = new AVModule(this);
		}
		try {
			Logger.info("ChatRoom", "m_videoInfo -->"
					+ connection.room.videoConfig.toString());
			Logger.info("ChatRoom", "m_audioInfo -->"
					+ connection.room.audioConfig.toString());
			Logger.info(
					"ChatRoom",
					"视频IP、PORT："
							+ connection.room.videoIp
							+ "; "
							+ connection.room.videoPort);
			// Arguments: server address and port, the room id and the user id parsed from strings,
			// 2000, the video type, size, frame rate and bitrate, 0, then the audio type, sample
			// rate, channels, bitrate and sample size, and 0.
			boolean ret = avModule.Init(connection.room.videoIp,
					connection.room.videoPort, Integer.parseInt(roomId),
					Integer.parseInt(audioPort), 2000,
					connection.room.videoConfig.videoType,
					connection.room.videoConfig.width,
					connection.room.videoConfig.height,
					connection.room.videoConfig.frameRate,
					connection.room.videoConfig.videoRate, 0,
					connection.room.audioConfig.audioType,
					connection.room.audioConfig.sampleRate,
					connection.room.audioConfig.channels,
					connection.room.audioConfig.audioBitrate,
					connection.room.audioConfig.bitsPerSample, 0);
			if (!ret) {
				Logger.error("ChatRoom", "initVideoShow m_avmodule1 Init Failed");
				avModule.Close();
				avModule = null;
			} else {
				try {
					defaultBitmap = FileUtil.loadBitmap(
							R.drawable.autohideupdown, this);
					int width = connection.room.videoConfig.width;
					int height = connection.room.videoConfig.height;
					Bitmap _bitmap = Bitmap.createScaledBitmap(defaultBitmap,
							width, height, false);
					if ((defaultBitmap != null) && !defaultBitmap.isRecycled()) {
						defaultBitmap.recycle();
						defaultBitmap = null;
					}
					// Placeholder frame shown until video arrives (2 bytes per pixel)
					byte[] byteArray = new byte[width * height * 2];
					// A 320 x 240 video gives 320 * 240 * 2 = 153600 bytes for the frame.
					ByteBuffer buf = ByteBuffer.wrap(byteArray);
					_bitmap.copyPixelsToBuffer(buf);
					avModule.SetBitmap(byteArray);
					avInitialized = true;
					if ((_bitmap != null) && !_bitmap.isRecycled()) {
						_bitmap.recycle();
					}
					// Outputs are bound per slot, so the anchor in slot i renders in
					// anchorSlotLayout i.
					if (anchorIds[0] != null) {
						avModule.InsertOutput(Integer.valueOf(anchorIds[0]),
								anchorSlotLayout0, layoutParams);
					}
					if (anchorIds[1] != null) {
						avModule.InsertOutput(Integer.valueOf(anchorIds[1]),
								anchorSlotLayout1, layoutParams);
					}
					if (anchorIds[2] != null) {
						avModule.InsertOutput(Integer.valueOf(anchorIds[2]),
								anchorSlotLayout2, layoutParams);
					}
					// Paused rooms and rooms without autoplay start with video off. Audio is muted
					// when paused or when audio is disabled.
					if ((isPaused) || (!autoPlay)) {
						cancelVideo(true);
					} else {
						openVideo(true);
					}
					if ((!isActive) || (isPaused)) {
						cancelAudio();
					}
				} catch (OutOfMemoryError e) {
					Logger.error("ChatRoom",
							"initVideoShow m_avmodule SetBitmap OutOfMemoryError.");
					System.gc();
					e.printStackTrace();
				} catch (Exception ex) {
					Logger.error("ChatRoom",
							"initVideoShow m_avmodule SetBitmap error.");
					Logger.error("ChatRoom", ex.toString());
					ex.printStackTrace();
				}
				// After setup, the anchor in slot 0 becomes current directly. If slot 0 is empty,
				// the pager moves to item 301 or 302 instead and the page change picks the anchor.
				if (avInitialized) {
					if (anchorCount > 0) {
						if (anchorIds[0] != null) {
							currentAnchorId = Integer.valueOf(anchorIds[0]);
							setMicName2(anchorIds[0]);
							if (anchorIds[0].equals(String.valueOf(connection.room.compereIds[0]))) {
								if ((Integer.parseInt(String.valueOf(connection.room.compereIds[0])) > 0)
										&& (connection.room.roomType == 2)) {
									connection.queryFans(Integer
											.parseInt(String.valueOf(connection.room.compereIds[0])));
								}
								followButton.setVisibility(View.VISIBLE);
							} else {
								followButton.setVisibility(View.GONE);
							}
						} else if (anchorIds[1] != null) {
							pager.setCurrentItem(301);
						} else {
							pager.setCurrentItem(302);
						}
					} else {
						setMicName2(null);
					}
				} else {
					setMicName2(null);
				}
				Logger.debug("ChatRoom", "initVideoShow end");
			}
		} catch (OutOfMemoryError e) {
			Logger.error("ChatRoom", "initVideoShow OutOfMemoryError.");
			System.gc();
			e.printStackTrace();
		} catch (Exception ex) {
			Logger.error("ChatRoom", "initVideoShow error.");
			ex.printStackTrace();
		}
	}

	/**
	 * Rebuilds anchorIds from connection.room.compereIds. Each positive id at index i lands in
	 * slot i and is counted; a non-positive id leaves its slot null. For example, compereIds {0,
	 * 1234, 0} gives slots {null, "1234", null} and anchorCount 1. Errors are logged, and whatever
	 * was filled before the error stays.
	 */
	private void initAnchorList() {
		this.anchorCount = 0;
		this.anchorIds[0] = null;
		this.anchorIds[1] = null;
		this.anchorIds[2] = null;
		if (this.currentAnchorId != 0) {
			this.currentAnchorId = 0;
		}
		if (this.activeAnchorIds.size() > 0) {
			this.activeAnchorIds.clear();
		}
		try {
			int[] compereIdList = this.connection.room.compereIds;
			for (int i = 0; i < compereIdList.length; i++) {
				if (compereIdList[i] > 0) {
					anchorIds[i] = String.valueOf(compereIdList[i]);
					anchorCount++;
				}
			}
			Logger.debug("ChatRoom",
					"initAnchorList m_Socket.m_RoomInfo.m_nCompereID: --> "
							+ ArrayUtil.join(this.connection.room.compereIds));
			Logger.debug("ChatRoom", "initAnchorList anchorIDList:videoNumber --> "
					+ ArrayUtil.join(anchorIds) + ":" + anchorCount);
		} catch (Exception e) {
			Logger.warn("ChatRoom",
					"initAnchorList error, please check exception. "
							+ ArrayUtil.join(anchorIds) + ":" + anchorCount);
			e.printStackTrace();
		}
	}

	/**
	 * Returns the id whose name is selected in the target spinner, or 0.
	 */
	private int findSelectedPlayerId() {
		// Copies the map under mapLock and searches it by value. Empty keys are skipped, and a key
		// that fails to parse is logged and skipped. If two ids share one name, the result is
		// whichever the HashMap yields first.
		String selectedPlayer = targetSpinner
				.getSelectedItem().toString();
		int id = 0;
		synchronized (mapLock) {

			Map mapcopy = new HashMap(choiceUserMap);

			Iterator iterator = mapcopy.keySet().iterator();
			while (iterator.hasNext()) {
				String key = "";
				try {
					key = (String) iterator.next();
					if (key == null || key.equals(""))
						continue;
					if (((String) mapcopy.get(key))
							.equals(selectedPlayer)) {
						id = Integer.parseInt(key);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return id;
	}


	/**
	 * Loads the icon table once, returning at once while AppStatus.roomMap already has entries.
	 * Each item's gif name, minus its four-character extension, is resolved as a drawable. The
	 * IconInfo is stored under its idx, which getIconIds and the chat level icons look up.
	 */
	private void loadIconsXml() {
		Logger.d("ChatRoom", "loadIconsXml::" + AppStatus.roomMap.size());
		if (!AppStatus.roomMap.isEmpty())
			return;
		XmlParser xmlParser = new XmlParser();
		IconInfo iconInfo = null;
		try {
			xmlParser.load(getResources().openRawResource(R.raw.icon), "GB2312");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			xmlParser.selectNodes("item");
			while (xmlParser.nextNode(false) != null) {
				iconInfo = new IconInfo();
				try {
					iconInfo.idx = xmlParser.getValue("idx");
					iconInfo.gif = xmlParser.getValue("gif");
					iconInfo.resId = getResources().getIdentifier(
							iconInfo.gif.substring(0, iconInfo.gif.length() - 4),
							"drawable", getPackageName());
					iconInfo.name = xmlParser.getValue("name");
					iconInfo.type = xmlParser.getValue("type");

					AppStatus.roomMap.put(iconInfo.idx, iconInfo);
				} catch (Exception e2) {
					Logger.e("ChatRoom", "icon =" + iconInfo.toString());
					Logger.e("ChatRoom", "loadIconsXml()::Exception="
							+ e2.toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the three source lists from snapshots of the room's user map, on-mic map and mic
	 * queue. allUsers and giftCache are sorted with MicUserComparator, and faceCache keeps queue
	 * order. At the end it posts 1149 to uiHandler2 when the list adapter already exists, and 1147
	 * otherwise.
	 */
	private void initUserList() {
		// 读取用户图标信息
		if (AppStatus.roomMap.isEmpty())
			loadIconsXml();
		if (allUsers != null)
			allUsers.clear();
		else
			allUsers = new ArrayList();
		if (giftCache != null)
			giftCache.clear();
		else
			giftCache = new ArrayList();
		if (faceCache != null)
			faceCache.clear();
		else
			faceCache = new ArrayList();

		try {
			Map userClone;
			// The map is copied under connection.lock and iterated outside it, so the socket can
			// keep changing the original meanwhile.
			synchronized (connection.lock) {
				userClone = new HashMap(this.connection.room.userMap);
			}
			Iterator keys = userClone.keySet().iterator();
			String id;
			while (keys.hasNext()) {
				try {
					id = ((String) keys.next()).toString();
					Map user = getAnchorInfoMap(id);

					if (user != null) {
						allUsers.add(user);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			for (int i = 0; i < allUsers.size(); i++) {
				if (allUsers.get(i) == null) {
					allUsers.remove(i);
				}
			}
			// sortUseList returns a new list, so the field is reassigned.
			allUsers = sortUseList(allUsers);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Logger.d("ChatRoom", "initUserList userList.size(): " + allUsers.size());
		// 上麦用户
		try {
			Map onmics;
			synchronized (connection.lock) {
				onmics = new HashMap(this.connection.room.compereMap);
			}
			Iterator keys = onmics.keySet().iterator();
			String id;
			while (keys.hasNext()) {
				try {
					id = ((String) keys.next()).toString();
					Map user = getAnchorInfoMap(id);

					if (user != null) {
						giftCache.add(user);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			for (int i = 0; i < giftCache.size(); i++) {
				if (giftCache.get(i) == null) {
					giftCache.remove(i);
				}
			}
			giftCache = sortUseList(giftCache);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 大红人列表
		try {
			List useFaceLists;
			synchronized (connection.lock) {
				useFaceLists = new ArrayList(this.connection.room.micQueue);
			}
			for (int j = 0; j < useFaceLists.size(); j++) {
				try {
					Map useFaceMap = getAnchorInfoMap(((UserInfo2) useFaceLists
							.get(j)).getId());
					if (useFaceMap != null) {
						faceCache.add(useFaceMap);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (isSpeaking) {
			uiHandler2.sendMessage(uiHandler2.obtainMessage(1149));
		} else {
			uiHandler2.sendMessage(uiHandler2.obtainMessage(1147));
		}
	}

	/**
	 * Builds the password dialog on first use and afterwards reuses it, clearing the old input.
	 * Touching outside does not dismiss it.
	 */
	private void showPwdDialog() {
		if (dialogContent == null)
			dialogContent = LayoutInflater.from(this).inflate(
					R.layout.login_pwd, null);
		if (passwordInput == null)
			passwordInput = ((EditText) dialogContent.findViewById(R.id.RegNickNameText));
		if (activeDialog == null) {
			activeDialog = new AlertDialog.Builder(ChatRoom.this)
					.setTitle("请输入密码")
					.setView(dialogContent)
					.setPositiveButton("确定", new PasswordConfirmListener(this))
					.setNeutralButton("取消", new ExitConfirmListener(this)).create();
			activeDialog.setOnKeyListener(new BackKeyListener(this));
		} else
			passwordInput.setText("");
		activeDialog.setCanceledOnTouchOutside(false);
		activeDialog.show();
	}

	private boolean joinRoom() {
		// Any previous socket is disconnected and dropped first, so each attempt starts from a
		// fresh RoomSocket.
		boolean isSuccess = false;
		try {
			Logger.d("ChatRoom", "正在登录房间...");
			if (connection != null) {
				connection.disconnect();
				connection = null;
			}

			connection = new RoomSocket(this, uiHandler2);
			connection.setLoginParams(roomIp, reconnectCount, roomId, roomId2);
			// The account is set before the reader starts: the room key that answers the connect
			// is answered with its password. A failed connect or an exception makes the method
			// return false.
			connection.setAccount(audioPort, accessKey);
			Logger.d("ChatRoom", "ConnectServer.");
			if (!connection.connectServer(roomIp, reconnectCount)) {
				Logger.d("ChatRoom", "Connect Server Failed.");
			} else {
				Logger.d("ChatRoom", "Connect Server Successed.");
				// A successful connection is counted with AppCounter before success is reported.
				AppCounter.sendCount(7);
				isSuccess = true;
			}
		} catch (Exception e) {
			Logger.e("ChatRoom", "enterRoom Failed.");
		}

		return isSuccess;
	}

	/**
	 * Runs once the room login succeeds. It hides the keyboard, stops the reconnect timer and
	 * resets its counter, posts the welcome lines, and marks the room as ready, linked and
	 * connected.
	 */
	final void onRoomEntered() {
		try {
			if (inputManager != null && inputManager.isActive()) {
				inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		showSystemMessage(false, "登录房间成功,正在初始化房间用户列表...");
		// pollTask and refreshTimer are created together in startRefreshTimer, so one null check
		// covers both.
		if (pollTask != null) {
			pollTask.cancel();
			pollTask = null;
			refreshTimer.cancel();
			refreshTimer = null;
		}
		pollCount = 0;
		// 22 表示移动网络
		if (FileNameUtil.networkState == 22) {
			showSystemMessage(false, "您正在使用2G或3G网络，本软件将产生一定的流量费用，建议在WIFI环境下使用本软件！");
		}
		if (!isPrivate) {
			showSystemMessage(false, "办理vip<img src='2130837866'/><img src='2130837867'/><img src='2130837868'/><img src='2130837869'/>和充值，请到房间成员列表的代理<img src='2130837883'/>处咨询购买，点击右上角的按钮会显示房间成员列表。");
		}
		isRoomReady = isLinkUp = isConnected = true;
	}

	/**
	 * Adds num to the total stored under this id pair and returns the new total; calls of 5 and
	 * then 3 for the same pair return 5 and then 8. If either id is not positive, nothing is
	 * stored and num comes back unchanged, except that a negative num then becomes 0.
	 * showBroadcastMessage passes the gift id first and the sender id second.
	 */
	private int recordGiftItem(int fromUserID, int gid, int num) {
		if (fromUserID > 0 && gid > 0) {
			if (faceIdMap.containsKey(gid)) {
				if (faceIdMap.get(gid).containsKey(fromUserID)) {
					num += faceIdMap.get(gid).get(fromUserID).intValue();
					faceIdMap.get(gid).put(fromUserID, num);
				} else {
					faceIdMap.get(gid).put(fromUserID, num);
				}
			} else {
				Map<Integer, Integer> tmp = new HashMap<Integer, Integer>();
				tmp.put(fromUserID, num);
				faceIdMap.put(gid, tmp);
			}
		} else if (num < 0) {
			num = 0;
		}
		return num;
	}

	// 返回 id 在列表中的位置，找不到为 -1，列表为空时为 -2
	synchronized int findSelfPosition(String id, List list) {
		// For a null list it returns -2 and also posts 1148 to uiHandler, so the lists get
		// rebuilt. The scan holds anchorLock as well as this object's monitor.
		if (list != null) {
			synchronized (anchorLock) {
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i) != null && id.equals(((Map) list.get(i)).get("id"))) {
						return i;
					}
				}
				return -1;
			}
		}
		uiHandler.sendMessage(uiHandler.obtainMessage(1148));
		return -2;
	}

	/**
	 * Wraps Talks so the first occurrence of each nickname becomes clickable (a UserNameSpan with
	 * that user's id) and gray. A name that does not occur stays plain. Only the first occurrence
	 * is marked, so an earlier repeat of the name in the text takes the span.
	 */
	private SpannableString getNick(Spanned Talks, String nickName1,
			String nickName2, int mgFromID, int mgToID) {
		SpannableString spn = new SpannableString(Talks);
		int start1 = Talks.toString().indexOf(nickName1);
		int end1 = start1 + nickName1.length();
		if (start1 >= 0) {
			// 设置点击
			UserNameSpan click = new UserNameSpan(this, nickName1,
					mgFromID);
			spn.setSpan(click, start1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ForegroundColorSpan span1 = new ForegroundColorSpan(
					Color.parseColor("#a5a5a5"));
			spn.setSpan(span1, start1, end1,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		int start2 = Talks.toString().indexOf(nickName2);
		int end2 = start2 + nickName2.length();
		if (start2 >= 0) {
			// 设置点击
			UserNameSpan click = new UserNameSpan(this, nickName2,
					mgToID);
			spn.setSpan(click, start2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ForegroundColorSpan span1 = new ForegroundColorSpan(
					Color.parseColor("#a5a5a5"));
			spn.setSpan(span1, start2, end2,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spn;
	}

	/**
	 * Sorts a copy under anchorLock and returns it, leaving the caller's list untouched. If the
	 * comparator fails, the copy comes back unsorted.
	 */
	private List sortUseList(List list) {
		List userList = new ArrayList();
		userList.addAll(list);
		try {
			synchronized (anchorLock) {
				Collections.sort(userList, new MicUserComparator(this));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return userList;
	}

	/**
	 * Truncates the value and maps it to one of seven images: 0–1, 2, 3–4, 5–6, 7–8, 9–11, and
	 * anything else, including negatives, to the last image. For example, 4.7 truncates to 4 and
	 * shows signal3.
	 */
	private void setSignal(double signal) {
		switch ((int) signal) {
		case 0:
		case 1:
			liw.setImageResource(R.drawable.signal1);
			break;
		case 2:
			liw.setImageResource(R.drawable.signal2);
			break;
		case 3:
		case 4:
			liw.setImageResource(R.drawable.signal3);
			break;
		case 5:
		case 6:
			liw.setImageResource(R.drawable.signal4);
			break;
		case 7:
		case 8:
			liw.setImageResource(R.drawable.signal5);
			break;
		case 9:
		case 10:
		case 11:
			liw.setImageResource(R.drawable.signal6);
			break;
		default:
			liw.setImageResource(R.drawable.signal7);
			break;
		}
	}

	/**
	 * Keeps "其他用户" as the last spinner entry by removing it, adding the new name and then adding
	 * it back. Position 0 is "所有人", so a position above 0 means it is present. The id and name
	 * also go into choiceUserMap for findSelectedPlayerId.
	 */
	void addAnchor(int id, String name) {
		if (anchorAdapter.getPosition("其他用户") > 0) {
			anchorAdapter.remove("其他用户");
		}
		anchorAdapter.add(name);
		choiceUserMap.put(String.valueOf(id), name);
		anchorAdapter.add("其他用户");
	}

	/**
	 * Writes a favorite row in a transaction while holding AppStatus.lock. Type 1 checks for an
	 * existing row and tells the user the result; other types insert without checking. The
	 * database is closed whether or not the write failed.
	 */
	private void addFavoriteItem(long roomId, int collectId, int type) {
		synchronized (AppStatus.lock) {
			try {
				this.favoriteDao.open();
				this.favoriteDao.beginTransaction();
				if (type == 1) {
					if (this.favoriteDao.hasFavorite(roomId, Integer.valueOf(type),
							collectId)) {
						Toast.makeText(this, "该房间已收藏", Toast.LENGTH_SHORT).show();
					} else {
						this.favoriteDao.insertFavorite(roomId, collectId, type);
						Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
					}
				} else
					this.favoriteDao.insertFavorite(roomId, collectId, type);

				this.favoriteDao.commitTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.favoriteDao.close();
		}
	}

	/** 按当前屏幕方向与旋转角度锁定Activity的显示方向 */
	private void resetOreitation(Activity activity) {
		// Requests the orientation the device shows now, so later rotation leaves the screen as it
		// is. Before API 8 there is no rotation query, so plain portrait or landscape is used.
		// Portrait with rotation 90 or 180 maps to reverse portrait, and landscape with rotation
		// 180 or 270 maps to reverse landscape.
		Configuration config = this.getResources().getConfiguration(); // 获取设置的配置信息
		switch (config.orientation) {
		case Configuration.ORIENTATION_PORTRAIT: {// 竖屏
			if (Build.VERSION.SDK_INT < 8) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			}
			int rotation = getWindowManager().getDefaultDisplay().getRotation();
			if (rotation != Surface.ROTATION_90
					&& rotation != Surface.ROTATION_180) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			}
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			break;
		}
		case Configuration.ORIENTATION_LANDSCAPE: {// 横屏
			if (Build.VERSION.SDK_INT < 8) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			}
			int rotation = getWindowManager().getDefaultDisplay().getRotation();
			if (rotation != Surface.ROTATION_0
					&& rotation != Surface.ROTATION_90) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				break;
			}
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Sends the tapped gift to the user picked in targetSpinner. Everyone selected, an unknown
	 * name or the user themself each switch to the chat tab with a message instead. Index 550 and
	 * index 510 each send a fortune request and ignore the target and count. Luxurious items use
	 * sendLuxuryGift and the rest use sendItemGift, and each gift send is logged to analytics.
	 * Guests get the login prompt.
	 */
	void onGiftItemClick(GiftItem gift) {
		if (((AppStatus) getApplicationContext()).isOnline()) {
			try {
				if (targetSpinner.getSelectedItem().toString() == "所有人") {
					tabHost.setCurrentTabByTag("MsgChat");
					showSystemMessage(true, "请选择送礼物的对象...");
				} else {
					int toUserId = findSelectedPlayerId();
					Logger.d("ChatRoom", "送礼物nToUserID" + toUserId);
					if (toUserId == 0) {
						tabHost.setCurrentTabByTag("MsgChat");
						showSystemMessage(true, "此人ID号错误，不能送TA礼物...");
					} else if (toUserId == chatConfig.userId) {
						tabHost.setCurrentTabByTag("MsgChat");
						showSystemMessage(true, "不能给自己送礼物...");
					} else {
						// The quantity is the text of the selected count entry, one of the fixed
						// values from initCountSpinner.
						int count = Integer.parseInt(countSpinner.getSelectedItem().toString());
						int luxury = gift.luxurious.equals("1") ? 1 : 0;
						Logger.i("ChatRoom", "sendItem:" + Integer.valueOf(gift.index) + "," + toUserId + "," + count);
						tabHost.setCurrentTabByTag("GiftChat");
						if (gift.index.equals("550")) {
							connection.sendFortuneRequest();
						} else if (gift.index.equals("510")) {
							connection.sendFortuneRequestNew();
						} else if (luxury != 0) {
							connection.sendLuxuryGift(Integer.valueOf(gift.index).intValue(), toUserId, count, 0);
						} else {
							connection.sendItemGift(Integer.valueOf(gift.index).intValue(), toUserId, count);
						}
						try {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("name", "" + gift.itemName);
							map.put("quantity", "" + count);
							MobclickAgent.onEvent(this, "item_send", map);
							Logger.d("ChatRoom", "MobclickAgent.onEvent item_send：" + map);
						} catch (Exception e) {
							Logger.e("ChatRoom", "MobclickAgent.onEvent item_send error.");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			showLoginPrompt(1);
		}
	}

	/**
	 * Null stays null, so a missing name can be passed through. Any other text is HTML-encoded for
	 * embedding in the markup built here.
	 */
	private static String escapeHtml(String text) {
		return text == null ? null : TextUtils.htmlEncode(text);
	}

	/**
	 * Shows a lucky-gift win. While paused, only the user's own wins are shown, and a sender
	 * missing from the room's user map is dropped. The gift name and price come from
	 * AppStatus.messageList, falling back to the numeric id and 0. The user's own win goes to
	 * chatInput with the server's prizeTotal; anyone else's goes to giftInput with a total
	 * computed from the price.
	 */
	void showLotteryLabel(LotteryMessage paramRoomEvent) {
		
		if( ChatRoom.isPaused &&  paramRoomEvent.senderId != AppStatus.appIndex)
			return;
		
		
		Logger.debug(TAG, "onDisplayLuckyWin");
		StringBuffer giftText = new StringBuffer(10000);
		int giftPrice = 0;
		String giftName = null;
		
		UserInfo2 userInfo = (UserInfo2) this.connection.room.userMap.get(String
				.valueOf(paramRoomEvent.senderId));
		
		if(userInfo==null){
			Logger.debug(TAG, "userInfo == null");
			return;
		}
		
		try {
			
			giftName = String.valueOf(paramRoomEvent.giftId);
			
			Iterator localIterator = AppStatus.messageList.iterator();
			
			int paymentId;
			
			while (localIterator.hasNext()) {
				
				GiftItem gift = (GiftItem) localIterator.next();
				paymentId = Integer.valueOf(gift.index).intValue();
				
				if (paymentId == paramRoomEvent.giftId) {
					giftName = gift.itemName;
					giftPrice = Integer.valueOf(gift.itemValue);
					break;
				}
			}
			
			// The user's own win gets one line per non-zero multiplier, then a summary with the
			// number of wins and prizeTotal.
			if(paramRoomEvent.senderId == Integer.parseInt(this.connection.self.getUserId())){
				
				if (paramRoomEvent.win10Count > 0) {
					giftText.append(HTML_FONT_COLOR_HEAD2);
					giftText.append("【提示】：");
					giftText.append(HTML_FONT_END);
					giftText.append("您送出的");
					giftText.append(giftName);
					giftText.append("带来了好运，获赠10倍奖金");
					giftText.append(paramRoomEvent.win10Count);
					giftText.append("次<br>");
				}
				
				if (paramRoomEvent.win50Count > 0) {
					giftText.append(HTML_FONT_COLOR_HEAD2);
					giftText.append("【提示】：");
					giftText.append(HTML_FONT_END);
					giftText.append("您送出的");
					giftText.append(giftName);
					giftText.append("带来了好运，获赠50倍奖金");
					giftText.append(paramRoomEvent.win50Count);
					giftText.append("次<br>");
				}
				
				if (paramRoomEvent.win100Count > 0) {
					giftText.append(HTML_FONT_COLOR_HEAD2);
					giftText.append("【提示】：");
					giftText.append(HTML_FONT_END);
					giftText.append("您送出的");
					giftText.append(giftName);
					giftText.append("带来了好运，获赠100倍奖金");
					giftText.append(paramRoomEvent.win100Count);
					giftText.append("次<br>");
				}
				
				if (paramRoomEvent.win500Count > 0) {
					giftText.append(HTML_FONT_COLOR_HEAD2);
					giftText.append("【提示】：");
					giftText.append(HTML_FONT_END);
					giftText.append("您送出的");
					giftText.append(giftName);
					giftText.append("带来了好运，获赠500倍奖金");
					giftText.append(paramRoomEvent.win500Count);
					giftText.append("次<br>");
				}
				
				giftText.append(HTML_FONT_COLOR_HEAD2);
				giftText.append("【提示】：");
				giftText.append(HTML_FONT_END);
				giftText.append("恭喜您本次送出");
				giftText.append(giftName);
				giftText.append("共中奖");
				giftText.append(paramRoomEvent.win10Count + paramRoomEvent.win50Count + paramRoomEvent.win100Count + paramRoomEvent.win500Count);
				giftText.append("次，得到奖金共");
				giftText.append(paramRoomEvent.prizeTotal);
				giftText.append("币，");
				giftText.append("送出幸运礼品，礼金翻倍来~！");
				
				this.refreshCoinLabels();
				
				Spanned spannedTitleText = Html.fromHtml(giftText.toString());
				clearTabInput();
				chatInput.append("\n");
				chatInput.append(spannedTitleText);
				
				return;
			}
			
			giftText.append(HTML_FONT_COLOR_HEAD2);
			giftText.append("【提示】：");
			giftText.append(HTML_FONT_END);
			giftText.append("恭喜");
			giftText.append(escapeHtml(userInfo.nickName));
			giftText.append("送出的");
			giftText.append("<FONT COLOR=\"#FF0000\">"+giftName+"</FONT>");
			giftText.append("带来了好运，获赠");
			if (paramRoomEvent.win10Count > 0) {
				giftText.append("10倍奖金");
				giftText.append(paramRoomEvent.win10Count);
				giftText.append("次，");
			}
			
			if (paramRoomEvent.win50Count > 0) {
				giftText.append("50倍奖金");
				giftText.append(paramRoomEvent.win50Count);
				giftText.append("次，");
			}
			
			if (paramRoomEvent.win100Count > 0) {
				giftText.append("100倍奖金");
				giftText.append(paramRoomEvent.win100Count);
				giftText.append("次，");
			}
			
			if (paramRoomEvent.win500Count > 0) {
				giftText.append("500倍奖金");
				giftText.append(paramRoomEvent.win500Count);
				giftText.append("次，");
			}
			
			// The total uses the list price. For example, 2 wins at 10x and 1 at 50x on a gift
			// priced 10 give (2 * 10 + 1 * 50) * 10 = 700 coins. With no known price the total is
			// left out.
			if (giftPrice > 0) {
				int totalAward = paramRoomEvent.win50Count * 50 + paramRoomEvent.win10Count * 10 + paramRoomEvent.win100Count * 100
						+ paramRoomEvent.win500Count * 500;
				giftText.append("共得到奖金共");
				giftText.append(totalAward * giftPrice + "币，");
			}
			
			giftText.append("送出幸运礼品，礼金翻倍来~！");
			this.refreshCoinLabels();
			
			Spanned spannedTitleText = Html.fromHtml(giftText.toString());
			clearTabInput();
			this.giftInput.append("\n");
			this.giftInput.append(spannedTitleText);
			
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	/**
	 * Score events go straight to the shared voice list adapter when it exists.
	 */
	private void displaySystemNotice(ScoreEvent paramRoomEvent) {
		if (chatPanel != null) {
			chatPanel.updateScore(paramRoomEvent);
		}
	}

	/**
	 * Shows a temporary room notice in chatInput, followed by the publisher's name and id. Face
	 * hot keys in the combined text become images.
	 */
	void showAnnoucement(NoticeMessage paramRoomEvent) {
		
		// Empty messages and publisher id 0 are dropped. AppStatus.isFirstRun and the paused state
		// also suppress the notice.
		if (paramRoomEvent == null || paramRoomEvent.message == null || paramRoomEvent.message.equals("") || paramRoomEvent.publisherId == 0)
			return;
		if( AppStatus.isFirstRun || ChatRoom.isPaused )
			return;
		Logger.debug(TAG, "onDisplayTempPost id = "+ paramRoomEvent.publisherId + " ,message = " + paramRoomEvent.message);
		StringBuffer tempBuffer = new StringBuffer(10000);
		tempBuffer.append("<FONT COLOR=\"#FF6600\">临时公告：</FONT>");
		tempBuffer.append("<FONT COLOR=\"#474747\">");
		tempBuffer.append(escapeHtml(paramRoomEvent.message.trim()));
		tempBuffer.append("</FONT>");
					
		try {
			chatInput.append("\n");
			
			// The publisher's nickname comes from the room's user map and is HTML-encoded before
			// it goes into the markup.
			UserInfo2 userInfo = (UserInfo2) this.connection.room.userMap.get(String.valueOf(paramRoomEvent.publisherId));
			String nick = escapeHtml(userInfo.getNickName());
			StringBuffer userInfoBuffer = new StringBuffer(10000);
			
			userInfoBuffer.append(HTML_FONT_COLOR_HEAD4);
			userInfoBuffer.append(" --[");
			userInfoBuffer.append(nick);
			userInfoBuffer.append("] (" + paramRoomEvent.publisherId + ")");
			userInfoBuffer.append("发布");
			userInfoBuffer.append(HTML_FONT_END);
			
			String content = tempBuffer + userInfoBuffer.toString();
		
			Logger.debug(TAG, "onDisplayBroadCastMessage content = "+ content);
			Spanned spannedTitleText = Html.fromHtml(replaceFaceTags(content), this.emojiImageGetter, null);
			chatInput.append(spannedTitleText);
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}
	
	
	/**
	 * Appends a line to chatInput: an icon chosen by paramInt (1 gives the clap image, anything
	 * else the other one), the sender's name and id in gray, then the text with face hot keys
	 * turned into images. If the header with the icon fails to parse, it is rebuilt without the
	 * icon.
	 */
	void updateChatMessage(ChatMessage paramRoomEvent, int paramInt) {
		
		if (isPaused) {
			return;
		}
		
		try {
			// Events carrying neither a sender id nor a sender name are dropped.
			if ((paramRoomEvent.fromId != 0)|| (paramRoomEvent.fromName != null)) {
				String str = escapeHtml(paramRoomEvent.fromName);
				int i = paramRoomEvent.fromId;

				StringBuffer messageBuffer = new StringBuffer(10000);
				if (paramInt == 1) {
					messageBuffer.append(CHAT_ITEM_IMG_PATH);
					messageBuffer.append(R.drawable.tw_emoji_clap_hands);
					messageBuffer.append(HTML_IMG_END + " ");
					
					messageBuffer.append(str);
					messageBuffer.append("(");
					messageBuffer.append(i);
					messageBuffer.append("): ");
					
				} else {
					messageBuffer.append(CHAT_ITEM_IMG_PATH);
					messageBuffer.append(R.drawable.tw_emoji_shouyin2);
					messageBuffer.append(HTML_IMG_END + " ");
					messageBuffer.append(str);
					messageBuffer.append("(");
					messageBuffer.append(i);
					messageBuffer.append("): ");
					
				}
				
				messageBuffer.insert(0, HTML_FONT_COLOR_HEAD4);
				messageBuffer.append(HTML_FONT_END);
				
				Spanned spannedTitleText;
				
				try {
					spannedTitleText = Html.fromHtml(messageBuffer.toString(), emojiImageGetter, null);
				} catch (Exception ex) {
					
					StringBuffer messageBuffer2 = new StringBuffer(10000);
					messageBuffer2.append(str);
					messageBuffer2.append("(");
					messageBuffer2.append(i);
					messageBuffer2.append("): ");
					
					messageBuffer2.insert(0, HTML_FONT_COLOR_HEAD4);
					messageBuffer2.append(HTML_FONT_END);
					
					spannedTitleText = Html.fromHtml(messageBuffer2.toString());
					
					ex.printStackTrace();
				}
				
				StringBuffer messageBuffer1 = new StringBuffer(10000);
				messageBuffer1.append(HTML_FONT_COLOR_HEAD1);
				messageBuffer1.append(replaceFaceTags(escapeHtml(paramRoomEvent.text)));
				messageBuffer1.append(HTML_FONT_END);
				
				Spanned spannedTitleText2 = Html.fromHtml(messageBuffer1
						.toString(), this.emojiImageGetter, null);
				
				clearChatInput();
				
				this.chatInput.append("\n\n");
				this.chatInput.append(spannedTitleText);
				this.chatInput.append(" ");
				this.chatInput.append(spannedTitleText2);
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	
	/**
	 * Renders one chat line: optional level icons, the sender, "对", the target, then "说" or
	 * "悄悄的说", followed by the text with placeholders and face keys replaced. paramBoolean1 marks a
	 * whisper. Lines with paramBoolean1 or paramBoolean2 go to both bulletInput and chatInput, and
	 * other lines only to chatInput. Names become clickable when both users are in the room.
	 */
	void showChatMessage(ChatMessage paramRoomEvent, boolean paramBoolean1, boolean paramBoolean2){
		
		Matcher localMatcher;
		
		try {
			
			Logger.debug(TAG, "onDisplayMessage：" + paramRoomEvent.fromName + ","
					+ paramRoomEvent.toName + "," + paramRoomEvent.text + ","
					+ paramBoolean1 + "," + paramBoolean2);

			// Because && binds tighter than ||, the isPaused test only groups with the two "not
			// me" tests: zero ids or blank text always drop the message, and while paused only
			// messages from or to AppStatus.appIndex get through.
			if ((paramRoomEvent.fromId == 0) || (paramRoomEvent.toId == 0)
					|| (paramRoomEvent.text == null)
					|| (paramRoomEvent.text.trim().equals("")) || (isPaused)
					&& (paramRoomEvent.fromId != AppStatus.appIndex)
					&& (paramRoomEvent.toId != AppStatus.appIndex)){
				return;
			}
				
			String from = paramRoomEvent.fromName;
			String to = paramRoomEvent.toName;
			StringBuffer messageBuffer = new StringBuffer(10000);

			//如果发送消息的人是自己。。。。
			int fromLevelIconId = -1;
			// The user's own name is shown as "您", and the later name spans look for this replaced
			// text.
			if (from.equals(this.connection.self.getNickName())) {
				from = "您";
			}

			// With isSpeaking set, getAnchorInfoMap must hold an Integer under "level", and
			// AppStatus.roomMap must hold that level. Otherwise the outer catch abandons the
			// whole message.
			if (isSpeaking) {
				
				Map anchorLevelMap = getAnchorInfoMap(String
						.valueOf(paramRoomEvent.fromId));
				int anchorLevel = ((Integer) anchorLevelMap.get("level"))
						.intValue();
				IconInfo iconInfo = (IconInfo) AppStatus.roomMap.get(String
						.valueOf(anchorLevel));
				fromLevelIconId = iconInfo.resId;
				
				messageBuffer.append(CHAT_ITEM_IMG_PATH + fromLevelIconId + HTML_IMG_END);
			}

			messageBuffer.append(HTML_FONT_COLOR_HEAD4);
			messageBuffer.append(escapeHtml(from));
			messageBuffer.append(HTML_FONT_END);
			
			
			messageBuffer.append(HTML_FONT_COLOR_HEAD + " ");
			if ((paramBoolean2) && (paramRoomEvent.role != null)
					&& (paramRoomEvent.role.equals("神秘人"))) {
				messageBuffer.append("隐身");
			}
			messageBuffer.append("对  ");
			messageBuffer.append(HTML_FONT_END + " ");
			

			// A target id of -1 is a public message to everyone.
			if (paramRoomEvent.toId == -1) {
				to = "所有人";
			} else if ((paramRoomEvent.toId == AppStatus.appIndex) && (this.hasNotified == false)) {
				
				// A message to this user from a user with role "神秘人", a role of 40 or more, or
				// level 36 sets hasNotified, and so does the user's own level of 11 or more.
				// Messages with role "robot" do not set it.
				if (this.connection.self.getLevel() >= 11){
					this.hasNotified = true;
				} else {
					
					UserInfo2 me = (UserInfo2) this.connection.room.userMap.get(String
							.valueOf(paramRoomEvent.fromId));

					if (paramRoomEvent.role == null
							|| !paramRoomEvent.role.equals("robot")) {
						
						if (me != null) {
							
							if (((paramRoomEvent.role != null) && (paramRoomEvent.role
									.equals("神秘人")))
									|| (me.getRole() >= 40) || (me.getLevel() == 36))

							{
								this.hasNotified = true;
							}
						}
					}

				}
			}

			int toLevelIconId = -1;
			// The target's level icon is added only for a real user, not for -1.
			if ((isSpeaking) && (paramRoomEvent.toId != -1)) {
				Map anchorLevelMap = getAnchorInfoMap(String
						.valueOf(paramRoomEvent.toId));
				int anchorLevel = ((Integer) anchorLevelMap.get("level"))
						.intValue();
				IconInfo iconInfo = (IconInfo) AppStatus.roomMap.get(String
						.valueOf(anchorLevel));
				toLevelIconId = iconInfo.resId;
				messageBuffer.append(CHAT_ITEM_IMG_PATH + toLevelIconId + HTML_IMG_END);
			}

			messageBuffer.append(HTML_FONT_COLOR_HEAD4);
			messageBuffer.append(escapeHtml(to));
			messageBuffer.append(HTML_FONT_END);
			
			if (paramBoolean1) {
				messageBuffer.append(" 悄悄的说：");
			} else {
				messageBuffer.append(" 说：");
			}

			Spanned spannedTitleText;
			
			try {
				spannedTitleText = Html.fromHtml(messageBuffer.toString(), this.chatImageGetter, null);
				Logger.debug(TAG, "spannedTitleText" + spannedTitleText);
			} catch (Exception ex) {
				ex.printStackTrace();
				spannedTitleText = Html.fromHtml(messageBuffer.toString());
			}
			

			if ((paramBoolean1) || (paramBoolean2)) {

				clearBulletInput();

				this.bulletInput.append("\n");
				if (this.connection.room.userMap.containsKey(String
						.valueOf(paramRoomEvent.fromId))
						&& this.connection.room.userMap.containsKey(String
								.valueOf(paramRoomEvent.toId))){
					try {
						
						SpannableString spannText = getNick(spannedTitleText, from, to, paramRoomEvent.fromId, paramRoomEvent.toId);
						
						this.bulletInput.append(spannText);
						
						this.bulletInput.setMovementMethod(MovementHelper.create());
					} catch (Exception ex) {
						ex.printStackTrace();
						
						this.bulletInput.append(spannedTitleText);
					}
				}
				else{
					this.bulletInput.append(spannedTitleText);
				}
				

				clearChatInput();

				this.chatInput.append("\n");
				if ((this.connection.room.userMap.containsKey(String.valueOf(paramRoomEvent.fromId)))
						&& (this.connection.room.userMap.containsKey(String.valueOf(paramRoomEvent.toId)))){

					try {
						SpannableString spannText = getNick(spannedTitleText, from, to, paramRoomEvent.fromId, paramRoomEvent.toId);
						
						this.chatInput.append(spannText);
						
						this.chatInput.setMovementMethod(MovementHelper.create());
					} catch (Exception ex) {
						ex.printStackTrace();
						
						this.chatInput.append(spannedTitleText);
					}
				}else{
					this.chatInput.append(spannedTitleText);
				}

				if (paramBoolean2)
					this.tabHost.setCurrentTabByTag("MyMsgTitleEdit");
			} else {
				clearChatInput();

				this.chatInput.append("\n");
				// Public lines get clickable names only when the target is not everyone and both
				// users have nicknames.
				if (((UserInfo2) this.connection.room.userMap.get(String.valueOf(paramRoomEvent.fromId))).getNickName() == null
						||  paramRoomEvent.toId == -1
						|| ((UserInfo2) this.connection.room.userMap.get(String.valueOf(paramRoomEvent.toId))).getNickName() == null){
					
					chatInput.append(spannedTitleText);
				} else {
					try {
						
						SpannableString spannText = getNick(spannedTitleText, from, to, paramRoomEvent.fromId, paramRoomEvent.toId);
						
						this.chatInput.append(spannText);
						
						this.chatInput.setMovementMethod(MovementHelper.create());
						
					} catch (Exception ex) {
						ex.printStackTrace();
						this.chatInput.append(spannedTitleText);
					}
				}
			}

			
			String textContent = escapeHtml(paramRoomEvent.text);
			String notifyContent = "";
			String notifyTitle;
			
			boolean enableNotify = true;
			if (AppStatus.session != null) {
				enableNotify = AppStatus.session.notifyEnabled;
			}
			

			notifyTitle =  messageBuffer.toString();

			// For paramBoolean2 lines, the notification text has its placeholders filled before
			// the face tags are replaced. "hi %nick" sent to user Tom reads "hi Tom".
			if (this.isInitialized && paramBoolean2 && enableNotify) {

				// Flag 16 is Pattern.LITERAL, so the placeholder is matched as plain text.
				Pattern p = Pattern.compile(REG_TEMP_PUBLISHER, 16);
				localMatcher = p.matcher(textContent);
				String userNick = localMatcher.replaceAll(escapeHtml(this.connection.self.getNickName()));

				p = Pattern.compile(REG_TEMP_ROOM_NAME, 16);
				localMatcher = p.matcher(userNick);
				String roomName = localMatcher.replaceAll(escapeHtml(this.connection.room.roomName));
				
				notifyContent = messageBuffer.toString() + roomName;
				textContent = roomName;
			}
			

			// The displayed text has its face tags replaced and its placeholders filled whether or
			// not a notification was built.
			String roomName = replaceFaceTags(textContent);
			Logger.debug(TAG, "sChatContent :" + roomName);

			Pattern p = Pattern.compile(REG_TEMP_PUBLISHER, 16);
			Matcher localMatcher1 = p.matcher(roomName);
			String str7 = localMatcher1.replaceAll(escapeHtml(this.connection.self.getNickName()));

			p = Pattern.compile(REG_TEMP_ROOM_NAME, 16);
			localMatcher1 = p.matcher(str7);
			String str8 = localMatcher1.replaceAll(escapeHtml(this.connection.room.roomName));
			
			String sb = "<FONT COLOR=\"#474747\">"+ str8 + "</FONT>";
			

			Spanned localSpanned1 = Html.fromHtml(sb, emojiImageGetter, null);
			
			
			notifyTitle +=  sb;
			
			// paramBoolean2 lines raise a notification only while the activity is paused and the
			// session allows notifications.
			if (this.isInitialized && (paramBoolean2) && (enableNotify)) {
				if (!notifyContent.equals(""))
					showNotification(notifyContent, fromLevelIconId, toLevelIconId);
				else {
					showNotification(notifyTitle, fromLevelIconId, toLevelIconId);
				}
			}
			
			if ((paramBoolean1) || (paramBoolean2)) {
				this.bulletInput.append(localSpanned1);
				
				this.bulletInput.setSelection(this.bulletInput.getText()
						.length(), this.bulletInput.getText().length());
				
				this.chatInput.append(localSpanned1);
				
				this.chatInput.setSelection(this.chatInput.getText()
						.length(), this.chatInput.getText().length());
			} else {
				
				this.chatInput.append(localSpanned1);
				
				this.chatInput.setSelection(this.chatInput.getText()
						.length(), this.chatInput.getText().length());
			}

			Logger.debug(TAG, "AppStatus.isFirstRun,isMine" + AppStatus.isFirstRun
					+ "," + paramBoolean2);
			// On first run, the sender of a paramBoolean2 line is added to the target spinner if
			// new and selected, and the input bar switches to the text chat layout.
			if ((AppStatus.isFirstRun) && (paramBoolean2)) {

				if (this.anchorAdapter.getPosition(from) < 0) {
					addAnchor(Integer.valueOf(paramRoomEvent.fromId).intValue(), from);
				}
				
				this.targetSpinner.setSelection(this.anchorAdapter
						.getPosition(from));
				
				// Visibility 0 is View.VISIBLE and 8 is View.GONE.
				if (this.actionPanel.getVisibility() == 0) {
					this.actionPanel.setVisibility(8);
				}
				
				if (this.giftBottomLayout.getVisibility() == 0) {
					this.giftBottomLayout.setVisibility(8);
				}
				
				this.privateCheck.setVisibility(0);
				this.barLeft.setVisibility(0);
				this.barRight.setVisibility(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows an ordinary gift in giftInput: sender "送给" receiver, then the gift name, its image,
	 * the count, the unit and the running total for that pair. Gifts missing from
	 * AppStatus.messageList have no image name and are not shown. The gift hint image is hidden
	 * even while paused.
	 */
	void showBroadcastMessage(RoomEvent paramRoomEvent) {
		if (this.giftHintImage.getVisibility() == 0) {
			this.giftHintImage.setVisibility(8);
		}

		if (isPaused) {
			return;
		}
		try {
			
			String receiver;
			String giftName = String.valueOf(paramRoomEvent.giftId);
			String giftIcon;
			String unit;
			
			Iterator localIterator = AppStatus.messageList.iterator();
			
			
			// Finds the gift by index. When none matches, the unit defaults to "个" and the empty
			// image name makes the method return.
			while (true) {
				if (!localIterator.hasNext()) {
					unit = "个";
					giftIcon = "";
					break;
				}

				GiftItem gift = (GiftItem) localIterator.next();
				int giftId = Integer.valueOf(gift.index).intValue();
				if (giftId == paramRoomEvent.giftId) {
					giftName = gift.itemName;
					giftIcon = gift.picName;
					unit = gift.unitName;
					break;
				}
			}

			if (TextUtils.isEmpty(giftIcon)) {
				return;
			}
			
			String sender = ((UserInfo2) this.connection.room.userMap.get(String.valueOf(paramRoomEvent.senderId))).getNickName();
			Logger.debug(TAG, "从Map表中获得的用户名字==" + sender);
			
			receiver = ((UserInfo2) this.connection.room.userMap.get(String.valueOf(paramRoomEvent.receiverId))).getNickName();
			Logger.debug(TAG, "从Map表中获得的用户名字==" + receiver);
			
			StringBuffer giftBuffer = new StringBuffer(10000);
			
			// Once the list adapter is built, both users get level icons; getAnchorInfoMap must
			// supply an Integer level that AppStatus.roomMap knows.
			if (isSpeaking) {
				
				Map localMap = getAnchorInfoMap(String
						.valueOf(paramRoomEvent.senderId));
				int level = ((Integer) localMap.get("level")).intValue();
				IconInfo levelIcon = (IconInfo) AppStatus.roomMap.get(String
						.valueOf(level));
				
				giftBuffer.append( CHAT_ITEM_IMG_PATH + levelIcon.resId + HTML_IMG_END );
				  
			}
			
			giftBuffer.append(HTML_FONT_COLOR_HEAD4);
			giftBuffer.append(escapeHtml(sender));
			giftBuffer.append(HTML_FONT_END);
			
			giftBuffer.append(HTML_FONT_COLOR_HEAD4);
			giftBuffer.append(" 送给 ");
			giftBuffer.append(HTML_FONT_END);
			
			if (isSpeaking) {
				
				Map localMap = getAnchorInfoMap(String
						.valueOf(paramRoomEvent.receiverId));
				int k = ((Integer) localMap.get("level")).intValue();
				IconInfo localIconInfo = (IconInfo) AppStatus.roomMap.get(String.valueOf(k));
				
				giftBuffer.append( CHAT_ITEM_IMG_PATH + localIconInfo.resId + HTML_IMG_END );
				
			}
			
			
			giftBuffer.append(HTML_FONT_COLOR_HEAD4);
			giftBuffer.append(escapeHtml(receiver));
			giftBuffer.append(HTML_FONT_END);
			
			Spanned spannedTitleText;
			
			// If the icon markup fails to parse, the header is rebuilt without icons.
			try {
				spannedTitleText = Html.fromHtml(giftBuffer.toString(), this.chatImageGetter, null);
			} catch (Exception ex) {
				ex.printStackTrace();
				
				giftBuffer = new StringBuffer(10000);
				giftBuffer.append(HTML_FONT_COLOR_HEAD4);
				giftBuffer.append(escapeHtml(sender));
				giftBuffer.append(HTML_FONT_END);
				giftBuffer.append(HTML_FONT_COLOR_HEAD4);
				giftBuffer.append(" 送给 ");
				giftBuffer.append(HTML_FONT_END);
				giftBuffer.append(HTML_FONT_COLOR_HEAD4);
				giftBuffer.append(escapeHtml(receiver));
				giftBuffer.append(HTML_FONT_END);
				
				spannedTitleText = Html.fromHtml(giftBuffer.toString());
			}
			
			clearTabInput();
			this.giftInput.append("\n");
			
			try {
				
				if ((this.connection.room.userMap.containsKey(String
						.valueOf(paramRoomEvent.senderId)))
						&& (paramRoomEvent.receiverId != -1)
						&& (this.connection.room.userMap.containsKey(String
								.valueOf(paramRoomEvent.receiverId)))) {
					
					SpannableString spannText = getNick(spannedTitleText, sender, receiver, paramRoomEvent.senderId, paramRoomEvent.receiverId);
					
					this.giftInput.append(spannText);
					
					this.giftInput.setMovementMethod(MovementHelper.create());
				} else {
					this.giftInput.append(spannedTitleText);
				}

			} catch (Exception localException2) {
				localException2.printStackTrace();
				this.giftInput.append(spannedTitleText);
			}
			
			
			// Second line: gift name, image, bold count, unit, then "共" and the running total. A
			// third gift of 3 after 2 earlier from the same sender reads "3个,共5个".
			StringBuffer sb2 = new StringBuffer(10000);
			sb2.append(giftName);
			sb2.append(CHAT_ITEM_IMG_PATH  + giftIcon + HTML_IMG_END);

			sb2.append("<b>");
			sb2.append(String.valueOf(paramRoomEvent.count));
			sb2.append("</b>");
			
			sb2.append(unit);
			sb2.append(",共");
			// The running sum from recordGiftItem makes repeated gifts show a growing total.
			sb2.append(recordGiftItem(paramRoomEvent.giftId, paramRoomEvent.senderId,
					paramRoomEvent.count));
			sb2.append(unit);
			
			try {

				Spanned spannText2 = Html.fromHtml(sb2.toString(), this.avatarImageGetter, null);
				this.giftInput.append(spannText2);
				
			} catch (OutOfMemoryError localOutOfMemoryError) {
				localOutOfMemoryError.printStackTrace();
			} catch (Exception localException4) {
				localException4.printStackTrace();
			} finally {
				// The cursor moves to the end on every path, so the log scrolls to the newest
				// line.
				this.giftInput.setSelection(this.giftInput.getText().length(),
						this.giftInput.getText().length());
			}

			Logger.debug(TAG, "accountNum" + this.connection.self.cash);
			this.accountNumView.setText("" + this.connection.self.cash);
			this.accountHeartView.setText("" + this.connection.self.getCoin());
			
		} catch (Exception localException1) {
			localException1.printStackTrace();
		}
	}

	/**
	 * Starts the marquee for a luxurious gift with six text segments and matching color and size
	 * arrays. Text size follows the screen width: 15 up to 240 px, 20 up to 320, 25 up to 480, 30
	 * up to 720, and the starting 25 above that, so a 1080 px screen gets 25. Ids 2001 and 2002
	 * use fixed drawables instead of the cached gift bitmap. Without any bitmap the text-only
	 * marquee is used.
	 */
	private void showRunningText(RoomEvent Event, String action, String itemName, String ItemPicName) {
		Logger.debug("ChatRoom", "runningTextShow");
		try {
			String[] text = new String[] { Event.senderName, "送给", Event.receiverName, Event.count + action, itemName, " "
					+ Event.message };
			int[] color = new int[] { 0xffff6600, 0xff2f243a, 0xffff6600,
					0xff2f243a, 0xffff0000, 0xff2f243a };

			int textSize = 25;
			Logger.debug("ChatRoom", "screenDpx.widthPixels" + displayMetrics.widthPixels);
			if (displayMetrics.widthPixels <= 240) {
				textSize = 15;
			} else if (displayMetrics.widthPixels <= 320) {
				textSize = 20;
			} else if (displayMetrics.widthPixels <= 480) {
				textSize = 25;
			} else if (displayMetrics.widthPixels <= 720) {
				textSize = 30;
			}
			int[] textSizeInt = new int[] { textSize, textSize, textSize,
					textSize, textSize, textSize };
			try {
				Bitmap ItemPic = (Bitmap) AppStatus.roomCache.get(ItemPicName);
				if (Event.giftId == 2001) {
					ItemPic = ((BitmapDrawable) getResources().getDrawable(
							2130837829)).getBitmap();
				}else if (Event.giftId == 2002) {
					ItemPic = ((BitmapDrawable) getResources().getDrawable(
							2130837830)).getBitmap();
				}
				Logger.info("ChatRoom", "runningTextShow bitmap, ItemPicName" + ItemPic + ","
						+ ItemPicName);
				if (ItemPic != null) {
					scrollText.initWithImage(getWindowManager(), ItemPic, text, color,
							textSizeInt);
				} else {
					scrollText.init(getWindowManager(), text, color, textSizeInt);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Once initialized, it plays one lap, hides the anchor panel and posts 0x492 (1170),
			// the same code showLuckyRun posts.
			if (scrollText.getInitComplete()) {
				scrollText.setVisibility(View.VISIBLE);
				anchorPanel.setVisibility(View.GONE);
				scrollText.setLap(1);
				scrollText.getBackground().setAlpha(180);
				scrollText.setSpeed(1.0f);
				scrollText.startScroll();
				uiHandler2.sendMessage(uiHandler2.obtainMessage(0x492));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a firework or fortune event; events missing a sender, room name, room id or item id
	 * are dropped. For this room it adds a highlighted line, plus a notification when there is a
	 * bonus and the activity is paused. Whatever the room, it then adds the room-wide line with an
	 * icon and the sender's message. Item 510 selects the fortune texts and icon, and any other
	 * item the firework ones.
	 */
	void showFireworks(FireworkEvent event) {
		Logger.debug("ChatRoom", "onDisplayFireworks sendpeople: " + event.senderName);
		Logger.debug("ChatRoom", "onDisplayFireworks 道具id: " + event.itemId);
		Logger.debug("ChatRoom", "onDisplayFireworks 房间名: " + event.roomName);
		if (event == null || event.senderName == null || event.senderName.equals("")
				|| event.roomName == null || event.roomName.equals("") || event.roomId == 0
				|| event.itemId == 0) {
			return;
		}
		Logger.debug("ChatRoom", "onDisplayFireworks 赠言内容: " + event.message);
		Logger.debug("ChatRoom", "onDisplayFireworks 分币: " + event.bonus);
		try {
			if (event.roomId == Integer.valueOf(roomId)) {
				StringBuffer userginfo = new StringBuffer(10000);
				userginfo
						.append("<FONT COLOR=\"#FF0000\">※提示:</FONT>");
				userginfo
						.append("<FONT COLOR=\"#AD5A5A\">【真想聊】</FONT>");
				userginfo.append("<FONT COLOR=\"#FF0000\">" + TextUtils.htmlEncode(event.senderName) + "("
						+ event.senderId + ")");
				userginfo.append("为房间[" + TextUtils.htmlEncode(event.roomName) + "(" + event.roomId + ")]");

				if (event.itemId == 510) {
					userginfo.append("所有管理员迎来一位财神");
					if (event.bonus > 0) {
						userginfo.append("，您分红:" + event.bonus + "币");
					}
					userginfo.append("！</FONT>");
				} else {
					userginfo.append("所有用户绽放一束烟花");
					if (event.bonus > 0) {
						userginfo.append("，您分红:" + event.bonus + "币");
					}
					userginfo.append("！</FONT>");
				}

				Spanned userinfo = Html.fromHtml(userginfo.toString());

				clearTabInput();
				chatInput.append("\n");
				chatInput.append(userinfo);

				// Sound defaults to on when there is no session.
				boolean isPlaySound = AppStatus.session!= null?AppStatus.session.notifyEnabled:true;
				if (isInitialized && isPlaySound) {
					if (event.itemId == 510) {
						if (event.bonus > 0) {
							showNotification("您在" + event.roomId + "房间收到一位财神，并获得双倍奖励！");
						}
						
					}else{
						if (event.bonus > 0) {
							showNotification("您在" + event.roomId + "房间收到一束烟花，并获得双倍奖励！");
						}
					}
				}

			}

			StringBuffer userg = new StringBuffer(10000);
			userg
					.append("<img src='2130837667'/> ");
			userg
					.append("<FONT COLOR=\"#AD5A5A\">【真想聊】</FONT>");
			userg.append("<FONT COLOR=\"#a5a5a5\">" + TextUtils.htmlEncode(event.roomName) + "("
					+ event.roomId + ")：</FONT>");
			Spanned fireworks;
			Logger.debug("ChatRoom", "onDisplayFireworks----" + userg.toString());
			try {
				fireworks = Html
						.fromHtml(userg.toString(), emojiImageGetter, null);
			} catch (Exception e) {
				fireworks = Html.fromHtml(new StringBuffer(10000)
						.append("<FONT COLOR=\"#AD5A5A\">【真想聊】</FONT>")
						.append(
								"<FONT COLOR=\"#a5a5a5\">" + TextUtils.htmlEncode(event.roomName) + "("
										+ event.roomId + ")：</FONT>")
						.toString());
				e.printStackTrace();
			}

			// The room-wide lines are appended whether or not the event is for this room.
			clearChatInput();

			chatInput.append("\n");
			chatInput.append(fireworks);

			StringBuffer buffer = new StringBuffer(100);
			if (event.itemId == 510) {
				buffer.append("<img src='2130837831'/> ");
			} else {
				buffer.append("<img src='2130837832'/> ");
			}

			Spanned spanned2;
			try {
				Logger.debug("ChatRoom", "onDisplayFireworks----" + buffer.toString());
				spanned2 = Html.fromHtml(buffer.toString(), emojiImageGetter,
						null);
				chatInput.append("\n");
				chatInput.append(spanned2);
			} catch (Exception e) {
				Logger.error("ChatRoom", "onDisplayFireworks 烟花或者财神的图标解析不了！");
				chatInput.append("\n");
			}

			StringBuffer thankBuffer = new StringBuffer(10000);
			thankBuffer.append("<FONT COLOR=\"#474747\">" + TextUtils.htmlEncode(event.senderName) + "("
					+ event.senderId + ")");
			thankBuffer.append("为房间[" + TextUtils.htmlEncode(event.roomName) + "(" + event.roomId + ")]");
			if (event.itemId == 510) {
				thankBuffer.append("所有管理员迎来一位财神, ");
				thankBuffer.append("(" + TextUtils.htmlEncode(event.roomName) + ")财运滚滚！");
			}else{
				thankBuffer.append("所有用户绽放一束烟花, ");
				thankBuffer.append("(" + TextUtils.htmlEncode(event.roomName) + ")星光四射！");
			}
			thankBuffer.append("(" + TextUtils.htmlEncode(String.valueOf(event.message)) + ")</FONT>");
			Spanned spanned = Html.fromHtml(thankBuffer.toString());
			chatInput.append(spanned);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Ends a recording: cancels the pending recorder runnables, stops the recorder, resets the mic
	 * image and posts 0x4B5 (1205). With b true, the reset runnable follows 1 s later. recorder
	 * must be non-null when this is called.
	 */
	private void stopRecording(Boolean b) {
		mainHandler.removeCallbacks(refreshRunnable);
		mainHandler.removeCallbacks(delayedStartTask);
		mainHandler.removeCallbacks(delayedStopTask);

		recorder.stop();
		recorder = null;
		backgroundImage
				.setImageResource(R.drawable.heart_press);
		uiHandler2.sendMessage(uiHandler2.obtainMessage(0x4B5));
		if (b == true) {
			mainHandler.postDelayed(closeRunnable, 1000);
		}
	}

	/**
	 * Filters anchorItems into searchResults by name or id substring and marks the search active;
	 * "12" matches a user with id 3120. An empty anchorItems is first filled from the list chosen
	 * by hideCount. With no users at all, 0x47c (1148) is posted so the lists get rebuilt.
	 */
	void searchAnchors(CharSequence s) {
		if (s == null) {
			isMuted = false;
			return;
		}

		Logger.info("ChatRoom", "searchList CharSequence s:" + s);
		if (searchResults == null) {
			searchResults = new ArrayList();
		}

		if (allUsers == null || allUsers.isEmpty()) {
			uiHandler.sendMessage(uiHandler.obtainMessage(0x47c));
			return;
		}

		if (anchorItems == null) {
			anchorItems = new ArrayList();
		} else if (anchorItems.isEmpty()) {
			switch (hideCount) {
			case 901:
				anchorItems.addAll(giftCache);
				break;
			case 902:
				anchorItems.addAll(allUsers);
				break;
			case 904:
				anchorItems.addAll(faceCache);
				break;
			default:
				break;
			}
		}

		if (!searchResults.isEmpty()) {
			searchResults.clear();
		}

		synchronized (anchorLock) {
			Logger.debug("ChatRoom", "searchList mUserList.size():" + anchorItems.size());
			for (int i = 0; i < anchorItems.size(); i++) {
				if (anchorItems.get(i) == null) {
					continue;
				} else {
					String name = "";
					if (((Map) anchorItems.get(i)).get("name") != null) {
						name = ((Map) anchorItems.get(i)).get("name")
								.toString();
					}
					String id = ((Map) anchorItems.get(i)).get("id").toString();
					if (name.contains(s) || id.contains(s)) {
						searchResults.add((Map) anchorItems.get(i));
					}
				}

			}
		}
		isMuted = true;

	}

	/**
	 * Posts the custom chat notification. The sender's level icon tag is removed. The target's
	 * icon tag splits the text into a part before it (tv_content) and a part after it
	 * (tv_cqcontent), with the icon between them. "A<img src='7'/>B" with fireworks 7 gives "A"
	 * and "B". An icon id of -1 means no icon. Both branches notify under R.layout.chat_room, so a
	 * new notification replaces the previous one, and tapping it brings ChatRoom forward.
	 */
	@SuppressLint("NewApi")
	private void showNotification(String content, int giftPicName, int fireworks) {
		if (giftPicName != -1) {
			content = content.replaceFirst("<img src='" + giftPicName + "'/>", "");
		}

		String[] gift = new String[] {};
		if (fireworks != -1) {
			gift = content.split("<img src='" + fireworks + "'/>");
			content = content.replaceFirst("<img src='" + fireworks + "'/>",
					"");
		}

		// 获取RemoteViews对象
		RemoteViews view = new RemoteViews(getPackageName(),
				R.layout.notification);
		// 设置应用的图标
		view.setImageViewResource(R.id.iv_logo, R.drawable.icon120);

		if (giftPicName != -1) {
			view.setImageViewResource(R.id.iv_gift, giftPicName);
		} else {
			view.setViewVisibility(R.id.iv_gift, View.GONE);
		}

		if (fireworks != -1) {
			view.setImageViewResource(R.id.iv_cqgift, fireworks);
			view.setTextViewText(R.id.tv_content, Html.fromHtml(gift[0]));
			if (gift.length > 1) {
				view.setTextViewText(R.id.tv_cqcontent, Html.fromHtml(gift[1]));
			} else {
				view.setViewVisibility(R.id.tv_cqcontent, View.GONE);
			}
		} else {
			view.setViewVisibility(R.id.iv_cqgift, View.GONE);
			view.setViewVisibility(R.id.tv_cqcontent, View.GONE);
			view.setTextViewText(R.id.tv_content, Html.fromHtml(content));
		}
		// 设置应用的时间
		view.setTextViewText(R.id.tv_time,
				FileNameUtil.formatTimeWithPattern(System.currentTimeMillis(), "HH:mm"));
		view.setTextViewText(2131361821, getString(2131230960));

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClass(this, ChatRoom.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent contentIntent = PendingIntent
				.getActivity(this, 0, intent, 0);
		// 如果sdk版本大于11
		if (Build.VERSION.SDK_INT > 11) {
			Notification.Builder build = new Notification.Builder(
					this);
			build
					.setContentIntent(contentIntent)
					.setSmallIcon(R.drawable.erji)
					.setLargeIcon(BitmapFactory.decodeResource(getResources(),
							R.drawable.icon120)).setAutoCancel(false);

			Notification builderNot1 = build.getNotification();
			builderNot1.flags = Notification.FLAG_AUTO_CANCEL;
			builderNot1.contentView = view;

			try {
				// 在此设置提示音、震动

				if ((AppStatus.session != null && AppStatus.session.notifyEnabled) ) {
					// 提示声音
					builderNot1.defaults |= Notification.DEFAULT_SOUND;
				}

				if (AppStatus.session != null && AppStatus.session.vibrateEnabled) {
					// 提示震动
					builderNot1.defaults |= Notification.DEFAULT_VIBRATE;
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}

			notificationManager.notify(R.layout.chat_room, builderNot1);
		} else {
			Notification noti = new Notification(R.drawable.erji,
					getString(2131230960), System.currentTimeMillis());
			noti.flags = Notification.FLAG_AUTO_CANCEL;
			
			try {
				// 在此设置提示音、震动
				if ((AppStatus.session != null && AppStatus.session.notifyEnabled) ) {
					// 提示声音
					noti.defaults |= Notification.DEFAULT_SOUND;
				}
				if (AppStatus.session != null && AppStatus.session.vibrateEnabled) {
					// 提示震动
					noti.defaults |= Notification.DEFAULT_VIBRATE;
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			// 设置拥有定制视图的通知
			noti.contentView = view;
			// 为通知指定内容的intent
			noti.contentIntent = contentIntent;
			// 发送通知
			notificationManager.notify(R.layout.chat_room, noti);
		}
	}

	/**
	 * When add is true and the user is missing from faceCache, the user's map from allUsers is
	 * appended. When add is false and the user is found, the entry is removed.
	 */
	private void updateSelectedUser(String id, boolean add) {
		if (add) {
			int findedUser = findSelfPosition(id, faceCache);
			if (findedUser == -1) {
				int userIndex = findSelfPosition(id, allUsers);
				if (userIndex != -1) {
					faceCache.add((Map) allUsers.get(userIndex));
				}
			}
		} else {
			int findedUser = findSelfPosition(id, faceCache);
			if (findedUser != -1) {
				faceCache.remove(findedUser);
			}
		}
	}

	// 录音
	boolean handleVoiceTouch(MotionEvent event) {
		// Press-to-talk handler. A press is refused while the voice list is empty, and any touch
		// is consumed with a message once the room state is not 2. A press records to voiceDir +
		// "voice" + time + ".mp3". On release, a clip under 3 s or over 60 s is deleted and the
		// reset runnable posted; 3 to 60 s starts a VoiceUploadTask2 upload. For example, a
		// release after 45000 ms uploads the clip.
		if (connection != null) {
			if (event.getAction() == MotionEvent.ACTION_DOWN
					&& ((chatPanel == null) || (chatPanel != null && chatPanel
							.getItemCount() == 0))) {
				Toast.makeText(this, "等待杠主发言", 0).show();
				return false;
			} else {
				int condition1 = connection.room.roomInfo.getState();

				if (condition1 != 2) {
					if (isLinkUp) {
						tabHost.setCurrentTabByTag("BickerChat");
						Toast.makeText(this, "抬杠已结束!", 0).show();
					} else {
						Toast.makeText(this, "网络断开，请重新连接!", 0).show();
					}
					return true;
				}

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {

					playerIcon
							.setClickable(false);
					nicknameText.setText(String.format("%1$02d:%2$02d:%3$02d",
							0, 0, 0));

					if (chatPanel != null) {
						chatPanel.pause();
					}

					// The 2 s throttle and the directory checks run only while
					// AppStatus.notifyOnEnter is false. The press sets it to true, and an accepted
					// clip sets it back to false.
					if (AppStatus.notifyOnEnter == false) {
						if ((System.currentTimeMillis() - lastPingTime) < 2000) {
							Toast.makeText(this, "按的太快了,请休息下", 0).show();
							return true;
						}

						if (voiceDir == "") {
							Toast.makeText(this, "Not find voiceFileDir", 1)
									.show();
							return false;
						}

						if (!new File(voiceDir).exists()) {
							Toast.makeText(this, "Not find voiceFileDir", 1)
									.show();
							return false;
						}

						lastPingTime = System.currentTimeMillis();
					}

					cancelRecord = false;
					AppStatus.notifyOnEnter = true;
					// DelayedShowRunnable follows 300 ms after the press.
					mainHandler.postDelayed(new DelayedShowRunnable(this), 300);
					avatarImage
							.setImageResource(R.drawable.speaker_started);
					headerPanel
							.setVisibility(View.VISIBLE);
					anchorPanelLeft.setVisibility(View.GONE);
					overlayFrame.setVisibility(View.VISIBLE);
					bottomPanel
							.setVisibility(View.GONE);
					bottomPanel2
							.setVisibility(View.GONE);
					bottomOverlay
							.setVisibility(View.GONE);
					if(toolbarLayout.getVisibility() == View.VISIBLE){
						toolbarLayout.setVisibility(View.GONE);
					}
					heartImage.setEnabled(false);

					lastTickTime = System.currentTimeMillis();
					startRecording(voiceDir + "voice" + lastTickTime
							+ ".mp3");
					break;
				}
				case MotionEvent.ACTION_UP:
					playerIcon
							.setClickable(true);

					String filePath;
					avatarImage.setImageResource(R.drawable.speaker_stopped);
					emotionImage.setEnabled(false);
					heartImage.setEnabled(true);
					// 停止
					if (recorder == null) {
						System.out.println("不存在,返回");

						// 返回
						mainHandler.postDelayed(closeRunnable, 10);
						return false;

					}
					// The path is rebuilt from lastTickTime, stored at the press, so it names the
					// file being recorded.
					filePath = voiceDir + "voice" + lastTickTime + ".mp3";

					File ff = new File(filePath);

					headerPanel
							.setVisibility(View.GONE);
					bottomOverlay
							.setVisibility(View.GONE);

					overlayFrame.setVisibility(View.GONE);

					lastRefreshTime = System.currentTimeMillis();
					long s = lastRefreshTime - lastTickTime;

					// 不足3秒视为录音过短
					if (s < 3000) {

						stopRecording(true);
						cancelRecord = true;
						anchorPanelLeft
								.setVisibility(View.GONE);
						overlayFrame
								.setVisibility(View.GONE);
						anchorPanelRight
								.setVisibility(View.VISIBLE);
						bottomPanel
								.setVisibility(View.GONE);
						bottomPanel2
								.setVisibility(View.GONE);
						mainHandler.postDelayed(new HideHintRunnable(this), 500);

						if (ff.exists()) {
							ff.delete();
						}

						// 返回
						mainHandler.postDelayed(closeRunnable, 10);
						return false;
					} else if (s <= 60000 && s >= 0) {
						bottomLayout.setVisibility(View.GONE);
						atNameText.setVisibility(View.GONE);
						avatarImage.setVisibility(View.GONE);

						anchorPanelLeft
								.setVisibility(View.GONE);
						overlayFrame
								.setVisibility(View.GONE);
						anchorPanelRight.setVisibility(View.GONE);
						bottomPanel
								.setVisibility(View.GONE);
						bottomPanel2
								.setVisibility(View.GONE);

						stopRecording(false);
						AppStatus.notifyOnEnter = false;

						/*
						 * 获取文件,准备上传
						 */
						anchorPanelLeft
								.setVisibility(View.VISIBLE);

						if (chatAdapter != null) {
							chatAdapter.cancel(true);
							chatAdapter = null;
						}
						chatAdapter = new VoiceUploadTask2(this, this);
						chatAdapter.execute(new HashMap[0]);
					} else {
						stopRecording(true);
						cancelRecord = true;
						anchorPanelLeft
								.setVisibility(View.GONE);
						overlayFrame
								.setVisibility(View.GONE);
						anchorPanelRight.setVisibility(View.GONE);
						bottomPanel
								.setVisibility(View.GONE);
						bottomPanel2
								.setVisibility(View.GONE);

						if (ff.exists()) {
							ff.delete();
						}

						// 返回
						mainHandler.postDelayed(closeRunnable, 10);
						return false;
					}
					break;
				default:
					break;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns two icon resource ids: [0] a level icon and [1] a role, VIP or gender icon, where 0
	 * means none. getAnchorInfoMap passes the level as speaker, the role as hold and the title id
	 * as degree. Title 9999 gives only the admin icon, and level 1 with VIP gives the VIP pair.
	 * Level 200 or more takes [1] from AppStatus.roomMap. Otherwise a level up to 36 takes [0]
	 * from roomMap when present, and a role of 100 or more with an icon takes [1]; failing that,
	 * [1] is the male or female icon. Level 5, role 40 and sex "男" give [icon for "5", cs_m].
	 */
	public static int[] getIconIds(int speaker, int hold, boolean isVIP,
			String sex, int degree) {
		int[] ids = new int[2];
		if (degree == 9999) {
			ids[0] = 0;
			ids[1] = R.drawable.admin;
		} else if (speaker == 1 && isVIP) {
			ids[0] = R.drawable.cs_user_vip;
			ids[1] = R.drawable.immortal_raise;
		} else {
			if (speaker >= 200) {
				ids[0] = 0;
				ids[1] = ((IconInfo) AppStatus.roomMap.get(String.valueOf(speaker))).resId;
			} else {
				if (speaker <= 36) {
					if (AppStatus.roomMap
							.get(String.valueOf(speaker)) != null) {
						ids[0] = ((IconInfo) AppStatus.roomMap
								.get(String.valueOf(speaker))).resId;
					}
				}
				if (hold >= 100 && AppStatus.roomMap.get(String.valueOf(hold)) != null) {
					ids[1] = ((IconInfo) AppStatus.roomMap
							.get(String.valueOf(hold))).resId;
				} else {
					if (sex.equals("男")) {
						ids[1] = R.drawable.cs_m;
					} else {
						ids[1] = R.drawable.cs_f;
					}
				}
			}
		}
		return ids;
	}

	private void sendEventMessage() {
		if (backgroundHandler != null) {
			backgroundHandler.sendEmptyMessage(0);
		}
	}

    /**
     * Clears the static room references, then asks the registered ChatRoom, if any, to exit
     * without confirmation. Errors are ignored.
     */
    private void releaseRoomStatus() {
        if (AppStatus.chatRoom != null) {
            AppStatus.sessionToken = null;
            AppStatus.chatRoom = null;
        }
        try {
            if (AppStatus.findActivity("ChatRoom") != null) {
                ((ChatRoom) AppStatus.findActivity("ChatRoom")).exitRoom(false);
            }
        } catch (Exception _ex) {
        }
    }

    /**
     * Arms the reconnect loop. It marks the link down and runs ConnectRetryTask after 1 s and then
     * every 10 s on a daemon timer, replacing any earlier timer.
     */
    final void startRefreshTimer() {
        isLinkUp = false;

        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }

        pollTask = new ConnectRetryTask(this);
        refreshTimer = new Timer(true);
        refreshTimer.schedule(pollTask, 1000L, 10000L);
    }

    /**
     * Reports the loss and stops the reconnect loop. The link stays marked down until a retry
     * succeeds.
     */
    final void onNetworkLost() {
        showSystemMessage(false, "网络断开啦，请设置网络哦！");
        isLinkUp = false;
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * Refreshes the user drawer while it is open. It builds the adapter on first use, refills
     * anchorItems from the list chosen by hideCount, and shows either that list or the search
     * results with no selection. With no users, it posts 1148 to rebuild the lists.
     */
    final void updateAdapter() {
        if ((leftDrawer != null) && (leftDrawer.isOpened())) {
            Logger.debug("ChatRoom",
                    "updateAdapter isWhichList,isSearched:" + hideCount
                            + "," + isMuted);
            if ((allUsers != null) && (!allUsers.isEmpty())) {
                if (!isSpeaking) {
                    initUserList2();
                }
                if ((searchResults == null) || (anchorItems == null)) {
                    searchResults = new ArrayList();
                    anchorItems = new ArrayList();
                } else {
                    searchResults.clear();
                    anchorItems.clear();
                }
                switch (hideCount) {
                    case 902:
                        anchorItems.addAll(allUsers);
                        break;
                    case 901:
                        anchorItems.addAll(giftCache);
                        break;
                    case 904:
                        anchorItems.addAll(faceCache);
                        break;
                }
                if (!isMuted) {
                    giftSender.setList(anchorItems);
                } else {
                    searchAnchors(searchInput.getText());
                    giftSender.setList(searchResults);
                }
                giftSender.setSelectedPosition(-1);
                giftSender.notifyDataSetChanged();
            } else {
                uiHandler.sendMessage(uiHandler.obtainMessage(1148));
            }
        } else
            Logger.error("ChatRoom", "userListSliding == null!");
    }

    /**
     * Builds the user list adapter and marks it built (isSpeaking = true), so updateAdapter will
     * not rebuild it. Preconditions: allUsers and choiceUserMap are non-null, and every non-null
     * anchorIds entry is a key in connection.room.userMap. hideCount is set to 902 to match the
     * all-users list loaded here.
     */
    final void initUserList2() {
        anchorItems = new ArrayList();
        anchorItems.addAll(allUsers);
        searchResults = new ArrayList();
        giftSender = new ChatRoomUserListAdapter(this,
                this, anchorItems);
        anchorList.setAdapter(giftSender);
        anchorList.setOnItemClickListener(new ChatRoomUserClickListener(this));

        filterSecondRadio.setChecked(true);
        chatRadio.setOnCheckedChangeListener(checkChangeListener);
        filterSecondRadio.setOnCheckedChangeListener(checkChangeListener);
        bottomRadio.setOnCheckedChangeListener(checkChangeListener);

        // Each filled slot's anchor is added to the target spinner if new, and the anchor on the
        // visible slot is selected.
        for (int i = 0; i < anchorIds.length; i++) {
            if (anchorIds[i] != null) {
                String fullName = ((UserInfo2) connection.room.userMap
                        .get(String.valueOf(anchorIds[i]))).getName();

                if (anchorAdapter.getPosition(fullName) < 0) {
                    addAnchor(Integer.valueOf(anchorIds[i]).intValue(),
                            fullName);
                }
                if (i == currentPageIndex()) {
                    targetSpinner.setSelection(anchorAdapter.getPosition(fullName));
                }
            }
        }
        Logger.debug("ChatRoom",
                "choiceUserMap:"
                        + choiceUserMap.toString());
        isSpeaking = true;
        hideCount = 902;
    }

    /**
     * Relaunches the app's launcher activity with CLEAR_TOP when the room data is gone.
     */
    private void restartApp() {
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());

        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(launchIntent);
    }

    /**
     * Switches to the anchor in slot index; out-of-range or empty slots are ignored. If it is the
     * same anchor, only the paused case needs muting. A different anchor either triggers
     * first-time AV setup or, if it has no output yet, gets one on its slot layout. Video and
     * audio then follow autoPlay, isPaused and isActive.
     */
    private synchronized void onChangeAnchor(int index) {

        if ((index >= 0) && (index < anchorIds.length) && (anchorIds[index] != null)) {
            int nAnchorUserid = Integer.valueOf(anchorIds[index]).intValue();
            Logger.info("ChatRoom",
                    "onChangeAnchor index,anchorIDList[index]:"
                            + index + "," + nAnchorUserid);
            if (nAnchorUserid == currentAnchorId) {
                if (isPaused) {
                    cancelVideo(false);
                    cancelAudio();
                }
            } else {
                if (avModule == null) {
                    avModule = new AVModule(this);
                }
                if (!avInitialized) {
                    Logger.info(
                            "ChatRoom",
                            "onChangeAnchor initFirstVideoShow nAnchorUserid:"
                                    + nAnchorUserid);
                    initVideoShow();
                    currentAnchorId = nAnchorUserid;
                } else {

                    currentAnchorId = nAnchorUserid;
                    try {
                        if (avModule.GetOutput(nAnchorUserid) == null) {
                            switch (index) {
                                default:
                                    break;
                                case 0:
                                    avModule.InsertOutput(nAnchorUserid, anchorSlotLayout0, layoutParams);
                                    break;
                                case 1:
                                    avModule.InsertOutput(nAnchorUserid, anchorSlotLayout1, layoutParams);
                                    break;
                                case 2:
                                    avModule.InsertOutput(nAnchorUserid, anchorSlotLayout2, layoutParams);
                                    break;
                            }
                        }
                        if ((autoPlay) && (!isPaused))
                            openVideo(false);
                        else {
                            cancelVideo(false);
                        }
                        if ((!isActive) || (isPaused))
                            cancelAudio();
                    } catch (OutOfMemoryError ooMemery) {
                        Logger.error("ChatRoom",
                                "onChangeAnchor m_avmodule InsertOutput OutOfMemoryError.");
                        System.gc();
                        ooMemery.printStackTrace();
                    } catch (Exception e) {
                        Logger.error("ChatRoom",
                                "onChangeAnchor m_avmodule InsertOutput error.");
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Applies an anchor's mic change. opencmd 0 removes the id, mutes every slot and, with
     * autoplay, reopens audio for the current, previous or next slot that still has an active
     * anchor, moving the pager there. opencmd 1 adds the id and opens its audio when audio is
     * allowed. With autoplay it also moves the pager to that anchor's slot when the slot is
     * adjacent. Repeated adds or removes of the same id, and other opencmd values, change nothing.
     */
    void checkAVAnchor(int nAnchorUserid, int opencmd) {
        String strUserID = String.valueOf(nAnchorUserid);

        switch (opencmd) {
            case 0:
                if (activeAnchorIds.indexOf(strUserID) != -1) {
                    Logger.info(
                            "ChatRoom",
                            "changeAudio Anchor removed: "
                                    + nAnchorUserid + " , " + opencmd + " , " + activeAnchorIds);
                    activeAnchorIds.remove(strUserID);
                    cancelAudio();
                    if (anchorIds[currentPageIndex()] != null) {
                        anchorIds[currentPageIndex()].equals(strUserID);
                    }
                    if ((autoPlay) && (activeAnchorIds.size() > 0)) {
                        // currentMicId becomes the most recently added active anchor.
                        currentMicId = (String) activeAnchorIds.get(activeAnchorIds.size() - 1);
                        if ((anchorIds[currentPageIndex()] != null)
                                && (activeAnchorIds.indexOf(anchorIds[currentPageIndex()]) != -1)) {
                            currentAnchorIcon.setVisibility(View.VISIBLE);
                            openAudio(anchorIds[currentPageIndex()]);
                        } else if ((anchorIds[previousPageIndex()] != null)
                                && (activeAnchorIds.indexOf(anchorIds[previousPageIndex()]) != -1)) {
                            String prevId = anchorIds[previousPageIndex()];
                            pager.setCurrentItem(pager.getCurrentItem() - 1);
                            openAudio(prevId);
                        } else if ((anchorIds[nextPageIndex()] != null)
                                && (activeAnchorIds.indexOf(anchorIds[nextPageIndex()]) != -1)) {
                            String nextId = anchorIds[nextPageIndex()];
                            pager.setCurrentItem(pager.getCurrentItem() + 1);
                            openAudio(nextId);
                        }
                    }
                }
                Logger.info(
                        "ChatRoom",
                        "changeAudio Anchor removed end: "
                                + nAnchorUserid + " , " + opencmd);
                break;
            case 1:
                if (activeAnchorIds.indexOf(strUserID) == -1) {

                    Logger.info(
                            "ChatRoom",
                            "changeAudio Anchor added: "
                                    + nAnchorUserid + " , " + opencmd + " , "
                                    + activeAnchorIds);
                    activeAnchorIds.add(strUserID);
                    // Stream 3 is AudioManager.STREAM_MUSIC, and the volume is read only for the
                    // log.
                    int currentVolume = audioManager.getStreamVolume(3);
                    Logger.info(
                            "ChatRoom",
                            "changeAudio Anchor added:currentVolume,minVolume: "
                                    + currentVolume + "," + audioCount);
                    lastAddedAnchorId = strUserID;
                    if (isActive)
                        openAudio(strUserID);
                    else {
                        cancelAudio();
                    }
                    if ((anchorIds[currentPageIndex()] != null)
                            && (anchorIds[currentPageIndex()].equals(strUserID))) {
                        currentAnchorIcon.setVisibility(View.VISIBLE);
                    } else if (autoPlay) {
                        if ((anchorIds[previousPageIndex()] != null)
                                && (anchorIds[previousPageIndex()].equals(strUserID))) {
                            pager.setCurrentItem(pager.getCurrentItem() - 1);
                        } else if ((anchorIds[nextPageIndex()] != null)
                                && (anchorIds[nextPageIndex()].equals(strUserID))) {
                            pager.setCurrentItem(pager.getCurrentItem() + 1);
                        }
                    }
                }
                Logger.info("ChatRoom",
                        "changeAudio Anchor added end: "
                                + nAnchorUserid + " , " + opencmd);
                break;
        }
    }

    /**
     * Puts singleUserID into slot index, unless it is already in a slot or the room's compere list
     * does not hold it at that index. The first anchor is shown at once: the pager moves if
     * needed, otherwise the slot is named and 1143 is posted. Later anchors are shown only when
     * their slot is visible. A system message names the new host when the user is known.
     */
    void setAnchor(int index, String singleUserID)
    {
        if((index >= 0) && (index < anchorIds.length) && (singleUserID != null))
        {
            try
            {
                /*
                * 如果anchor list 中已经存在singleUserID，则不用添加了
                */
                int hasExistedAs = findAnchorIndex(singleUserID);
                if(hasExistedAs != -1)
                    return;

                int[] anchorList = connection.room.compereIds;
                Logger.info("ChatRoom", "增加主播 AnchorList:"
                        + ArrayUtil.format(anchorList));

                int nUserID = Integer.valueOf(singleUserID).intValue();

                // The id must match the server's compere list at this very index.
                if(anchorList[index] == nUserID) {
                    anchorIds[index] = singleUserID;

                    anchorCount++;

                    Logger.info("ChatRoom",
                            "addAnchorList sUserID,index of anchorIDList:" + singleUserID +
                                    ", " + index);

                    if(anchorCount == 1) {
                        if(currentPageIndex() != index)
                            pager.setCurrentItem(index + 300);
                        else {
                            setMicName2(singleUserID);
                            uiHandler2.sendMessage(uiHandler2.obtainMessage(1143, index, 0));
                        }

                        Logger.info("ChatRoom", "addAnchorList 进来的是第一个主播，则直接打开视频.");
                    } else {
                        if(index == currentPageIndex()) {
                            setMicName2(singleUserID);
                            uiHandler2.sendMessage(uiHandler2.obtainMessage(1143, index, 0));
                            Logger.info("ChatRoom", "addAnchorList 当前视频空缺的话，打开视频;.");
                        }
                    }
                    UserInfo2 u = null;
                    if((connection.room.compereMap != null) && (!connection.room.compereMap.isEmpty()))
                        u = (UserInfo2)connection.room.compereMap.get(singleUserID);

                    if((u == null) && (connection.room.userMap != null) && (!connection.room.userMap.isEmpty())) {
                        u = (UserInfo2)connection.room.userMap.get(singleUserID);
                    }

                    if (u != null)
                        showSystemMessage  ( false,    String.valueOf(u.nickName) + "成为主持人");


                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Releases the orientation lock set by resetOreitation.
     */
    private void resetOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Shows a luxurious gift in giftInput and starts the marquee. The close icon is hidden first,
     * even while paused. The gift's name, image and unit come from AppStatus.messageList, with
     * fixed values for ids 2001 and 2002. A gift without an image name is not shown. If the image
     * line fails to parse, it is rebuilt without the image.
     */
    void showLargeBroadcastMessage(RoomEvent messageInTo)
    {
        // set Close Btn Gone
        if(closeIcon.getVisibility() == View.VISIBLE)
            closeIcon.setVisibility(View.GONE);
        if (!isPaused) {

            try
            {
                String sItemIndex = String.valueOf(messageInTo.giftId);
                String unit = "个";
                Logger.info("ChatRoom", "onDisplayLuxuriousItemMessage()::Item.m_nItemIndex=" +messageInTo.giftId);

                String sItemName = sItemIndex;
                String sImageName = "";
                String sItemImageName = null;
                //根据财宝管理,找到对应的礼物
                for (Object giftEntry : AppStatus.messageList) {
                    GiftItem aGiftList = (GiftItem) giftEntry;
                    if (Integer.valueOf(aGiftList.index).intValue() == messageInTo.giftId) {
                        sItemName = aGiftList.itemName;
                        sImageName = aGiftList.picName;
                        sItemImageName = aGiftList.picName;
                        unit = aGiftList.unitName;
                        break;
                    }
                }
                if(messageInTo.giftId == 2001) {
                    sItemName = "宇宙飞船";
                    unit = "艘";
                    sItemImageName = "2001.bmp";
                    sImageName = "2001.bmp";
                } else if(messageInTo.giftId == 2002) {
                    sItemName= "巡航导弹";
                    unit = "枚";
                    sItemImageName = "2002.bmp";
                    sImageName = "2002.bmp";
                }

                if (!TextUtils.isEmpty(sImageName)) {
                    StringBuffer msg = new StringBuffer(10000);
                    msg.append("<FONT COLOR=\"#a5a5a5\">").append(escapeHtml(messageInTo.senderName)).append("</FONT>");
                    msg.append("<FONT COLOR=\"#a5a5a5\">").append(" 送给 ").append("</FONT>");
                    msg.append("<FONT COLOR=\"#a5a5a5\">").append(escapeHtml(messageInTo.receiverName)).append("</FONT>");

                    Spanned spanned;

                    clearChatInput();
                    try {
                        spanned = Html.fromHtml(msg.toString(),
                                chatImageGetter, null);
                    } catch(Exception e) {
                        spanned = Html.fromHtml(new StringBuffer(10000).append("<FONT COLOR=\"#a5a5a5\">").append(escapeHtml(messageInTo.senderName)).append("</FONT>")
                                .append("<FONT COLOR=\"#a5a5a5\">").append(" 送给 ").append("</FONT>")
                                .append("<FONT COLOR=\"#a5a5a5\">").append(escapeHtml(messageInTo.receiverName)).append("</FONT>").toString());
                    }
                    giftInput.append("\n");
                    try
                    {
                        if((connection.room.userMap.containsKey(String.valueOf(messageInTo.senderId))) && (messageInTo.receiverId != -1) && (connection.room.userMap.containsKey(String.valueOf(messageInTo.receiverId)))) {
                            SpannableString highlighted = getNick(spanned, messageInTo.senderName, messageInTo.receiverName, messageInTo.senderId, messageInTo.receiverId);
                            giftInput.append(highlighted);
                            giftInput.setMovementMethod(MovementHelper.getInstance());
                        }
                        else {
                            giftInput.append(spanned);
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                        giftInput.append(spanned);
                    }

                    msg = new StringBuffer(10000);
                    msg.append(sItemName);
                    msg.append("<img src='" + sImageName + "'"  + "/>");

                    msg.append("<b>");
                    msg.append(String.valueOf(messageInTo.count));
                    msg.append("</b>");
                    msg.append(unit);
                    if(messageInTo.message != null)
                        msg.append(messageInTo.message.equals("")?"":"(" + escapeHtml(messageInTo.message) + ")");

                    try {
                        spanned = Html.fromHtml(msg.toString(),
                                avatarImageGetter, null);
                        giftInput.append(spanned);
                    } catch (OutOfMemoryError _ex1) {
                        System.gc();
                        msg = new StringBuffer(10000);
                        msg.append(sItemName);

                        msg.append("<b>");
                        msg.append(String.valueOf(messageInTo.count));
                        msg.append("</b>");
                        msg.append(unit);
                        if(messageInTo.message != null)
                            msg.append(messageInTo.message.equals("")?"":"(" + escapeHtml(messageInTo.message) + ")");
                        spanned = Html.fromHtml(msg.toString());
                        giftInput.append(spanned);
                        _ex1.printStackTrace();
                    }catch (Exception e) {
                        msg = new StringBuffer(10000);
                        msg.append(sItemName);

                        msg.append("<b>");
                        msg.append(String.valueOf(messageInTo.count));
                        msg.append("</b>");
                        msg.append(unit);
                        if(messageInTo.message != null)
                            msg.append(messageInTo.message.equals("")?"":"(" + escapeHtml(messageInTo.message) + ")");
                        spanned = Html.fromHtml(msg.toString());
                        giftInput.append(spanned);
                        e.printStackTrace();
                    } finally {
                        giftInput.setSelection(giftInput.getText().length(),
                                giftInput.getText().length());
                    }
                    refreshCoinLabels();
                    showRunningText(messageInTo, unit, sItemName, sItemImageName);
                }
            } catch (Exception _ex){

                _ex.printStackTrace();
                Logger.info("ChatRoom", "onDisplayLuxuriousItemMessage()::Exception=" + _ex.toString());
            }
        }


    }

    /**
     * Overload for other objects: String arguments select the String version, so this one serves
     * ids and counts. Null becomes the text "null".
     */
    private static String escapeHtml(Object text) {
        return TextUtils.htmlEncode(String.valueOf(text));
    }

    /**
     * Shows or hides only the badge of the visible slot; the other badges keep their state.
     */
    private void setAnchorBadgeVisible(Boolean isVisible) {
        if(isVisible) {
            switch (currentPageIndex()) {
                case 0:
                    anchorBadgeOne.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    anchorBadgeTwo.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    anchorBadgeThree.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        } else {

            switch (currentPageIndex()) {
                case 0:
                    anchorBadgeOne.setVisibility(View.GONE);
                    break;
                case 1:
                    anchorBadgeTwo.setVisibility(View.GONE);
                    break;
                case 2:
                    anchorBadgeThree.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Turns video on for the visible slot and off for its previous and next slots, which with
     * three slots are the other two. With isClick it also shows the three slot layouts and hides
     * their placeholders and the volume bar. Nothing happens while paused.
     */
    void openVideo(boolean isClick) {
        if (!isPaused) {
            if (isClick) {
                anchorSlotLayout0.setVisibility(View.VISIBLE);
                backgroundIcon.setVisibility(View.GONE);
                anchorSlotLayout1.setVisibility(View.VISIBLE);
                cameraIcon2.setVisibility(View.GONE);
                anchorSlotLayout2.setVisibility(View.VISIBLE);
                pageThreeIcon.setVisibility(View.GONE);
                volumeBar.setVisibility(View.GONE);
            }
            // The icon runnable is posted on mainHandler, not run inline.
            mainHandler.post(new SetMicOffIconRunnable(this));

            String anchorId = anchorIds[currentPageIndex()];
            Logger.info("ChatRoom", "openVideoShow isOpen，item,isClick:" +autoPlay + ","
                    + currentPageIndex() + "," + isClick);

            setAnchorBadgeVisible(true);

            try {
                if (anchorId != null) {
                    avModule.SetVideoStatus(Integer.valueOf(anchorId).intValue(), 1);
                }

                //把前后页面的视频关闭
                anchorId = anchorIds[previousPageIndex()];
                if (anchorId != null)
                    avModule.SetVideoStatus(Integer.valueOf(anchorId).intValue(), 0);
                anchorId = anchorIds[nextPageIndex()];
                if (anchorId != null){
                    avModule.SetVideoStatus(Integer.valueOf(anchorId).intValue(), 0);
                }
            } catch (OutOfMemoryError _ex) {
                System.gc();
                _ex.printStackTrace();
            }
        }
    }

    /**
     * Once AV is up, it selects the anchor in slot direction. Before that, a first anchor in slot
     * 0 starts setup and the pager returns to item 300. Any pending anchor-switch task is
     * cancelled afterwards.
     */
    void changeAnchor(int direction) {
        if (avInitialized) {
            if ((direction >= 0) && (direction < anchorIds.length)
                    && (anchorIds[direction] != null)) {
                int nUserID = Integer.valueOf(anchorIds[direction]).intValue();

                Logger.info("ChatRoom", "切换主播 -- nUserID,index:" + nUserID + "," + direction);

                if (nUserID > 0)
                    onChangeAnchor(direction);
            }
        } else if ((anchorCount >= 1) && (anchorIds[0] != null)) {
            Logger.info("ChatRoom",
                    "切换主播   未初始化 -- videoNumber,anchorIDList[0]:"
                            + anchorCount + "," + anchorIds[0]);
            onChangeAnchor(0);
            pager.setCurrentItem(300);
        }

        if (hideTask != null) {
            hideTask.cancel();
            hideTask = null;
            hideTimer.cancel();
            hideTimer = null;
        }
    }

    /**
     * Code 2 asks for the room password again and shows the message only after a password attempt.
     * Any other code shows the message, signals backgroundHandler, stops recording, releases
     * everything and finishes. Errors during that cleanup are logged, and finish still runs.
     */
    final void handleRoomError(int ecode, String emsg) {
        switch (ecode) {
            case 2:
                if (loginStep == 1 || loginStep == 2) {
                    Toast.makeText(this, emsg, Toast.LENGTH_LONG).show();
                }
                showPwdDialog();
                break;
            default:
                Toast.makeText(this, emsg, Toast.LENGTH_LONG).show();
                sendEventMessage();
                try {
                    stopRecording(true);
                    release();
                } catch (Exception _ex) {
                    _ex.printStackTrace();
                } finally {
                    finish();
                }
                break;
        }

    }

    /**
     * Turns video off for all three slots and hides the visible badge. With isClick the
     * placeholders are shown again. The icon runnable is posted last.
     */
    void cancelVideo(boolean isClick) {
        setAnchorBadgeVisible(false);
        String anchorId = anchorIds[currentPageIndex()];
        Logger.info("ChatRoom",
                "取消视频cancelVideoShow isVideoOpen,获取当前的视频位置item,isClick:"
                        + autoPlay + "," + currentPageIndex() + "," + isClick);
        try {
            if ((avModule != null) && (anchorId != null)) {
                avModule.SetVideoStatus(Integer.valueOf(anchorId).intValue(), 0);
            }

            anchorId = anchorIds[previousPageIndex()];
            if ((avModule != null) && (anchorId != null)) {
                avModule.SetVideoStatus(Integer.valueOf(anchorId).intValue(), 0);
            }

            anchorId = anchorIds[nextPageIndex()];
            if ((avModule != null) && (anchorId != null)) {
                avModule.SetVideoStatus(Integer.valueOf(anchorId).intValue(), 0);
            }

        } catch (Exception _ex) {
            _ex.printStackTrace();
        } catch (OutOfMemoryError _ex) {
            System.gc();
            _ex.printStackTrace();
        }

        if (isClick) {
            backgroundIcon.setVisibility(View.VISIBLE);
            cameraIcon2.setVisibility(View.VISIBLE);
            pageThreeIcon.setVisibility(View.VISIBLE);
        }
        mainHandler.post(new SetMicOnIconRunnable(this));
    }
	
	/**
	 * Makes one reconnect attempt, skipped while the link is up. Network states 11 and 22 allow
	 * it; any other state posts a message asking to set up the network. On success, 1143 is posted
	 * for the visible slot when AV was initialized, and then 1267. Status texts go out through
	 * 1132.
	 */
	void retryConnect(int retryCount){
		if (!isLinkUp){
			Logger.debug("ChatRoom", "ReConnect");
			if (FileNameUtil.networkState == 11 || FileNameUtil.networkState == 22){
				String msg = "正在重新建立连接..."+"第"+retryCount+"次连接";
				uiHandler2.sendMessage(uiHandler2.obtainMessage(1132, msg));
				if (!joinRoom()) {
					uiHandler2.sendMessage(uiHandler2.obtainMessage(1132, 0, 0, "服务器连接失败，请稍后再试..."));
					isLinkUp = false;
				} else {
					isLinkUp = true;					
					if(avInitialized) {
//播放器丢失重连处理
						uiHandler2.sendMessage(uiHandler2.obtainMessage(1143,currentPageIndex(),0,Integer.valueOf(0)));
					}
//聊天室丢失重连处理
					uiHandler2.sendMessage(uiHandler2.obtainMessage(1267));
				}
			}else{
				uiHandler2.sendMessage(uiHandler2.obtainMessage(1132, "网络未连接，请重设网络！"));
			}
		}
	}
	
	/**
	 * Starts a new recorder for the given path, stopping any earlier one. The start and stop
	 * runnables are scheduled 300 ms later, and 1204 is posted.
	 */
	private void startRecording(String micId) {
		if (recorder != null) {
			recorder.stop();
			recorder = null;
		}
		recorder = new MP3Recorder(micId, 8000);
		recorder.start(micId);
		mainHandler.postDelayed(delayedStartTask, 300L);
		mainHandler.postDelayed(delayedStopTask, 300L);
		uiHandler2.sendMessage(uiHandler2.obtainMessage(1204));
	}
	
	/**
	 * Login prompt whose text depends on the blocked action: 0 speaking, 1 gifts, 2 viewing info,
	 * 3 favorites, and any other value a generic text.
	 */
	private void showLoginPrompt(int action) {
		String message = "请登录或注册！";
		switch(action){
		case 0:
			message = "游客无法发言，请登录或注册！";
			break;
		case 1:
			message = "游客无法送礼物，请登录或注册！";
			break;
		case 2:
			message = "游客无法查看信息，请登录或注册！";
			break;
		case 3:
			message = "游客无法收藏房间，请登录或注册！";
			break;			
		}
        new AlertDialog.Builder(this)
        .setTitle("请登录")
        .setMessage(message)
        .setPositiveButton("确定", new LoginRedirectListener(this))
        .setNeutralButton("取消", new DismissDialogListener2(this))
        .create()
        .show();		
	}
	
	
	/**
	 * Plain text notification under the app's title. It uses a fixed id that exitRoom also
	 * cancels.
	 */
	@SuppressLint("NewApi") 
	private void showNotification(String tickerText) {
		String ticker = getString(2131230960);	
// 创建有待决意图的通知
        Intent notificationIntent = new Intent(Intent.ACTION_MAIN);  
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);  
        notificationIntent.setClass(this, ChatRoom.class);  
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);  
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);            
        Notification notification;
		if(Build.VERSION.SDK_INT > 11){
            Notification.Builder builder = new Notification.Builder(this);
            
            builder.setContentIntent(contentIntent)
			.setSmallIcon(2130837784)
			.setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
					2130837785))
			.setTicker(tickerText)
			.setWhen(System.currentTimeMillis())
			.setAutoCancel(false)				
			.setContentTitle(ticker)
			.setContentText(tickerText);
            notification = builder.getNotification();
            notification.flags = Notification.FLAG_AUTO_CANCEL; 
	        try {
	        	if (AppStatus.session != null && AppStatus.session.notifyEnabled)
	        	notification.defaults |= Notification.DEFAULT_SOUND;
	        	if (AppStatus.session != null && AppStatus.session.vibrateEnabled)
	        	notification.defaults |= Notification.DEFAULT_VIBRATE;
			} catch (Exception e) {
				e.printStackTrace();
			}         
				notificationManager.notify(2130903088, notification);      			

		}else{
			notification = new Notification(2130837785,  
			        tickerText, System.currentTimeMillis()); 
			      notification.flags = Notification.FLAG_AUTO_CANCEL;
			      try {
						if (AppStatus.session != null && AppStatus.session.notifyEnabled)
							notification.defaults |= Notification.DEFAULT_SOUND;
						if (AppStatus.session != null && AppStatus.session.vibrateEnabled)
							notification.defaults |= Notification.DEFAULT_VIBRATE;
					} catch (Exception e) {
						e.printStackTrace();
					} 

			      notification.setLatestEventInfo(ChatRoom.this, ticker,
			        tickerText, contentIntent);
			      notificationManager.notify(2130903088, notification);
		}		
	}		
	
	/**
	 * Puts system-wide messages into chatInput under a heading. Texts containing "加入游戏" are
	 * skipped, and nothing is shown while paused.
	 */
	final void appendChatMessage(String message) {
		if(!isPaused){
			try {
				if(!message.contains("加入游戏")){
					Spanned hs = Html.fromHtml(message);
					chatInput.append("\n\n");
					chatInput.append("【真想聊消息】：\n");
					chatInput.append(hs);					
					chatInput.setMovementMethod(MovementHelper.getInstance());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}		
	
	/**
	 * Replaces face hot keys with images or bracketed names. It slides a 12-character window over
	 * the original text and edits a copy, so replacements do not shift the scan. Windows
	 * containing a space are skipped. Text shorter than 12 characters comes back unchanged.
	 */
	private String replaceFaceTags(String sContent) {
		int nLength=sContent.length();
		Logger.debug("ChatRoom", "replaceFace sContent，length = " + sContent + "," + nLength);
		if ((nLength >= 12)) {
			// 在原文中查找表情标记，替换结果写入 result
			String result = sContent;
			for (int n=0; n<=nLength-12; n++) {
				String sFaceHK = sContent.substring(n, n+12);
				if (sFaceHK.contains(" ")) {
					
				} else { 
					// For keys starting "/[MRF_", the exact key is tried first, then lower case,
					// then upper case. The found file path is made to start with "face" and loses
					// ".png", and the R.raw field with that name gives the image id. A missing
					// field lands in the catch, and the key becomes "[name]". For example, a file
					// path of 01.png looks up R.raw.face01.
					if(sFaceHK.substring(0, 6).equalsIgnoreCase("/[MRF_")){//如果表情是默认表情		
						try {
							Logger.debug("ChatRoom", "默认表情 sFaceHK = "+sFaceHK);
							EmojiEntry emojiEntity = (EmojiEntry) AppStatus.userMap.get(sFaceHK);
							if ((emojiEntity) == null){
//								第一次请求转为小写
								String lowerKey = sFaceHK.toLowerCase();
								emojiEntity = (EmojiEntry) AppStatus.userMap.get(lowerKey);
								if ((emojiEntity) == null){
//									第二次请求转为大写
									String upperKey = lowerKey.toUpperCase();
									emojiEntity = (EmojiEntry) AppStatus.userMap.get(upperKey);
									if ((emojiEntity) != null){
										String face = emojiEntity.filePath;
										if (!face.substring(0, 4).equals("face")){
											face = "face" + face;
										}
										if(face.contains(".png")){
											face = face.substring(0, face.length()-4);
										}
										String faceName = emojiEntity.fileName;
										try {
											if (R.raw.class.getField(face) != null){
												Pattern p = Pattern.compile(sFaceHK, Pattern.LITERAL);						
												Matcher m = p.matcher(result);
												result = m.replaceAll("<img src='"+R.raw.class.getField(face).get(ChatRoom.this)+"'/>");
											}
										} catch (Exception e) {
											Pattern p = Pattern.compile(sFaceHK, Pattern.LITERAL);						
											Matcher m = p.matcher(result);
											result = m.replaceAll("["+faceName+"]");	
											Logger.warn("ChatRoom", "replaceFace face："+faceName+" can not find.");
										}										
										// replaceAll already replaced every copy of the key in
										// result. n += 11 plus the loop's n++ moves the window
										// past all 12 characters of this key.
										n += 11;
									}
								}else{
									String face = emojiEntity.filePath;
									if (!face.substring(0, 4).equals("face")){
										face = "face" + face;
									}
									if(face.contains(".png")){
										face = face.substring(0, face.length()-4);
									}
									String faceName = emojiEntity.fileName;
									try {
										if (R.raw.class.getField(face) != null){
											Pattern p = Pattern.compile(sFaceHK, Pattern.LITERAL);						
											Matcher m = p.matcher(result);
											result = m.replaceAll("<img src='"+R.raw.class.getField(face).get(ChatRoom.this)+"'/>");
										}
									} catch (Exception e) {
										Pattern p = Pattern.compile(sFaceHK, Pattern.LITERAL);						
										Matcher m = p.matcher(result);
										result = m.replaceAll("["+faceName+"]");	
										Logger.warn("ChatRoom", "replaceFace face："+faceName+" can not find.");
									}	
									n += 11;
								}
							}else{
								Logger.debug("ChatRoom", "fileName :" + emojiEntity.fileName);
								String face = emojiEntity.filePath;
								if (!face.substring(0, 4).equals("face")){
									face = "face" + face;
								}
								if(face.contains(".png")){
									face = face.substring(0, face.length()-4);
								}
								Logger.debug("ChatRoom", "faceName :" + emojiEntity.fileName);
								String faceName = emojiEntity.fileName;
								try {
									if (R.raw.class.getField(face) != null){
										Pattern p = Pattern.compile(sFaceHK, Pattern.LITERAL);						
										Matcher m = p.matcher(result);
										result = m.replaceAll("<img src='"+R.raw.class.getField(face).get(ChatRoom.this)+"'/>");
										Logger.debug("ChatRoom", "content :" + result);
									}
								} catch (Exception e) {
									Pattern p = Pattern.compile(sFaceHK, Pattern.LITERAL);						
									Matcher m = p.matcher(result);
									result = m.replaceAll("["+faceName+"]");	
									Logger.warn("ChatRoom", "replaceFace face："+faceName+" can not find.");
								}	
								n += 11;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
//如果表情是非默认的表情
					else{
						// Other faces are recognized only by these prefixes. They are looked up in
						// AppStatus.imageCache and become the bracketed file name, not an image.
						if (sFaceHK.startsWith("/[") || sFaceHK.startsWith("]/") || 
								sFaceHK.substring(0, 5).equalsIgnoreCase("HAPPY") || 
								sFaceHK.substring(0, 4).equalsIgnoreCase("tsj_") || 
								sFaceHK.substring(0, 5).equalsIgnoreCase("houzi") || 
								sFaceHK.substring(0, 3).equalsIgnoreCase("xxj") ||
								sFaceHK.substring(0, 3).equalsIgnoreCase("ppb") || 
								sFaceHK.substring(0, 5).equalsIgnoreCase("quwei") ){
									try {
										Logger.debug("ChatRoom", "非默认表情 sFaceHK = "+sFaceHK);
										EmojiEntry emojiEntity = (EmojiEntry) AppStatus.imageCache.get(sFaceHK);
										if ((emojiEntity) != null) {
											Pattern p = Pattern.compile(sFaceHK, Pattern.LITERAL);						
											Matcher m = p.matcher(result);
											result = m.replaceAll("["+emojiEntity.fileName+"]");
											Logger.debug("ChatRoom", "replaceFace face："+emojiEntity.fileName);
											n += 11;
										} else {
//											第一次请求转为小写
											String lowerKey = sFaceHK.toLowerCase();
											emojiEntity = (EmojiEntry) AppStatus.imageCache.get(lowerKey);
											if ((emojiEntity) != null){
												Pattern p = Pattern.compile(sFaceHK, Pattern.LITERAL);						
												Matcher m = p.matcher(result);
												result = m.replaceAll("["+emojiEntity.fileName+"]");
												Logger.debug("ChatRoom", "replaceFace face："+emojiEntity.fileName);
												n += 11;
											}	else {
//												第二次请求转为大写
												String upperKey = lowerKey.toUpperCase();
												emojiEntity = (EmojiEntry) AppStatus.imageCache.get(upperKey);
												if ((emojiEntity) != null){
													Pattern p = Pattern.compile(sFaceHK, Pattern.LITERAL);						
													Matcher m = p.matcher(result);
													result = m.replaceAll("["+emojiEntity.fileName+"]");
													Logger.debug("ChatRoom", "replaceFace face："+emojiEntity.fileName);
													n += 11;
												}
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}	
								}									
					}
				}
			}
			sContent = result;
		} 
		return sContent;		
	}
		
	/**
	 * Builds the display map for a room user: icon ids from getIconIds, plus name, id, rank
	 * (title), level, leader (role) and special (anchor level). In room type 0, a positive special
	 * has bit 0x100 cleared, so 0x105 becomes 0x005. Unknown ids and errors return null.
	 */
	private Map getAnchorInfoMap(String mapKey) {
		Map mainInfoMap = null;
		try{
			mapKey = mapKey.trim();
			UserInfo2 AnchorUserInfo = (UserInfo2)connection.room.userMap.get(mapKey);
			if (AnchorUserInfo != null) {
				int[] iconId = getIconIds(AnchorUserInfo.getLevel(), AnchorUserInfo.getRole(), AnchorUserInfo.isVip(), AnchorUserInfo.getSex(), AnchorUserInfo.titleId);
				mainInfoMap = new HashMap();
				mainInfoMap.put("levelID", iconId[0]);
				mainInfoMap.put("leaderID", iconId[1]);
				mainInfoMap.put("name", AnchorUserInfo.nickName);
				mainInfoMap.put("id", AnchorUserInfo.id);
				mainInfoMap.put("rank", AnchorUserInfo.titleId);
				mainInfoMap.put("level", AnchorUserInfo.getLevel());
				mainInfoMap.put("leader", AnchorUserInfo.getRole());
				int special = AnchorUserInfo.getAnchorLevel();
				if((special > 0) && (connection.room.roomType == 0)){
					int fc = special & 0x100;
					mainInfoMap.put("special", special & (~fc));
				}else{
					mainInfoMap.put("special", special);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return mainInfoMap;		
	}
	
	/**
	 * Loads a gift image from files/item/, where the file is named by the MD5 of the picture name.
	 * A missing or undecodable file returns null. On memory exhaustion it requests a GC and
	 * returns null.
	 */
	private Bitmap loadGiftBitmap(String sDeviceID) { 
		Bitmap bm = null; 
		try { 
			String sPhoneStatus = getFilesDir().getAbsolutePath();				
			String showFace = FileUtil.getDirPath(sPhoneStatus+"/item/");
			String picName = FileNameUtil.md5(sDeviceID);
			File file = new File(showFace+picName);
			if (file.exists()){
				bm = FileUtil.decodeBitmap(showFace+picName);
				if (bm != null){
					return bm;
				}
			}else{
				bm = null;
			}
			Logger.debug("ChatRoom", "礼物图片找不到--"+ sDeviceID);
		} catch (Exception e) {
			Logger.error("ChatRoom", "未找到图片--"+ sDeviceID);
			} 
		catch (OutOfMemoryError e) {
			if (bm != null) {
				bm.recycle();
			}
			System.gc();
			e.printStackTrace();
		}
		return null; 
	}		
	
	/**
	 * A gift is sendable when its id is positive and outside {560, 570, 580, 600, 822, 833, 2000}.
	 * Null or empty ids are not sendable, and a non-numeric id throws NumberFormatException.
	 */
	private boolean isValidGiftId(String productId){
		boolean flag = false;
		if((productId != null) && (!productId.equals(""))){
			int id = Integer.valueOf(productId);
			if(id > 0 && id != 560 && id != 570 && id != 580 && id != 822 && id != 833 && id != 2000 && id != 600){
				flag = true;
			}
		}
		
		return flag;
	}
	
	/**
	 * Turns image tags back into face hot keys before sending, using AppStatus.cacheMap from
	 * loadFaceXml. Each pass handles the first remaining tag and then searches again from the
	 * start. For example, <img src="123"> is replaced by the hot key stored under 123.
	 */
	private String replaceImageTags(String sContent) {
		int begin = sContent.indexOf("<img src=");
		sContent.indexOf("<img src=");
		while(begin != -1){
			int pos =sContent.indexOf("<img src=");
			String imgstr = sContent.substring(pos);
			int begin2 = sContent.indexOf("\">", begin);
			if(begin2!= -1){
				// Offset 10 skips "<img src=" plus the opening double quote. The tag ends at the
				// first "\">" after its start. A non-numeric id throws NumberFormatException to the
				// caller.
				String imgOld = sContent.substring(begin+10,begin2);
				String imgValue = (String) AppStatus.cacheMap.get(Integer.parseInt(imgOld));
				sContent = sContent.substring(0,begin)+imgValue+sContent.substring(begin2+2);
			} else {
				// 标签没有结束符时停止替换
				break;
			}
			begin = sContent.indexOf("<img src=");
		}
		return sContent;
	}
	
	/**
	 * Returns the slot holding this id, or -1.
	 */
	private int findAnchorIndex(String sUserID) {	
		for (int i = 0; i < anchorIds.length; i++) {
			if ((anchorIds[i] != null) && (anchorIds[i].equals(sUserID))) {
				Logger.debug("ChatRoom", "检查主播ID的index值:" + i);
				return i;
			}
		}	
		return -1;
	}
	
	/**
	 * Takes an anchor off the slots. It deletes the AV output, clears the slot and its badge, and
	 * clears the name if that slot is visible. If this was the current anchor, the pager moves to
	 * a neighbouring filled slot, or the counts reset when none remain. It also drops the id from
	 * activeAnchorIds and posts a system message.
	 */
	final void removeAnchor(String sUserID) {
		if (sUserID != null) {
			try {				
				int userID = Integer.parseInt(sUserID);
				int index = findAnchorIndex(sUserID);				
				if (index != -1) {
					Logger.debug("ChatRoom", "removeAnchorList sUserID，index:" + sUserID+", "+index);
//移除音视频输出
					if (avModule.GetOutput(userID) != null) {
						avModule.DeleteOutput(userID);
					}
					anchorIds[index] = null;
					anchorCount--;
//移除角标
					switch (index) {
					case 0:
						anchorBadgeOne.setVisibility(8);
						break;
					case 1:
						anchorBadgeTwo.setVisibility(8);
						break;
					case 2:
						anchorBadgeThree.setVisibility(8);
						break;
					}
					if (index == currentPageIndex()){
						setMicName2(null);
					}
//下麦后判断后续应该如何布局...
					if (currentAnchorId == userID) {
						// anchorCount was lowered above, so this tests whether other anchors
						// remain.
						if (anchorCount > 0 && anchorCount <= anchorIds.length) {
							if (anchorIds[previousPageIndex()] != null) {
									pager.setCurrentItem(pager.getCurrentItem() - 1);
							} else if (anchorIds[nextPageIndex()] != null) {
									pager.setCurrentItem(pager.getCurrentItem() + 1);
							}
						}else {
								currentAnchorId = 0;
								anchorCount = 0;
						}
					}
					if(activeAnchorIds.indexOf(sUserID) != -1){
						activeAnchorIds.remove(sUserID);
					}
					UserInfo2 uf = (UserInfo2)connection.room.userMap.get(sUserID);
					if(uf != null){
						showSystemMessage(false, uf.nickName + "停止主持节目");
					}
				}
				Logger.debug("ChatRoom", "Anchor exit: " + sUserID + "," +index);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Shows the named anchor. The id is looked up in compereMap and then userMap, the nickname is
	 * shown, and the mic icon appears only for active anchors. The name is added to the target
	 * spinner and to choiceUserMap if new, and selected. A null id, an unknown user or an error
	 * clears the name and hides the icon.
	 */
	final void setMicName2(String micID) {
		Logger.debug("ChatRoom", "setMicName micID:" + micID);
		if (micID != null) {
			try {
				UserInfo2 userInfo = null;
				if (connection.room.compereMap != null) {
					if (!connection.room.compereMap.isEmpty()) {
						userInfo = (UserInfo2) connection.room.compereMap.get(String.valueOf(micID));
					}
				}
				if (userInfo == null) {
					if (connection.room.userMap == null) {
					} else if (connection.room.userMap.isEmpty()) {
					} else {
						userInfo = (UserInfo2) connection.room.userMap.get(String.valueOf(micID));
					}
				}
				if (userInfo != null) {
					String micName = userInfo.getNickName();
					statusText.setText(micName);					
					if(activeAnchorIds.indexOf(micID) != -1){
						currentAnchorIcon.setVisibility(View.VISIBLE);
					}else{
						currentAnchorIcon.setVisibility(View.GONE);
					}
					if (anchorAdapter != null  && anchorAdapter.getPosition(micName) < 0) {
						if(anchorAdapter.getPosition("其他用户") > 0){
							anchorAdapter.remove("其他用户");
						}
						anchorAdapter.add(micName);
						anchorAdapter.add("其他用户");
					}
					if ((choiceUserMap != null) && (choiceUserMap.get(micID) == null)){
						choiceUserMap.put(micID, micName);
					}
					if (targetSpinner != null) {
						targetSpinner.setSelection(anchorAdapter.getPosition(micName));
					}
					return;
				}
			} catch (Exception e) {
				Logger.warn("ChatRoom", "setMicName(String micID) failed:" + micID);
			}			
		}
		statusText.setText("");		
		currentAnchorIcon.setVisibility(View.GONE);
	}
	
	/**
	 * For a departing user: posts 1158 with the name if the user is a chat target, and 1138 with
	 * the id if the user holds a slot.
	 */
	private synchronized void notifyUserUpdate(String UserID) {
		try {
			String userName = (String)choiceUserMap.get(UserID);
			if (userName != null) {
				uiHandler2.sendMessage(uiHandler2.obtainMessage(1158,  userName));
			}
			int index = findAnchorIndex(UserID);
			if(index != -1){
				uiHandler2.sendMessage(uiHandler2.obtainMessage(1138, UserID));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wires the main views in a fixed order, makes the panels visible, schedules HideViewsRunnable
	 * for 3 s later and posts 1141 to uiHandler. In handleWorkMessage, code 1141 is the room join
	 * and table load.
	 */
	private void init() {
		bottomBar = (RelativeLayout) findViewById(2131362050);
		bottomIcon = (ImageView) findViewById(2131362051);
		bottomIcon.setOnClickListener(new GuideDismissListener(this));
		inputManager = (InputMethodManager) getSystemService("input_method");
		leftDrawer = (SlidingDrawer) findViewById(2131362044);
		rightDrawer = (SlidingDrawer) findViewById(2131362047);

		initDrawers();

		initHeader();
		initPager();
		initInputViews();
		initTabs();
		initRoomViews();

		chatLayout.setVisibility(View.VISIBLE);
		inputPanel.setVisibility(View.VISIBLE);
		anchorPanel.setVisibility(View.VISIBLE);
		new Handler().postDelayed(new HideViewsRunnable(this), 3000L);
		uiHandler.sendMessage(uiHandler.obtainMessage(1141));
	}

	/**
	 * Adds a joining user to allUsers when absent. If the user's role is 50 or more, it also adds
	 * the user to searchResults. A null list makes findSelfPosition return -2, so nothing is added
	 * to that list.
	 */
	private synchronized void addUser(String sUserID) {
		try {
			happy.util.Logger.debug("ChatRoom", "onAddUser sUserID:" + sUserID);
			int index = findSelfPosition(sUserID, allUsers);
			if (index == -1) {
				happy.util.Logger.info("ChatRoom", "onAddUser userList.size():" + allUsers.size());
				synchronized (anchorLock) {
					Map map = getAnchorInfoMap(sUserID);
					if (map != null) {
						allUsers.add(map);
					}
				}
			}

			happy.model.UserInfo2 userInfo = connection.room.findUser(sUserID);
			happy.util.Logger.debug("ChatRoom", "onAddUser manageUserList userInfo.GetLeader():" + userInfo.getRole());
			if (userInfo.getRole() >= 50) {
				index = findSelfPosition(sUserID, searchResults);
				if (index == -1) {
					happy.util.Logger.info("ChatRoom", "onAddUser manageUserList.size():" + searchResults.size());
					synchronized (anchorLock) {
						Map map = getAnchorInfoMap(sUserID);
						if (map != null) {
							searchResults.add(map);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Binds the voice list area, the recording overlay and the toolbar, and attaches their touch,
	 * refresh and click listeners.
	 */
	private void initRoomViews() {
		refreshView = (PullToRefreshViewRoom) findViewById(2131362027);

		// cacheManager receives voiceDir, which onCreate resolves before calling init.
		cacheManager = happy.util.AdapterCallback.create(null, uiHandler2, this, voiceDir);

		avatarImage = (ImageView) findViewById(2131362676);

		messageList = (ListView) findViewById(2131362028);
		bookedInfoLayout = (LinearLayout) findViewById(2131362661);
		bookedNameText = (TextView) findViewById(2131362662);
		bookedRoomText = (TextView) findViewById(2131362664);
		bookIcon = (ImageView) findViewById(2131362029);
		emptyText = (TextView) findViewById(2131362030);
		balanceText = (TextView) findViewById(2131362665);
		bookActionText = (TextView) findViewById(2131362031);
		closeIcon = (ImageView) findViewById(2131362041);
		messageList.setOnTouchListener(new TouchIdleListener(this));
		refreshView.setOnHeaderRefreshListener(new RoomRefreshListenerImpl(this));
		bookActionText.setOnClickListener(new BookAlarmToggleListener(this));

		backgroundImage = (ImageView) findViewById(2131362845);
		nicknameText = (TextView) findViewById(2131362846);
		headerPanel = (RelativeLayout) findViewById(2131362843);
		bottomOverlay = (RelativeLayout) findViewById(2131362847);
		overlayFrame = (FrameLayout) findViewById(2131362842);
		anchorPanelLeft = (LinearLayout) findViewById(2131362850);
		anchorPanelRight = (LinearLayout) findViewById(2131362083);
		bottomPanel = (LinearLayout) findViewById(2131362851);
		bottomPanel2 = (LinearLayout) findViewById(2131362852);

		actionPanel = (RelativeLayout) findViewById(2131362667);
		toolbarLayout = (LinearLayout) findViewById(2131362657);
		emotionImage = (ImageView) findViewById(2131361918);
		micIcon = (ImageView) findViewById(2131362659);
		heartImage = (ImageView) findViewById(2131362656);
		heartImage.setOnClickListener(new VoteDialogClickListener(this));
		cameraIcon = (ImageView) findViewById(2131362658);
		cameraIcon.setOnClickListener(new PhotoPickClickListener(this));
		flowerImage = (ImageView) findViewById(2131362660);
		flowerImage.setOnClickListener(new SharePanelClickListener(this));

		countdownText = (TextView) findViewById(2131361958);
		footImage = (ImageView) findViewById(2131361959);
		handImage = (ImageView) findViewById(2131361960);
		avatarIcon = (ImageView) findViewById(2131361963);
		avatarIconExtra = (ImageView) findViewById(2131361964);
		loadingBar = (ProgressBar) findViewById(2131361956);
		hintLabel = (TextView) findViewById(2131361957);
		anchorView = findViewById(2131362026);
		badgeText = (TextView) findViewById(2131361961);
		badgeTextExtra = (TextView) findViewById(2131361962);
		badgeText.setVisibility(View.GONE);
		badgeTextExtra.setVisibility(View.GONE);
		loadingBar.setOnClickListener(new VoteDialogClickListener(this));
		micIcon.setOnClickListener(new PanelToggleListener(this));

		emojiButton = (ImageView) findViewById(2131362038);
		emojiButton.setOnClickListener(new ChatRoomEmojiPanelClickListener(this));
		emojiPanel = (RelativeLayout) findViewById(2131362032);
		sidePanel = (RelativeLayout) findViewById(2131362034);
		sidePanel.setOnClickListener(new ShowAllMessagesListener(this));
		countText2 = (TextView) findViewById(2131362033);
		emojiPanel.setOnClickListener(new ShowFilteredListListener(this));
		emotionImage.setOnTouchListener(new TouchDownListener(this));
		avatarImage.setOnTouchListener(new TouchUpListener(this));
	}

	final void showDialog(String text) {
		new AlertDialog.Builder(this).setTitle("提示").setMessage(text)
				.setPositiveButton("确定", new NoOpClickListener(this)).create().show();
	}

	/**
	 * Binds the title bar. countView shows roomId and nameText the room name, so onCreate must set
	 * both before init.
	 */
	private void initHeader() {
		chatLayout = (RelativeLayout) findViewById(2131362711);
		chatLayout.getBackground().setAlpha(100);// 0~255透明度值
		anchorPanel = (RelativeLayout) findViewById(2131362702);
		nameText = (TextView) findViewById(2131362714);
		countView = (TextView) findViewById(2131362713);
		countView.setText(roomId);
		nameText.setText(deviceKey);

		followButton = (Button) findViewById(2131362718);

		sendButton = (Button) findViewById(2131362712);
		scoreText = (TextView) findViewById(2131362703);
		progressText = (TextView) findViewById(2131362704);

		sendButton.setOnClickListener(new OpenDrawerClickListener(this));
		closeButton = (Button) findViewById(2131362719);
		closeButton.setOnClickListener(new KeyboardToggleListener(this));
		inputPanel = (RelativeLayout) findViewById(2131362705);
		closeImage = (ImageView) findViewById(2131362706);
		micStateIcon = (ImageView) findViewById(2131362708);
		kissImage = (ImageView) findViewById(2131362709);
		cakeImage = (ImageView) findViewById(2131362710);
		closeImage.setOnClickListener(new MicPanelClickListener(this));
		avatarView = (ImageView) findViewById(2131362019);
		avatarView.setOnClickListener(new MuteToggleListener(this));
	}

	/**
	 * Builds the three slot pages from one layout and binds each page's video layout, placeholder,
	 * avatar and badge. The pager starts at item 300, so slot = item % 3. The volume bar's range
	 * is the music stream's maximum.
	 */
	private void initPager() {
		pager = (ViewPager) findViewById(2131362018);
		// 将要分页显示的View装入数组中
		gridList = new ArrayList();
		inflater = getLayoutInflater();
		anchorSlotView0 = inflater.inflate(2130903087, null);
		anchorSlotView1 = inflater.inflate(2130903087, null);
		anchorSlotView2 = inflater.inflate(2130903087, null);
		gridList.add(anchorSlotView0);
		gridList.add(anchorSlotView1);
		gridList.add(anchorSlotView2);

		// 填充ViewPager的数据适配器
		helper = new ChatHelper(this, this, gridList);

		pager.setAdapter(helper);
		anchorSlotLayout0 = (LinearLayout) anchorSlotView0.findViewById(2131362010);
		anchorSlotLayout1 = (LinearLayout) anchorSlotView1.findViewById(2131362010);
		anchorSlotLayout2 = (LinearLayout) anchorSlotView2.findViewById(2131362010);
		faceIcon = (ImageView) anchorSlotView0.findViewById(2131362011);
		emojiIcon = (ImageView) anchorSlotView1.findViewById(2131362011);
		pageThreeAvatar = (ImageView) anchorSlotView2.findViewById(2131362011);
		backgroundIcon = (ImageView) anchorSlotView0.findViewById(2131362009);
		cameraIcon2 = (ImageView) anchorSlotView1.findViewById(2131362009);
		pageThreeIcon = (ImageView) anchorSlotView2.findViewById(2131362009);
		anchorBadgeOne = (ImageView) anchorSlotView0.findViewById(2131362012);
		anchorBadgeTwo = (ImageView) anchorSlotView1.findViewById(2131362012);
		anchorBadgeThree = (ImageView) anchorSlotView2.findViewById(2131362012);

		// Every AV output uses the size of slot 0's layout.
		int layWGone = anchorSlotLayout0.getLayoutParams().width;
		int layHGone = anchorSlotLayout0.getLayoutParams().height;
		layoutParams = new ViewGroup.LayoutParams(layWGone, layHGone);
		avModule = new AVModule(this);
		volumeBar = (SeekBar) findViewById(2131362020);

		currentAnchorIcon = (ImageView) findViewById(2131362715);
		statusText = (TextView) findViewById(2131362717);
		countText = (TextView) findViewById(2131362716);
		pager.setCurrentItem(300);
		pager.setOnPageChangeListener(new ChatRoomPageChangeListener(this));
		anchorSlotLayout0.setOnClickListener(new ChatRoomSpeakClickListener(this));
		backgroundIcon.setOnClickListener(new ChatRoomMobileDataPromptOneListener(this));
		anchorSlotLayout1.setOnClickListener(new ChatRoomSeat1ClickListener(this));
		cameraIcon2.setOnClickListener(new ChatRoomMobileDataPromptTwoListener(this));
		anchorSlotLayout2.setOnClickListener(new ChatRoomSeat2ClickListener(this));
		pageThreeIcon.setOnClickListener(new ChatRoomMobileDataPromptThreeListener(this));
		faceIcon.setOnClickListener(new ChatRoomCallClickListener(this));
		emojiIcon.setOnClickListener(new ChatRoomHoldClickListener(this));
		pageThreeAvatar.setOnClickListener(new ChatRoomTalkClickListener(this));
		audioManager = (AudioManager) getSystemService("audio");
		int maxVolume = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);// 媒体最大音量
		volumeBar.setMax(maxVolume);
	}

	/**
	 * The user drawer and the side panel drawer each get open and close listeners.
	 */
	private void initDrawers() {
		leftDrawer.setOnDrawerOpenListener(new ChatRoomMainDrawerOpenListener(this));
		leftDrawer.setOnDrawerCloseListener(new ChatRoomMainDrawerCloseListener(this));

		rightDrawer.setOnDrawerOpenListener(new ChatRoomUserListDrawerOpenListener(this));
		rightDrawer.setOnDrawerCloseListener(new ChatRoomPanelDrawerCloseListener(this));
	}

	/**
	 * Creates three tabs in the order MsgChat (index 0), GiftChat (1) and BickerChat (2);
	 * clearTabInput relies on GiftChat being index 1. The BickerChat tab header is hidden unless
	 * the config BickerOpen is "1".
	 */
	@SuppressLint("CutPasteId")
	private void initTabs() {
		hintLayout = (RelativeLayout) findViewById(2131362655);

		// 初始化TabLayout布局文件
		chatTabPanel = (RelativeLayout) LayoutInflater.from(this).inflate(
				2130903083, null);
		chatTitle = (TextView) chatTabPanel.findViewById(2131361988);
		chatTitle.setText("消息");
		chatTitle.setTextColor(Color.BLACK);

		giftTabIndicator = (RelativeLayout) LayoutInflater.from(this).inflate(
				2130903083, null);
		giftTabText = (TextView) giftTabIndicator.findViewById(2131361988);
		giftTabText.setText("礼物");
		giftTabText.setTextColor(Color.WHITE);

		bickerTabIndicator = (RelativeLayout) LayoutInflater.from(this).inflate(
				2130903083, null);
		bickerTabText = (TextView) bickerTabIndicator.findViewById(2131361988);
		bickerTabText.setText("抬杠");
		bickerTabText.setTextColor(Color.WHITE);

		tabHost = (TabHost) findViewById(2131362023);
		tabHost.setup();

		// tab1
		TabHost.TabSpec spec1 = tabHost.newTabSpec("MsgChat");
		spec1.setIndicator(chatTabPanel);
		spec1.setContent(2131362035);
		tabHost.addTab(spec1);
		// 通过ID获得内容编辑框
		chatInput = (EditText) findViewById(2131362036);
		chatInput.setHeight(chatInput.getMeasuredHeight());

		bulletInput = (EditText) findViewById(2131362037);
		bulletInput.setHeight(chatInput.getMeasuredHeight());

		// tab3
		TabHost.TabSpec spec3 = tabHost.newTabSpec("GiftChat");
		spec3.setIndicator(giftTabIndicator);
		spec3.setContent(2131362039);
		tabHost.addTab(spec3);
		giftInput = (EditText) findViewById(2131362040);
		giftInput.setHeight(giftInput.getMeasuredHeight());
		// tab2
		TabHost.TabSpec spec2 = tabHost.newTabSpec("BickerChat");
		spec2.setIndicator(bickerTabIndicator);
		spec2.setContent(2131362025);
		tabHost.addTab(spec2);
		if (!"1".equals(happy.util.ConfigUtil.getConfig(this, "BickerOpen"))) {
			bickerTabIndicator.setVisibility(View.GONE);
		}

		tabHost.setOnTabChangedListener(new ChatRoomTabChangeListener(this));

		try {
			scrollText = (AutoScrollTextView) findViewById(2131362021);
			scrollText.getBackground().setAlpha(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds the input bar and the gift panel and seeds the target spinner with "所有人".
	 * choiceUserMap starts empty here.
	 */
	private void initInputViews() {
		bottomLayout = (LinearLayout) findViewById(2131362669);
		bottomLayout.setOnClickListener(null);
		barLeft = (RelativeLayout) findViewById(2131362670);
		barLeft.setOnClickListener(null);
		barRight = (RelativeLayout) findViewById(2131362677);
		actionPanel = (RelativeLayout) findViewById(2131362685);
		emojiGrid2 = (GridView) findViewById(2131362688);
		giftBottomLayout = (RelativeLayout) findViewById(2131362689);
		giftBottomLayout.setOnClickListener(null);
		emojiGrid = (GridView) findViewById(2131362687);
		hintText = (TextView) findViewById(2131362671);
		targetSpinner = (Spinner) findViewById(2131362674);
		playerIcon = (ImageView) findViewById(2131362672);
		sendIcon = playerIcon;
		cancelIcon = (ImageView) findViewById(2131362679);
		inputEdit = (EditText) findViewById(2131362684);
		expressionCancelBtn = (Button) findViewById(2131362683);
		cancelButton = (Button) findViewById(2131362682);
		accountNumView = (TextView) findViewById(2131362696);
		accountHeartView = (TextView) findViewById(2131362698);
		confirmButton = (Button) findViewById(2131362692);
		countSpinner = (Spinner) findViewById(2131362693);
		atNameText = (TextView) findViewById(2131362673);
		privateCheck = (CheckBox) findViewById(2131362675);
		privateCheck.setChecked(true);

		choiceUserMap = new HashMap();
		anchorAdapter = new ArrayAdapter(this, 2130903200);
		anchorAdapter.add("所有人");
		anchorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		targetSpinner.setAdapter(anchorAdapter);
		targetSpinner.setOnItemSelectedListener(new ChatRoomSpinnerSelectListener(this));
		cancelIcon.setOnClickListener(new ChatRoomHidePanelListener(this));
		expressionCancelBtn.setOnClickListener(new ChatRoomEmojiPanelClickListener(this));
		cancelButton.setOnClickListener(new ChatRoomRechargeClickListener(this));
		confirmButton.setOnClickListener(new ChatRoomSendClickListener(this));
		playerIcon.setOnClickListener(new ToggleSwitchListener(this));
		atNameText.setOnClickListener(new OpenDrawerListener(this));
	}

	/**
	 * Resets the style fields of the reused chatConfig and fills its sender fields from
	 * connection.self. audioPort and the user id must parse as integers.
	 */
	final void resetChatConfig() {
		chatConfig.bold = false;
		chatConfig.italic = false;
		chatConfig.underline = false;
		chatConfig.colorIndex = 0;
		chatConfig.port = Integer.parseInt(audioPort);
		chatConfig.fontSize = 12;
		chatConfig.sender = connection.self.getName();
		chatConfig.text = "";
		chatConfig.fontName = "Times New Roman";
		chatConfig.senderId = Integer.parseInt(connection.self.getId());
		chatConfig.visible = true;
	}

	/**
	 * Runs RefreshTask first after 15 s and then every 2 s on a new daemon timer, after cancelling
	 * any previous task.
	 */
	final void startTimer() {
		if (countdownTask != null) {
			countdownTask.cancel();
			countdownTask = null;

			marqueeTimer.cancel();
		}

		countdownTask = new RefreshTask(this);
		marqueeTimer = new Timer(true);
		marqueeTimer.schedule(countdownTask, 15000, 2000);
	}

	/**
	 * Hides the marquee, restores the anchor panel and stops the timer.
	 */
	final void stopTimer() {
		scrollText.setVisibility(View.GONE);
		anchorPanel.setVisibility(View.VISIBLE);

		if (countdownTask != null) {
			countdownTask.cancel();
			countdownTask = null;
			marqueeTimer.cancel();
		}
	}

	final void refresh() {
		refreshCoinLabels();
	}

	/**
	 * Marks the entries whose user id is stored in the database for this room and audio port.
	 */
	protected ArrayList<happy.model.VoiceInfo> markBlockedUsers(
			ArrayList<happy.model.VoiceInfo> voiceList) {
		// The topic id comes from the first entry, so the list must not be empty. Each entry whose
		// user id is among the stored ids gets read = true. A null result returns the list as it
		// is, and the database is closed on each path.
		try {
			chatDb.open();
			chatDb.beginTransaction();
			ArrayList<Integer> blockedIds = new ArrayList<Integer>();
			blockedIds = chatDb.queryVoiceHistory(Integer
							.valueOf(voiceList.get(0).getTopicId()),
					Integer.valueOf(audioPort));
			chatDb.commitTransaction();
			if (blockedIds == null) {
				chatDb.close();
				return voiceList;
			}

			for (int i = 0; i < voiceList.size(); i++) {
				for (Integer blockId : blockedIds) {
					if (Integer.valueOf(voiceList.get(i).userId).intValue() == blockId
							.intValue()) {
						voiceList.get(i).read = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		chatDb.close();
		return voiceList;
	}

	/**
	 * Shows the retry view, then either creates the tip view or dismisses one that is showing. It
	 * then opens the vote popup under the anchor view.
	 */
	protected void showMenu() {
		showRetryView();
		if (!happy.view.ChatTipView.isShowing) {
			dialogAdapter = new happy.view.ChatTipView(this, new VoteOptionClickListener(new VoteDialogClickListener(this)));
		} else {
			if (dialogAdapter.isShowing()) {
				dialogAdapter.dismiss();
			}
		}

		dropdownPopup = new happy.view.VotePopup(this, new VoteOptionListener(new VoteOpenListener(this)));

		dropdownPopup.showAsDropDown(findViewById(2131362026), 0, 0);
	}

	/**
	 * Inserts the image with the given resource id at the cursor of the bullet edit.
	 */
	protected void insertEmoji(int resid) {
		// Inserts the image at the cursor by rebuilding the text as before-cursor text, the image
		// span and after-cursor text. The cursor ends one past its old position, right after the
		// span's single character. With the cursor at 3 in "hello", the result is "hel", image,
		// "lo", with the cursor at 4.
		String text = "<img src='" + resid + "'/>";
		Spanned span = Html.fromHtml(text, emojiImageGetter, null);

		int iCursorStart = inputEdit.getSelectionStart();
		Editable edit = inputEdit.getText();
		int len = edit.length();

		if (iCursorStart < len) {
			CharSequence edit1 = edit.subSequence(0, len);
			CharSequence tmp1 = edit1.subSequence(0, iCursorStart);
			CharSequence tmp2 = edit1.subSequence(iCursorStart, len);

			inputEdit.setText(null);
			inputEdit.append(tmp1);
			inputEdit.append(span);
			inputEdit.append(tmp2);
		} else {
			inputEdit.append(span);
		}

		inputEdit.setSelection(iCursorStart + 1);
	}

	/**
	 * 显示房间中相应界面(界面效果根据每个房间中的状态而定)
	 * @param state
	 */
	protected void setRoomState(int state,int seatNo){

		// State 0 shows the idle image, or the booked show's details when it starts later or less
		// than a minute ago. State 1 shows booking details and the booking toggle. State 2 shows
		// the voice list, the grab button and the BickerChat tab. State 3 shows the list with the
		// input parts hidden. State 4 stops any recording, hides the list and clears the voice
		// list.
		switch(state){
		case  0 :
			hintLayout.setVisibility(View.GONE);
			anchorView.setVisibility(View.GONE);
			refreshView.setVisibility(View.GONE);
			messageList.setVisibility(View.GONE);
			bookedInfoLayout.setVisibility(View.GONE);
			heartImage.setVisibility(View.GONE);
			flowerImage.setVisibility(View.GONE);
			idleImage.setVisibility(View.VISIBLE);
			leftPanel.setVisibility(View.GONE);
			// Without a booked user, only the idle image is shown.
			if(connection.room.roomInfo.getUserName()==null&&connection.room.roomInfo.getUserIdx()==null){
				idleImage.setVisibility(View.VISIBLE);
				break;
			}
			try
			{
				SimpleDateFormat  simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// The server offset corrects the local clock. A start time more than a minute in
				// the past leaves only the idle image. Parse errors are ignored and leave the idle
				// image set above.
				Date formdate=simpleDateFormat.parse(connection.room.roomInfo.startTime);
				//开始时间已过一分钟以上则只显示空闲图
				if(System.currentTimeMillis()+connection.room.roomInfo.serverTimeOffset>formdate.getTime()+1*60*1000L)
				{
					idleImage.setVisibility(View.VISIBLE);
				}
				else{
					idleImage.setVisibility(View.GONE);
					bookedInfoLayout.setVisibility(View.VISIBLE);
					bookedNameText.setText(connection.room.roomInfo.getUserName());
					bookedRoomText.setText(connection.room.roomInfo.getTitle()+"("+connection.room.roomInfo.getUserIdx()+")");
					//今天 xx:xx 开杠
					String time=connection.room.roomInfo.getStartTimeText();
					balanceText.setText("["+"今天"+time.substring(10,time.length())+"开杠"+"]");
					bookActionText.setVisibility(View.GONE);
					noticeLayout.setVisibility(View.GONE);
				}
			}
			catch(Exception e)
			{
			}
			break;
		case  1 :
			anchorView.setVisibility(View.GONE);
			refreshView.setVisibility(View.GONE);
			messageList.setVisibility(View.GONE);
			bookedInfoLayout.setVisibility(View.GONE);
			heartImage.setVisibility(View.GONE);
			flowerImage.setVisibility(View.GONE);
			cameraIcon.setVisibility(View.GONE);
			bookActionText.setVisibility(View.GONE);
			leftPanel.setVisibility(View.GONE);
			if(connection.room.roomInfo.getUserName()!=null||connection.room.roomInfo.getUserIdx()!=null)
			{
				idleImage.setVisibility(View.GONE);
				bookedInfoLayout.setVisibility(View.VISIBLE);
				bookedNameText.setText(connection.room.roomInfo.getUserName());
				bookedRoomText.setText(connection.room.roomInfo.getTitle()+"("+connection.room.roomInfo.getUserIdx()+")");
				//今天 xx:xx 开杠
				String time=connection.room.roomInfo.getStartTimeText();
				balanceText.setText("["+" 今天"+time.substring(10,time.length())+"开杠"+"]");
			}
			noticeLayout.setVisibility(View.GONE);

			//已预约本房间的本场节目
			if(RoomBookAlarmReceiver.roomId!=0&&RoomBookAlarmReceiver.topicId!=null&&RoomBookAlarmReceiver.roomId==AppStatus.currentRoom.roomId.intValue()&&RoomBookAlarmReceiver.topicId.equals(connection.room.roomInfo.getTopicId())){
				bookActionText.setText("预约成功,点击取消");
				bookActionText.setTextColor(Color.WHITE);
				bookActionText.setBackgroundColor(this.getResources().getColor(2131099698));
			}
			else{
				bookActionText.setText("到点提醒我");
				bookActionText.setTextColor(Color.BLACK);
				bookActionText.setBackgroundColor(this.getResources().getColor(2131099697));
			}

			bookActionText.setVisibility(View.VISIBLE);

			//底部面板
			if(hintLayout.getVisibility()==View.VISIBLE){
				hintLayout.setVisibility(View.GONE);
			}
			break;
		case  2 :
			if (isFullscreen)
			{
				if(hintLayout.getVisibility() == View.VISIBLE){
					hintLayout.setVisibility(View.GONE);
				}
			}
			else
			{
				hintLayout.setVisibility(View.VISIBLE);
			}

			grabButton.setVisibility(View.VISIBLE);
			// The list area is shown only when the voice adapter has items; otherwise the empty
			// text is shown.
			if (ChatRoom.chatPanel!= null && ChatRoom.chatPanel.getCount()>0)
			{
				messageList.setVisibility(View.VISIBLE);
				emptyText.setVisibility(View.GONE);
				anchorView.setVisibility(View.VISIBLE);
			}
			else
			{
				emptyText.setVisibility(View.VISIBLE);
				anchorView.setVisibility(View.GONE);
			}
			refreshView.setVisibility(View.VISIBLE);
			bookedInfoLayout.setVisibility(View.GONE);
			isChatMode = true;
			cameraIcon.setVisibility(View.VISIBLE);
			leftPanel.setVisibility(View.GONE);
			messageList.setVisibility(View.VISIBLE);
			scoreText.setText(AppStatus.currentRoom.getName()+"话题 :");
			//话题
			progressText.setText(connection.room.roomInfo.getUserName());
			bookActionText.setVisibility(View.GONE);
			noticeLayout.setBackgroundResource(2130837663);

			//底部面板默认 聊天面板
			tabHost.setCurrentTabByTag("BickerChat");

			// Orientation 2 is Configuration.ORIENTATION_LANDSCAPE.
			if (this.getResources().getConfiguration().orientation == 2) {
				// 横屏
				heartImage.setVisibility(View.GONE);
				flowerImage.setVisibility(View.GONE);
			}
			else if (!isFullscreen&&(heartImage.getVisibility() == View.GONE || flowerImage.getVisibility() == View.GONE))
			{
				heartImage.setVisibility(View.VISIBLE);
				flowerImage.setVisibility(View.VISIBLE);
			}

			// AppStatus.notifyEnabled mirrors the ShowRoomGuide preference read in onCreate; when
			// it is set, the guide bar stays hidden.
			if(AppStatus.notifyEnabled){
				bottomBar.setVisibility(View.GONE);
				bottomIcon.setBackgroundDrawable(null);
			}
			else
				bottomBar.setVisibility(View.VISIBLE);

			break;
		case  3 :
			isChatMode = false;
			anchorView.setVisibility(View.GONE);

			if (chatPanel!= null && chatPanel.getCount()>0)
			{
				messageList.setVisibility(View.VISIBLE);
				emptyText.setVisibility(View.GONE);
			}
			else
				emptyText.setVisibility(View.VISIBLE);
			refreshView.setVisibility(View.VISIBLE);
			messageList.setVisibility(View.VISIBLE);
			bookedInfoLayout.setVisibility(View.GONE);
			bookActionText.setVisibility(View.GONE);
			noticeLayout.setVisibility(View.GONE);
			heartImage.setVisibility(View.GONE);
			headerBar.setVisibility(View.GONE);
			flowerImage.setVisibility(View.GONE);
			cameraIcon.setVisibility(View.GONE);
			leftPanel.setVisibility(View.GONE);
			//底部面板
			hintLayout.setVisibility(View.GONE);
			break;
		case  4 :
			//正在录音时先停止录音并隐藏录音面板
			if ((recorder != null))
			{
				// A running recording is stopped the same way onPause stops it.
				stopRecording(Boolean.valueOf(true));
				cancelRecord = false;
				anchorPanelLeft.setVisibility(View.GONE);
				overlayFrame.setVisibility(View.GONE);
				anchorPanelRight.setVisibility(View.GONE);
				bottomPanel.setVisibility(View.GONE);
				bottomPanel2.setVisibility(View.GONE);
			}

			bottomLayout.setVisibility(View.GONE);
			hintLayout.setVisibility(View.GONE);
			headerBar.setVisibility(View.GONE);
			cameraIcon.setVisibility(View.GONE);
			anchorView.setVisibility(View.GONE);
			grabButton.setVisibility(View.GONE);
			refreshView.setVisibility(View.GONE);
			messageList.setVisibility(View.GONE);
			bookedInfoLayout.setVisibility(View.GONE);
			heartImage.setVisibility(View.GONE);
			flowerImage.setVisibility(View.GONE);
			emojiPanel.setVisibility(View.GONE);
			sidePanel.setVisibility(View.GONE);
			if (chatPanel != null) {
				chatPanel.setFilterMine(false, isChatMode);
			}
			isFullscreen = false;
			countText2.setText("0");
			cameraIcon.setVisibility(View.GONE);
			bookActionText.setVisibility(View.GONE);
			emptyText.setVisibility(View.GONE);

			idleImage.setVisibility(View.VISIBLE);
			noticeLayout.setVisibility(View.GONE);
			leftPanel.setVisibility(View.GONE);
			if (chatPanel != null)
			{
				chatPanel.clearAll();
				chatPanel.notifyDataSetChanged();
			}

			break;
		default:
			break;
		}

	}

	/**
	 * 公告字符转换成滚动文字,并开始播放
	 */
	protected void showLuckyRun(final int appIndex,int seatNo,final String gift){
		// Builds a seven-segment marquee naming the user index, seat number and reward text.
		// Segment sizes follow the screen width as in showRunningText. It plays once and posts
		// 1170.
		Logger.debug("ChatRoom", "RunLuncyTextView");
		try{

			String text1="恭喜";
			String nickName=""+appIndex;
			String text2="用户抢到第";
			String micNo=""+seatNo;
			String text3="杠 , ";
			String text4 = "获得奖励 : 幸运亲亲*";
			String text5 = gift;
			//文字 颜色 字号 一一对应
			String[] listWord = {
					text1,
					nickName,
					text2,
					micNo,
					text3,
					text4,
					text5,
			};
			int[] listColor = {0xFFFF6600, 0xFF2F243A, 0xFFFF6600, 0xFF2F243A, 0xFFFF6600, 0xFFFF6600, 0xFF2F243A};
			Logger.debug("ChatRoom", "screenDpx.widthPixels"+displayMetrics.widthPixels);
			int[] listSize =new int[7];
			//字号按屏幕宽度决定
			listSize[0] = 25;
			if(displayMetrics.widthPixels<=240)
				listSize[0] = 15;
			else if(displayMetrics.widthPixels<=320)
				listSize[0] = 20;
			else if(displayMetrics.widthPixels<=480)
				listSize[0] = 25;
			else if(displayMetrics.widthPixels<=720)
				listSize[0] = 30;
			for (int i = 1; i < listSize.length; i++)
				listSize[i] = listSize[0];
			scrollText.init(getWindowManager(), listWord, listColor, listSize);

			if (scrollText.getInitComplete()) {
				scrollText.setVisibility(android.view.View.VISIBLE);
				noticeLayout.setVisibility(View.GONE);
				//公告 播放1次
				scrollText.setLap(1);
				// 设置透明度
				scrollText.getBackground().setAlpha(180);
				// 设置移动速度
				scrollText.setSpeed(1.0F);
				scrollText.startScroll();
				uiHandler2.sendMessage(uiHandler2.obtainMessage(1170));
			}

		}
		catch(Exception e)
		{
			e.printStackTrace();

		}

	}

	/**
	 * Dispatches work by code: 1141 joins the room and loads the face and gift tables, and 1031
	 * logs in again with the password. 1148 rebuilds the user lists, 1131 handles a user leaving
	 * and 1130 a user joining. 1143 schedules an anchor switch, 1168 adds a favorite and 1237
	 * sends a voice item. Errors are logged.
	 */
	protected void  handleWorkMessage(Message message){
		try
		{
			switch (message.what){
			//初始化计算
			case 1141:
				Logger.debug("ChatRoom", "workHandler 初始化计算");
				uiHandler2.sendMessage(uiHandler2.obtainMessage(1132,  "正在登录房间..."));
				if(!this.joinRoom()){
					uiHandler2.sendMessage(uiHandler2.obtainMessage(1132,  "服务器连接失败，请稍后再试..."));
					if(FileNameUtil.networkState>0){
						// When FileNameUtil.networkState is positive, 1026 is posted as well.
						uiHandler2.sendMessage(uiHandler2.obtainMessage(1026));
					}
				}
				//初始表情库
				if (AppStatus.cacheMap == null)
					this.loadFaceXml();
				//礼物库
				synchronized (AppStatus.messageList) {
					// Gifts reload on every 1141, under the list lock. The face table above loads
					// only while AppStatus.cacheMap is null.
					this.loadItemsXml2();
				}
				break;
			//使用密码进房间
			case 1031:
				Logger.debug("ChatRoom", "workHandler 使用密码登陆房间");
				loginStep = 1;
				joinRoom();
				break;
			//初始化用户列表
			case 1148:
				Logger.debug("ChatRoom", "workHandler 初始化用户列表");
				initUserList();
				break;
			//房间用户退出
			case 1131:
				Logger.debug("ChatRoom", "workHandler 用户退出房间--"+message.obj);
				notifyUserUpdate(message.obj.toString().trim());
				break;
			//房间用户进入
			case 1130:
				Logger.debug("ChatRoom", "workHandler 用户进房间--"+message.obj);
				addUser(message.obj.toString().trim());
				break;
			//主播切换
			case 1143:
				Logger.debug("ChatRoom", "workHandler 主播切换");
				// The switch runs 500 ms later through HandlerTimerTask, using the slot visible
				// now. A newer switch cancels the previous timer.
				if (hideTask != null)
				{
					hideTask = null;
					hideTimer.cancel();
				}
				hideTask = new HandlerTimerTask(uiHandler2, currentPageIndex());
				hideTimer = new Timer(true);
				hideTimer.schedule(hideTask, 500L);
				break;
			//收藏有礼
			case 1168:
				Logger.debug("ChatRoom", "workHandler WM_ROOM_COLLECT");
				addFavoriteItem(AppStatus.appIndex, Integer.valueOf(roomId).intValue(), 1);
				break;
			//发送声音
			case 1237:
				sendPacket((VoiceInfo) message.obj,message.arg1);
				break;

			default:
				break;

			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

	}

	/**
	 * Fills the topic, sender and user fields of the voice item, targets user 0 and sends it for
	 * seatID. Without a connection, only a toast appears.
	 */
	protected void sendPacket(VoiceInfo voiceinfo,int seatID){
		if (connection == null)
		{
			Toast.makeText(ChatRoom.this, "房间断开连接...", Toast.LENGTH_LONG).show();
		}else{
			voiceinfo.setTopicId(connection.room.roomInfo.getTopicId());
			voiceinfo.toUserId = "0";
			voiceinfo.setUserIdx(connection.self.getUserId());
			voiceinfo.setUserName(connection.self.getUserName());
			voiceinfo.nickName = UserActivity.userName;
			connection.sendVoice(voiceinfo,seatID);
		}

	}

	////////////// 发送消息到指定用户
	protected void  selectChatTarget(String userName){
		// Opens the input bar addressed to userName, adding the name to the spinner if needed. On
		// the gift tab it shows the gift grid and balance, and on the text tab the text input. On
		// other tabs the bar is hidden again.
		if(satelliteMenu.expanded){
			satelliteMenu.collapse();
		}
		avatarImage.setVisibility(View.GONE);
		atNameText.setVisibility(View.GONE);
		if (anchorAdapter.getPosition(userName)<0)
			anchorAdapter.add(userName);

		targetSpinner.setSelection(anchorAdapter.getPosition(userName));
		bottomLayout.setVisibility(View.VISIBLE);
		hintText.setText("您正在对");
		targetSpinner.setVisibility(View.VISIBLE);

		if(tabHost.getCurrentTabTag().equals("GiftChat"))
		{
			setupItemGrid();
			//赠送面板
			actionPanel.setVisibility(android.view.View.VISIBLE);
			if(emojiGrid.getVisibility()==android.view.View.VISIBLE)
				emojiGrid.setVisibility(android.view.View.GONE);
			emojiGrid2.setVisibility(android.view.View.VISIBLE);
			giftBottomLayout.setVisibility(android.view.View.VISIBLE);
			barRight.setVisibility(android.view.View.GONE);
			privateCheck.setVisibility(android.view.View.GONE);
			accountNumView.setText(connection.self.cash +"");
			accountHeartView.setText(connection.self.getCoin() +"");
		}
		//文字聊天
		else if(tabHost.getCurrentTabTag().equals("MsgChat")){
			barRight.setVisibility(android.view.View.VISIBLE);
			barLeft.setVisibility(android.view.View.VISIBLE);
			privateCheck.setVisibility(android.view.View.VISIBLE);
			confirmButton.setVisibility(android.view.View.GONE);
			faceIcon.setVisibility(android.view.View.VISIBLE);
			//聊天输入框
			inputEdit.setVisibility(android.view.View.VISIBLE);
			//赠送面板
			actionPanel.setVisibility(android.view.View.GONE);
			giftBottomLayout.setVisibility(android.view.View.GONE);
		}else{
			bottomLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * 发送录音消息
	 */
	protected void sendVoiceMessage(String filename, int duration)
	{
		// Sends an uploaded clip for the current topic to user 0. When bufferedSeconds is 1, an @
		// name is set and atUserId is known, the receiver's id and name come from
		// connection.room.voiceUserMap.
		Logger.debug("ChatRoom", "可以发送抬杠语音:url="+filename+",seconds="+duration);
		VoiceInfo voiceinfo = new VoiceInfo();
		voiceinfo.nickName = UserActivity.userName;
		Logger.debug("ChatRoom", "正常语音");
		voiceinfo.setTopicId(connection.room.roomInfo.getTopicId());
		voiceinfo.toUserId = "0";
		//当前用户id
		voiceinfo.setUserIdx(connection.self.getUserId());
		//语音路径名称
		voiceinfo.setUrl(filename);
		voiceinfo.setSeconds(""+duration);
		voiceinfo.setText("");

		if(bufferedSeconds == 1)
		{
			Logger.debug("ChatRoom", "@语音");
			if(!atNameText.getText().toString().trim().equals("") && connection.room.voiceUserMap.containsKey(atUserId))
			{
				//语音接收者id
				voiceinfo.toUserId =(String)((Map) connection.room.voiceUserMap.get(atUserId)).get("userid");
				//语音接收者名称
				voiceinfo.toUserName = (String)((Map) connection.room.voiceUserMap.get(atUserId)).get("username");
			}
		}
		connection.sendAtVoice(voiceinfo);
	}

	/**
	 * 设置@目标
	 */
	protected void setAtTarget(String userName,String atUserId)
	{
		// Switches the input bar to @ mode. It hides the gift and spinner parts, shows the @ name
		// and stores atUserId for sendVoiceMessage.
		bottomLayout.setVisibility(View.VISIBLE);
		actionPanel.setVisibility(View.GONE);
		giftBottomLayout.setVisibility(View.GONE);
		barRight.setVisibility(View.GONE);
		privateCheck.setVisibility(android.view.View.GONE);
		targetSpinner.setVisibility(View.GONE);
		atNameText.setVisibility(View.VISIBLE);
		//遮罩
		avatarImage.setVisibility(View.VISIBLE);
		hintText.setText("您正@");
		//显示被@的用户名
		atNameText.setText("" + userName);
		this.atUserId = atUserId;
	}

	/**
	 *  退出房间, isConfirm 为 true 时先弹框确认
	 */
	public void  exitRoom(boolean isConfirm){
		// With confirmation, the dialog's buttons decide what happens, and a dialog that fails to
		// inflate finishes at once. Without confirmation, it releases resources and finishes.
		if (isConfirm){
			try{
				new AlertDialog.Builder(this)
				.setTitle("退出房间")
				.setMessage("是否退出房间！")
				.setPositiveButton("退出", new ExitSaveListener(this))
				.setNeutralButton("取消", new NoOpDismissListener(this))
				.create()
				.show();
			}catch (InflateException e){
				e.printStackTrace();
				finish();
			}
		}
		else
		{
			try {
				this.release();
			} catch (Exception ex) {
				ex.printStackTrace();
			}finally{
				if(isCleared)
				{
					AppStatus.removeActivity(this);
					notificationManager.cancel(2130903088);
					stopNetworkMonitor();
					try {
						releaseRoomStatus();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				finish();
			}
		}
	}

	//系统消息
	protected void showSystemMessage(boolean isMine,String sMessage){
		// Appends a system line to chatInput; isMine does not change the output. Each of 办理vip, 充值
		// and 升级vip found in the text gets a RechargeSpan, the log becomes clickable and sendIcon
		// is shown. The heading comes first, so any occurrence lies past index 0. If memory runs
		// out, the raw text is appended instead.
		Logger.debug("ChatRoom", "onDisplaySysInfoMessage isPrivate,sMessage"+isMine+","+sMessage);

		clearChatInput();
		chatInput.append("\n");
		Spanned spanMessage;
		try{
			spanMessage = Html.fromHtml("<FONT COLOR=\"#FF6600\">系统提示：</FONT>"+ sMessage,  emojiImageGetter, null);
			Logger.debug("ChatRoom", "显示系统消息=="+spanMessage.toString());
			//含可点击的关键字时加上链接
			if (sMessage.contains("办理vip")||sMessage.contains("充值")||sMessage.contains("升级vip")){
				SpannableString spannableString = new SpannableString(spanMessage);
				if (spanMessage.toString().indexOf("办理vip")>0){
					RechargeSpan onclick00=new RechargeSpan(this,"办理vip");
					int start0=spanMessage.toString().indexOf("办理vip");
					int end0=spanMessage.toString().indexOf("办理vip")+"办理vip".length();
					spannableString.setSpan(onclick00, start0,end0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if (spanMessage.toString().indexOf("充值")>0){
					RechargeSpan onclick=new RechargeSpan(this,"充值");
					int start0=spanMessage.toString().indexOf("充值");
					int end0=spanMessage.toString().indexOf("充值")+"充值".length();
					spannableString.setSpan(onclick, start0,end0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if (spanMessage.toString().indexOf("升级vip")>0){
					RechargeSpan onclick2=new RechargeSpan(this,"升级vip");
					spannableString.setSpan(onclick2,  spanMessage.toString().indexOf("升级vip"),  spanMessage.toString().indexOf("升级vip")+"升级vip".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				sendIcon.setVisibility(View.VISIBLE);

				//显示链接
				if(isMine){
					chatInput.append(spannableString);
					chatInput.setMovementMethod(MovementHelper.getInstance());
				}else{
					chatInput.append(spannableString);
					chatInput.setMovementMethod(MovementHelper.getInstance());
				}
			}
			else{
				if(isMine)
				{
					chatInput.append(spanMessage);
				}
				else
				{
					chatInput.append(spanMessage);
				}
			}
		}catch(OutOfMemoryError ee){
			if(isMine){
				chatInput.append(sMessage);
			}else{
				chatInput.append(sMessage);
			}
			System.gc();
			ee.printStackTrace();
		}

		if(isMine){
			chatInput.setSelection(chatInput.getText().length(),chatInput.getText().length());
		}else{
			chatInput.setSelection(chatInput.getText().length(),chatInput.getText().length());
		}
	}

	/**
	 * Shows the vote counters in place of the progress bar and lets the countdown text open the
	 * vote dialog.
	 */
	protected void showRetryView(){
		loadingBar.setVisibility(ProgressBar.INVISIBLE);
		countdownText.setVisibility(TextView.VISIBLE);
		countdownText.setTextColor(Color.WHITE);
		footImage.setVisibility(ImageView.INVISIBLE);
		handImage.setVisibility(ImageView.INVISIBLE);
		badgeText.setVisibility(TextView.VISIBLE);
		badgeTextExtra.setVisibility(TextView.VISIBLE);

		refreshCounts();
		countdownText.setOnClickListener(new VoteOpenListener(this));

	}

	/**
	 * Mutes the previous anchor when it differs from waitMicId; currentMicId must then hold a
	 * numeric id.
	 */
	public void cancelAudioShow(String waitMicId){
		Logger.e("ChatRoom", "cancelAudioShow showMicID:"+this.currentMicId);
		if (!TextUtils.equals(this.currentMicId, waitMicId)){
			Logger.e("ChatRoom", "cancelAudioShow waitMicId:"+waitMicId);
			//关闭上一个主播的声音
			avModule.SetAudioStatus(Integer.valueOf( this.currentMicId),0);
		}

	}

	//进度条
	protected void updateProgressBar(){
		// Splits the bar between the two counts. cacheCount 3 and retryIndex 1 give max 4,
		// progress 3 and secondary 1; with both at zero the bar shows an even 50/50 split.
		if (cacheCount == 0 && retryIndex == 0)
		{
			loadingBar.setMax(100);
			loadingBar.setProgress(loadingBar.getMax() / 2);
			loadingBar.setSecondaryProgress(loadingBar.getMax() / 2);
		}
		else
		{
			loadingBar.setMax(cacheCount + retryIndex);
			loadingBar.setProgress(cacheCount);
			loadingBar.setSecondaryProgress(retryIndex);
		}

		loadingBar.invalidate();
		hintLabel.invalidate();
		refreshCounts();

	}

    /**
     * With a null anchorId and nobody on mic, admins mute every filled slot and other users unmute
     * every one. With anchors on mic, only one slot is left unmuted. Nothing happens while
     * isPaused is set, not even the SetStatusIconAltRunnable post.
     */
    public void openAudio(String anchorId) {
        Logger.verbose("ChatRoom", "openAudioShow start id , anchorOnMicList.size():" + anchorId + ","
                + activeAnchorIds.size());
        if (isPaused) {
            Logger.debug("ChatRoom", "openAudioShow return.");
            return;
        }

        mainHandler.post(new SetStatusIconAltRunnable(this));
        try {
            if (anchorId == null) {
                if (activeAnchorIds.size() == 0) { //播主下麦
                    int i = 0;
                    for (; i < anchorIds.length; i++) {
                        if (anchorIds[i] != null) {
                            if (AppStatus.isAdmin) {
                                avModule.SetAudioStatus(Integer.valueOf(anchorIds[i]), 0);
                                Logger.verbose("ChatRoom", "没人开麦，把音频都关了 i:" + i);
                            } else {
                                avModule.SetAudioStatus(Integer.valueOf(anchorIds[i]), 1);
                            }
                        }
                    }
                } else {
                    // 如果列表中有多位主播，则仅仅打开第一个，其它的全部关掉
                    boolean hasTodoIt = false;
                    for (int i = 0; i < anchorIds.length; i++) {
                        if (anchorIds[i] == null)
                            continue;

                        if (activeAnchorIds.indexOf(anchorIds[i]) != -1 && !hasTodoIt) {
                            avModule.SetAudioStatus(Integer.valueOf(anchorIds[i]), 1);
                            lastAddedAnchorId = anchorIds[i];
                            Logger.verbose("ChatRoom", "只打开一路音频 i:" + i);
                            hasTodoIt = true;
                        } else {
                            avModule.SetAudioStatus(Integer.valueOf(anchorIds[i]), 0);
                            Logger.verbose("ChatRoom", "其他的全关上 i:" + i);
                        }
                    }
                }

            } else {
                // With nobody on mic, non-admins unmute every filled slot and admins change
                // nothing.
                if (activeAnchorIds.size() == 0) { //播主下麦
                    for (int i = 0; i < anchorIds.length; i++) {
                        if (anchorIds[i] != null && !AppStatus.isAdmin)
                            avModule.SetAudioStatus(Integer.valueOf(anchorIds[i]), 1);
                    }
                } else {
                    // For a given id, audio opens only if that id is active, and every other
                    // active anchor is muted. An inactive id changes nothing.
                    if (activeAnchorIds.indexOf(anchorId) != -1) {
                        avModule.SetAudioStatus(Integer.valueOf(anchorId), 1);
                        Logger.verbose("ChatRoom", "openAudioShow id:" + anchorId);
                        lastAddedAnchorId = anchorId;

                        if (activeAnchorIds.size() > 1) {
                            for (int i = 0; i < activeAnchorIds.size(); i++) {
                                if (!((String) activeAnchorIds.get(i)).equals(anchorId)) {
                                    avModule.SetAudioStatus(Integer.valueOf((String) activeAnchorIds.get(i)), 0);
                                    Logger.verbose("ChatRoom", "openAudioShow close mic anchorOnMicList.get(i):"
                                            + (String) activeAnchorIds.get(i));
                                }
                            }
                        }
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            System.gc();
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void refreshCounts() {
        badgeText.setText(String.valueOf(cacheCount));
        badgeTextExtra.setText(String.valueOf(retryIndex));
    }

    /**
     * Validates and sends the input text. Empty text, no target, an unknown or own target, or a
     * departed user each switch to the chat tab with a message, and a guest gets the login prompt.
     * Users below level 11 and not role 40 face extra limits on public and private messages. Image
     * tags are then turned back into hot keys, and the result must fit 400 characters and differ
     * from the last sent text.
     */
    protected void sendChat() {
        try {
            // 空消息
            if ("".equals(inputEdit.getText().toString().trim())) {
                tabHost.setCurrentTabByTag("MsgChat");
                showSystemMessage(true, "不能发送空消息...");
            }
            // 用户没有登录
            else if (!((AppStatus) getApplicationContext()).isOnline()) {
                showLoginPrompt(0);
            }
            // 开始检验权限
            else {
                int userId = 0;
                String targetName;

                try {
                    targetName = targetSpinner.getSelectedItem().toString();
                } catch (Exception e) {
                    tabHost.setCurrentTabByTag("MsgChat");
                    showSystemMessage(true, "请选择消息发送对象...");
                    return;
                }
                Logger.info("ChatRoom", "发送消息 sToUserName，屏蔽公聊，屏蔽私聊：" + targetName + ","
                        + !connection.room.textChatEnabled + "," + connection.room.privateChatEnabled);
                boolean isPrivate = false;
                if (targetName.equals("所有人")) {
                    chatConfig.chatType = 0;
                    chatConfig.toUserId = -1;
                    chatConfig.toUserName = "所有人";
                    // Public messages are privileged for level 11 and above, or once hasNotified
                    // is set.
                    if (connection.self.getLevel() >= 11 || hasNotified) {
                        chatConfig.privileged = true;
                    } else {
                        chatConfig.privileged = false;
                    }
                } else { // 向个人发出消息
                    userId = findSelectedPlayerId();
                    if (userId == 0) {
                        tabHost.setCurrentTabByTag("MsgChat");
                        showSystemMessage(true, "此人ID号错误，不能与之聊天...");
                        return;
                    } else {
                        chatConfig.toUserId = userId;
                    }

                    if (chatConfig.toUserId == chatConfig.fromUserId) {
                        tabHost.setCurrentTabByTag("MsgChat");
                        showSystemMessage(true, "不能给自己发消息...");
                        return;
                    }

                    try {
                        UserInfo2 dstUser = (UserInfo2) connection.room.userMap.get(String.valueOf(userId).trim());
                        if (dstUser == null) {
                            tabHost.setCurrentTabByTag("MsgChat");
                            showSystemMessage(true, "您聊天的用户对象已不在房间内。");
                            return;
                        }
                        chatConfig.toUserName = dstUser.getName();
                        if (chatConfig.toUserName == null)
                            chatConfig.toUserName = "";
                        chatConfig.toUserType = dstUser.getLevel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (privateCheck.isChecked()) {
                        isPrivate = true;
                    }
                }
                chatConfig.extra = "";
                chatConfig.fontName = "Times New Roman";
                chatConfig.roomTag = "0";

                // rawstr is derived from the edit's HTML through HtmlUtil. Its "<img src="
                // occurrences are counted below and later turned back into hot keys by
                // replaceImageTags.
                String rawstr = HtmlUtil.decodeEntities(HtmlUtil.stripTags(Html.toHtml(inputEdit.getText())));
                Logger.info("ChatRoom", "m_Socket.m_myInfo.GetLevel(),GetLeader,str: " + connection.self.getLevel()
                        + "," + connection.self.getRole() + "," + rawstr);
                if (connection.self.getLevel() < 11 && connection.self.getRole() != 40) {
                    // 普通用户权限验证
                    if (!isPrivate) {
                        // Public chat for levels 1–3 is blocked while text chat is disabled,
                        // unless the target's type is 36. Private chat likewise exempts type-36
                        // targets.
                        if (connection.self.getLevel() < 4 && !connection.room.textChatEnabled
                                && chatConfig.toUserType != 36) {
                            tabHost.setCurrentTabByTag("MsgChat");
                            showSystemMessage(true,
                                    "1-3级游客在房间里不能公聊，被管理员暂时屏蔽了，升级vip，无限制发言！");
                            return;
                        }

                        // 计算该消息包含的表情个数
                        int emojiCount = HtmlUtil.countParts(rawstr, "<img src=");
                        // Each emoji threshold is one above the count named in its message: 2 for
                        // one, 3 for two, 11 for ten. The length limits (5 public, 10 private)
                        // count the edit's characters, where each image is one character.
                        if (emojiCount > 2) {
                            tabHost.setCurrentTabByTag("MsgChat");
                            showSystemMessage(true, "游客发送公聊时，表情数不能超过1个，升级vip，无限制发言！");
                            return;
                        }

                        if (inputEdit.getText().length() > 5) {
                            tabHost.setCurrentTabByTag("MsgChat");
                            showSystemMessage(true, "游客发送公聊时，最多能发送5个字符，升级vip，无限制发言！");
                            return;
                        }
                    } else {
                        // 私聊

                        boolean userTypeOfMsgRecipient = chatConfig.toUserType == 36;
                        if (!userTypeOfMsgRecipient && !connection.room.privateChatEnabled) {
                            tabHost.setCurrentTabByTag("MsgChat");
                            showSystemMessage(true, "房间里游客不能私聊，被管理员屏蔽了，升级vip，无限制发言！");
                            return;
                        }

                        // 计算该消息包含的表情个数
                        int emojiCount = HtmlUtil.countParts(rawstr, "<img src=");
                        if (emojiCount > 3) {
                            tabHost.setCurrentTabByTag("MsgChat");
                            showSystemMessage(true, "游客发送悄悄话时，表情数不能超过2个，升级vip，无限制发言！");
                            return;
                        }

                        if (inputEdit.getText().length() > 10) {
                            tabHost.setCurrentTabByTag("MsgChat");
                            showSystemMessage(true, "游客发送悄悄话时，最多能发送10个字符，升级vip，无限制发言！");
                            return;
                        }
                    }
                } else {
                    // 计算该消息包含的表情个数
                    int emojiCount = HtmlUtil.countParts(rawstr, "<img src=");
                    if (emojiCount > 11) {
                        tabHost.setCurrentTabByTag("MsgChat");
                        showSystemMessage(true, "表情数不能超过10个");
                        return;
                    }
                }

                String str = replaceImageTags(rawstr);

                // The 400-character limit applies after image tags become hot keys.
                if (str.length() > 400) {
                    tabHost.setCurrentTabByTag("MsgChat");
                    showSystemMessage(true, "聊天内容最多能发送400个字符！");
                } else if (lastAnnouncement.equalsIgnoreCase(str)) {
                    tabHost.setCurrentTabByTag("MsgChat");
                    showSystemMessage(true, "前后两句的聊天内容不能相同!");
                } else {
                    Logger.info("ChatRoom", "可以发送聊天信息--bPrivate:" + isPrivate + "," + str);

                    chatConfig.content = chatConfig.text = str;
                    lastAnnouncement = str;

                    // 私聊消息先显示到自己的界面
                    if (isPrivate) {
                        // A private message is echoed into the user's own logs before sending, but
                        // only while connected, and after RoomSocket.takeRoomNames has run on
                        // chatConfig.
                        if (!isConnected) {
                            Toast.makeText(this, "网络断开，请重新连接！", Toast.LENGTH_LONG).show();
                        } else {
                            RoomSocket.takeRoomNames(chatConfig);
                            showChatMessage(chatConfig, isPrivate, true);
                        }
                    }

                    tabHost.setCurrentTabByTag("MsgChat");

                    // 最后发送给服务器
                    connection.sendPrivateChat(chatConfig, str, isPrivate);

                    inputEdit.setText("");
                    actionPanel.setVisibility(View.GONE);
                    firstTickTime = System.currentTimeMillis();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a temporary notice. It needs non-empty text, a role above 40, an image count not over
     * the threshold of 3, and at most 100 characters after image tags become hot keys.
     */
    protected void sendNotice() {
        if (inputEdit.getText().length() == 0) {
            tabHost.setCurrentTabByTag("MsgChat");
            showSystemMessage(true, "不能发送空公告...");
            return;
        }

        // 权限不足的时候
        System.out.println("King:" + connection.self.getRole());
        if (connection.self.getRole() <= 40) {
            tabHost.setCurrentTabByTag("MsgChat");
            showSystemMessage(true, "权限不足,不能发送临时公告!");
        }

        // 权限足够
        else {

            String notice = HtmlUtil.decodeEntities(HtmlUtil
                    .stripTags(Html.toHtml(inputEdit.getText())));
            int imgcount = HtmlUtil.countParts(notice, "<img src=");
            if (imgcount > 3) {
                tabHost.setCurrentTabByTag("MsgChat");
                showSystemMessage(true, "发送临时公告表情数不能超过3个");
                return;
            }

            notice = replaceImageTags(notice);

            if (notice.length() > 100) {
                tabHost.setCurrentTabByTag("MsgChat");
                showSystemMessage(true, "公告内容最多能发送100个字符！");
                return;
            } else {
                Logger.info("ChatRoom", "发送临时公告:" + audioPort + "," + notice);

                // The notice goes out with the user id parsed from audioPort.
                connection.sendTempNotice(Integer.parseInt(audioPort), notice);
                // 清空输入框，隐藏actionPanel
                inputEdit.setText("");
                actionPanel.setVisibility(View.GONE);
                firstTickTime = System.currentTimeMillis();

            }
        }
    }

    /**
     * Sends a room-wide shout, which needs text, at least 5000 cash and a login. The current time
     * is appended before the checks, so "hi" becomes "hi(12:30:05)" and the 100-character limit
     * includes the time. roomTag carries the room id.
     */
    protected void sendShout() {
        try {
            // 空喇叭
            if (inputEdit.getText().length() == 0) {
                tabHost.setCurrentTabByTag("MsgChat");
                showSystemMessage(true, "不能发送空喇叭...");
            }

            else if (connection.self.cash < 5000) { // 用户帐户没有钱了
                tabHost.setCurrentTabByTag("MsgChat");
                showSystemMessage(true, "发送喇叭需要消耗5000币,金币不足");
            }

            // 防止没有登录
            else if (!((AppStatus) getApplicationContext()).isOnline()) {
                showLoginPrompt(0);
            }

            // 开始检验权限
            else {
                // 设置全频道聊天
                chatConfig.chatType = 0;
                chatConfig.toUserId = -1;
                chatConfig.toUserName = "所有人";
                chatConfig.privileged = true;
                chatConfig.extra = "";
                chatConfig.fontName = "Times New Roman";
                chatConfig.roomTag = roomId;

                // 取当前系统时间显示在小喇叭消息中。
                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
                String rawstr = HtmlUtil.decodeEntities(HtmlUtil.stripTags(Html
                        .toHtml(inputEdit.getText()))
                        + "(" + formatter.format(new Date()) + ")");
                int imgcount = HtmlUtil.countParts(rawstr, "<img src=");
                if (imgcount > 3) {
                    tabHost.setCurrentTabByTag("MsgChat");
                    showSystemMessage(true, "发送喇叭表情数不能超过3个");
                    return;
                }

                String str = replaceImageTags(rawstr);

                if (str.length() > 100) {
                    tabHost.setCurrentTabByTag("MsgChat");
                    showSystemMessage(true, "喇叭内容最多能发送100个字符！");
                    return;
                } else {
                    Logger.info("ChatRoom", "可以发送小喇叭:" + str);
                    chatConfig.content = str;
                    lastAnnouncement = str;
                    // 跳转到聊天记录页
                    tabHost.setCurrentTabByTag("MsgChat");

                    // 最后发送给服务器
                    connection.sendPrivateChat(chatConfig, str);
                    // 发送完并页面跳转后再把输入框清空
                    inputEdit.setText("");
                    //关掉action panel
                    actionPanel.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * While the marquee is scrolling, 1156 is posted.
     */
    public void refreshScroll() {
        if (scrollText.isScrolling) {
            uiHandler2.sendMessage(uiHandler2.obtainMessage(1156, 0, 0, Integer.valueOf(0)));
        }
    }

    /**
     * Switches the input bar to the gift grid, building it on first use and refreshing the balance
     * when it reappears.
     */
    protected void showMoreItems() {
        try {
            if (privateCheck.getVisibility() == View.VISIBLE) {
                privateCheck.setVisibility(View.GONE);
            }
            if (barRight.getVisibility() == View.VISIBLE) {
                barRight.setVisibility(View.GONE);
            }
            if (emojiGrid.getVisibility() == View.VISIBLE) {
                emojiGrid.setVisibility(View.GONE);
            }

            if (giftAdapter != null) {
                if (emojiGrid2.getVisibility() == View.GONE) {
                    emojiGrid2.setVisibility(View.VISIBLE);
                    Logger.info("ChatRoom", "giftAdapter");
                    refreshCoinLabels();
                }
            } else {
                Logger.debug("ChatRoom", "from onButtonMoreItem() to initGiftView()");
                setupItemGrid();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the input bar to the face grid, building it on first use.
     */
    protected void showEmojiGrid() {
        if (emojiGrid2.getVisibility() == View.VISIBLE) {
            emojiGrid2.setVisibility(View.GONE);
        }

        if (emojiAdapter != null) {
            if (emojiGrid.getVisibility() == View.GONE)
                emojiGrid.setVisibility(View.VISIBLE);
        } else {
            initEmojiGrid();
        }
    }

    /**
     * Goes back to MainActivity without leaving the room, and turns video off if it was playing.
     */
    protected void leaveRoom() {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);

        AppStatus.initialized = true;
        if (autoPlay && avInitialized) {
            cancelVideo(true);
        }
        Account accountInfo = AppStatus.defaultAccount;
        Logger.info("ChatRoom", "isOpen,isAudioOpen: " + autoPlay + "," + isActive);
    }

    public Handler getHandler() {
        return uiHandler2;
    }

    /**
     * Mutes every filled slot. The SetStatusIconRunnable is posted first, and a bad slot id stops the
     * loop early.
     */
    public void cancelAudio() {
        mainHandler.post(new SetStatusIconRunnable(this));
        try {
            Logger.verbose("ChatRoom", "cancelAudioShow--anchorIDList: " + ArrayUtil.join(anchorIds));
            for (int i = 0; i < anchorIds.length; i++) {
                if (anchorIds[i] != null) {
                    avModule.SetAudioStatus(Integer.valueOf(anchorIds[i]), 0);
                    Logger.verbose("ChatRoom", "cancelAudioShow i:" + i);
                }
            }
        } catch (OutOfMemoryError e) {
            System.gc();
            e.printStackTrace();
        } catch (Exception e) {
            System.gc();
            e.printStackTrace();
        }

    }

    /**
     * Tears down in order: slot 0's AV output and the module, the socket, the worker thread, and
     * then every timer. It resets the first-run flag and sends 1227 to offlineHandler when there
     * is one.
     */
    public void release() {
        Logger.verbose("ChatRoom", "closeThread");
        Account accountInfo = AppStatus.defaultAccount;
        Logger.info("ChatRoom", "isOpen,isAudioOpen: " + autoPlay + "," + isActive);

        if (avModule != null) {
            if (anchorIds[0] != null) {
                avModule.DeleteOutput(Integer.valueOf(anchorIds[0]));
            }
            avModule.Close();
            avModule = null;
        }

        if (connection != null) {
            connection.disconnect();
            connection = null;
        }

        if (workerThread != null) {
            workerThread.quit();
            workerThread = null;
        }

        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
            refreshTimer.cancel();
            refreshTimer = null;
        }

        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
            marqueeTimer.cancel();
            marqueeTimer = null;
        }

        if (hideTask != null) {
            hideTask.cancel();
            hideTask = null;
            hideTimer.cancel();
            hideTimer = null;
        }

        if (cleanupTimer != null) {
            cleanupTimer.cancel();
            cleanupTimer = null;
        }

        if (cleanupTask != null) {
            cleanupTask.cancel();
            cleanupTask = null;
        }

        if (AppStatus.isFirstRun) {
            AppStatus.isFirstRun = false;
        }

        // 重新发起离线挂机
        if (offlineHandler != null) {
            Logger.info("ChatRoom", "退出房间时，重新发起离线挂机");
            offlineHandler.sendMessage(offlineHandler.obtainMessage(1227, 0, 0, Integer.valueOf(0)));
        }

        System.gc();
    }

	/**
	 * In landscape it closes the tip view, stops any recording, stretches the chat frame to the
	 * screen height and fits the video to 4:3, hiding the title and input bar. A 1280 x 720 screen
	 * gives 720 * 4 = 2880 <= 3840, so the video becomes 960 x 720. In portrait both frames get
	 * 240 dp, and the bottom hint returns on the bicker tab.
	 */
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
				if (ChatTipView.isShowing && dialogAdapter.isShowing()) {
					dialogAdapter.dismiss();
				}
			}

			// 操作流程，横屏时，底部录音控件隐藏
			if ((recorder != null)) {
				stopRecording(true);
				cancelRecord = false;
				anchorPanelLeft.setVisibility(View.GONE);
				overlayFrame.setVisibility(View.GONE);
				anchorPanelRight.setVisibility(View.GONE);
				bottomPanel.setVisibility(View.GONE);
				bottomPanel2.setVisibility(View.GONE);
			}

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
			if (isChatMode && tabHost.getCurrentTabTag().equals("BickerChat")
					&& !isFullscreen) {
				hintLayout.setVisibility(View.VISIBLE);
				emotionImage.setVisibility(View.VISIBLE);
				heartImage.setVisibility(View.VISIBLE);
			}
			Logger.info("ChatRoom", "onConfigurationChanged 竖屏");

			final float scale = this.getResources().getDisplayMetrics().density;

			// 240 dp is converted to pixels with rounding, so density 2 gives 480 px.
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

	/**
	 * Sets up the window, receivers and handlers, restores the globals after a restart and reads
	 * the room from AppStatus.currentRoom, restarting the app if there is none. It then prepares
	 * the storage folders, builds the views and applies the landscape layout when started
	 * sideways. init posts the login work, so roomId, audioPort, accessKey, voiceDir and both
	 * handlers are set before init is called.
	 */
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
		// Both receivers registered here are unregistered in onDestroy.
		registerReceiver(closeDialogReceiver, filter);

		mainHandler = new RoomHandler(this);

		// 对广播的action进行过滤
		filter = new IntentFilter("coinbag");
		registerReceiver(broadcastReceiver, filter);

		// Above API 9, the current thread's StrictMode policy is set to permit all operations.
		if(Build.VERSION.SDK_INT > 9)
		{
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		// 界面重建时，若全局用户信息已丢失，则重新读取全局文件
		if (savedInstanceState != null) {
			// After a restart, the global user data is reloaded from AppConfig unless AppStatus
			// still holds an id and settings.
			long myid = AppStatus.appIndex;
			AppStatus appStatus = (AppStatus) this.getApplicationContext();
			Logger.debug("ChatRoom", "onCreate savedInstanceState !=null AppStatus."
					+ "MYID :" + myid + "," + AppStatus.defaultSettings);
			try {
				if (AppStatus.appIndex > 0 && null != AppStatus.defaultSettings) {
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
		// A ShowRoomGuide of 0 keeps AppStatus.notifyEnabled false, and setRoomState then shows
		// the guide bar.
		int showRoomGuide = sharedPrefs.getInt("ShowRoomGuide", 0);

		if (showRoomGuide == 0) {
			AppStatus.notifyEnabled = false;
		} else {
			AppStatus.notifyEnabled = true;
		}

		chatDb = new ChatDatabase(this);

		try {
			currentRoom = AppStatus.currentRoom;
			if (currentRoom == null) {

				// Without a room, the app restarts and onCreate stops before any view setup.
				restartApp();

				return;
			}

			roomId = "" + currentRoom.getRoomId();
			roomIp = currentRoom.getRoomIp();
			reconnectCount = Integer.valueOf(currentRoom.getRoomPort());
			deviceKey = currentRoom.getRoomName();

			Logger.debug(
					"ChatRoom",
					"roomID,roomIP,roomPort,roomName: " + roomId + "," + roomIp
							+ "," + reconnectCount + "," + deviceKey);

			// Playback preferences come from the session: pushEnabled sets autoplay and
			// cacheEnabled sets audio.
			if (AppStatus.session != null) {
				autoPlay = AppStatus.session.pushEnabled;
				isActive = AppStatus.session.cacheEnabled;
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}

		// Registers the activity so that releaseRoomStatus and other screens can find it.
		AppStatus.pushActivity(this);
		AppStatus.chatRoom = this;
		Activity main = AppStatus.findActivity("MainActivity");
		if (main != null) {
			offlineHandler = ((MainActivity) main).getHandler();
		}

		startNetworkMonitor();

		notificationManager = (NotificationManager) (getSystemService(Context.NOTIFICATION_SERVICE));

		displayMetrics = this.getResources().getDisplayMetrics();

		// uiHandler must exist before init posts 1141 to it.
		workerThread = new HandlerThread("work_thread");
		workerThread.start();
		uiHandler = new RoomMessageHandler(this, workerThread.getLooper());

		// The user id doubles as the account name for the socket.
		audioPort = String.valueOf(AppStatus.appIndex);
		AppStatus appStatus = (AppStatus) this.getApplicationContext();
		accessKey = AppStatus.defaultSettings.getPassword();
		Logger.debug("ChatRoom", "userId," + audioPort);
		try {
			// A type 2 favorite is inserted on every entry without checking, unlike type 1.
			addFavoriteItem(AppStatus.appIndex, Integer.valueOf(roomId), 2);

			// voice dir
			iconDir = getFilesDir().getAbsolutePath();
			// Each storage folder gets an empty .nomedia directory.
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

		if (AppStatus.defaultSettings != null) {
			AppStatus.initialized = true;
		}

		init();

		initViews();

		satelliteMenu = (SatelliteMenu) findViewById(R.id.sm_Users);

		// Menu radius in dp by screen width: 95 up to 240 px, 115 up to 320, 130 up to 480, 150
		// above, then converted to pixels. A 320 px screen at density 1.5 gives 115 * 1.5 = 172
		// after truncation.
		float satelliteDistance = 150;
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

		// When started in landscape, the same layout as onConfigurationChanged is applied, without
		// touching the recorder.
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

	/**
	 * Unless isCleared is set, it unregisters the receivers, stops monitoring and releases the
	 * room. It then cancels the upload, destroys the shared voice list adapter and resets
	 * ChatTipView.isShowing.
	 */
	@Override
	protected void onDestroy() {
		Logger.error("ChatRoom", "onDestroy");

		if (!isCleared) {
			AppStatus.removeActivity(this);
			if (notificationManager != null) {
				notificationManager.cancel(R.layout.fix_video_ui);
			}

			// 解除关闭对话框广播
			unregisterReceiver(closeDialogReceiver);

			// 解除网络监控广播
			unregisterReceiver(broadcastReceiver);

			// 停止网络监控
			stopNetworkMonitor();

			try {
				release();
				releaseRoomStatus();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (chatAdapter != null) {
			chatAdapter.cancel(true);
			chatAdapter = null;
		}

		if (chatPanel != null) {
			chatPanel.destroy();
			chatPanel = null;
		}

		ChatTipView.isShowing = false;
		super.onDestroy();
	}

	/**
	 * Back is ignored while recording. Otherwise it hides the keyboard in portrait or leaves the
	 * room in landscape, then closes an open drawer or hides the input bar outside the bicker tab,
	 * and failing those leaves the room; each of these paths returns true. Volume keys are
	 * debounced through hideTask and still reach the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		try {
			if (keyCode == KeyEvent.KEYCODE_BACK) {

				// 如果录音时，back 键不起作用
				if ((recorder != null))
					return true;

				// 若软键盘弹出
				if (inputManager.isActive()) {
					// 竖屏时关掉软键盘，横屏时退出房间
					if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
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

			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {

				if (hideTask != null) {
					hideTask.cancel();
					hideTask = null;
					hideTimer.cancel();
				}

				// Each press replaces the pending task, so only the last press within 300 ms acts.
				hideTask = new VolumeUpTask(this);
				hideTimer = new Timer(true);
				hideTimer.schedule(hideTask, 300);
			}

			// Volume down is debounced the same way, with a 100 ms delay.
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {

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

	/**
	 * Hides the visible badge and saves the status text (or the idle label when paused) as the
	 * session token. It then closes the tip view, stops any recording and sets isInitialized,
	 * which lets chat events raise notifications.
	 */
	@Override
	protected void onPause() {
		
		setAnchorBadgeVisible(false);
		
		super.onPause();
		
		Logger.debug("ChatRoom", "onPause");
		
		if(isPaused){
			AppStatus.sessionToken = "挂机中...";
		}else{
			AppStatus.sessionToken = statusText.getText().toString();
		}

		try {
			if (dialogAdapter != null) {
				if (ChatTipView.isShowing && dialogAdapter.isShowing()) {
					dialogAdapter.dismiss();
				}
			}
			// 操作流程，录音时隐藏底部录音控件
			if ((recorder != null)) {
				stopRecording(true);
				cancelRecord = false;
				anchorPanelLeft.setVisibility(View.GONE);
				overlayFrame.setVisibility(View.GONE);
				anchorPanelRight.setVisibility(View.GONE);
				bottomPanel.setVisibility(View.GONE);
				bottomPanel2.setVisibility(View.GONE);
			}

			inBackground = isInitialized = true;
			MobclickAgent.onPause(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One of two paths runs. With a crop pending, it starts the crop activity; on API 19 and later
	 * the output goes to a temporary icon file and the original path is remembered. Otherwise it
	 * refreshes the favorite icon, uploads a pending picture and resumes video.
	 */
	@Override
	protected void onResume() {
		super.onResume();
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
			inBackground = isInitialized = false;

			// The favorite lookup shares AppStatus.lock with addFavoriteItem.
			synchronized (AppStatus.lock) {
				// 试着看看收藏夹中有无本房间信息
				try {
					chatDb.open();
					chatDb.beginTransaction();
					if (chatDb.hasFavorite(AppStatus.appIndex, 1,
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

			if (hasPendingImage) {
				hasPendingImage = false;

				// A picked picture is decoded at most 640 x 960 and rotated by its stored angle.
				// The picked file and the original are deleted before the upload, which reports to
				// uiHandler.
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

							return;
						}

						// A running upload is cancelled before a new one starts.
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

	/**
	 * Without a current room, the app restarts instead of saving state. Otherwise the user id goes
	 * into the bundle and AppConfig is saved.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

		if (AppStatus.currentRoom == null)
			restartApp();
		else {

			super.onSaveInstanceState(outState);
			outState.putLong("my_id", AppStatus.appIndex);

			AppConfig cfg = new AppConfig(this);
			cfg.save();

			Logger.error("ChatRoom", "onSaveInstanceState--" + outState);

		}
	}

	public Handler getRoomHandler() {
		return getHandler();
	}

	// 静音: MuteToggleListener mutes every slot of the room, and unmutes them again.
	final void banUser(ChatRoom room) {
		room.cancelAudio();
	}

	final void unbanUser(ChatRoom room) {
		room.openAudio(null);
	}

	// Progress dialog shown by ShowProgressRunnable and closed by RoomHandler (1264).
	private ProgressDialog progressDialog = null;

	/**
	 * Shows at most one progress dialog, which is indeterminate and cancelable. Hiding it
	 * dismisses it and forgets it.
	 */
	final void proDia(boolean show) {
		if (show) {
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(this, null, "正在加载...", true, true);
			}
		} else if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	// 1179: the cash changed after a luxurious item.
	final void refreshCashMeteor() {
		refreshCoinLabels();
	}

	// 1165/1166: a user joined (true) or left (false) the mic queue.
	final void setHint(String userId, boolean added) {
		UserInfo2 user = (UserInfo2) connection.room.findUser(userId);
		// The user's name is used when the user is found, and the raw id otherwise.
		String name = user != null ? user.getName() : userId;
		showSystemMessage(false, name + (added ? " 加入了麦序" : " 离开了麦序"));
	}

	// 1265/1266: the panels are not hidden while a picture is shown (false); true hides them
	// 3 s later again.
	private Runnable hideViewsRunnable = new HideViewsRunnable(this);

	/**
	 * Cancels any pending hide and, when enable is true, schedules it again 3 s later.
	 */
	final void setHidehandler(boolean enable) {
		uiHandler2.removeCallbacks(hideViewsRunnable);
		if (enable) {
			uiHandler2.postDelayed(hideViewsRunnable, 3000L);
		}
	}

	// Recording volume meter, updated every 300 ms by PeriodicUpdateRunnable.
	final void updateRecordLevel(int volume) {
		backgroundImage.setImageLevel(volume);
	}

	// 1234 抬杠刷新: the voice item with this index takes the new state and coin count.
	final void attVoic(VoiceRefreshInfo info) {
		// Every matching item is updated, not only the first. Ids are compared as strings, and the
		// list is redrawn after the loop; chatPanel must be non-null.
		for (Object item : chatPanel.items) {
			VoiceInfo voice = (VoiceInfo) item;
			if (String.valueOf(info.voiceIdx).equals(String.valueOf(voice.msgId))) {
				voice.setState(info.voiceState);
				voice.rewardCount = info.coins;
			}
		}
		chatPanel.notifyDataSetChanged();
	}
}
