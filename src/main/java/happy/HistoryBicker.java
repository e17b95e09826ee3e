/*
 * Shows one bicker entry in three bands: a top bar with room id, name, date and play count; a
 * media area that plays a video or voice URL or else shows a picture gallery; and a two-tab pager.
 * The gallery's pictures come from the local database when cached, otherwise from an async
 * HistoryBickerTask. The pager hosts HistoryVoice_1 and HistoryVoice_2 as embedded activities
 * started through the local activity manager, and onCreate then looks both up in AppStatus to take
 * their handlers. A push-to-talk MP3Recorder is driven by runnables posted on recordHandler, which
 * stopRecord cancels.
 */
package happy;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import happy.application.AppStatus;
import happy.db.ChatDatabase;
import happy.task.CallbackProgressTask;
import happy.task.HistoryBickerTask;
import happy.task.TaskCallback;
import happy.util.FileNameUtil;
import happy.util.FileUtil;
import happy.util.Logger;
import happy.util.MP3Recorder;
import happy.view.GuideGallery;
import happy.view.MyVideoView;
import happy.view.PicAdapter;
import happy.view.VideoPlaceholder;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 吧 -- 聊天室
 */
public class HistoryBicker extends ActivityGroup implements View.OnClickListener
{
	/**
	 * 页卡切换
	 */
	ViewPager viewPager;
	ArrayList pageViews;
	ImageView tabCursor;
	private TextView voiceTab, commentTab;
	private LinearLayout voiceTabLayout, commentTabLayout;
	/**
	 * Set in onCreate from the embedded activities, which initPager starts; static, so the last
	 * created instance wins.
	 */
	private static HistoryVoice_1 voiceListActivity;
	static HistoryVoice_2 commentActivity;
	public static Handler voiceHandler;
	public static Handler commentHandler;

	public static PicAdapter picAdapter = null;

	MyVideoView videoView;
	private RelativeLayout videoContainer;

	RelativeLayout videoLayout;
	ImageView voicePlayButton;
	ImageView recordButton;
	Thread videoThread;
	private Thread loadThread;
	VideoPlaceholder videoPlaceholder;

	private CallbackProgressTask videoInfoTask;

	VoiceUploadTask bickerPanel;
	LinearLayout actionBar;
	LinearLayout shareBar;
	LinearLayout replyBar;
	LinearLayout moreBar;

	RelativeLayout recordLayout;
	RelativeLayout hintLayout;
	long recordStart;
	long recordEnd;
	FrameLayout overlayFrame;
	TextView recordTimeText;
	private ImageView volumeIcon;

	int pendingCount;

	int currentPage = 0;

	private List tabTexts = new ArrayList();
	private List tabViews = new ArrayList();

	int selectedIndex = 0;
	int pendingIndex = -1;

	/**
	 * Raw map from Integer keys to Integer values, searched by findPositionByValue.
	 */
	Map positionMap = new HashMap();
	Handler recordHandler = null;


	private String mainUid;
	private String bickerName, bickerUrl;
	String videoUrl, voiceUrl;
	private int playNum;
	private String createTime;
	private HistoryBickerTask picTask;
	private ChatDatabase dbHelper = null;

	private TextView nameText, dateText;

	int screenWidth;
	private GuideGallery picGallery;
	private List picList;

	String voiceDir = null;
	private String iconDir = null;

	int topId;
	int roomId;

	Boolean isPlaying = false;
	Boolean isPaused = false;

	/**
	 * 查找映射到指定值的位置，未找到时返回-1
	 */
	int findPositionByValue(int value)
	{
		int size = positionMap.size();
		for (int i = 0; i < size; ++i)
		{
			if (positionMap.get(i) == null)
			{
				continue;
			}
			if (((Integer) positionMap.get(i)).intValue() == value)
			{
				return i;
			}
		}
		return -1;
	}
	MP3Recorder recorder = null;

	long recordDuration = 0;
	String tempPath = "";
	String tempName = "";

