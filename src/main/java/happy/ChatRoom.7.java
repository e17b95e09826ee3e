package happy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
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

import com.TianGe9158.AVModule;
import happy.view.AutoScrollTextView;
import happy.view.PullToRefreshViewRoom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ChatRoom extends Activity {

	/**
	 * Static fields are shared by every ChatRoom instance rather than kept per activity.
	 */
	public static happy.view.RoomOverlay overlay;
	public static boolean isActive = true;
	private ViewGroup.LayoutParams lp;
	SeekBar volumeSeekBar;
	AudioManager audioManager;
	private ImageView currentFace;
	TextView currentName;
	private TextView currentCount;
	RelativeLayout liveLayout;
	private RelativeLayout anchorPanel;
	Button sendBtn;
	Button rightBtn;
	RelativeLayout noticeCloseLayout;
	LinearLayout overlayRow1;
	LinearLayout overlayContainer;
	private LinearLayout overlayRow2;
	private LinearLayout overlayRow3;
	private RelativeLayout overlayTopLayout;
	private RelativeLayout overlayBottomLayout;
	private ImageView overlayImage;
	TextView overlayText;
	FrameLayout overlayFrame;
	ImageView headImage;
	private TextView channelNameEdit;
	private TextView channelIdText;
	private TextView scrollingViewCount;
	private TextView scrollingView;
	RelativeLayout operateLayout;
	private ImageView operateToggle;
	private Timer refreshTimer;
	Button followButton;
	ListView messageList;
	private LinearLayout infoLayout;
	private TextView infoTitle;
	private TextView infoSubtitle;
	private TextView infoExtra;
	TextView noticeText;
	TextView messageTip;
	ImageView messageIcon;
	LinearLayout actionLayout;
	ImageView actionImage;
	private ImageView actionCancelImage;
	ImageView actionIcon1;
	private ImageView actionIcon2;
	private ImageView actionIcon3;
	RelativeLayout actionPanel;
	RelativeLayout noticeLayout;

	private List allUsers;
	private List manageUserList;

	TabHost tabHost;
	private RelativeLayout titleWnd1;
	private RelativeLayout titleWnd3;
	private RelativeLayout titleWnd2;
	/*
	 * The tab titles
	 */
	TextView title1;
	TextView title3;
	TextView title2;

	EditText directRoomEdit;
	EditText commRoomEdit;
	EditText commRoomEditGift;
	ImageView faceButton;
	ImageView messageBadge;
	TextView messageTipAction;
	happy.c.ChannelInfo channelInfo;
	private String roomId;
	private String roomKey;
	private String deviceKey;
	String roomName;
	String audioPort;
	private String anchorId;

	SlidingDrawer drawer;
	SlidingDrawer drawer2;

	private RadioButton buttSelBrround;
	private RadioButton buttSelFont;

	EditText searchString;
	EditText filterEdit;

	private Button nextButton;
	private Button prevButton;
	private Button confirmButton;
	Handler uiHandler;
	InputMethodManager inputManager;
	ArrayAdapter targetAdapter;
	LinearLayout bottomLayout;
	CheckBox anchorBlock;
	private ImageView operateImage;
	ImageView bottomLayout2;
	RelativeLayout rlLeft;
	RelativeLayout rlRight;
	RelativeLayout bottomLayoutDown;
	RelativeLayout bottomLayoutDown2;
	GridView expressionView;
	GridView expressionView2;
	private Spinner spiAudioRadio;
	TextView delAmount;
	Button expressionCancelBtn;
	TextView expressionSendBtn;
	Spinner targetSpinner;
	EditText bulletEdit;
	private Button delOnDateCancel;
	private TextView basicListCount;
	private TextView accountHeartView;
	ImageView imageEmotionImage2;
	ImageView imageEmotionImage1;
	private ImageView audioIcon1;
	private ImageView audioIcon2;
	RelativeLayout tipLayout;
	PullToRefreshViewRoom pullToRefreshView;
	ImageView imageBottomImage;
	ImageView kissView2;
	ImageView cakeView2;
	RelativeLayout playerLayout;
	ImageView playerImgView;
	private happy.task.AsyncUploadTask asyncManager2;
	String voiceRecordPath;
	Uri imageCaptureUri;
	happy.util.AdapterCallback adapter2;
	happy.view.ChatTipView floatingTip;
	happy.view.VotePopup votePopup;
	private TextView audioStartText;
	TextView userNameLocal;
	TextView userNameRem1;
	View bottomView;
	ProgressBar audioLoad;
	TextView tipText;

	private ViewPager pager;
	List gridList;
	private LayoutInflater inflater;
	private AudioChatHelper helper;
	private View viewOne;
	private View viewTwo;
	private View viewThird;
	private LinearLayout audioButton;
	private LinearLayout askButton;
	private LinearLayout audioFuncView;
	private ImageView askImage;
	private ImageView audioEmotionImage;
	private ImageView audioView2;
	private ImageView kissView;
	private ImageView imageEmotionImage;
	private ImageView cakeView;
	ImageView anchor1;
	ImageView anchor2;
	ImageView anchor3;
	ImageView face2;
	boolean isFirstPage = true;
	AVModule avModule = null;

	private AutoScrollTextView scrollingTitle = null;
	private TimerTask refreshTase = null;

	String voiceDir = "";

	happy.net.RoomSocket room = null;
	EditText replyEdit = null;
	boolean isMuted = false;

	private Object manageUsersLock = new Object();//可以覆盖的list,必须加锁
	Map anchorChoiceMap = null;

	private happy.net.ChatMessage chatConfig = new happy.net.ChatMessage();

	private Map faceIdMap = new HashMap();

	private happy.db.ChatDatabase chatDB = null;

	private String idWaitGet = null;

	boolean isCropping = false;

	/**
	 * Both helpers hold this activity so that their callbacks can reach its views.
	 */
	Handler uiHandler2 = new ChatRoomHandler(this);
	Html.ImageGetter imgGetter2 = new FaceImageGetter(this);

	/**
	 * The order matters. The drawers must be found before initDrawers adds their listeners, and
	 * the header must exist before liveLayout, operateLayout and anchorPanel are shown below.
	 */
	private void init() {
		playerLayout = (RelativeLayout) findViewById(2131362050);
		playerImgView = (ImageView) findViewById(2131362051);
		playerImgView.setOnClickListener(new PlayerImageClickListener(this));
		inputManager = (InputMethodManager) getSystemService("input_method");
		drawer = (SlidingDrawer) findViewById(2131362044);
		drawer2 = (SlidingDrawer) findViewById(2131362047);

		initDrawers();

		initHeader();
		initPager();
		initInputViews();
		initTabs();
		initRoomViews();

		liveLayout.setVisibility(View.VISIBLE);
		operateLayout.setVisibility(View.VISIBLE);
		anchorPanel.setVisibility(View.VISIBLE);
		// This handler belongs to the calling thread's looper, so init must run on the UI thread.
		// The runnable fires about 3 seconds later.
		new Handler().postDelayed(new InitDelayRunnable(this), 3000L);
		// uiHandler must already be assigned when init runs.
		uiHandler.sendMessage(uiHandler.obtainMessage(1141));
	}

	/**
	 * The method is synchronized, so concurrent calls add users one at a time. The user goes into
	 * allUsers at most once. It also goes into manageUserList only when its leader level is 50 or
	 * more.
	 */
	private synchronized void addUser(String sUserID) {
		try {
			happy.util.Logger.debug("ChatRoom", "onAddUser sUserID:" + sUserID);
			int index = indexOfUser(sUserID, allUsers);
			if (index == -1) {
				happy.util.Logger.info("ChatRoom", "onAddUser userList.size():" + allUsers.size());
				synchronized (manageUsersLock) {
					Map map = getAnchorInfoMap(sUserID);
					// An id with no info map is skipped rather than added as null.
					if (map != null) {
						allUsers.add(map);
					}
				}
			}

			happy.c.UserInfo2 userInfo = room.userManager.getUserInfo(sUserID);
			happy.util.Logger.debug("ChatRoom", "onAddUser manageUserList userInfo.GetLeader():" + userInfo.getLeader());
			// The user info must not be null here. Otherwise the catch below swallows the failure,
			// and an addition already made to allUsers stays in place.
			if (userInfo.getLeader() >= 50) {
				index = indexOfUser(sUserID, manageUserList);
				if (index == -1) {
					happy.util.Logger.info("ChatRoom", "onAddUser manageUserList.size():" + manageUserList.size());
					synchronized (manageUsersLock) {
						Map map = getAnchorInfoMap(sUserID);
						if (map != null) {
							manageUserList.add(map);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initRoomViews() {
		pullToRefreshView = (PullToRefreshViewRoom) findViewById(2131362027);

		adapter2 = happy.util.AdapterCallback.create(null, uiHandler2, this, voiceDir);

		headImage = (ImageView) findViewById(2131362676);

		messageList = (ListView) findViewById(2131362028);
		infoLayout = (LinearLayout) findViewById(2131362661);
		infoTitle = (TextView) findViewById(2131362662);
		infoSubtitle = (TextView) findViewById(2131362664);
		messageIcon = (ImageView) findViewById(2131362029);
		messageTip = (TextView) findViewById(2131362030);
		infoExtra = (TextView) findViewById(2131362665);
		messageTipAction = (TextView) findViewById(2131362031);
		messageBadge = (ImageView) findViewById(2131362041);
		messageList.setOnTouchListener(new MessageListTouchListener(this));
		pullToRefreshView.setOnHeaderRefreshListener(new HeaderRefreshListener(this));
		messageTipAction.setOnClickListener(new MessageTipClickListener(this));

		overlayImage = (ImageView) findViewById(2131362845);
		overlayText = (TextView) findViewById(2131362846);
		overlayTopLayout = (RelativeLayout) findViewById(2131362843);
		overlayBottomLayout = (RelativeLayout) findViewById(2131362847);
		overlayFrame = (FrameLayout) findViewById(2131362842);
		overlayRow1 = (LinearLayout) findViewById(2131362850);
		overlayContainer = (LinearLayout) findViewById(2131362083);
		overlayRow2 = (LinearLayout) findViewById(2131362851);
		overlayRow3 = (LinearLayout) findViewById(2131362852);

		actionPanel = (RelativeLayout) findViewById(2131362667);
		actionLayout = (LinearLayout) findViewById(2131362657);
		actionImage = (ImageView) findViewById(2131361918);
		actionCancelImage = (ImageView) findViewById(2131362659);
		actionIcon1 = (ImageView) findViewById(2131362656);
		actionIcon1.setOnClickListener(new ActionIcon1ClickListener(this));
		actionIcon2 = (ImageView) findViewById(2131362658);
		actionIcon2.setOnClickListener(new ActionIcon2ClickListener(this));
		actionIcon3 = (ImageView) findViewById(2131362660);
		actionIcon3.setOnClickListener(new ActionIcon3ClickListener(this));

		audioStartText = (TextView) findViewById(2131361958);
		audioIcon1 = (ImageView) findViewById(2131361959);
		audioIcon2 = (ImageView) findViewById(2131361960);
		imageEmotionImage2 = (ImageView) findViewById(2131361963);
		imageEmotionImage1 = (ImageView) findViewById(2131361964);
		audioLoad = (ProgressBar) findViewById(2131361956);
		tipText = (TextView) findViewById(2131361957);
		bottomView = findViewById(2131362026);
		userNameLocal = (TextView) findViewById(2131361961);
		userNameRem1 = (TextView) findViewById(2131361962);
		userNameLocal.setVisibility(View.GONE);
		userNameRem1.setVisibility(View.GONE);
		audioLoad.setOnClickListener(new AudioLoadClickListener(this));
		actionCancelImage.setOnClickListener(new ActionCancelClickListener(this));

		faceButton = (ImageView) findViewById(2131362038);
		faceButton.setOnClickListener(new FaceButtonClickListener(this));
		noticeLayout = (RelativeLayout) findViewById(2131362032);
		noticeCloseLayout = (RelativeLayout) findViewById(2131362034);
		noticeCloseLayout.setOnClickListener(new NoticeCloseClickListener(this));
		noticeText = (TextView) findViewById(2131362033);
		noticeLayout.setOnClickListener(new NoticeClickListener(this));
		actionImage.setOnTouchListener(new ActionImageTouchListener(this));
		headImage.setOnTouchListener(new HeadImageTouchListener(this));
	}

	/**
	 * The dialog has a fixed title of "提示" and one confirm button.
	 */
	final void showDialog(String text) {
		new AlertDialog.Builder(this).setTitle("提示").setMessage(text)
				.setPositiveButton("确定", new DialogConfirmListener(this)).create().show();
	}

	private void initHeader() {
		liveLayout = (RelativeLayout) findViewById(2131362711);
		// 100 out of 255 leaves the background about 39% opaque.
		liveLayout.getBackground().setAlpha(100);// 0~255透明度值
		anchorPanel = (RelativeLayout) findViewById(2131362702);
		channelNameEdit = (TextView) findViewById(2131362714);
		channelIdText = (TextView) findViewById(2131362713);
		// roomId and deviceKey must be set before init, or these labels show nothing.
		channelIdText.setText(roomId);
		channelNameEdit.setText(deviceKey);

		followButton = (Button) findViewById(2131362718);

		sendBtn = (Button) findViewById(2131362712);
		scrollingViewCount = (TextView) findViewById(2131362703);
		scrollingView = (TextView) findViewById(2131362704);

		sendBtn.setOnClickListener(new SendButtonClickListener(this));
		rightBtn = (Button) findViewById(2131362719);
		rightBtn.setOnClickListener(new RightButtonClickListener(this));
		operateLayout = (RelativeLayout) findViewById(2131362705);
		operateToggle = (ImageView) findViewById(2131362706);
		imageBottomImage = (ImageView) findViewById(2131362708);
		kissView2 = (ImageView) findViewById(2131362709);
		cakeView2 = (ImageView) findViewById(2131362710);
		operateToggle.setOnClickListener(new OperateToggleClickListener(this));
		face2 = (ImageView) findViewById(2131362019);
		face2.setOnClickListener(new Face2ClickListener(this));
	}

	private void initPager() {
		pager = (ViewPager) findViewById(2131362018);
		// 将要分页显示的View装入数组中
		gridList = new ArrayList();
		inflater = getLayoutInflater();
		viewOne = inflater.inflate(2130903087, null);
		viewTwo = inflater.inflate(2130903087, null);
		viewThird = inflater.inflate(2130903087, null);
		gridList.add(viewOne);
		gridList.add(viewTwo);
		gridList.add(viewThird);

		// 填充ViewPager的数据适配器
		helper = new AudioChatHelper(this, this, gridList);

		pager.setAdapter(helper);
		// All three pages inflate the same layout, so the same ids give three distinct sets of
		// views, one per page.
		audioButton = (LinearLayout) viewOne.findViewById(2131362010);
		askButton = (LinearLayout) viewTwo.findViewById(2131362010);
		audioFuncView = (LinearLayout) viewThird.findViewById(2131362010);
		askImage = (ImageView) viewOne.findViewById(2131362011);
		audioEmotionImage = (ImageView) viewTwo.findViewById(2131362011);
		audioView2 = (ImageView) viewThird.findViewById(2131362011);
		kissView = (ImageView) viewOne.findViewById(2131362009);
		imageEmotionImage = (ImageView) viewTwo.findViewById(2131362009);
		cakeView = (ImageView) viewThird.findViewById(2131362009);
		anchor1 = (ImageView) viewOne.findViewById(2131362012);
		anchor2 = (ImageView) viewTwo.findViewById(2131362012);
		anchor3 = (ImageView) viewThird.findViewById(2131362012);

		// lp copies the width and height of the first page's button layout, so later views sized
		// with it match that button.
		int layWGone = audioButton.getLayoutParams().width;
		int layHGone = audioButton.getLayoutParams().height;
		lp = new ViewGroup.LayoutParams(layWGone, layHGone);
		avModule = new AVModule(this);
		volumeSeekBar = (SeekBar) findViewById(2131362020);

		currentFace = (ImageView) findViewById(2131362715);
		currentCount = (TextView) findViewById(2131362717);
		currentName = (TextView) findViewById(2131362716);
		pager.setCurrentItem(300);
		pager.setOnPageChangeListener(new PageChangeListener(this));
		audioButton.setOnClickListener(new AudioButtonClickListener(this));
		kissView.setOnClickListener(new KissViewClickListener(this));
		askButton.setOnClickListener(new AskButtonClickListener(this));
		imageEmotionImage.setOnClickListener(new EmotionImageClickListener(this));
		audioFuncView.setOnClickListener(new AudioFuncClickListener(this));
		cakeView.setOnClickListener(new CakeViewClickListener(this));
		askImage.setOnClickListener(new AskImageClickListener(this));
		audioEmotionImage.setOnClickListener(new AudioEmotionClickListener(this));
		audioView2.setOnClickListener(new AudioViewClickListener(this));
		audioManager = (AudioManager) getSystemService("audio");
		// The seek bar range equals the music stream's volume steps, so each seek bar position is
		// one volume index.
		int maxVolume = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);// 媒体最大音量
		volumeSeekBar.setMax(maxVolume);
	}

	private void initDrawers() {
		drawer.setOnDrawerOpenListener(new DrawerOpenListener(this));
		drawer.setOnDrawerCloseListener(new DrawerCloseListener(this));

		drawer2.setOnDrawerOpenListener(new Drawer2OpenListener(this));
		drawer2.setOnDrawerCloseListener(new Drawer2CloseListener(this));
	}

	@SuppressLint("CutPasteId")
	private void initTabs() {
		tipLayout = (RelativeLayout) findViewById(2131362655);

		// 初始化TabLayout布局文件
		titleWnd1 = (RelativeLayout) LayoutInflater.from(this).inflate(
				2130903083, null);
		title1 = (TextView) titleWnd1.findViewById(2131361988);
		// The message tab is current when it is added first, so its title starts black and the
		// other two start white.
		title1.setText("消息");
		title1.setTextColor(Color.BLACK);

		titleWnd3 = (RelativeLayout) LayoutInflater.from(this).inflate(
				2130903083, null);
		title3 = (TextView) titleWnd3.findViewById(2131361988);
		title3.setText("礼物");
		title3.setTextColor(Color.WHITE);

		titleWnd2 = (RelativeLayout) LayoutInflater.from(this).inflate(
				2130903083, null);
		title2 = (TextView) titleWnd2.findViewById(2131361988);
		title2.setText("抬杠");
		title2.setTextColor(Color.WHITE);

		tabHost = (TabHost) findViewById(2131362023);
		tabHost.setup();

		// tab1
		TabHost.TabSpec spec1 = tabHost.newTabSpec("MsgChat");
		spec1.setIndicator(titleWnd1);
		spec1.setContent(2131362035);
		tabHost.addTab(spec1);
		// 通过ID获得内容编辑框
		directRoomEdit = (EditText) findViewById(2131362036);
		directRoomEdit.setHeight(directRoomEdit.getMeasuredHeight());

		commRoomEdit = (EditText) findViewById(2131362037);
		commRoomEdit.setHeight(directRoomEdit.getMeasuredHeight());

		// tab3
		TabHost.TabSpec spec3 = tabHost.newTabSpec("GiftChat");
		spec3.setIndicator(titleWnd3);
		spec3.setContent(2131362039);
		tabHost.addTab(spec3);
		commRoomEditGift = (EditText) findViewById(2131362040);
		commRoomEditGift.setHeight(commRoomEditGift.getMeasuredHeight());
		// tab2
		TabHost.TabSpec spec2 = tabHost.newTabSpec("BickerChat");
		spec2.setIndicator(titleWnd2);
		spec2.setContent(2131362025);
		tabHost.addTab(spec2);
		// The bicker tab is always added, but its indicator stays hidden unless the BickerOpen
		// setting is exactly "1". A missing setting also hides it.
		if (!"1".equals(happy.util.ConfigUtil.getConfig(this, "BickerOpen"))) {
			titleWnd2.setVisibility(View.GONE);
		}

		tabHost.setOnTabChangedListener(new TabChangeListener(this));

		// A failure here is only printed. The tabs and their listener are already set up by this
		// point.
		try {
			scrollingTitle = (AutoScrollTextView) findViewById(2131362021);
			// Alpha 0 makes the scrolling title's background fully transparent.
			scrollingTitle.getBackground().setAlpha(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initInputViews() {
		bottomLayout = (LinearLayout) findViewById(2131362669);
		// Setting a null listener still makes the layout clickable, so taps on it are consumed
		// instead of reaching the views behind it.
		bottomLayout.setOnClickListener(null);
		rlLeft = (RelativeLayout) findViewById(2131362670);
		rlLeft.setOnClickListener(null);
		rlRight = (RelativeLayout) findViewById(2131362677);
		bottomLayoutDown = (RelativeLayout) findViewById(2131362685);
		expressionView2 = (GridView) findViewById(2131362688);
		bottomLayoutDown2 = (RelativeLayout) findViewById(2131362689);
		bottomLayoutDown2.setOnClickListener(null);
		expressionView = (GridView) findViewById(2131362687);
		expressionSendBtn = (TextView) findViewById(2131362671);
		targetSpinner = (Spinner) findViewById(2131362674);
		operateImage = (ImageView) findViewById(2131362672);
		bottomLayout2 = (ImageView) findViewById(2131362679);
		bulletEdit = (EditText) findViewById(2131362684);
		expressionCancelBtn = (Button) findViewById(2131362683);
		delOnDateCancel = (Button) findViewById(2131362682);
		basicListCount = (TextView) findViewById(2131362696);
		accountHeartView = (TextView) findViewById(2131362698);
		confirmButton = (Button) findViewById(2131362692);
		spiAudioRadio = (Spinner) findViewById(2131362693);
		delAmount = (TextView) findViewById(2131362673);
		anchorBlock = (CheckBox) findViewById(2131362675);
		// The check box starts checked.
		anchorBlock.setChecked(true);

		anchorChoiceMap = new HashMap();
		targetAdapter = new ArrayAdapter(this, 2130903200);
		// "所有人" (everyone) is the first and default target. Other targets are appended after it.
		targetAdapter.add("所有人");
		targetAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		targetSpinner.setAdapter(targetAdapter);
		targetSpinner.setOnItemSelectedListener(new TargetSelectedListener(this));
		bottomLayout2.setOnClickListener(new BottomImageClickListener(this));
		expressionCancelBtn.setOnClickListener(new ExpressionCancelClickListener(this));
		delOnDateCancel.setOnClickListener(new DelCancelClickListener(this));
		confirmButton.setOnClickListener(new ConfirmButtonClickListener(this));
		operateImage.setOnClickListener(new OperateImageClickListener(this));
		delAmount.setOnClickListener(new DelAmountClickListener(this));
	}

	final void resetChatConfig() {
		chatConfig.bold = false;
		chatConfig.italic = false;
		chatConfig.underline = false;
		chatConfig.colorIndex = 0;
		// audioPort must hold a decimal number. A null or non-numeric value makes parseInt throw.
		chatConfig.port = Integer.parseInt(audioPort);
		chatConfig.fontSize = 12;
		// room and room.self must be set before the config is reset.
		chatConfig.sender = room.self.getName();
		chatConfig.text = "";
		chatConfig.fontName = "Times New Roman";
		chatConfig.senderId = room.self.getId();
		chatConfig.visible = true;
	}

	final void startTimer() {
		// A previous task and its timer are cancelled first, so calling startTimer again never
		// leaves two timers firing.
		if (refreshTase != null) {
			refreshTase.cancel();
			refreshTase = null;

			refreshTimer.cancel();
		}

		refreshTase = new RefreshTask(this);
		refreshTimer = new Timer(true);
		// The first refresh runs 15000 ms after start, then every 2000 ms. The timer thread is a
		// daemon, so it never keeps the process alive on its own.
		refreshTimer.schedule(refreshTase, 15000, 2000);
	}

	final void stopTimer() {
		scrollingTitle.setVisibility(View.GONE);
		anchorPanel.setVisibility(View.VISIBLE);

		// The null check makes stopTimer harmless when no timer is running. The views above are
		// reset either way.
		if (refreshTase != null) {
			refreshTase.cancel();
			refreshTase = null;
			refreshTimer.cancel();
		}
	}

	/**
	 * A refresh currently updates only the coin labels.
	 */
	final void refresh() {
		refreshCoinLabels();
	}

	/**
	 * Marks the entries whose user id is stored in the database for this room and audio port.
	 */
	protected ArrayList<happy.c.VoiceInfo> markBlockedUsers(
			ArrayList<happy.c.VoiceInfo> voiceList) {
		try {
			// The room id comes from the first entry, so every entry is matched against that one
			// room. An empty list throws here; the catch then returns it unchanged.
			chatDB.open();
			chatDB.beginTransaction();
			ArrayList<Integer> blockedIds = new ArrayList<Integer>();
			// The transaction wraps only this query and is committed before the list is walked.
			blockedIds = chatDB.queryVoiceHistory(Integer
							.valueOf(voiceList.get(0).roomId),
					Integer.valueOf(audioPort));
			chatDB.commitTransaction();
			// With no stored ids the list is returned as it came in.
			if (blockedIds == null) {
				chatDB.close();
				return voiceList;
			}

			// Every entry is compared with every stored id. Matches are flagged in place, and the
			// same list object is returned.
			for (int i = 0; i < voiceList.size(); i++) {
				for (Integer blockId : blockedIds) {
					if (Integer.valueOf(voiceList.get(i).userId).intValue() == blockId
							.intValue()) {
						voiceList.get(i).blocked = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		chatDB.close();
		return voiceList;
	}

	protected void showMenu() {
		showRetryView();
		// ChatTipView.shown is a static flag. A new tip is created only when none has been shown,
		// and otherwise the existing one is closed if it is open.
		if (!happy.view.ChatTipView.shown) {
			floatingTip = new happy.view.ChatTipView(this);
		} else {
			if (floatingTip.isShowing()) {
				floatingTip.dismiss();
			}
		}

		// A new vote popup is created each time the menu is shown.
		votePopup = new happy.view.VotePopup(this, new VoteClickListener(this));

		// The popup drops down from the same view that init stores as bottomView.
		votePopup.showAsDropDown(findViewById(2131362026), 0, 0);
	}

	/**
	 * Inserts the image with the given resource id at the cursor of the bullet edit.
	 */
	protected void insertEmoji(int resid) {
		// The resource id becomes the img src, so imgGetter2 receives it as the source string to
		// resolve.
		String text = "<img src='" + resid + "'/>";
		Spanned span = Html.fromHtml(text, imgGetter2, null);

		int iCursorStart = bulletEdit.getSelectionStart();
		Editable edit = bulletEdit.getText();
		int len = edit.length();

		// When the cursor is inside the text, the field is rebuilt as before-part, image,
		// after-part. When it is at the end, the image is simply appended.
		if (iCursorStart < len) {
			// Both halves are cut before setText(null) empties the field; the appends below
			// rebuild the text from them.
			CharSequence edit1 = edit.subSequence(0, len);
			CharSequence tmp1 = edit1.subSequence(0, iCursorStart);
			CharSequence tmp2 = edit1.subSequence(iCursorStart, len);

			bulletEdit.setText(null);
			bulletEdit.append(tmp1);
			bulletEdit.append(span);
			bulletEdit.append(tmp2);
		} else {
			bulletEdit.append(span);
		}

		// Html.fromHtml renders one <img> as a single placeholder character, so the cursor moves
		// one place to land just after the inserted image.
		bulletEdit.setSelection(iCursorStart + 1);
	}


}
