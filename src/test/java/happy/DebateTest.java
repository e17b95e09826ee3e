package happy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import happy.application.AppStatus;
import happy.db.ChatDatabase;
import happy.model.VoiceInfo;
import happy.net.RoomSocket;
import happyserver.Main;

@RunWith(RobolectricTestRunner.class)
public class DebateTest {
	@Rule public ServerRule server = new ServerRule();

	/** Restarts the server on rooms.txt holding the live debate 早起 and `over` finished ones (begun two hours ago). */
	void rooms(int over) throws Exception {
		StringBuilder sb = new StringBuilder("抬杠\t辩论场\t100\t\t早起好还是晚睡好|早起|晚睡\n");
		for (int i = 1; i <= over; i++) sb.append("抬杠\t旧场" + i + "\t100\t\t旧题" + i + "|甲|乙|120\n");
		restart(server, sb.toString());
	}

	/** Restarts the server on its data folder, whose rooms.txt then holds these lines. */
	static void restart(ServerRule server, String rooms) throws Exception {
		Path dir = ReflectionHelpers.getField(server.server.data, "dir");
		Files.write(dir.resolve("rooms.txt"), rooms.getBytes(StandardCharsets.UTF_8));
		server.server.stop();
		server.server = null;
		for (int i = 0; i < 50 && server.server == null; i++) {
			Thread.sleep(200); // the old server's ports may take a moment to free
			try {
				server.server = Main.start(dir);
			} catch (java.net.BindException e) {
			}
		}
	}

	/** A second launch: Start opens MainActivity on the debate tab, whose topics have loaded. */
	static AppRun launch() {
		AppRun app = HallTest.launch();
		((android.widget.TabHost) app.current.findViewById(R.id.Tabs)).getTabWidget().getChildTabViewAt(0).performClick();
		app.until(() -> HallTest.grid(app, R.id.content_grid_first).getCount() > 0);
		return app;
	}

	@Test
	public void browse() throws Exception {
		rooms(21);
		AppRun app = launch();
		GridView newest = HallTest.grid(app, R.id.content_grid_first);
		assertEquals(20, newest.getCount());
		for (Object f : ((MainActivity) app.current).getSupportFragmentManager().getFragments())
			if (f instanceof BickerFragment) ((BickerFragment) f).onFooterRefresh(null);
		app.until(() -> newest.getCount() > 20);
		assertEquals(22, newest.getCount());
		app.current.findViewById(R.id.tab_layout_three).performClick();
		app.until(() -> HallTest.grid(app, R.id.content_grid_three).getCount() > 0);
		assertEquals(20, HallTest.grid(app, R.id.content_grid_three).getCount());
		assertTrue(app.texts().contains("旧题21"));
		ChatDatabase db = new ChatDatabase(app.current).open();
		assertTrue(db.hasBicker(0));
		db.close();
	}