	/**
	 * 根据当前音量设置图标
	 */
	void setVolumeIcon(double dbValue)
	{
		// The level is truncated to an int, so 4.9 becomes 4 and picks voice_on_3, and -0.5
		// becomes 0 and picks voice_on_0. Anything above 11, or at -1 or below, falls to
		// voice_on_20.
		int level = (int) dbValue;
		switch (level)
		{
			case 0:
			case 1:
				volumeIcon.setImageResource(R.drawable.voice_on_0);
				break;
			case 2:
				volumeIcon.setImageResource(R.drawable.voice_on_2);
				break;
			case 3:
			case 4:
				volumeIcon.setImageResource(R.drawable.voice_on_3);
				break;
			case 5:
			case 6:
				volumeIcon.setImageResource(R.drawable.voice_on_5);
				break;
			case 7:
			case 8:
				volumeIcon.setImageResource(R.drawable.voice_on_7);
				break;
			case 9:
			case 10:
			case 11:
				volumeIcon.setImageResource(R.drawable.voice_on_11);
				break;
			default:
				volumeIcon.setImageResource(R.drawable.voice_on_20);
				break;
		}
	}
	/**
	 * 转换tab
	 */
	final void switchTab(int a, int b)
	{
		((TextView) tabTexts.get(a)).setTextColor(Color.BLACK);
		((TextView) tabTexts.get(b)).setTextColor(Color.parseColor("#3280c1"));
		((View) tabViews.get(b)).setClickable(true);
		((View) tabViews.get(a)).setClickable(false);
	}
	/**
	 * 停止语音录制
	 */
	void stopRecord(Boolean doInvoke)
	{
		// All three recorder callbacks are removed before the recorder is stopped, so none of them
		// runs later against a null recorder. recorder must be non-null on entry.
		recordHandler.removeCallbacks(startRecordRunnable);
		recordHandler.removeCallbacks(volumeRunnable);
		recordHandler.removeCallbacks(levelRunnable);
		recorder.stop();
		recorder = null;
		volumeIcon.setImageResource(R.drawable.voice_on_0);
		if (doInvoke)
		{
			// When doInvoke is true, stopRecordRunnable follows one second after recording stops.
			recordHandler.postDelayed(stopRecordRunnable, 1000);
		}
	}

	/**
	 * 语音录制初始化
	 */
	void startRecord(String path)
	{
		// Any running recorder is stopped first, so at most one MP3Recorder is held at a time.
		if (recorder != null)
		{
			recorder.stop();
			recorder = null;
		}

		recorder = new MP3Recorder(path, 8000);
		recorder.start(path);
		// The volume and level updates start 300 ms after recording begins.
		recordHandler.postDelayed(volumeRunnable, 300);
		recordHandler.postDelayed(levelRunnable, 300);
	}

	/**
	 * 初始化头部
	 */
	private void initTopBar()
	{
		Button rightBtn = (Button) findViewById(R.id.history_bicker_right_btn); // 右按钮
		nameText = (TextView) findViewById(R.id.history_bicker_title);
		dateText = (TextView) findViewById(R.id.history_bicker_date);

		nameText.setText(roomId + " : " + bickerName);
		nameText.setSingleLine();
		// TruncateAt.valueOf("END") yields TruncateAt.END, so long names are cut with an ellipsis
		// at the end.
		nameText.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		String formatDate = "";
		// onCreate maps a missing create_time to "", which leaves the date part blank; otherwise
		// the timestamp is reparsed into month-day form.
		if (!createTime.equals(""))
		{
			Date dateTime = FileNameUtil.parseDateQuietly(createTime, "yyyy-MM-dd HH:mm:ss");
			formatDate = FileNameUtil.formatDate(dateTime, "MM-dd");
		}
		// Shows the stored play count plus one; for example, a play_num extra of 9 displays 10.
		dateText.setText(formatDate + " 播放：" + (playNum + 1));
		rightBtn.setText("");

		rightBtn.setBackgroundResource(R.drawable.home_btn_selector);
		rightBtn.setOnClickListener(new HistoryBickerBackListener(this));
	}

