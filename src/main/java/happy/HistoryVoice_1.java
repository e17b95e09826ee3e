/*
 * Shows a room's voice history as a pull-to-refresh list. onCreate reads the topic, room, user id
 * and file directories from the intent extras and works out one-fifth and three-fifths of the
 * screen width. It fills the shared icon map from a raw XML resource, binds the views and starts a
 * background HandlerThread driven by VoicePlayerHandler. It then starts a CallbackProgressTask
 * that reports to VoiceListLoadCallback and registers for header and footer pulls, each of which
 * posts a delayed runnable. A one-shot Timer runs AutoScrollTask. onDestroy stops the player, the
 * work thread and the timer.
 */
package happy;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.ListView;

import happy.application.AppStatus;
import happy.model.IconInfo;
import happy.task.CallbackProgressTask;
import happy.task.TaskCallback;
import happy.util.Logger;
import happy.util.XmlParser;
import happy.view.FooterRefreshListener;
import happy.view.HeaderRefreshListener;
import happy.view.PullToRefreshView;

import java.io.InputStream;
import java.util.TimerTask;

@TargetApi(11)
public class HistoryVoice_1 extends Activity implements 
   HeaderRefreshListener, FooterRefreshListener  {	
	
	java.lang.String imageFileDir;
	happy.task.ImageDownloadTask imageTask;
	happy.util.AdapterCallback voicePlayer;
	happy.model.CommentList commentList;
	java.util.ArrayList items;
	Handler uiHandler = new Handler();
	PullToRefreshView refreshView;
	ListView listView;
	ImageView imageView;
	java.lang.String videoUrl;
	java.lang.String voiceFileDir;
	TimerTask scrollTask;
	java.util.Timer scrollTimer;
	java.lang.String mainUid;
	java.lang.Integer topId;
	java.lang.Integer roomId;
	private Integer screenWidth;
	int selectedIndex = -1;
	int page = 0;
	int offset = 0;
	int pageIndex = 1;
	int playProgress;
	
	int refreshCount;
	int loadCount;
	int scrollState = 1;
	
	java.lang.String ownerName;
	java.lang.String ownerAvatar;
	java.lang.String ownerNote;
	
	android.graphics.Bitmap cachedBitmap = null;
	int scrollPosition = 0;
	boolean needSetScroll = false;
	
	int loadCountUnused = 0;
	
	AnimationDrawable animation;
	private IconInfo iconInfo;
	
	private CallbackProgressTask loadTask;
	private HandlerThread workThread;
	Handler workHandler;
	
	int fifthWidth;
	int threeFifthsWidth;
	/**
	 * Static, so every instance of this activity shares it, and it stays set after any one
	 * instance is destroyed.
	 */
	public static VoiceHistoryAdapter voiceAdapter;
	public static boolean firstRun = true;

	/**
	 * Lets other classes in this package reschedule the auto-scroll of a given activity through
	 * the private method.
	 */
	static void scheduleTimer(HistoryVoice_1 activity, int delaySeconds) {
		activity.scheduleTimer(delaySeconds);
	}

	/**
	 * Any pending timer and task are cancelled first, so at most one AutoScrollTask is waiting. A
	 * cancelled TimerTask cannot be scheduled again, which is why a new task object is built on
	 * every call.
	 */
	private void scheduleTimer(int delaySeconds) {
        
    	if(null != scrollTimer){
    		scrollTimer.cancel();
    		scrollTimer = null;
    	}
    	if(null != scrollTask){
    		scrollTask.cancel();
    		scrollTask = null;
    	}
    	scrollTask = new AutoScrollTask(this);
    	scrollTimer = new java.util.Timer();
        
        // The delay is in milliseconds: a delaySeconds of 3 gives a delay of 3000.
        long delay = delaySeconds * 1000;
        
        // The task runs once after the delay and does not repeat. The timer's thread stays alive
        // until cancel, which onDestroy calls.
        scrollTimer.schedule(scrollTask, delay);
    }
	
	/**
	 * The map is filled only when it is empty, so later activity instances reuse it. Each "item"
	 * element becomes an IconInfo keyed by its idx. The drawable is looked up by the gif attribute
	 * with its last four characters cut off: "a1.gif" gives "a1". getIdentifier returns 0 when no
	 * drawable of that name exists.
	 */
	private void loadIconsXml2() {
		Logger.debug("HistoryVoice_1","loadIconsXml::" + AppStatus.roomMap.size());
		if (AppStatus.roomMap.isEmpty()) {	
			XmlParser parser= new XmlParser();
			try{
				InputStream xmlStream = this.getResources().openRawResource(R.raw.micidx);
				// A failed load is only printed. The select/next loop below still runs, and the
				// outer catch absorbs anything it throws.
				parser.load(xmlStream,  "GB2312");
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				parser.select("item");
				while (parser.next(false)!= null) {
					iconInfo = new IconInfo();		
					try{
						iconInfo.idx= parser.getAttribute("idx");
						iconInfo.gif =  parser.getAttribute("gif");
						iconInfo.resId = this.getResources().getIdentifier
						( iconInfo.gif.substring(0, iconInfo.gif.length() - 4), "drawable",getPackageName());
						iconInfo.name= parser.getAttribute("name");
						iconInfo.type= parser.getAttribute("type");
						AppStatus.roomMap.put(iconInfo.idx , iconInfo);
					} catch (Exception e) {
					 Logger.debug("HistoryVoice_1","icon =" + iconInfo.toString());		
					 Logger.debug("HistoryVoice_1","loadIconsXml()::Exception=" + e.toString());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void initViews() {
		refreshView =
			(PullToRefreshView) findViewById(R.id.vc_pull_refresh_view);
		listView = (ListView) findViewById(R.id.vc_list);
		imageView = (ImageView) findViewById(R.id.gift_image);
	}

	/**
	 * getLooper blocks until the started thread has a Looper, so start must come first. Messages
	 * sent to workHandler run on that thread, not on the UI thread.
	 */
	private void initWorkThread() {
		workThread = new HandlerThread("work_thread");
		workThread.start();
		workHandler = new VoicePlayerHandler(this, workThread.getLooper());
	}

	/**
	 * A load that is still running is cancelled before the new one starts. AsyncTask does not
	 * deliver onPostExecute for a cancelled task, so only the newest load reports its results. An
	 * AsyncTask can execute only once, so a new one is built each time. Any exception here is only
	 * printed.
	 */
	final void loadData() {
		try {
			if (	null != loadTask
					&& loadTask.getStatus() == AsyncTask.Status.RUNNING) {
				loadTask.cancel(true);
			}			
			loadTask = new CallbackProgressTask(this, loadListener);
			loadTask.execute();		
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	private void setListeners() {
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		// needSetScroll comes from the extras; if the key is absent, getBoolean returns false and
		// no scroll listener is attached.
		if (needSetScroll) {
			listView.setOnScrollListener(new VoiceListScrollListener(this));
		}	
	}

	/**
	 * Field initialisers run before onCreate, so loadData always has a listener to pass.
	 */
	private TaskCallback loadListener = new VoiceListLoadCallback(this);

	public Handler getWorkHandler() {
		return workHandler;
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {			
		// A header pull posts a list refresh after 200 ms; a footer pull below posts a load of
		// more items after 500 ms.
		refreshView.postDelayed(new ListRefreshRunnable(this), 200);		
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {		
		refreshView.postDelayed(new LoadMoreVoicesRunnable(this), 500);		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_voice);		
		happy.application.AppStatus.pushActivity(this);		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		
		// The launching intent must carry extras, or getExtras() returns null and this line
		// throws. Missing int keys read as 0 and missing strings as null.
		topId = bundle.getInt("topid");
		roomId = bundle.getInt("roomid");
		mainUid = bundle.getString("mainuidx");
		voiceFileDir = bundle.getString("voiceFileDir");
		imageFileDir = bundle.getString("imageFileDir");
		videoUrl = bundle.getString("video_url");
		needSetScroll = bundle.getBoolean("needSetScroll");
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		// For a screen 1080 px wide this gives 216 and 648.
		fifthWidth = (screenWidth * 1) / 5;
    	threeFifthsWidth = (screenWidth * 3) / 5;		
		loadIconsXml2();
		// Views must be bound before setListeners, which calls methods on refreshView and
		// listView.
		initViews();
		initWorkThread();
		loadData();	
		setListeners();	
	}

	@Override
	protected void onDestroy() {	
		super.onDestroy();
		happy.application.AppStatus.removeActivity(this);
		// The player is stopped, cleared and released in that order, then set to null.
		if(voicePlayer != null) {
			voicePlayer.stop();
			voicePlayer.clear();
			voicePlayer.release();
			voicePlayer = null;	
		}	
		if (workThread != null) {
			// quit drops any messages still queued for VoicePlayerHandler.
			workThread.quit();
		}
		workThread = null;	
    	// The timer is cancelled so that a pending AutoScrollTask does not fire against a
    	// destroyed activity.
    	if(scrollTimer != null) {
    		scrollTimer.cancel();
    		scrollTimer = null;
    	}
    	if(scrollTask != null) {
    		scrollTask.cancel();
    		scrollTask = null;
    	}
	}
}
