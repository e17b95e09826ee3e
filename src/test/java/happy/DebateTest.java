package happy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import happy.application.AppStatus;
import happy.db.ChatDatabase;
import happyserver.Main;

@RunWith(RobolectricTestRunner.class)
public class DebateTest {
	@Rule public ServerRule server = new ServerRule();

	/** Restarts the server on rooms.txt holding the live debate 早起 and `over` finished ones (begun two hours ago). */
	void rooms(int over) throws Exception {
		StringBuilder sb = new StringBuilder("抬杠\t辩论场\t100\t\t早起好还是晚睡好|早起|晚睡\n");
		for (int i = 1; i <= over; i++) sb.append("抬杠\t旧场" + i + "\t100\t\t旧题" + i + "|甲|乙|120\n");
		Path dir = Files.createTempDirectory("happy-server");
		Files.write(dir.resolve("rooms.txt"), sb.toString().getBytes(StandardCharsets.UTF_8));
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
		app.run(10000, () -> HallTest.grid(app, R.id.content_grid_first).getCount() > 0);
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
		app.run(10000, () -> newest.getCount() > 20);
		assertEquals(22, newest.getCount());
		app.current.findViewById(R.id.tab_layout_three).performClick();
		app.run(10000, () -> HallTest.grid(app, R.id.content_grid_three).getCount() > 0);
		assertEquals(20, HallTest.grid(app, R.id.content_grid_three).getCount());
		assertTrue(app.texts().contains("旧题21"));
		ChatDatabase db = new ChatDatabase(app.current).open();
		assertTrue(db.hasBicker(0));
		db.close();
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
		int topic = new org.json.JSONObject(over).getJSONObject("data").getJSONArray("list").getJSONObject(0).getInt("talkid");
		int fan = new org.json.JSONObject(get("http://m.service.example/register/reg.aspx?act=create&pwd=secret1&name=fan")).getInt("idx");
		for (int i = 1; i <= comments; i++)
			get("http://m.service.example/user/TalkComment.aspx?action=add&topicid=" + topic + "&uid=" + fan + "&url=c" + i + ".mp3&seconds=" + (i + 2));
		AppRun app = launch();
		HallTest.tap(app, R.id.content_grid_first, 1);
		app.run(5000, () -> app.current instanceof HistoryBicker);
		return app;
	}

	static String get(String url) throws Exception {
		return new String(new java.net.URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void replayDebate() throws Exception {
		AppRun app = replay(0);
		assertTrue(app.texts().contains(app.current.getIntent().getIntExtra("roomid", 0) + " : 旧题1"));
		String over = "http://m.service.example/v2/room/gettalkroomlist.aspx?type=2&page=1";
		app.run(5000, () -> {
			try {
				return get(over).contains("\"play_num\":1");
			} catch (Exception e) {
				return false;
			}
		});
		assertTrue(get(over).contains("\"play_num\":1"));
	}

	@Test
	public void comments() throws Exception {
		AppRun app = replay(22);
		app.current.findViewById(R.id.panel_commentlist).performClick();
		HistoryVoice_2 list = (HistoryVoice_2) AppStatus.findActivity("HistoryVoice_2");
		app.run(5000, () -> list.listView.getCount() > 0);
		assertEquals(20, list.listView.getCount());
		assertTrue(app.texts().contains("22''"));
		list.onFooterRefresh(null);
		app.run(5000, () -> list.listView.getCount() > 20);
		assertEquals(22, list.listView.getCount());
	}

	static void touch(View v, int action) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	@Test
	public void recordComment() throws Exception {
		AppRun app = replay(0);
		HistoryBicker replay = (HistoryBicker) app.current;
		touch(replay.recordButton, MotionEvent.ACTION_DOWN);
		// the microphone's sound, as the recorder would write it
		Files.write(new File(replay.voiceDir + "voice" + replay.recordStart + ".mp3").toPath(), new byte[] {1, 2, 3});
		Thread.sleep(3100);
		touch(replay.recordButton, MotionEvent.ACTION_UP);
		app.run(5000, () -> app.texts().contains("3''"));
		assertTrue(app.texts().contains("3''"));
		String stored = get("http://m.service.example/user/TalkComment.aspx?action=list&page=1&topicid=" + replay.topId);
		assertTrue(stored.contains("\"uid\":\"" + AppStatus.appIndex + "\""));
	}
}