	private void initMedia()
	{
		picGallery = (GuideGallery) findViewById(R.id.history_bicker_images);
		videoView = (MyVideoView) findViewById(R.id.history_bicker_videoview);
		// 视频
		videoContainer = (RelativeLayout) findViewById(R.id.content_video);
		videoLayout = (RelativeLayout) findViewById(R.id.video_rl);
		// 语音
		voicePlayButton = (ImageView) findViewById(R.id.voice_play);
		recordButton = (ImageView) findViewById(R.id.push_image);
		volumeIcon = (ImageView) findViewById(R.id.volume_icon);
		recordTimeText = (TextView) findViewById(R.id.record_timer);
		recordLayout = (RelativeLayout) findViewById(R.id.record_panel);
		hintLayout = (RelativeLayout) findViewById(R.id.voice_hint);
		overlayFrame = (FrameLayout) findViewById(R.id.panel_overlay);
		actionBar = (LinearLayout) findViewById(R.id.history_bar);
		shareBar = (LinearLayout) findViewById(R.id.bicker_share_bar);
		replyBar = (LinearLayout) findViewById(R.id.bicker_reply_bar);
		moreBar = (LinearLayout) findViewById(R.id.bicker_more_bar);

		// A video URL takes precedence over a voice URL, and blank or whitespace-only URLs count
		// as absent.
		if (videoUrl.trim().length() > 0 || voiceUrl.trim().length() > 0)
		{
			videoContainer.setVisibility(View.VISIBLE);
			if (videoUrl.trim().length() > 0)
			{
				picGallery.setVisibility(View.GONE);
				try
				{
					// A still-running info task is cancelled before a new one starts with
					// picCallback, so only one is active.
					if (videoInfoTask != null && videoInfoTask.getStatus() == AsyncTask.Status.RUNNING)
					{
						videoInfoTask.cancel(true);
					}
					videoInfoTask = new CallbackProgressTask(this, this.picCallback);
					videoInfoTask.execute();
				}
				catch (Exception e1)
				{
					e1.printStackTrace();
				}
			}
			else if (voiceUrl.trim().length() > 0)
			{
				// Voice only: the video container shrinks to 1×1 px and the play button is shown
				// instead.
				videoContainer.getLayoutParams().height = 1;
				videoContainer.getLayoutParams().width = 1;
				videoContainer.setBackgroundColor(getResources().getColor(R.color.videoBackground));
				voicePlayButton.setVisibility(View.VISIBLE);
			}
			initVideoPlayer();
			// With a video, the gallery stays hidden, so banner and ad setup are skipped; a
			// voice-only entry still gets them.
			if (videoUrl.trim().length() > 0)
			{
				return;
			}
		}

		// 初始化历史
		boolean hasBickerHistoryAd = false;
		try
		{
			// 优先获取缓存在本地的图片
			if (new File(iconDir + FileNameUtil.md5(bickerUrl)).exists())
			{
				picGallery.setBackgroundDrawable(Drawable.createFromPath(iconDir + FileNameUtil.md5(bickerUrl)));
			}
			else
			{
				picGallery.setBackgroundResource(R.drawable.baner);
			}
		}
		catch (Exception e)
		{
		}
		updateGalleryHeight();
		// 是否测试方式进入
		if (!AppStatus.isDebug)
		{
			try
			{
				synchronized (AppStatus.lock)
				{
					dbHelper.open();

					hasBickerHistoryAd = dbHelper.hasBickerHistoryAd(topId);
					if (hasBickerHistoryAd)
					{
						Logger.debug("HistoryBicker", "BickerHistoryPic from db");
						picList = dbHelper.queryBickerHistoryAds(topId);
						picAdapter = new PicAdapter(this, picList);
						picGallery.setAdapter(picAdapter);
					}

					dbHelper.close();
				}
			}
			catch (Exception e)
			{
				dbHelper.close();
				hasBickerHistoryAd = false;
				e.printStackTrace();
			}
		}

		// With no cached ads, a HistoryBickerTask for topId loads into the gallery, after any
		// running one is cancelled.
		if (!hasBickerHistoryAd)
		{
			// 异步拉取吧广告
			if (picTask != null && picTask.getStatus() == AsyncTask.Status.RUNNING)
			{
				picTask.cancel(true);
			}
			picTask = new HistoryBickerTask(this, topId, picGallery);
			picTask.execute();
		}
	}