	/** The network goes after the debates were stored: pull-down shows the stored list, the live debate asks for a login, and the app reopened from its notification shows the offline notice. */
	@Test
	public void offlineListAndLoginGate() throws Exception {
		rooms(1);
		AppRun app = launch();
		restart(server, "抬杠\t新场\t100\t\t新题|甲|乙\n");
		android.content.Context c = RuntimeEnvironment.getApplication();
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) c.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		for (int type : new int[] {android.net.ConnectivityManager.TYPE_WIFI, android.net.ConnectivityManager.TYPE_MOBILE})
			shadowOf(cm).setNetworkInfo(type, org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, false, android.net.NetworkInfo.State.DISCONNECTED));
		c.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		app.until(() -> !((AppStatus) c).isOnline());
		for (Object f : ((MainActivity) app.current).getSupportFragmentManager().getFragments())
			if (f instanceof BickerFragment) ((BickerFragment) f).onHeaderRefresh(null);
		GridView newest = HallTest.grid(app, R.id.content_grid_first);
		app.until(() -> newest.getCount() == 2); // the stored list
		assertEquals("旧题1", ((happy.model.RoomInfo) newest.getAdapter().getItem(1)).getTitle());
		HallTest.tap(app, R.id.content_grid_first, 0); // the live debate: not logged in
		app.until(() -> "您还未登录...".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		assertTrue(app.current instanceof MainActivity);
		android.app.NotificationManager nm = (android.app.NotificationManager) c.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		app.start(MainActivity.class, shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent());
		app.until(() -> org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
				&& "温馨提示".equals(shadowOf((android.app.AlertDialog) d).getTitle())));
		assertEquals(2, HallTest.grid(app, R.id.content_grid_first).getCount());
	}

	@Test
	public void openTopic() throws Exception {
		rooms(1);
		AppRun app = launch();
		HallTest.tap(app, R.id.content_grid_first, 0);
		Intent room = HallTest.started();
		assertEquals(ChatRoom.class.getName(), room.getComponent().getClassName());
		assertEquals("辩论场", AppStatus.currentRoom.getRoomName());
		HallTest.tap(app, R.id.content_grid_first, 1);
		Intent replay = HallTest.started();
		assertEquals(HistoryBicker.class.getName(), replay.getComponent().getClassName());
		assertEquals("旧题1", replay.getStringExtra("bickername"));
		android.widget.Gallery ads = (android.widget.Gallery) app.current.findViewById(R.id.bannerGallery);
		assertTrue(app.texts().contains("甲 / 乙") || app.texts().contains("早起 / 晚睡"));
		ads.performItemClick(ads.getChildAt(0), 0, 0);
		assertEquals(ChatRoom.class.getName(), HallTest.started().getComponent().getClassName());
	}

	/** When set (to anything) before replay, the id of the guest who posted three voices into the debate. */
	String poster;
	/** How many voices the poster posts. */
	int posts = 3;

	/** Opens the replay of the finished debate 旧题1, with this many comments by a listener, from the debate tab. */
	AppRun replay(int comments) throws Exception {
		// LocalActivityManager (HistoryBicker's pages) asks ActivityThread's system context, which Robolectric leaves unset
		// and its package manager, whose SDK sandbox name Robolectric doesn't answer: none here
		Class<?> at = Class.forName("android.app.ActivityThread"), ipm = Class.forName("android.content.pm.IPackageManager");
		Object pm = ReflectionHelpers.callStaticMethod(at, "getPackageManager");
		Object sandboxless = java.lang.reflect.Proxy.newProxyInstance(ipm.getClassLoader(), new Class<?>[] {ipm},
				(proxy, m, args) -> m.getName().equals("getSdkSandboxPackageName") ? "none" : m.invoke(pm, args));
		android.content.Context system = RuntimeEnvironment.getApplication().createPackageContext("android", 0);
		ReflectionHelpers.setField(system, "mPackageManager", ReflectionHelpers.callConstructor(
				Class.forName("android.app.ApplicationPackageManager"),
				ReflectionHelpers.ClassParameter.from(Class.forName("android.app.ContextImpl"), system),
				ReflectionHelpers.ClassParameter.from(ipm, sandboxless)));
		ReflectionHelpers.setField(ReflectionHelpers.callStaticMethod(at, "currentActivityThread"), "mSystemContext", system);
		rooms(1);
		String over = get("http://m.service.example/v2/room/gettalkroomlist.aspx?type=2&page=1");
		JSONObject debate = new JSONObject(over).getJSONObject("data").getJSONArray("list").getJSONObject(0);
		int topic = debate.getInt("talkid");
		if (poster != null) poster = post(debate, posts);
		int fan = new JSONObject(get("http://m.service.example/register/reg.aspx?act=create&pwd=secret1&name=fan")).getInt("idx");
		for (int i = 1; i <= comments; i++)
			get("http://m.service.example/user/TalkComment.aspx?action=add&topicid=" + topic + "&uid=" + fan + "&url=c" + i + ".mp3&seconds=" + (i + 2));
		AppRun app = launch();
		HallTest.tap(app, R.id.content_grid_first, 1);
		app.until(() -> app.current instanceof HistoryBicker);
		return app;
	}

	static String get(String url) {
		try {
			return new String(new java.net.URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (java.io.IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	/** The server's list of finished debates counts one play. */
	static boolean countedOnce() {
		try {
			return get("http://m.service.example/v2/room/gettalkroomlist.aspx?type=2&page=1").contains("\"play_num\":1");
		} catch (Exception e) {
			return false;
		}
	}

	@Test
	public void replayDebate() throws Exception {
		poster = "";
		AppRun app = replay(0);
		HistoryBicker replay = (HistoryBicker) app.current;
		android.widget.Gallery pictures = (android.widget.Gallery) replay.findViewById(R.id.history_bicker_images);
		app.until(() -> pictures.getAdapter() != null);
		assertEquals(1, pictures.getAdapter().getCount());
		assertTrue(pictures.isShown() && pictures.getHeight() > 1);
		ChatDatabase db = new ChatDatabase(app.current).open();
		assertTrue(db.hasBickerHistoryAd(replay.topId));
		db.close();
		assertTrue(app.texts().contains(app.current.getIntent().getIntExtra("roomid", 0) + " : 旧题1"));
		app.until(() -> countedOnce());
	}

	/** The replay's voice plays, its button pauses and plays it; a replay opened from the topic search keeps the list's play count per topic, which the debate tab's list takes up (plus this play) on return. */
	@Test
	public void playPauseAndStoredCount() throws Exception {
		poster = "";
		AppRun app = replay(0);
		HistoryBicker replay = (HistoryBicker) app.current;
		app.until(() -> replay.videoView.isPlaying());
		assertEquals("http://v.voicefiles.example/v1.mp3", shadowOf(replay.videoView).getVideoURIString());
		tap(replay.voicePlayButton);
		assertFalse(replay.videoView.isPlaying());
		tap(replay.voicePlayButton);
		assertTrue(replay.videoView.isPlaying());
		app.until(() -> countedOnce());
		replay.finish();
		MainActivity main = (MainActivity) AppStatus.findActivity("MainActivity");
		ViewGroup title = (ViewGroup) main.findViewById(R.id.rl_micro_talkonlineheaderzone);
		title.getChildAt(title.getChildCount() - 1).performClick();
		app.until(() -> app.current instanceof Search);
		((EditText) app.current.findViewById(R.id.bicker_input_edittext)).setText("旧题1");
		app.current.findViewById(R.id.clear_bicker_tag_button).performClick();
		app.until(() -> HallTest.grid(app, R.id.Bicker_gridview).getCount() > 0);
		HallTest.tap(app, R.id.Bicker_gridview, 0);
		assertEquals(HistoryBicker.class.getName(), HallTest.started().getComponent().getClassName());
		android.content.SharedPreferences counts = main.getSharedPreferences("hisBieckPlayNumFile", 0);
		assertEquals(1, counts.getInt("" + replay.topId, 0));
		app.current.finish();
		app.current = main;
		new android.app.Instrumentation().callActivityOnPause(main);
		new android.app.Instrumentation().callActivityOnResume(main);
		app.until(() -> !counts.contains("" + replay.topId) && app.texts().contains("旧题1"));
		HallTest.tap(app, R.id.content_grid_first, 1);
		assertEquals(2, HallTest.started().getIntExtra("play_num", 0));
	}

	@Test
	public void comments() throws Exception {
		AppRun app = replay(22);
		tap(app.current.findViewById(R.id.tv_commentlist));
		HistoryVoice_2 list = (HistoryVoice_2) AppStatus.findActivity("HistoryVoice_2");
		app.until(() -> list.listView.getCount() > 0);
		assertEquals(20, list.listView.getCount());
		assertTrue(app.texts().containsAll(java.util.List.of("24''", "fan")));
		list.onFooterRefresh(null);
		app.until(() -> list.listView.getCount() > 20);
		assertEquals(22, list.listView.getCount());
		assertEquals("3", ((VoiceInfo) list.listView.getAdapter().getItem(0)).duration);
		assertEquals("24", ((VoiceInfo) list.listView.getAdapter().getItem(21)).duration);
	}

	/** A finger on the middle of v as the window gets it: only a view that shows takes it. */
	static void touch(View v, int action) {
		AppRun.idleUntil(() -> v.isShown() && v.getWidth() > 1);
		int[] at = new int[2];
		v.getLocationInWindow(at);
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0));
	}

	static void tap(View v) {
		touch(v, MotionEvent.ACTION_DOWN);
		touch(v, MotionEvent.ACTION_UP);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void recordComment() throws Exception {
		AppRun app = replay(0);
		HistoryBicker replay = (HistoryBicker) app.current;
		touch(replay.recordButton, MotionEvent.ACTION_DOWN);
		// the microphone's sound, as the recorder would write it
		Files.write(new File(replay.voiceDir + "voice" + replay.recordStart + ".mp3").toPath(), new byte[] {1, 2, 3});
		Thread.sleep(3100); // held 3.1 s: the app measures the press
		touch(replay.recordButton, MotionEvent.ACTION_UP);
		app.until(() -> app.texts().contains("3''"));
		String stored = get("http://m.service.example/user/TalkComment.aspx?action=list&page=1&topicid=" + replay.topId);
		assertTrue(stored.contains("\"uid\":\"" + AppStatus.appIndex + "\""));
	}

	/** A guest in the finished debate's room posts n voices (the first with a picture) into its topic over the room server; returns the guest's id. */
	static String post(JSONObject topic, int n) throws Exception {
		String guest = get("http://m.service.example/guest_info.aspx"), id = guest.replaceAll(".*<id>(.*)</id>.*", "$1");
		RoomSocket other = new RoomSocket(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
		other.setLoginParams("127.0.0.1", Main.ROOM_PORT, topic.getString("rid"), "");
		other.setAccount(id, guest.replaceAll(".*<pass>(.*)</pass>.*", "$1"));
		other.connectServer("127.0.0.1", Main.ROOM_PORT);
		AppRun.idleUntil(() -> other.room.roomInfo.getTopicId() != null);
		for (int i = 1; i <= n; i++) {
			VoiceInfo v = new VoiceInfo();
			v.setTopicId(topic.getString("talkid"));
			v.setUserIdx(id);
			v.setUrl("http://v.voicefiles.example/v" + i + ".mp3");
			v.setSeconds("" + (i + 3));
			v.setText("");
			v.setImageUrl(i == 1 ? "http://img.live-hall.example/ClientConfigX/item/item1.png" : "");
			other.sendVoice(v, 1);
		}
		String list = "http://m.service.example/v2/room/getvoice_new.aspx?topicid=" + topic.getString("talkid");
		AppRun.idleUntil(() -> get(list).contains("\"total\":" + n + ","));
		return id;
	}

	@Test
	public void ownerVoices() throws Exception {
		poster = "";
		AppRun app = replay(0);
		HistoryVoice_1 list = (HistoryVoice_1) AppStatus.findActivity("HistoryVoice_1");
		app.until(() -> list.listView.getCount() > 0);
		assertEquals(3, list.listView.getCount());
		DataSource v3 = DataSource.toDataSource("http://v.voicefiles.example/v3.mp3");
		ShadowMediaPlayer.addMediaInfo(v3, new ShadowMediaPlayer.MediaInfo(4000, 60000));
		View row = list.voiceAdapter.getView(2, null, list.listView);
		row.findViewById(R.id.chat_other_content_layout).performClick();
		assertEquals(v3, shadowOf((MediaPlayer) ReflectionHelpers.getField(list.voicePlayer, "player")).getDataSource());
		row.findViewById(R.id.faceimg).performClick();
		Intent profile = HallTest.started();
		assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(poster, profile.getStringExtra("otherid"));
	}

	/** The user scrolls the owner's voices to their end and pulls up: the server's next page is added (on a phone's screen, where the list has room below the pictures). */
	@Test
	@Config(qualifiers = "w411dp-h891dp")
	public void ownerVoicePages() throws Exception {
		poster = "";
		posts = 22;
		AppRun app = replay(0);
		HistoryVoice_1 list = (HistoryVoice_1) AppStatus.findActivity("HistoryVoice_1");
		app.until(() -> list.listView.getCount() > 0);
		assertEquals(20, list.listView.getCount());
		for (int i = 0; i < 40; i++) list.listView.scrollListBy(500);
		int[] at = new int[2];
		list.listView.getLocationInWindow(at);
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, -10}, {MotionEvent.ACTION_MOVE, -300}, {MotionEvent.ACTION_UP, -300}})
			list.listView.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 100, at[1] + 100 + e[1], 0));
		// the list's smooth scroll to the added page lays the replay out again on every frame without end under Robolectric
		org.robolectric.shadows.ShadowChoreographer.setPaused(true);
		app.until(() -> list.listView.getCount() > 20);
		assertEquals(22, list.listView.getCount());
	}

	@Test
	public void tooShortRecording() throws Exception {
		AppRun app = replay(0);
		HistoryBicker replay = (HistoryBicker) app.current;
		touch(replay.recordButton, MotionEvent.ACTION_DOWN);
		File voice = new File(replay.voiceDir + "voice" + replay.recordStart + ".mp3");
		Files.write(voice.toPath(), new byte[] {1, 2, 3});
		Thread.sleep(1000); // held 1 s: too short
		touch(replay.recordButton, MotionEvent.ACTION_UP);
		assertTrue(app.texts().contains("录音时间太短"));
		app.until(() -> !voice.exists()); // too short: the recording is dropped
		String stored = get("http://m.service.example/user/TalkComment.aspx?action=list&page=1&topicid=" + replay.topId);
		assertTrue(stored.contains("\"total\":0"));
	}
}
