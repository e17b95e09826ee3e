/*
 * Screen that lists system messages from ChatDatabase in a grid, under a TitleBar with a close
 * button. onCreate builds the views and listeners once. onResume reloads the list every time the
 * screen is shown, passing AppStatus.appIndex as lastReadTime to the query.
 */
package happy;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import happy.application.AppStatus;
import happy.db.ChatDatabase;
import happy.util.Logger;
import happy.view.MessageGridAdapter;
import happy.view.TitleBar;

import java.util.ArrayList;

public class SystemMsg extends Activity {
	private Button titleButton;

	private GridView messageGrid;
	public MessageGridAdapter adapter = null;
	/**
	 * Holds -1 until the first onResume copies AppStatus.appIndex into it.
	 */
	private long lastReadTime = -1;
	private ChatDatabase database = null;
	
	private void initGrid() {
		messageGrid = (GridView) findViewById(R.id.system_messages);
	}
	
	private void initTitleBar() {
		TitleBar title = new TitleBar((RelativeLayout) findViewById(R.id.title_bar_container),"系统消息", true);
		titleButton = title.getButton();
		titleButton.setText("");
		title.getButton().setBackgroundResource(R.drawable.img_menu_close);
		titleButton.setOnClickListener(new SystemMsgCloseListener(this));
	}
	
	private void setItemListener() {
		messageGrid.setOnItemClickListener(new SystemMsgItemClickListener(this));
	}
	
	/**
	 * Builds a new adapter on every call, so the grid always shows a fresh query. The database is
	 * closed even when the query throws, and on failure the grid keeps its previous adapter.
	 */
	private void loadMessages() {
		ArrayList chats;
		try {
			synchronized (AppStatus.lock) {
				database.open();
				chats = database.getSystemNotice(lastReadTime);
				adapter = new MessageGridAdapter(this, chats,true,1);
				messageGrid.setAdapter(adapter);
				database.close();
			}
		} catch (Exception e) {
			database.close();
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_message);
		database = new ChatDatabase(this);
		initTitleBar();
		initGrid();
		// 列表项点击事件
		setItemListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.debug("SystemMsg", "onResume");
		lastReadTime = AppStatus.appIndex;
		loadMessages();
	}
}