	private void initVideoPlayer()
	{
		videoView.setOnCompletionListener(completionListener);
		videoView.setOnPreparedListener(preparedListener);
		videoView.setOnErrorListener(errorListener);
		videoLayout.setVisibility(View.VISIBLE);
		voicePlayButton.setOnClickListener(new HistoryBickerPlayListener(this));

		// The placeholder is created only for video, but the background video task thread starts
		// for voice-only entries as well.
		if (videoUrl.trim().length() > 0)
		{
			videoPlaceholder = new VideoPlaceholder(this);
		}
		videoThread = new Thread(new HistoryBickerVideoTask(this));
		videoThread.start();
	}

	/**
	 * 设置广告图片的高度
	 */
	private void updateGalleryHeight()
	{
		float density = getResources().getDisplayMetrics().density;
		// 124 dp rounded to the nearest pixel; for example, density 1.5 gives 186 + 0.5, which
		// truncates to 186.
		int px = (int) (124 * density + 0.5f);
		RelativeLayout.LayoutParams galleryParams = (RelativeLayout.LayoutParams) picGallery.getLayoutParams();
		galleryParams.height = px;
		picGallery.setLayoutParams(galleryParams);
	}

	/**
	 * 页卡内容
	 */
	private void initPager()
	{
		tabCursor = (ImageView) findViewById(R.id.history_bicker_tablineimg);
		initCursor();
		viewPager = (ViewPager) findViewById(R.id.history_bicker_vpager);

		initTabs();
		bindTabClicks();

		// Both intents carry the same ids and storage directories; only the voice list also gets
		// video_url and needSetScroll.
		viewPager.setCurrentItem(currentPage);
		pageViews = new ArrayList();

		Intent voiceListIntent = new Intent();
		voiceListIntent.putExtra("topid", topId);
		voiceListIntent.putExtra("roomid", roomId);
		voiceListIntent.putExtra("mainuidx", mainUid);
		voiceListIntent.putExtra("voiceFileDir", voiceDir);
		voiceListIntent.putExtra("imageFileDir", iconDir);
		voiceListIntent.putExtra("video_url", videoUrl);
		// Scrolling is requested only when there is neither a video nor a voice URL, meaning the
		// gallery occupies the media area.
		if (videoUrl.trim().length() <= 0 && voiceUrl.trim().length() <= 0)
		{
			voiceListIntent.putExtra("needSetScroll", true);// 是否需要滚动
		}
		else
		{
			voiceListIntent.putExtra("needSetScroll", false);
		}
		voiceListIntent.setClass(this, HistoryVoice_1.class);

		Intent commentIntent = new Intent();
		commentIntent.putExtra("topid", topId);
		commentIntent.putExtra("roomid", roomId);
		commentIntent.putExtra("mainuidx", mainUid);
		commentIntent.putExtra("voiceFileDir", voiceDir);
		commentIntent.putExtra("imageFileDir", iconDir);
		commentIntent.setClass(this, HistoryVoice_2.class);

		// Each embedded activity's decor view becomes a pager page; list order 0 and 1 matches the
		// tab tags that onClick uses as page indices.
		View voiceListView = getLocalActivityManager().startActivity("voicelist01", voiceListIntent).getDecorView();
		View commentView = getLocalActivityManager().startActivity("comment02", commentIntent).getDecorView();

		pageViews.add(voiceListView);
		pageViews.add(commentView);
		viewPager.setAdapter(new BickerPagerAdapter(this));
		viewPager.clearAnimation();
		viewPager.setOnPageChangeListener(new HistoryBickerPageListener(this));
	}

