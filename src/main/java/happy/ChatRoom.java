package happy;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.SharePopupWindow;

import com.TianGe9158.AVModule;

import happy.application.AppStatus;
import happy.application.CallStateReceiver;
import happy.db.ChatDatabase;
import happy.model.EmojiEntry;
import happy.model.GiftItem;
import happy.model.RoomInfo;
import happy.net.ChatMessage;
import happy.net.RoomSocket;
import happy.task.AsyncUploadTask;
import happy.util.AdapterCallback;
import happy.util.ArrayUtil;
import happy.util.FileNameUtil;
import happy.util.FileUtil;
import happy.util.Logger;
import happy.util.MP3Recorder;
import happy.util.NetworkMonitor;
import happy.util.XmlParser;
import happy.view.AutoScrollTextView;
import happy.view.ChatTipView;
import happy.view.EmojiAdapter;
import happy.view.GiftAdapter;
import happy.view.HideView;
import happy.view.PullToRefreshViewRoom;
import happy.view.RoomView;
import happy.view.SatelliteMenu;
import happy.view.SlideMenu;
import happy.view.VotePopup;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ChatRoom extends Activity {
	public static RoomView roomView;
	static int audioCount = 0;
	public static boolean isActive = true;
	private static int defaultPageSize = 10;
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
	RefreshTask chatAdapter;
	ImageView avatarImage;
	private TextView nameText;
	private TextView countView;
	private TextView scoreText;
	private TextView progressText;
	RelativeLayout inputPanel;
	private ImageView closeImage;
	private Timer countdownTimer;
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
	List anchorItems;
	private List allUsers;
	private List giftCache;
	private List faceCache;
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
	private int chatInputCount;
	private int tabInputCount;
	ImageView closeIcon;
	TextView bookActionText;
	RoomInfo currentRoom;
	private String roomId;
	private String roomIp;
	private String deviceKey;
	private int reconnectCount;

	String roomId2;
	String audioPort;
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
	int hideCount;
	private Button closeButton2;

	Handler uiHandler;
	private HandlerThread workerThread;
	Timer refreshTimer;
	private NotificationManager notificationManager;
	private Handler backgroundHandler;
	private DisplayMetrics displayMetrics;
	InputMethodManager inputManager;
	private CallStateReceiver orderedReceiver;
	List pendingMessages;
	private Handler offlineHandler;
	ArrayAdapter anchorAdapter;
	LinearLayout bottomLayout;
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
	private TextView countdownText;
	TextView badgeText;
	TextView badgeTextExtra;
	int cacheCount;
	int retryIndex;
	int frameIndex;
	View anchorView;
	ProgressBar loadingBar;
	TextView hintLabel;
	private ViewPager pager;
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
	String lastAddedAnchorId = null;
	String[] anchorIds = new String[3];
	private List activeAnchorIds = new ArrayList();
	AVModule avModule = null;
	boolean avInitialized = false;

	private int anchorCount = 0;
	private int currentAnchorId = 0;
	String currentMicId = null;
	boolean autoPlay = true;
	private TimerTask hideTask = null;
	Timer switchTimer = null;
	TimerTask videoTask = null;
	private AutoScrollTextView scrollText = null;
	private TimerTask countdownTask = null;
	boolean isFullscreen = false;
	int loginStep = 0;
	Handler mainHandler = null;

	private long lastPingTime = 0;
	Boolean cancelRecord = false;
	String voiceDir = "";
	String iconDir = "";
	MP3Recorder recorder = null;
	String voiceFilePath = "";
	String voiceTag = "";
	int bufferedSeconds = 0;

	RoomSocket connection = null;

	EditText passwordInput = null;

	private boolean isInitialized = false;

	boolean isMuted = false;
	boolean isSpeaking = false;
	UserListAdapter giftSender = null;

	private Object anchorLock = new Object();
	Map choiceUserMap = null;
	int maxPerPage = 30;
	private ChatMessage chatConfig = new ChatMessage();
	private Map faceIdMap = new HashMap();

	private TimerTask pollTask = null;
	private boolean hasNotified = false;
	private String lastAnnouncement = "";
	int pollCount = 0;
	private boolean isDialogShown = false;
	boolean isReconnecting = false;
	long firstTickTime = 0;
	long pollIntervalMs = 5000;
	private boolean isCleared = false;
	private Object mapLock = new Object();
	private ChatDatabase chatDb = null;
	Boolean isBanned = false;
	Timer cleanupTimer = null;
	TimerTask cleanupTask = null;
	boolean isPlaying = false;
	private String pendingId = null;
	private String streamKey = null;
	boolean hasPendingImage = false;
	boolean isCropping = false;
	SharePopupWindow sharePopup = null;
	private NetworkMonitor networkMonitor = null;
	int sendCount = 0;
	Boolean isLandscape = false;
	private Dialog activeDialog = null;
	private View dialogContent = null;
	boolean isChatMode = false;
	boolean isTimeoutPending = false;
	private String atUserId = null;

	Handler uiHandler2 = new ChatHandler(this);
	private Runnable delayedStartTask = new TimerTick(this);
	Runnable delayedStopTask = new ProgressTick(this);
	Runnable closeRunnable = new ResetRecordTask(this);
	Runnable refreshRunnable = new RefreshRunnable(this);
	private AdapterView.OnItemClickListener itemClickListener = new UserListItemClickListener(
			this);
	private Html.ImageGetter chatImageGetter = new LuxuriousImageGetter(this);
	Html.ImageGetter emojiImageGetter = new EmoticonImageGetter(this);
	private Html.ImageGetter avatarImageGetter = new ItemImageGetter(this);
	private CompoundButton.OnCheckedChangeListener checkChangeListener = new FilterCheckListener(
			this);
	BroadcastReceiver broadcastReceiver = new RoomBroadcastReceiver(this);

	private void clearChatInput() {
		// The counter is shared with clearBulletInput and is tested before it is incremented, so
		// the field is cleared on the 32nd call counted across both methods (old value 31 > 30).
		// Counting then restarts at 0.
		if (this.chatInputCount++ > 30) {
			this.chatInput.setText("");
			this.chatInputCount = 0;
		}
	}

	private void clearBulletInput() {
		if (this.chatInputCount++ > 30) {
			this.bulletInput.setText("");
			this.chatInputCount = 0;
		}
	}

	private void clearTabInput() {
		// The && short-circuits, so tabInputCount only advances while tab 1 is showing. Calls made
		// on other tabs neither count nor clear.
		if (tabHost.getCurrentTab() == 1 && tabInputCount++ > 30) {
			giftInput.setText("");
			tabInputCount = 0;
		}
	}

	final void initGiftPanel() {
		// Item config is parsed only on first use; later calls reuse the shared AppStatus lists.
		if (AppStatus.giftList.isEmpty()) {
			loadItemsXml();
		}
		this.giftAdapter = new GiftAdapter(this, AppStatus.giftList);
		this.emojiGrid2.setAdapter(this.giftAdapter);
		this.emojiGrid2.setOnItemClickListener(this.itemClickListener);
		initCountSpinner();
		Logger.debug("ChatRoom", "\u521d\u59cb\u5316\u662f\u7684\u5e01"
				+ connection.account.coins);
		this.accountNumView.setText("" + connection.account.coins);
		this.accountHeartView.setText("" + connection.account.hearts);
	}

	private void initCountSpinner() {
		ArrayAdapter adapter = new ArrayAdapter(this, 2130903201);
		// The selectable quantities are fixed and appear in this order.
		int[] counts = { 1, 18, 99, 520, 666, 888, 920, 999, 1314, 9999 };
		for (int i = 0; i < counts.length; i++) {
			adapter.add(String.valueOf(counts[i]));
		}
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.countSpinner.setAdapter(adapter);
		this.countSpinner.setOnItemSelectedListener(new CountSelectedListener(
				this));
	}

	final void adjustMaxPerPage() {
		// Page size follows screen width in pixels: up to 240 gives 20, up to 320 gives 28, and
		// anything wider gives 35.
		if (displayMetrics.widthPixels <= 240) {
			maxPerPage = 20;
		} else if (displayMetrics.widthPixels <= 320) {
			maxPerPage = 28;
		} else {
			maxPerPage = 35;
		}
	}

	final void loadItemsXml() {
		boolean loaded = false;
		Logger.debug("ChatRoom", "loadItemsXml::" + AppStatus.allItems.size());
		// All three shared collections are emptied together whenever any of them holds data, so a
		// reload never appends to entries from an earlier load.
		if (!AppStatus.allItems.isEmpty() || !AppStatus.itemBitmaps.isEmpty()
				|| !AppStatus.giftList.isEmpty()) {
			AppStatus.allItems.clear();
			AppStatus.itemBitmaps.clear();
			AppStatus.giftList.clear();
		}
		XmlParser parser = new XmlParser();
		try {
			// The downloaded itemconfig.xml is read unless the built-in config is forced. A
			// missing file throws into the catch and an unreadable one returns false; both fall
			// back to the bundled raw resource.
			if (!AppStatus.useBuiltinItemConfig) {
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
			parser.select("item");
			while (parser.next(false) != null) {
				// A failure on one item is logged and skips only that item, and the loop goes on
				// with the next element.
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
					AppStatus.itemBitmaps.put(item.picName,
							FileNameUtil.loadItemBitmap(item.picName, this));
					AppStatus.allItems.add(item);
					if (FileNameUtil.isValidItem(item.index)) {
						AppStatus.giftList.add(item);
					}
				} catch (Exception e) {
					Logger.error("ChatRoom", "loadItemsXml()::Exception="
							+ e.toString());
				}
			}
			// Sorting runs after the loop so it sees the complete list. An exception escaping the
			// outer try leaves the lists partly filled and is only printed.
			FileNameUtil.sortItems(AppStatus.giftList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final void updateAccountViews() {
		this.accountNumView.setText("" + connection.account.coins);
		this.accountHeartView.setText("" + connection.account.hearts);
	}

	private void initEmojiGrid() {
		if (AppStatus.faceList.isEmpty()) {
			loadFaceXml();
		}
		List resourceIds = new ArrayList();
		for (EmojiEntry entry : (List<EmojiEntry>) AppStatus.faceList) {
			// Resource name is the file path without its 4-character extension
			int identifier = getResources().getIdentifier(
					entry.filePath.substring(0, entry.filePath.length() - 4),
					"raw", getPackageName());
			// getIdentifier returns 0 when no raw resource has the name, so those entries are left
			// out of the grid. For example, "smile.gif" is looked up as "smile".
			if (identifier > 0) {
				resourceIds.add(Integer.valueOf(identifier));
			}
		}
		this.emojiAdapter = new EmojiAdapter(this, resourceIds);
		this.emojiAdapter.setSelectedIndex(0);
		this.emojiAdapter.setItemSize(-1, -1);
		this.emojiGrid.setAdapter(this.emojiAdapter);
		this.emojiGrid.setOnItemClickListener(new EmojiItemClickListener(this));
	}

	private void loadFaceXml() {
		XmlParser parser = new XmlParser();
		parser.load(getResources().openRawResource(2131034197), "GB2312");
		parser.select("FC");
		// faceIdToKey is replaced on every call, while faceByKey, faceByPath and faceList are only
		// appended to. Callers reach this only when faceList is empty.
		AppStatus.faceIdToKey = new HashMap();
		while (parser.next(false) != null) {
			try {
				EmojiEntry entry = new EmojiEntry();
				entry.hotKey = parser.getAttribute("HK");
				entry.filePath = parser.getAttribute("FP");
				entry.fileName = parser.getAttribute("FN");
				AppStatus.faceByKey.put(entry.hotKey, entry);
				AppStatus.faceByPath.put(entry.filePath, entry);
				int identifier = getResources().getIdentifier(
						entry.filePath.substring(0, entry.filePath.length() - 4),
						"raw", getPackageName());
				// An unresolved name yields identifier 0, so all such entries share key 0 and the
				// last one read wins.
				AppStatus.faceIdToKey.put(identifier, entry.hotKey);
				AppStatus.faceList.add(entry);
				Logger.debug("ChatRoom", "loadFaceXml sFilePath,id,sName :"
						+ entry.filePath.substring(0, entry.filePath.length() - 4)
						+ "," + identifier + "," + entry.fileName + ","
						+ getPackageName());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		FileNameUtil.sortDescending(AppStatus.faceList);
	}

	private void startNetworkMonitor() {
		// Both objects are created once and reused, so calling this after stopNetworkMonitor
		// restarts the same monitor, which reports to uiHandler2.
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

	private void stopNetworkMonitor() {
		if (this.orderedReceiver != null) {
			this.orderedReceiver.clearAbortBroadcast();
		}
		if (this.networkMonitor != null) {
			this.networkMonitor.stop();
		}
	}

	private int nextPageIndex() {
		return (pager.getCurrentItem() + 1) % gridList.size();
	}

	private int previousPageIndex() {
		// Java's % keeps the sign of the left operand, so at item 0 this returns -1.
		return (pager.getCurrentItem() - 1) % gridList.size();
	}

	/**
	 * Pager positions carry an offset of 300 plus the slot, and the remainder maps them back to a
	 * slot. For example, with 3 pages item 301 gives slot 1. gridList must not be empty, or the
	 * remainder throws ArithmeticException.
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
		// The radio is checked before its listener is attached, so this initial state never
		// reaches checkChangeListener.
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
	}

	final void showCurrentAnchor() {
		initAnchorList();
		if (!avInitialized) {
			// While the AV module is not yet running, mode 11 starts video; any other mode only
			// shows the placeholder icons.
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
			// If the pager already shows the first occupied slot, the header and follow button are
			// updated here. Otherwise the pager moves to 300 plus the slot, which maps back to
			// that slot when the page count divides 300.
			if (firstAnchor == currentPageIndex()) {
				setMicName2(anchorIds[firstAnchor]);
				if (anchorIds[firstAnchor].equals(connection.room.userInfo
						.getId())) {
					// Fans are queried only for a positive id with role 2. parseInt throws if the
					// id is not numeric.
					if ((Integer.parseInt(connection.room.userInfo.getId()) > 0)
							&& (connection.room.userInfo.getRole() == 2)) {
						connection.queryFans(Integer
								.parseInt(connection.room.userInfo.getId()));
					}
					this.followButton.setVisibility(View.VISIBLE);
				} else {
					this.followButton.setVisibility(View.GONE);
				}
				// arg1 carries the slot index to uiHandler2.
				uiHandler2.sendMessage(uiHandler2.obtainMessage(1143,
						firstAnchor, 0, Integer.valueOf(0)));
			} else {
				this.pager.setCurrentItem(firstAnchor + 300);
			}
		}
	}

	/**
	 * Returns the lowest slot that holds an anchor id, or -1 when all three are empty.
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

	final void initVideoShow() {
		Logger.debug("ChatRoom", "initVideoShow start");
		// An existing module is reused. It is set back to null only after a failed Init, so the
		// next call builds a fresh one.
		if (avModule == null) {
			avModule = new AVModule(this);
		}
		try {
			Logger.info("ChatRoom", "m_videoInfo -->"
					+ connection.room.videoInfo.toString());
			Logger.info("ChatRoom", "m_audioInfo -->"
					+ connection.room.audioInfo.toString());
			Logger.info(
					"ChatRoom",
					"视频IP、PORT："
							+ connection.room.videoIp
							+ "; "
							+ connection.room.videoPort);
			boolean ret = avModule.Init(connection.room.videoIp,
					connection.room.videoPort, Integer.parseInt(roomId),
					Integer.parseInt(audioPort), 2000,
					connection.room.videoInfo.codec,
					connection.room.videoInfo.width,
					connection.room.videoInfo.height,
					connection.room.videoInfo.fps,
					connection.room.videoInfo.bitrate, 0,
					connection.room.audioInfo.codec,
					connection.room.audioInfo.sampleRate,
					connection.room.audioInfo.channels,
					connection.room.audioInfo.bitrate,
					connection.room.audioInfo.bits, 0);
			if (!ret) {
				Logger.error("ChatRoom", "initVideoShow m_avmodule1 Init Failed");
				avModule.Close();
				avModule = null;
			} else {
				try {
					defaultBitmap = FileUtil.loadBitmap(
							R.drawable.autohideupdown, this);
					int width = connection.room.videoInfo.width;
					int height = connection.room.videoInfo.height;
					Bitmap _bitmap = Bitmap.createScaledBitmap(defaultBitmap,
							width, height, false);
					if ((defaultBitmap != null) && !defaultBitmap.isRecycled()) {
						defaultBitmap.recycle();
						defaultBitmap = null;
					}
					// Placeholder frame shown until video arrives (2 bytes per pixel)
					byte[] byteArray = new byte[width * height * 2];
					// copyPixelsToBuffer throws if the buffer is smaller than the bitmap's pixel
					// data, so the array size must match the scaled bitmap's format. For example,
					// 640x480 at 2 bytes per pixel needs 614400 bytes.
					ByteBuffer buf = ByteBuffer.wrap(byteArray);
					_bitmap.copyPixelsToBuffer(buf);
					avModule.SetBitmap(byteArray);
					// The flag is set only after SetBitmap succeeds. Any exception before this
					// point leaves it false, and the branch below then clears the mic name.
					avInitialized = true;
					if ((_bitmap != null) && !_bitmap.isRecycled()) {
						_bitmap.recycle();
					}
					// Each occupied slot has its output bound to its own layout before video is
					// opened or cancelled.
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
					// Video stays off while paused or when auto-play is disabled. Audio is also
					// cancelled when the room is inactive or paused.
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
				if (avInitialized) {
					if (anchorCount > 0) {
						if (anchorIds[0] != null) {
							currentAnchorId = Integer.valueOf(anchorIds[0]);
							setMicName2(anchorIds[0]);
							if (anchorIds[0].equals(connection.room.userInfo
									.getId())) {
								if ((Integer.parseInt(connection.room.userInfo
										.getId()) > 0)
										&& (connection.room.userInfo.getRole() == 2)) {
									connection.queryFans(Integer
											.parseInt(connection.room.userInfo
													.getId()));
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

	private void initAnchorList() {
		// All anchor state is reset before reading, so slots from an earlier room never carry
		// over.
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
			// A slot's index equals its position in compereIds, and gaps are kept. Ids of 0 or
			// less leave their slot null. A positive id at position 3 or later indexes past
			// anchorIds and throws, which ends the loop through the catch with the first three
			// slots kept.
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
		// This needs a selected spinner item and a non-null choiceUserMap. If either is null, a
		// NullPointerException escapes this method.
		String selectedPlayer = targetSpinner
				.getSelectedItem().toString();
		int id = 0;
		synchronized (mapLock) {

			// The map is copied and scanned while mapLock is held.
			Map mapcopy = new HashMap(choiceUserMap);

			Iterator iterator = mapcopy.keySet().iterator();
			while (iterator.hasNext()) {
				String key = "";
				try {
					key = (String) iterator.next();
					if (key == null || key.equals(""))
						continue;
					// Matching is by display name. If two ids share a name, HashMap iteration
					// order decides which one is returned. A non-numeric key makes parseInt throw,
					// is printed and skipped.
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
}
