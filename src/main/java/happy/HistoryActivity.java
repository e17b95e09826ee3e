/*
 * Shows the current app user's recently visited rooms in a grid, or an empty-state text when the
 * local chat database has none. onCreate opens a ChatDatabase helper, takes the user id from
 * AppStatus.appIndex and then runs initViews, initTitleBar, loadHistory and bindListeners in that
 * order. loadHistory depends on the grid, the empty text and the edit button that the two init
 * methods assign. The views and adapter live in static fields, so each onCreate overwrites what an
 * earlier instance stored there.
 */
package happy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import happy.application.AppStatus;
import happy.db.ChatDatabase;
import happy.format.ListFormatter;
import happy.util.Logger;
import happy.view.HistoryListAdapter;
import happy.view.TitleBar;

import java.util.ArrayList;

/**
 * 历史访问
 */
public class HistoryActivity extends Activity
{

	/**
	 * Static, so these hold the views of whichever instance ran onCreate last, not necessarily
	 * this one.
	 */
	public static GridView historyGrid;
	public static HistoryListAdapter historyAdapter = null;
	public static TextView emptyText;
	/**
	 * 数据库帮助类
	 */
	private ChatDatabase dbHelper = null;
	/**
	 * 当前应用用户的ID
	 */
	private long currentUserId = -1;

	public static Button rightButton;

	/**
	 * 编辑
	 */
	public static Button editButton;

	boolean enabled = true;

	private final int historyLimit = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置无标题
		setContentView(R.layout.activity_history);

		dbHelper = new ChatDatabase(this);
		currentUserId = AppStatus.appIndex;

		// Order matters: loadHistory touches historyGrid, emptyText and editButton, which are null
		// until initViews and initTitleBar have run.
		initViews();
		initTitleBar();
		loadHistory();
		bindListeners();
	}

	private void initViews()
	{
		historyGrid = (GridView) findViewById(R.id.room_history_gridview);

		emptyText = (TextView) findViewById(R.id.blank_text);
		emptyText.setText("无最近访问信息...");

	}

	private void bindListeners()
	{
		historyGrid.setOnItemClickListener(new HistoryItemClickListener(this));
		historyGrid.setOnTouchListener(new HistoryTouchListener(this));
	}


	@Override
	protected void onDestroy()
	{
		super.onDestroy();

	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{

		super.onResume();

	}

	@Override
	protected void onStart()
	{
		super.onStart();

	}

	/**
	 * Finishes the chat room held in AppStatus and clears that reference, then asks any registered
	 * "ChatRoom" activity to exitRoom(false); exceptions from that second step are swallowed.
	 */
	final void closeChatRooms()
	{
		if (AppStatus.chatRoom != null)
		{
			AppStatus.chatRoom.finish();
			AppStatus.chatRoom = null;

			if (AppStatus.isDebug)
			{
				// The debug flag is cleared only when a chat room was actually open.
				AppStatus.isDebug = false;
			}
		}

		try
		{
			if (AppStatus.findActivity("ChatRoom") != null)
			{
				((ChatRoom) AppStatus.findActivity("ChatRoom")).exitRoom(false);
			}
		}
		catch (Exception e)
		{

		}
	}

	private void initTitleBar()
	{
		TitleBar titleBar = new TitleBar((RelativeLayout) findViewById(R.id.history_title_bar), "最近访问", true, true, "编辑");
		// Despite its name, rightButton holds the title bar's left button, and editButton holds
		// the right one.
		rightButton = titleBar.getLeftButton();
		editButton = titleBar.getRightButton();
		rightButton.setText("");
		// 调整布局
		RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) titleBar.getRightButton().getLayoutParams();
		leftParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		leftParams.addRule(RelativeLayout.CENTER_VERTICAL);
		leftParams.setMargins(0, 5, 10, 5);
		// 51 dp converted to pixels and truncated; for example, density 2.0 gives 102 px.
		int left_width = (int) (51 * this.getResources().getDisplayMetrics().density);
		leftParams.width = left_width;
		titleBar.getRightButton().setLayoutParams(leftParams);
		rightButton.setBackgroundResource(R.drawable.home_btn_selector);
		editButton.setBackgroundResource(R.drawable.edit_btn_selector);

		rightButton.setOnClickListener(new HistoryCloseListener(this));
		editButton.setOnClickListener(new HistoryEditToggleListener(this));
	}

	/**
	 * 加载历史记录
	 */
	@SuppressLint("ResourceAsColor")
	private void loadHistory()
	{
		Logger.debug("historyActivity", "history init data start");
		// 初始化历史
		boolean hasHistory = false;

		try
		{
			// Holding AppStatus.lock from open to close keeps other code that syncs on the same
			// lock from using the database in between.
			synchronized (AppStatus.lock)
			{
				dbHelper.open();

				// The same type code 2 is passed to the existence check, the room query and the
				// adapter, so the three stay consistent.
				hasHistory = dbHelper.hasFavorite(currentUserId, 2, -1);

				if (hasHistory)
				{
					ArrayList roomList = dbHelper.queryFavoriteRooms(currentUserId, 20, 2);
					Logger.debug("historyActivity", "获取收藏 from db,list = " + ListFormatter.format(roomList));
					historyAdapter = new HistoryListAdapter(this, roomList, true, 2);
					historyGrid.setAdapter(historyAdapter);

				}

				dbHelper.close();
			}
		}
		catch (Exception e)
		{
			// The helper is closed on the failure path too, and hasHistory is forced to false so
			// the empty state shows even if the adapter had already been set.
			dbHelper.close();
			hasHistory = false;
			e.printStackTrace();
		}
		// Empty state: hides the grid, shows the placeholder text and disables the edit button,
		// recoloring its text white.
		if (!hasHistory)
		{
			historyGrid.setVisibility(View.GONE);
			emptyText.setVisibility(View.VISIBLE);
			editButton.setEnabled(false);
			editButton.setTextColor(getResources().getColor(R.color.white));
		}
	}
}