	private void initCursor()
	{
		// The cursor is half the screen wide and offset by that same half; for example, a 1080 px
		// screen gives width 540 and offset 540.
		int wid = (screenWidth / 2);
		tabCursor.getLayoutParams().width = wid;
		Matrix matrix = new Matrix(); // 实例化矩阵
		matrix.postTranslate(wid, 0); // 设置移动的距离
		tabCursor.setImageMatrix(matrix);
	}

	private void initTabs()
	{
		// 获取所有标签
		voiceTab = (TextView) findViewById(R.id.tv_voicelist);
		commentTab = (TextView) findViewById(R.id.tv_commentlist);
		// 设置所有视图
		voiceTabLayout = (LinearLayout) findViewById(R.id.panel_voicelist);
		commentTabLayout = (LinearLayout) findViewById(R.id.panel_commentlist);
		voiceTabLayout.setTag(0);
		commentTabLayout.setTag(1);

		tabTexts.add(voiceTab);
		tabTexts.add(commentTab);
		tabViews.add(voiceTabLayout);
		tabViews.add(commentTabLayout);
		voiceTab.setTextColor(Color.BLACK);
	}

	private void bindTabClicks()
	{
		for (int i = 0; i < tabViews.size(); ++i)
		{
			((View) tabViews.get(i)).setOnClickListener(this);
		}
		((View) tabViews.get(currentPage)).setClickable(false);
	}

	private void startInitThread()
	{
		loadThread = new Thread(new BickerBackgroundTask(this));
		loadThread.start();
	}



	/**
	 * 特别处理回听录制中的事件触发
	 */
	private void bindRecordTouch()
	{
		recordButton.setOnTouchListener(new VoiceRecordTouchListener(this));
	}

	public Handler getHandler()
	{
		return this.handler;
	}

	/**
	 * Instance field initializers run in the constructor, before onCreate, so this handler, the
	 * listeners and the runnables already exist when onCreate and initVideoPlayer use them.
	 */
	Handler handler = new HistoryBickerHandler(this);

	Runnable tickRunnable = new PlaybackProgressRunnable(this);

	MediaPlayer.OnPreparedListener preparedListener = new BickerPreparedListener(this);

	MediaPlayer.OnCompletionListener completionListener = new BickerCompletionListener(this);

	MediaPlayer.OnErrorListener errorListener = new BickerErrorListener(this);

	boolean autoScroll = true;

