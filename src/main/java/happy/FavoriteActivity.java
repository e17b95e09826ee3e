/*
 * Lists the user's favourite rooms in a grid, or shows an empty-state message when there are none.
 * onCreate creates ChatDatabase, takes the user id from AppStatus.appIndex, builds the title bar,
 * loads favourites and then attaches grid listeners. The grid, buttons, adapter and empty view are
 * static fields, so the listener classes can reach them, and each new instance overwrites them.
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

public class FavoriteActivity extends Activity {
	public static GridView gridView;
	/** 编辑和返回按钮 */
	public static Button backButton, editButton;
	public static HistoryListAdapter favoriteAdapter = null;
	public static TextView emptyView;
	private ChatDatabase favoriteStore = null;
	private long userId = -1;
	boolean ready = true;
	private final int maxCount = 3;

	/**
	 * 找控件
	 */
	private void findViews() {
		gridView = (GridView) findViewById(R.id.favorite_gridview);
		emptyView = (TextView) findViewById(R.id.favorite_empty_view);
	}

	private void bindListeners() {
		gridView.setOnItemClickListener(new FavoriteItemClickListener(this));
		gridView.setOnTouchListener(new FavoriteTouchListener(this));

	}

	/**
	 * Finishes the chat room recorded in AppStatus, clears that reference and turns off the debug
	 * flag. It then asks any ChatRoom that AppStatus.findActivity still returns to exit with
	 * false, and ignores any exception from that lookup or exit.
	 */
	final void closeChatRoom() {
		if (AppStatus.chatRoom != null) {
			AppStatus.chatRoom.finish();
			AppStatus.chatRoom = null;
			if (AppStatus.isDebug) {
				AppStatus.isDebug = false;
			}
		}

		try {
			if (AppStatus.findActivity("ChatRoom") != null) {
				((ChatRoom) AppStatus.findActivity("ChatRoom")).exitRoom(false);
			}
		} catch (Exception e) {
		}
	}

	private void initTopBar() {
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.favorite_title_bar);
		TitleBar titleBar = new TitleBar(rl, "我的收藏", true, true, "编辑");
		backButton = titleBar.getLeftButton();
		editButton = titleBar.getRightButton();
		
		backButton.setText("");
		// 按钮增大
		RelativeLayout.LayoutParams btnParams = (RelativeLayout.LayoutParams) titleBar
				.getRightButton().getLayoutParams();
		// Pins the edit button to the right, centres it vertically and sets its width to 51 dp
		// converted to pixels, so a density of 2.0 gives 102 px.
		btnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnParams.addRule(RelativeLayout.CENTER_VERTICAL);
		btnParams.setMargins(0, 5, 10, 5);
		btnParams.width = (int) (51 * getResources().getDisplayMetrics().density);

		titleBar.getRightButton().setLayoutParams(btnParams);

		backButton.setBackgroundResource(R.drawable.back);
		editButton.setBackgroundResource(R.drawable.btn_edit_bg);

		backButton.setOnClickListener(new FavoriteCloseListener(this));
		editButton.setOnClickListener(new FavoriteEditToggleListener(this));
	}

	@SuppressLint("ResourceAsColor")
	private void loadFavorites() {
		Logger.log("favoriteActivity", "Favorite init data start");
		boolean l = false;
		// 只有完整加载成功时才保留结果，出错则显示空视图
		boolean loaded = false;
		try {
			// Holding AppStatus.lock keeps this open, query and close sequence from interleaving
			// with other code that holds the same lock.
			synchronized (AppStatus.lock) {
				favoriteStore.open();
				l = favoriteStore.hasFavorite(userId, Integer.valueOf(1), -1);
				// A new adapter holding the queried rooms is set on the grid only when hasFavorite
				// reports a match; otherwise nothing is queried and l stays false.
				if (l) {
					ArrayList tmpList = favoriteStore
							.queryFavoriteRooms(userId, 20, 1);
					Logger.log("favoriteActivity",
							"获取收藏 from db,list = "
									+ ListFormatter.format(tmpList));
					favoriteAdapter = new HistoryListAdapter(this, tmpList,
							true, 1);

					gridView.setAdapter(favoriteAdapter);
				}
				loaded = l;
				favoriteStore.close();
			}
		} catch (Exception e) {
			// If the failure came before loaded was copied from l, l drops to false and the empty
			// view is shown; a failure only in close keeps the earlier result.
			l = loaded;
			favoriteStore.close();
			e.printStackTrace();
		}
		// With no favourites or a failed load, the grid is hidden, the empty view is shown and the
		// edit button is disabled.
		if (!l) {
			gridView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			FavoriteActivity.editButton.setEnabled(false);
			FavoriteActivity.editButton.setTextColor(getResources().getColor(R.color.transparent));

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_favorite);

		favoriteStore = new ChatDatabase(this);
		userId = AppStatus.appIndex;

		findViews();

		initTopBar();
		loadFavorites();

		bindListeners();
	}

	@Override
	protected void onStart() {

		super.onStart();

	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
