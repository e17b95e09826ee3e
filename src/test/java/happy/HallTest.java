/*
 * Robolectric tests of the hall and of what opens from it. Each test launches the app through
 * Start with launch(), taps grids, buttons and dialogs, and checks the texts shown, the intents
 * started and AppStatus. They run against the server held by the ServerRule; some replace its
 * rooms with DebateTest.restart or register members on its sign-up page before launching. AppRun
 * follows each activity that is started, while started() takes an intent from the queue without
 * starting it, so a test can check where a tap leads and stay on the current screen. The helpers
 * are static so that DebateTest can reuse them.
 */
package happy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import happy.application.AppStatus;
import happy.db.ChatDatabase;
import happy.util.FileNameUtil;

@RunWith(RobolectricTestRunner.class)
public class HallTest {
	@Rule public ServerRule server = new ServerRule();

	/** A second launch: Start logs in and opens MainActivity with the hall. */
	static AppRun launch() {
		// LocalVersion is stored before Start runs, so Start reads it as it would after an earlier
		// run; commit writes synchronously, so the value is in place before the activity is built.
		RuntimeEnvironment.getApplication().getSharedPreferences("happy88Properties", Context.MODE_PRIVATE)
				.edit().putInt("LocalVersion", 1).commit();
		AppStatus.activityStack.clear(); // a new process: earlier tests' activities are gone
		AppRun app = new AppRun().start(Start.class, null);
		// getCount is the number of adapter items, so this wait ends as soon as the rooms have
		// loaded, even before any row has been laid out.
		app.until(() -> app.current instanceof MainActivity && grid(app, R.id.channel_list).getCount() > 0);
		((android.widget.TabHost) app.current.findViewById(R.id.Tabs)).getTabWidget().getChildTabViewAt(1).performClick();
		// getChildCount counts row views that have been laid out, so this wait lasts until the
		// hall tab, tab index 1, is shown and measured.
		app.until(() -> grid(app, R.id.channel_list).getChildCount() > 0); // the hall tab shows its rooms
		return app;
	}

	/**
	 * Looks the grid up on whatever app.current is at call time: after a screen change it finds
	 * the new screen's grid, or null.
	 */
	static GridView grid(AppRun app, int id) {
		return (GridView) app.current.findViewById(id);
	}

	static void tap(AppRun app, int id, int position) {
		GridView grid = grid(app, id);
		// getChildAt indexes the visible rows, so the view matches position only while the first
		// visible row is item 0; a position beyond the rows on screen passes a null view.
		grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
	}

	/** Whether the category strip shows the whole name of its item at position on the screen. */
	static boolean categoryShown(AppRun app, int position) {
		GridView grid = grid(app, R.id.area_list);
		// Returns false rather than throwing while the strip has not yet laid out that many items,
		// so until() keeps polling.
		if (grid.getChildCount() <= position) return false;
		android.widget.TextView name = (android.widget.TextView) grid.getChildAt(position).findViewById(R.id.area_item_name);
		android.graphics.Rect shown = new android.graphics.Rect();
		// Visible width against the text's full measured width: a name measuring 48 px that is
		// clipped to 30 px on screen gives false, and so does a name that is not visible at all.
		return name.getGlobalVisibleRect(shown) && shown.width() >= name.getPaint().measureText(name.getText().toString());
	}

	@Test
	public void browse() {
		AppRun app = launch();
		assertTrue(app.texts().containsAll(List.of("热门", "交友", "欢乐大厅", "音乐之声")));
		// The tap waits until category 1 shows whole, so it hits a laid-out item.
		app.until(() -> categoryShown(app, 1));
		tap(app, R.id.area_list, 1);
		app.until(() -> app.texts().contains("夜话"));
		assertTrue(app.texts().contains("缘分天空"));
		// The rooms of the first category are gone, so the list was replaced rather than appended
		// to.
		assertFalse(app.texts().contains("欢乐大厅"));
	}

	/** Categories loaded from the cache (a second launch) are shown, and a tap on one lists its rooms. */
	@Test
	public void categoryAfterCacheLoad() {
		// This launch's AppRun is dropped; only what it stored carries into the second launch.
		launch();
		AppRun app = launch();
		app.until(() -> categoryShown(app, 1));
		tap(app, R.id.area_list, 1);
		app.until(() -> app.texts().contains("夜话"));
		assertFalse(app.texts().contains("欢乐大厅"));
	}