	@Override
	public void onClick(final View v)
	{
		// Tab taps are ignored while AppStatus.notifyOnEnter is set; otherwise the tag (0 or 1)
		// from initTabs selects the page.
		if (!AppStatus.notifyOnEnter)
		{
			viewPager.setCurrentItem((Integer) v.getTag());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Logger.debug("HistoryBicker", "onCreate");

		setContentView(R.layout.activity_history_bicker);

		// Created first, so it exists before any recording code posts to it.
		recordHandler = new HistoryBickerMessageHandler(this);

		try
		{
			voiceDir = getFilesDir().getAbsolutePath();
			// The internal files directory plus "/voice/" is the fallback passed to resolveDir,
			// and ".nomedia/" is created as a subdirectory. Any exception is swallowed, which can
			// leave voiceDir or iconDir unset.
			voiceDir = FileUtil.resolveDir("/happy88/voice/", voiceDir + "/voice/");

			File nomediaFile = new File(voiceDir + ".nomedia/");
			if (!nomediaFile.exists())
			{
				nomediaFile.mkdirs();
			}

			// 初始化头像、广告图片存放目录
			iconDir = getFilesDir().getAbsolutePath();
			iconDir = FileUtil.resolveDir("/happy88/icon/", iconDir + "/icon/");
			File imageFile = new File(iconDir + ".nomedia/");
			if (!imageFile.exists())
			{
				imageFile.mkdirs();
			}
		}
		catch (Exception e)
		{
		}
		// 将此Activity加入列表
		AppStatus.pushActivity(this);

		dbHelper = new ChatDatabase(this);
		// Extras must be present, since the bundle is dereferenced directly. Missing ints default
		// to 0; only video_url, voice_url and create_time are mapped from null to "", while the
		// other strings may stay null.
		Bundle bundle = this.getIntent().getExtras();
		this.topId = bundle.getInt("topid");
		this.roomId = bundle.getInt("roomid");
		this.bickerName = bundle.getString("bickername");
		this.mainUid = bundle.getString("mainuidx");
		this.bickerUrl = bundle.getString("bicker_url");
		this.videoUrl = bundle.getString("video_url") == null ? "" : bundle.getString("video_url");
		this.voiceUrl = bundle.getString("voice_url") == null ? "" : bundle.getString("voice_url");
		this.playNum = bundle.getInt("play_num");
		this.createTime = bundle.getString("create_time") == null ? "" : bundle.getString("create_time");
		Logger.debug("HistoryBicker", "video_url = " + videoUrl + ", voice_url = " + voiceUrl + ", play_num = " + playNum + ", create_time = " + createTime);
		// 获取屏幕分辨率
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		// 上方标题信息
		initTopBar();
		// 中间段：视频及其图片广告
		initMedia();
		// 底下段：评论及回复段处理
		initPager();
		// 初始化所需线程
		startInitThread();
		// Both lookups are dereferenced without a null check, so they must run after initPager has
		// started the embedded activities and both must be found.
		voiceListActivity = (HistoryVoice_1) AppStatus.findActivity("HistoryVoice_1");
		commentActivity = (HistoryVoice_2) AppStatus.findActivity("HistoryVoice_2");
		voiceHandler = voiceListActivity.getWorkHandler();
		commentHandler = commentActivity.getUiHandler();
		bindRecordTouch();

	}

	@Override
	protected void onDestroy()
	{
		Logger.debug("HistoryBicker", "onDestroy");
		super.onDestroy();
		// 将此Activity从列表中移除
		AppStatus.removeActivity(this);

		if (picGallery != null)
		{
			picGallery.release();
		}
		// The thread fields are only cleared, not interrupted.
		videoView.releasePlayer();
		videoThread = null;
		loadThread = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key is consumed while notifyOnEnter is set.
		if (keyCode == KeyEvent.KEYCODE_BACK && AppStatus.notifyOnEnter)
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private TaskCallback picCallback = new BickerLoadCallback(this);


	@Override
	protected void onPause()
	{
		super.onPause();

		if (videoUrl.trim().length() > 0 || voiceUrl.trim().length() > 0)
		{
			videoView.pausePlayer();
		}
		try
		{
			// While notifyOnEnter is set, any recording stops (followed by the delayed
			// stopRecordRunnable), playback is marked off and the action, share, reply, more and
			// overlay bars are hidden. An exception here, such as one from a null recorder, is
			// only printed.
			if (AppStatus.notifyOnEnter)
			{
				stopRecord(true);
				isPlaying = false;
				actionBar.setVisibility(View.GONE);
				overlayFrame.setVisibility(View.GONE);
				shareBar.setVisibility(View.GONE);
				replyBar.setVisibility(View.GONE);
				moreBar.setVisibility(View.GONE);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume()
	{
		Logger.debug("HistoryBicker", "onResume");
		super.onResume();

		if (videoUrl.trim().length() > 0 || voiceUrl.trim().length() > 0)
		{
			videoLayout.setVisibility(View.VISIBLE);
			videoView.resumePlayer();
		}
	}


	/**
	 * One of the three callbacks stopRecord removes from recordHandler.
	 */
	private Runnable startRecordRunnable = new StopPlaybackRunnable(this);

	Runnable volumeRunnable = new ScrollSyncRunnable(this);

	Runnable levelRunnable = new RecordTimerRunnable(this);

	/**
	 * Posted one second after stopRecord(true).
	 */
	Runnable stopRecordRunnable = new HistoryBickerEnableTask(this);

}
