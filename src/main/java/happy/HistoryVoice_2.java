/*
 * Shows a room's voice history in a pull-to-refresh list. onCreate reads the topic, room, user id
 * and directories from the intent extras, binds the views and registers this activity for header
 * and footer pulls, but starts no load itself. A header pull posts HistoryVoiceRefreshRunnable and
 * a footer pull posts HistoryVoicePageRunnable, each after 500 ms. loadData runs a
 * CallbackProgressTask that reports to HistoryVoiceLoadCallback. uiHandler is a
 * HistoryVoiceHandler that other classes reach through getUiHandler. onResume sets canRefresh back
 * to true, and onDestroy releases the voice player.
 */
package happy;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.ListView;

import happy.task.CallbackProgressTask;
import happy.task.TaskCallback;
import happy.view.FooterRefreshListener;
import happy.view.HeaderRefreshListener;
import happy.view.PullToRefreshView;

import java.util.ArrayList;

public class HistoryVoice_2 extends Activity  implements 
   HeaderRefreshListener, FooterRefreshListener{
	
	Integer topId;
	private Integer roomId;
	String mainUid;
	String voiceFileDir;
	String imageFileDir;
	ArrayList items;
	ListView listView;	
	int scrollOffset;
	happy.model.CommentList commentList;
	happy.view.ChatAdapter chatAdapter;
	happy.util.AdapterCallback voicePlayer;
	private CallbackProgressTask loadTask;
	ImageView imageView;
	
	int page = 1;
	PullToRefreshView refreshView;
	
	boolean loading = false;
	/**
	 * Starts true and is set to true again on every resume.
	 */
	boolean canRefresh = true;
	Handler uiHandler =new HistoryVoiceHandler(this);   
    
	private void initViews() {
		refreshView =
			(PullToRefreshView) findViewById(R.id.vc_pull_refresh_view);
		// The list is looked up by a literal id, which must match the id the layout gives it.
		listView = (ListView) findViewById(2131361903);
		// Removes any touch listener, so the list handles touches itself.
		listView.setOnTouchListener(null);
		imageView = (ImageView) findViewById(R.id.gift_image);
	}

	private void setListeners() {
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
	}

	public Handler getUiHandler() {
		return uiHandler;
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {	
		refreshView.postDelayed(new HistoryVoiceRefreshRunnable(this), 500);		
	}
	
	/**
	 * Only one load runs at a time: a running task is cancelled before a new one starts, and a new
	 * AsyncTask is built because each can execute only once. Exceptions are only printed.
	 */
	public void loadData() {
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
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		refreshView.postDelayed(new HistoryVoicePageRunnable(this), 500);		
	}

	/**
	 * This initialiser runs before onCreate, so loadData always has a callback.
	 */
	private TaskCallback loadListener = new HistoryVoiceLoadCallback(this);
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903069);
		happy.application.AppStatus.pushActivity(this);
		Intent intent = getIntent();
		// The launching intent must carry extras; a null bundle throws on the next line. Missing
		// int keys read as 0.
		Bundle bundle = intent.getExtras();
	
		topId = bundle.getInt("topid");
		roomId = bundle.getInt("roomid");
		mainUid = bundle.getString("mainuidx");
		voiceFileDir = bundle.getString("voiceFileDir");
		imageFileDir = bundle.getString("imageFileDir");
		
		initViews();
		setListeners();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		happy.application.AppStatus.removeActivity(this);
		// The player is stopped, cleared and released, then set to null so a repeat call skips it.
		if(voicePlayer != null) {
			voicePlayer.stop();
			voicePlayer.clear();
			voicePlayer.release();
			voicePlayer = null;	
		}	
	}

	@Override
	protected void onResume() {
		super.onResume();
		canRefresh = true;
	}
}