	/** The next activity the app starts, without starting it. */
	static Intent started() {
		// Peeking leaves the intent queued until one appears; taking it afterwards removes it, so
		// AppRun.run does not also start that activity.
		AppRun.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void cachedCategories() throws Exception {
		launch();
		// After the first launch the server holds only this one new room, so the second launch can
		// show only the stored categories until a refresh.
		DebateTest.restart(server, "新区\t新房间\t100\t\t\n");
		AppRun app = launch();
		assertTrue(app.texts().contains("交友"));
		// Calls onHeaderRefresh on each HallFragment with a null view, as a pull-down would.
		for (Object f : ((MainActivity) app.current).getSupportFragmentManager().getFragments())
			if (f instanceof HallFragment) ((HallFragment) f).onHeaderRefresh(null);
		app.until(() -> app.texts().contains("新房间"));
		assertTrue(app.texts().contains("新区"));
		assertFalse(app.texts().contains("交友"));
	}

	@Test
	public void enterRoom() {
		AppRun app = launch();
		tap(app, R.id.channel_list, 1);
		Intent room = started();
		assertEquals(ChatRoom.class.getName(), room.getComponent().getClassName());
		// From the hall grid the app passes 1; from the room search it passes 5 and from the topic
		// search 0.
		assertEquals(1, room.getIntExtra(AppStatus.EXTRA_FROM, 0));
		assertEquals("音乐之声", AppStatus.currentRoom.getRoomName());
	}

	@Test
	public void bottomBar() {
		AppRun app = launch();
		tap(app, R.id.channel_list, 1);
		// Also waits for RoomSocket.loginResult to read 0, so the room has finished logging in
		// before the test leaves it.
		app.until(() -> app.current instanceof ChatRoom && happy.net.RoomSocket.loginResult == 0);
		leave(app);
		((android.widget.TabHost) app.current.findViewById(R.id.Tabs)).getTabWidget().getChildTabViewAt(1).performClick();
		// The bar shows the room id in brackets followed by the room name.
		String bar = "(" + AppStatus.currentRoom.getRoomId() + ")音乐之声";
		app.until(() -> app.texts().contains(bar));
		Activity room = AppStatus.chatRoom;
		app.current.findViewById(R.id.bottom_bar).performClick();
		// Intent does not override equals, so this asserts that the bar reopens the very Intent
		// object that started the room.
		assertEquals(room.getIntent(), started());
		((android.widget.TabHost) app.current.findViewById(R.id.Tabs)).getTabWidget().getChildTabViewAt(0).performClick();
		app.until(() -> app.current.findViewById(R.id.bickerContainer).isShown());
		app.current.findViewById(R.id.actionImage).performClick();
		// The action image finishes the room, and the bar container then hides.
		app.until(() -> room.isFinishing() && !app.current.findViewById(R.id.bickerContainer).isShown());
	}

	@Test
	public void banner() {
		AppRun app = launch();
		ImageView banner = (ImageView) app.current.findViewById(R.id.banner_image);
		app.until(() -> banner.getDrawable() != null);
		// The close button's text is on screen while the banner shows and is gone once
		// close_bannerbtn has been clicked.
		assertTrue(app.texts().contains("关闭"));
		banner.performClick();
		app.until(() -> app.current instanceof SpecialActivitiesActivity);
		WebView web = (WebView) app.current.findViewById(R.id.forum_detail_webview);
		// The id must be digits; idx may be anything, and the literal question mark before it is
		// escaped in the pattern.
		assertTrue(shadowOf(web).getLastLoadedUrl().matches("http://m.service.example/v2/room/talkevent.aspx\\?action=page&id=\\d+&\\?idx=.*"));
		((ViewGroup) app.current.findViewById(R.id.system_title)).getChildAt(1).performClick();
		assertTrue(app.current.isFinishing());
		// The test takes the activity started right after Start as the main screen to go back to.
		app.current = app.started.get(1);
		app.current.findViewById(R.id.close_bannerbtn).performClick();
		assertFalse(app.texts().contains("关闭"));
	}

	@Test
	public void giftCatalogue() throws Exception {
		AppRun app = launch();
		File rose = new File(app.current.getFilesDir(), "item/" + FileNameUtil.md5("item1.png"));
		File car = new File(app.current.getFilesDir(), "item/" + FileNameUtil.md5("item3.png"));
		// The test waits for the car image and then expects the rose image to be there as well;
		// each file is named by the md5 of its image name.
		app.until(() -> car.length() > 0);
		assertTrue(rose.length() > 0);
		// The stored catalogue is decoded as GB2312.
		String xml = new String(Files.readAllBytes(new File(app.current.getFilesDir(), "itemconfig.xml").toPath()), "GB2312");
		assertTrue(xml.contains("itemname=\"跑车\""));
	}

	/** Opens Search from the hall's title and searches the hall tab for key. */
	static AppRun searchRooms(String key) {
		AppRun app = launch();
		ViewGroup title = (ViewGroup) app.current.findViewById(R.id.hall_title);
		title.getChildAt(title.getChildCount() - 1).performClick();
		app.until(() -> app.current instanceof Search);
		((EditText) app.current.findViewById(R.id.hall_input_edittext)).setText(key);
		app.current.findViewById(R.id.clear_hall_tag_button).performClick();
		// A key that is too short gives a toast instead of results, so the wait accepts either
		// outcome.
		app.until(() -> grid(app, R.id.Hall_gridview).getCount() > 0 || "关键字至少输入3个字".equals(ShadowToast.getTextOfLatestToast()));
		return app;
	}

	@Test
	public void searchRooms() {
		// A two-character key is too short for the three-character minimum.
		AppRun app = searchRooms("夜话");
		assertEquals("关键字至少输入3个字", ShadowToast.getTextOfLatestToast());
		((EditText) app.current.findViewById(R.id.hall_input_edittext)).setText("没有的房间");
		app.current.findViewById(R.id.clear_hall_tag_button).performClick();
		// A key that matches no room gives the no-match toast.
		app.until(() -> "暂无匹配结果".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) app.current.findViewById(R.id.hall_input_edittext)).setText("缘分天空");
		app.current.findViewById(R.id.clear_hall_tag_button).performClick();
		app.until(() -> grid(app, R.id.Hall_gridview).getCount() > 0);
		assertTrue(app.texts().contains("缘分天空"));
		tap(app, R.id.Hall_gridview, 0);
		Intent room = started();
		assertEquals(ChatRoom.class.getName(), room.getComponent().getClassName());
		assertEquals(5, room.getIntExtra(AppStatus.EXTRA_FROM, 0));
		assertEquals("缘分天空", AppStatus.currentRoom.getRoomName());
	}

	@Test
	public void searchTopics() {
		AppRun app = launch();
		((android.widget.TabHost) app.current.findViewById(R.id.Tabs)).getTabWidget().getChildTabViewAt(0).performClick();
		ViewGroup title = (ViewGroup) app.current.findViewById(R.id.rl_micro_talkonlineheaderzone);
		title.getChildAt(title.getChildCount() - 1).performClick();
		app.until(() -> app.current instanceof Search);
		((EditText) app.current.findViewById(R.id.bicker_input_edittext)).setText("早起");
		app.current.findViewById(R.id.clear_bicker_tag_button).performClick();
		app.until(() -> grid(app, R.id.Bicker_gridview).getCount() > 0);
		assertTrue(app.texts().contains("早起好还是晚睡好"));
		tap(app, R.id.Bicker_gridview, 0);
		Intent room = started();
		assertEquals(ChatRoom.class.getName(), room.getComponent().getClassName());
		// A default of -1 tells a missing extra apart from the expected 0.
		assertEquals(0, room.getIntExtra(AppStatus.EXTRA_FROM, -1));
	}

	@Test
	public void searchHistory() {
		AppRun app = searchRooms("缘分天空");
		app.start(Search.class, new Intent().putExtra("flag", "TabHall"));
		EditText input = (EditText) app.current.findViewById(R.id.hall_input_edittext);
		// The input opens empty, while the history grid keeps the previous search key.
		assertEquals("", input.getText().toString());
		tap(app, R.id.hall_tag_gridview, 0);
		assertEquals("缘分天空", input.getText().toString());
		// Clearing empties the history, so the reopened Search shows no history items.
		app.current.findViewById(R.id.hall_clear_button).performClick();
		app.start(Search.class, new Intent().putExtra("flag", "TabHall"));
		assertEquals(0, grid(app, R.id.hall_tag_gridview).getCount());
		ViewGroup title = (ViewGroup) app.current.findViewById(R.id.system_title);
		title.getChildAt(title.getChildCount() - 1).performClick();
		assertEquals(HistoryActivity.class.getName(), started().getComponent().getClassName());
	}

	/** A registered user made on the server's sign-up page, whose login this device keeps when kept; returns its id. */
	static int member(String name, boolean kept) throws Exception {
		String json = new String(new java.net.URL("http://m.service.example/register/reg.aspx?act=create&pwd=secret1&name=" + name)
				.openStream().readAllBytes(), "UTF-8");
		// idx is the new user's id in the sign-up reply.
		int id = new org.json.JSONObject(json).getInt("idx");
		if (kept) {
			ChatDatabase db = new ChatDatabase(RuntimeEnvironment.getApplication()).open();
			// Stores the login with a password the same as the one sent at sign-up, so launch()
			// finds a member account on this device.
			db.insertLogin("" + id, "secret1", id, 0, System.currentTimeMillis(), System.currentTimeMillis());
			db.close();
		}
		return id;
	}

	/** A registered user (made on the server's sign-up page, login kept on this device) enters 音乐之声 and goes back to the hall. */
	static AppRun visitAsMember(boolean favourite) throws Exception {
		member("member", true);
		AppRun app = launch();
		tap(app, R.id.channel_list, 1);
		app.until(() -> app.current instanceof ChatRoom && happy.net.RoomSocket.loginResult == 0);
		ChatRoom room = (ChatRoom) app.current;
		if (favourite) {
			// The favourite button is reached through operate_toggle first.
			room.findViewById(R.id.operate_toggle).performClick();
			room.findViewById(R.id.image_bottom_image).performClick();
			app.until(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		}
		leave(app);
		return app;
	}

	/** Presses back in the room until it goes back to the main screen (a first press may only close a panel). */
	static void leave(AppRun app) {
		Activity room = app.current;
		// At most three back presses, stopping as soon as the room starts another activity; peek
		// leaves that intent queued for AppRun to follow back to MainActivity.
		for (int i = 0; i < 3 && shadowOf(room).peekNextStartedActivity() == null; i++)
			room.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.until(() -> app.current instanceof MainActivity);
	}

	@Test
	public void favourites() throws Exception {
		AppRun app = visitAsMember(true);
		app.current.findViewById(R.id.btnMyFav).performClick();
		app.until(() -> app.current instanceof FavoriteActivity);
		assertTrue(app.texts().contains("音乐之声"));
		tap(app, R.id.favorite_gridview, 0);
		assertEquals(ChatRoom.class.getName(), started().getComponent().getClassName());
		// Edit mode reveals a delete control on each row.
		FavoriteActivity.editButton.performClick();
		app.until(() -> grid(app, R.id.favorite_gridview).getChildAt(0).findViewById(R.id.record_delete).isShown());
		grid(app, R.id.favorite_gridview).getChildAt(0).findViewById(R.id.record_delete).performClick();
		app.until(() -> app.texts().contains("还没有收藏的房间"));
		// Reopening shows that the deletion was stored, not only removed from the adapter.
		app.start(FavoriteActivity.class, null);
		assertFalse(app.texts().contains("音乐之声"));
	}

	@Test
	public void visitHistory() throws Exception {
		AppRun app = visitAsMember(false);
		app.current.findViewById(R.id.btnMyHistory).performClick();
		app.until(() -> app.current instanceof HistoryActivity);
		assertTrue(app.texts().contains("音乐之声"));
		tap(app, R.id.room_history_gridview, 0);
		assertEquals(ChatRoom.class.getName(), started().getComponent().getClassName());
		HistoryActivity.editButton.performClick();
		app.until(() -> grid(app, R.id.room_history_gridview).getChildAt(0).findViewById(R.id.record_delete).isShown());
		grid(app, R.id.room_history_gridview).getChildAt(0).findViewById(R.id.record_delete).performClick();
		app.start(HistoryActivity.class, null);
		assertFalse(app.texts().contains("音乐之声"));
	}

	@Test
	public void invitation() throws Exception {
		// The search key is sent already percent-encoded; the rid of the first result is the room
		// that the invitation will name.
		String found = new String(new java.net.URL("http://m.service.example/RoomList/searchRooms.aspx?key=%D2%B9%BB%B0")
				.openStream().readAllBytes(), "UTF-8");
		int room = new org.json.JSONObject(found).getJSONObject("data").getJSONArray("list").getJSONObject(0).getInt("rid");
		// Both new users' ids and the room go to the server data's refer; only "me" is kept as
		// this device's login, so the invitation appears as coming from friend.
		server.server.data.refer(member("me", true), member("friend", false), room);
		AppRun app = launch();
		// Returns the shown AlertDialog whose message contains the invitation word, or null until
		// one appears, so until() can poll it.
		java.util.function.Supplier<android.app.AlertDialog> shown = () -> {
			for (android.app.Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof android.app.AlertDialog && String.valueOf(shadowOf((android.app.AlertDialog) d).getMessage()).contains("邀请"))
					return (android.app.AlertDialog) d;
			return null;
		};
		app.until(() -> shown.get() != null);
		android.app.AlertDialog invite = shown.get();
		assertEquals("friend刚刚给您发来一个房间邀请~", shadowOf(invite).getMessage().toString());
		invite.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(ChatRoom.class.getName(), started().getComponent().getClassName());
		// Accepting the invitation sets the current room to the room found by the search.
		assertEquals(room, AppStatus.currentRoom.getRoomId());
	}
}
