package happy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.GridView;
import android.widget.TabHost;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import happy.application.AppStatus;
import happy.db.ChatDatabase;
import happy.net.ChatMessage;
import happy.net.Packet;
import happy.net.RoomSocket;
import happy.net.SessionHeader;
import happy.util.CodecUtil;
import happy.util.HttpUtil;
import happy.util.XmlParser;

@RunWith(RobolectricTestRunner.class)
public class RoomTest {
	@Rule public ServerRule server = new ServerRule();

	/** A second launch, the hall tab, the room at position in the hot category: the ChatRoom once it is in. */
	AppRun enter(int position) {
		return enter(position, 0, false);
	}

	/** The same, the account given coins (Data.grant) before it enters; member: it logs in on the Login screen first. */
	AppRun enter(int position, long coins, boolean member) {
		RuntimeEnvironment.getApplication().getSharedPreferences("happy88Properties", Context.MODE_PRIVATE)
				.edit().putInt("LocalVersion", 1).commit();
		AppRun app = new AppRun().start(Start.class, null);
		app.until(() -> app.current instanceof MainActivity && ((GridView) app.current.findViewById(R.id.channel_list)).getCount() > 0);
		if (member) {
			app.loginAsMember();
			app.until(() -> app.current instanceof MainActivity && ((GridView) app.current.findViewById(R.id.channel_list)).getCount() > 0);
		}
		if (coins > 0) server.server.data.grant((int) AppStatus.appIndex, coins);
		((TabHost) app.current.findViewById(R.id.Tabs)).getTabWidget().getChildTabViewAt(1).performClick();
		GridView grid = (GridView) app.current.findViewById(R.id.channel_list);
		app.until(() -> grid.getChildCount() > position); // the hall tab shows its rooms
		grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
		app.until(() -> app.current instanceof ChatRoom && (((ChatRoom) app.current).isRoomReady || dialog() != null || app.current.isFinishing()));
		return app;
	}

	static String text(AppRun app, int id) {
		return ((TextView) app.current.findViewById(id)).getText().toString();
	}

	/** The room's name, the user list with oneself, the visit recorded, the guide on the first visit. */
	@Test
	public void enterRoom() {
		AppRun app = enter(1);
		app.until(() -> ((ListView) app.current.findViewById(R.id.anchor_list)).getCount() > 0);
		assertEquals("音乐之声", text(app, R.id.channel_name_edit));
		assertEquals(1, ((ListView) app.current.findViewById(R.id.anchor_list)).getCount());
		ChatDatabase db = new ChatDatabase(app.current).open();
		assertEquals("音乐之声", db.queryFavoriteRooms(AppStatus.appIndex, 20, 2).get(0).getRoomName());
		db.close();
		View guide = app.current.findViewById(R.id.player_layout);
		assertEquals(View.VISIBLE, guide.getVisibility());
		app.current.findViewById(R.id.player_img_view).performClick();
		assertEquals(View.GONE, guide.getVisibility());
	}

	/** A second user in the room through the app's own RoomSocket: a fresh guest; got collects "what:text" of its messages. */
	static RoomSocket peer(List<String> got) throws Exception {
		return peer(got, HttpUtil.get("http://mroom.service.example/guest_info.aspx"));
	}

	/** The same with the guest account res that guest_info.aspx gave. */
	static RoomSocket peer(List<String> got, String res) throws Exception {
		return peer(got, res, Integer.parseInt(AppStatus.currentRoom.getRoomPort()), "" + AppStatus.currentRoom.getRoomId());
	}

	/** The same into the room with this id on the server's room port. */
	static RoomSocket peer(List<String> got, String res, int port, String roomId) {
		Handler h = new Handler(Looper.getMainLooper(), m -> got.add(m.what + ":" + (m.obj instanceof ChatMessage ? ((ChatMessage) m.obj).text : m.obj)));
		RoomSocket s = new RoomSocket(RuntimeEnvironment.getApplication(), h);
		s.setLoginParams("127.0.0.1", port, roomId, "");
		s.setAccount(res.replaceAll(".*<id>(\\d+)</id>.*", "$1"), res.replaceAll(".*<pass>(\\d+)</pass>.*", "$1"));
		s.connectServer("127.0.0.1", port);
		return s;
	}

	static boolean has(List<String> got, String part) {
		return got.stream().anyMatch(t -> t.contains(part));
	}

	/** Opens the satellite menu and taps the item that sets the bottom bar state (3 chat, 1 notice, 2 loudspeaker, 4 gift). */
	static void menu(AppRun app, int state) {
		ViewGroup m = (ViewGroup) app.current.findViewById(R.id.sm_Users);
		m.getChildAt(m.getChildCount() - 1).performClick();
		m.getChildAt(4 - state).performClick();
	}

	static void send(AppRun app, String text) {
		((EditText) app.current.findViewById(R.id.bullet_edit)).setText(text);
		app.current.findViewById(R.id.room_confirm_button).performClick();
	}

	/** A finger's tap on the middle of the view, through the window as it is laid out. */
	static void tap(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP})
			v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0));
	}

	/** Opens the user list by the header's button (a tap on the video brings back the header, which hides 3 s after entering); the ChatRoom once its drawer shows the list, the user with this id in it. */
	static ChatRoom users(AppRun app, String id) {
		ChatRoom r = (ChatRoom) app.current;
		if (r.leftDrawer.isOpened()) {
			tap(r.findViewById(R.id.left_arrow_image));
			AppRun.idleUntil(() -> !r.leftDrawer.isOpened());
		}
		if (!r.findViewById(R.id.right_btn).isShown()) {
			tap(org.robolectric.util.ReflectionHelpers.<View>getField(r, "faceIcon"));
			AppRun.idleUntil(() -> r.findViewById(R.id.right_btn).isShown());
		}
		tap(r.findViewById(R.id.right_btn));
		app.until(() -> ids(r).contains(id) && r.anchorList.isShown() && r.anchorList.getChildCount() > 0);
		return r;
	}

	static List<String> ids(ChatRoom r) {
		List<String> ids = new ArrayList<>();
		if (r.giftSender != null) for (Object u : r.giftSender.getList()) ids.add("" + ((java.util.Map<?, ?>) u).get("id"));
		return ids;
	}

	/** Opens the user list and taps the user with this id: the chat target. */
	/** Picks the peer in the user list and gives them the first gift of the gift panel that which accepts. */
	static void give(AppRun app, RoomSocket to, java.util.function.Predicate<happy.model.GiftItem> which) {
		pick(app, to.self.getId());
		menu(app, 4);
		GridView gifts = (GridView) app.current.findViewById(R.id.expression_view2);
		int i = 0;
		while (!which.test((happy.model.GiftItem) gifts.getAdapter().getItem(i))) i++;
		gifts.performItemClick(null, i, i);
	}

	static void pick(AppRun app, String id) {
		ChatRoom r = users(app, id);
		int i = ids(r).indexOf(id);
		java.util.function.Supplier<View> row = () -> r.anchorList.getChildAt(i - r.anchorList.getFirstVisiblePosition());
		r.anchorList.setSelection(i);
		AppRun.idleUntil(() -> row.get() != null && row.get().getTop() >= 0 && row.get().getBottom() <= r.anchorList.getHeight());
		tap(row.get());
		app.until(() -> !r.leftDrawer.isOpened());
	}

	/** The user list, its drawer opened by its button and used by taps: search by number or name, the on-mic (the owner hosts) and online filters, "where am I"; a user who leaves drops out. */
	@Test
	public void userList() throws Exception {
		AppRun app = enter(1);
		List<String> b = new ArrayList<>(), c = new ArrayList<>();
		RoomSocket pb = peer(b), pc = peer(c);
		app.until(() -> has(c, "1127"));
		ChatRoom r = users(app, pc.self.getId());
		String me = "" + AppStatus.appIndex, idB = pb.self.getId(), idC = pc.self.getId();
		assertEquals(3, ids(r).size());
		r.searchInput.setText(idB);
		tap(r.findViewById(R.id.page_button));
		AppRun.idleUntil(() -> ids(r).equals(List.of(idB)));
		r.searchInput.setText("游客" + idC);
		tap(r.findViewById(R.id.page_button));
		AppRun.idleUntil(() -> ids(r).equals(List.of(idC)));
		r.searchInput.setText("");
		assertEquals(3, ids(r).size());
		tap(r.findViewById(R.id.chat_radio));
		AppRun.idleUntil(() -> ids(r).equals(List.of(me)));
		tap(r.findViewById(R.id.filter_second_radio));
		AppRun.idleUntil(() -> ids(r).size() == 3);
		r.findViewById(R.id.face_button).performClick();
		View row = r.giftSender.getView(ids(r).indexOf(me), null, r.anchorList);
		assertEquals(android.graphics.Color.YELLOW, ((android.graphics.drawable.ColorDrawable) row.getBackground()).getColor());
		pc.disconnect();
		app.until(() -> !r.connection.room.userMap.containsKey(idC));
		users(app, idB);
		app.until(() -> !ids(r).contains(idC));
		assertEquals(List.of(me, idB), ids(r));
		pb.disconnect();
	}

	/** A public message reaches the other users; a whisper with an emoji from the panel to the user picked in the list reaches that user alone. */
	@Test
	public void chat() throws Exception {
		AppRun app = enter(1);
		List<String> b = new ArrayList<>(), c = new ArrayList<>();
		RoomSocket pb = peer(b), pc = peer(c);
		app.until(() -> has(c, "1127"));
		pick(app, pb.self.getId());
		((Spinner) app.current.findViewById(R.id.target_spinner)).setSelection(0);
		send(app, "大家好");
		app.until(() -> has(b, "大家好") && has(c, "大家好"));
		app.until(() -> app.texts().stream().anyMatch(t -> t.contains("您 对 所有人 说：大家好")));
		app.until(() -> System.currentTimeMillis() - ((ChatRoom) app.current).firstTickTime >= ((ChatRoom) app.current).pollIntervalMs); // a guest's 5 s between messages
		pick(app, pb.self.getId());
		app.current.findViewById(R.id.room_face_button).performClick();
		((GridView) app.current.findViewById(R.id.expression_view)).performItemClick(null, 0, 0);
		((EditText) app.current.findViewById(R.id.bullet_edit)).append("悄悄话");
		app.current.findViewById(R.id.room_confirm_button).performClick();
		app.until(() -> has(b, "悄悄话"));
		assertTrue(has(b, "/[MRF_") && has(b, "悄悄话"));
		assertTrue(shows(app, "悄悄话"));
		assertFalse(has(c, "悄悄话"));
		pb.disconnect();
		pc.disconnect();
	}

	static boolean shows(AppRun app, String part) {
		return app.texts().stream().anyMatch(t -> t.contains(part));
	}

	/** The chat gates for a guest: empty input, more than 5 characters, the 5-second gap, the same text twice. */
	@Test
	public void chatGates() throws Exception {
		AppRun app = enter(1);
		List<String> b = new ArrayList<>();
		RoomSocket pb = peer(b);
		app.until(() -> has(b, "1127"));
		pick(app, pb.self.getId());
		((Spinner) app.current.findViewById(R.id.target_spinner)).setSelection(0);
		send(app, "");
		assertTrue(shows(app, "不能发送空消息..."));
		send(app, "123456");
		assertTrue(shows(app, "游客发送公聊时，最多能发送5个字符"));
		send(app, "好");
		send(app, "好啊");
		assertTrue(shows(app, "游客发言必须间隔5秒"));
		app.until(() -> System.currentTimeMillis() - ((ChatRoom) app.current).firstTickTime >= ((ChatRoom) app.current).pollIntervalMs); // a guest's 5 s between messages
		send(app, "好");
		assertTrue(shows(app, "前后两句的聊天内容不能相同!"));
		assertEquals(1, b.stream().filter(t -> t.startsWith("1126:")).count());
		pb.disconnect();
	}

	/** A whisper to the user while the room is in the background raises a notification that reopens the room. */
	@Test
	public void backgroundNotification() throws Exception {
		AppRun app = enter(1);
		List<String> b = new ArrayList<>();
		RoomSocket pb = peer(b);
		app.until(() -> has(b, "1127"));
		((ChatRoom) app.current).onPause();
		ChatMessage m = new ChatMessage();
		m.sender = "游客" + pb.self.getId();
		m.senderId = Integer.parseInt(pb.self.getId());
		m.toUserName = "游客" + AppStatus.appIndex;
		m.toUserId = (int) AppStatus.appIndex;
		pb.sendPrivateChat(m, "在吗", true);
		android.app.NotificationManager nm = (android.app.NotificationManager) app.current.getSystemService(Context.NOTIFICATION_SERVICE);
		java.util.function.BooleanSupplier toRoom = () -> shadowOf(nm).getAllNotifications().stream().anyMatch(
				n -> ChatRoom.class.getName().equals(shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName()));
		app.until(toRoom);
		pb.disconnect();
	}

	/** The room's owner posts a temporary notice from the menu; the room gets it and it shows. */
	@Test
	public void notice() throws Exception {
		AppRun app = enter(1);
		List<String> b = new ArrayList<>();
		RoomSocket pb = peer(b);
		app.until(() -> has(b, "1127"));
		menu(app, 1);
		send(app, "今晚八点");
		app.until(() -> has(b, "1150:") && shows(app, "今晚八点"));
		pb.disconnect();
	}

	/** The loudspeaker needs 5000 coins: refused without them; with them the room hears it and the server takes the coins. */
	@Test
	public void loudspeaker() throws Exception {
		AppRun app = enter(1);
		menu(app, 2);
		send(app, "喇叭");
		app.until(() -> shows(app, "发送喇叭需要消耗5000币,金币不足"));
		// a loudspeaker sent to all platforms, as the room server passes it on, shows in the room
		byte[] x = XmlParser.build(new String[] {"Fr", "CF", "Tx"}, new String[] {new String(CodecUtil.transform("主播".getBytes("GB2312"))), "7", "全平台喇叭"}, 3).getBytes("GB2312");
		SessionHeader h = new SessionHeader();
		h.sessionB = 16879879;
		Packet p = new Packet(4096);
		System.arraycopy(h.encode(), 0, p.data, 0, SessionHeader.SIZE);
		// the text head, little-endian: type 1, then at 44 the length of the XML after its 48 bytes
		ByteBuffer.wrap(p.data).order(ByteOrder.LITTLE_ENDIAN).putInt(SessionHeader.SIZE, 1).putInt(SessionHeader.SIZE + 44, x.length);
		System.arraycopy(x, 0, p.data, SessionHeader.SIZE + 48, x.length);
		p.setRange(0, SessionHeader.SIZE + 48 + x.length);
		((ChatRoom) app.current).connection.dispatch(p);
		app.until(() -> shows(app, "全平台喇叭"));
	}

	@Test
	public void loudspeakerPaid() throws Exception {
		AppRun app = enter(1, 5000, false);
		ChatRoom r = (ChatRoom) app.current;
		List<String> b = new ArrayList<>();
		RoomSocket pb = peer(b);
		app.until(() -> has(b, "1127"));
		menu(app, 2);
		send(app, "喇叭");
		app.until(() -> has(b, "1167:喇叭") && r.connection.self.cash == 0);
		app.until(() -> r.chatInput.getText().toString().contains("喇叭"));
		pb.disconnect();
	}

	/** A gift from the gift panel to the user picked costs its price from the sender's coins; the receiver and the room see it. */
	@Test
	public void gift() throws Exception {
		AppRun app = enter(1, 1000, true);
		ChatRoom r = (ChatRoom) app.current;
		List<String> b = new ArrayList<>(), c = new ArrayList<>();
		RoomSocket pb = peer(b), pc = peer(c);
		app.until(() -> has(c, "1127"));
		pick(app, pb.self.getId());
		menu(app, 4);
		GridView gifts = (GridView) r.findViewById(R.id.expression_view2);
		happy.model.GiftItem g = (happy.model.GiftItem) gifts.getAdapter().getItem(0);
		gifts.performItemClick(null, 0, 0);
		app.until(() -> has(b, "1128") && has(c, "1128"));
		assertTrue(shows(app, "游客400000001 送给 ￼游客400000002玫瑰"));
		assertEquals(1000 - Integer.parseInt(g.itemValue), r.connection.self.cash);
		pb.disconnect();
		pc.disconnect();
	}

	/** Fireworks (gift 550) from the gift panel cost the catalogue's price; the room, sender included, sees them. */
	@Test
	public void fireworks() throws Exception {
		AppRun app = enter(1, 1000, true);
		ChatRoom r = (ChatRoom) app.current;
		List<String> b = new ArrayList<>();
		RoomSocket pb = peer(b);
		app.until(() -> has(b, "1127"));
		give(app, pb, g -> "550".equals(g.index));
		String shown = "游客" + AppStatus.appIndex + "(" + AppStatus.appIndex + ")为房间[音乐之声(" + r.roomId + ")]所有用户绽放一束烟花！";
		app.until(() -> has(b, "1178") && r.chatInput.getText().toString().contains(shown));
		assertEquals(0, r.connection.self.cash);
		pb.disconnect();
	}

	/** A luxurious gift (the sports car) runs its banner on the marquee timer; leaving the room by the exit dialog afterwards releases the room to its end, which hands the private-message login back to the main screen (1227). */
	@Test
	public void leaveAfterLuxuriousGift() throws Exception {
		AppRun app = enter(1, 10000, true);
		ChatRoom r = (ChatRoom) app.current;
		List<String> b = new ArrayList<>();
		RoomSocket pb = peer(b);
		app.until(() -> has(b, "1127"));
		give(app, pb, g -> "1".equals(g.luxurious));
		app.until(() -> r.giftInput.getText().toString().contains("跑车")); // shown with its banner, which starts the marquee timer
		r.exitRoom(true);
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		while (!r.isFinishing()) shadowOf(Looper.getMainLooper()).runOneTask(); // the dialog's answer, up to the room's finish
		assertTrue(((MainActivity) AppStatus.findActivity("MainActivity")).getHandler().hasMessages(1227));
		pb.disconnect();
	}

	/** Gift gates: a guest is sent to register; a member short of the price gets the server's refusal. */
	void giftRefused(boolean member) throws Exception {
		AppRun app = enter(1, member ? 50 : 0, member);
		List<String> b = new ArrayList<>();
		RoomSocket pb = peer(b);
		app.until(() -> has(b, "1127"));
		pick(app, pb.self.getId());
		menu(app, 4);
		((GridView) app.current.findViewById(R.id.expression_view2)).performItemClick(null, 0, 0);
		String refusal = member ? "您的币不足，请充值!" : "请先注册登录，然后再进行操作";
		app.until(() -> refusal.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(has(b, "1128"));
		pb.disconnect();
	}

	@Test
	public void giftGuest() throws Exception {
		giftRefused(false);
	}

	@Test
	public void giftNoCoins() throws Exception {
		giftRefused(true);
	}

	/** The favourite button in the room's panel stores the room; it shows in Favourites. */
	@Test
	public void favourite() {
		AppRun app = enter(1);
		app.current.findViewById(R.id.operate_toggle).performClick();
		app.current.findViewById(R.id.image_bottom_image).performClick();
		app.until(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		app.start(FavoriteActivity.class, null).until(() -> app.texts().contains("音乐之声"));
	}

	/** The room's password dialog, while it shows. */
	static AlertDialog dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** Sets a field of the server's room named name (test data: the server keeps its rooms to itself); its id. */
	int room(String name, String field, Object value) throws Exception {
		java.lang.reflect.Field rooms = server.server.data.getClass().getDeclaredField("rooms");
		rooms.setAccessible(true);
		int id = 0;
		for (Object r : ((java.util.Map<?, ?>) rooms.get(server.server.data)).values()) {
			java.lang.reflect.Field n = r.getClass().getDeclaredField("name"), f = r.getClass().getDeclaredField(field);
			n.setAccessible(true);
			f.setAccessible(true);
			if (name.equals(n.get(r))) {
				f.set(r, value);
				id = org.robolectric.util.ReflectionHelpers.getField(r, "id");
			}
		}
		return id;
	}

	/** A password room asks for the password; a wrong one asks again, the right one enters, cancel leaves. */
	@Test
	public void passwordRoom() throws Exception {
		room("音乐之声", "password", "abc");
		AppRun app = enter(1);
		ChatRoom r = (ChatRoom) app.current;
		assertEquals("请输入密码", shadowOf(dialog()).getTitle().toString());
		r.passwordInput.setText("abd");
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		app.until(() -> dialog() != null && r.passwordInput.length() == 0); // asked again, the input emptied
		assertTrue(dialog() != null && !r.isRoomReady);
		r.passwordInput.setText("abc");
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		app.until(() -> r.isRoomReady);
		assertEquals("音乐之声", text(app, R.id.channel_name_edit));
	}

	@Test
	public void passwordCancelLeaves() throws Exception {
		room("音乐之声", "password", "abc");
		AppRun app = enter(1);
		dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		app.until(() -> app.current.isFinishing());
	}

	/** A refusal from the room server (here the room is full) shows the code's message and leaves the room. */
	@Test
	public void roomFull() throws Exception {
		room("音乐之声", "maxUsers", 0);
		AppRun app = enter(1);
		app.until(() -> app.current.isFinishing());
		assertEquals("房间人满，请稍后再试！", ShadowToast.getTextOfLatestToast());
	}

	/** Turning the screen hides the title and bottom bar and gives the video the screen; turning back restores them. */
	@Test
	public void landscape() {
		AppRun app = enter(1);
		android.content.res.Configuration c = new android.content.res.Configuration(app.current.getResources().getConfiguration());
		c.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
		app.current.onConfigurationChanged(c);
		View title = app.current.findViewById(R.id.title_frame), video = app.current.findViewById(R.id.video_frame);
		android.util.DisplayMetrics dm = app.current.getResources().getDisplayMetrics();
		assertEquals(View.GONE, title.getVisibility());
		assertEquals(View.GONE, app.current.findViewById(R.id.room_bottom_layout).getVisibility());
		assertEquals(Math.min(dm.heightPixels, dm.widthPixels * 3 / 4), video.getLayoutParams().height);
		c.orientation = android.content.res.Configuration.ORIENTATION_PORTRAIT;
		app.current.onConfigurationChanged(c);
		assertEquals(View.VISIBLE, title.getVisibility());
		assertEquals((int) (240 * dm.density + 0.5f), video.getLayoutParams().height);
	}

	/** The AV module's audio (or video) switch for the user, as the stand-in keeps it. */
	static Object av(ChatRoom r, String map, String id) {
		return ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getField(r.avModule, map)).get(Integer.valueOf(id));
	}

	/** The room's owner hosts from seat 1: the seat shows and plays the host; seat 2 is empty; the mic panel turns its sound and video off and on, as do the mute button on the video and the volume keys (silent at the lowest volume); the host leaving frees the seat and is told by name. */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void anchor() throws Exception {
		String res = HttpUtil.get("http://mroom.service.example/guest_info.aspx"), host = res.replaceAll(".*<id>(\\d+)</id>.*", "$1");
		room("音乐之声", "ownerId", Integer.parseInt(host));
		AppRun app = enter(1);
		ChatRoom r = (ChatRoom) app.current;
		RoomSocket ph = peer(new ArrayList<>(), res);
		app.until(() -> shows(app, "游客" + host + "成为主持人") && r.avModule != null && r.avModule.GetOutput(Integer.parseInt(host)) != null);
		TextView seatName = (TextView) r.findViewById(R.id.current_count);
		assertEquals("游客" + host, seatName.getText().toString());
		assertEquals(1, av(r, "videoStatus", host));
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) r.findViewById(R.id.pager);
		pager.setCurrentItem(pager.getCurrentItem() + 1);
		assertEquals("2麦", r.countText.getText().toString());
		assertEquals("", seatName.getText().toString());
		pager.setCurrentItem(pager.getCurrentItem() - 1);
		assertEquals("游客" + host, seatName.getText().toString());
		r.findViewById(R.id.operate_toggle).performClick();
		r.kissImage.performClick();
		r.cakeImage.performClick();
		assertEquals(0, av(r, "audioStatus", host));
		assertEquals(0, av(r, "videoStatus", host));
		r.kissImage.performClick();
		assertEquals(1, av(r, "audioStatus", host));
		r.findViewById(R.id.face2).performClick();
		assertEquals(0, av(r, "audioStatus", host));
		r.findViewById(R.id.face2).performClick();
		assertEquals(1, av(r, "audioStatus", host));
		android.media.AudioManager am = (android.media.AudioManager) r.getSystemService(Context.AUDIO_SERVICE);
		am.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 0, 0);
		r.onKeyDown(android.view.KeyEvent.KEYCODE_VOLUME_DOWN, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_VOLUME_DOWN));
		app.until(() -> Integer.valueOf(0).equals(av(r, "audioStatus", host)));
		am.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 5, 0);
		r.onKeyDown(android.view.KeyEvent.KEYCODE_VOLUME_UP, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_VOLUME_UP));
		app.until(() -> Integer.valueOf(1).equals(av(r, "audioStatus", host)));
		ph.disconnect();
		app.until(() -> shows(app, "游客" + host + "停止主持节目") && r.avModule.GetOutput(Integer.parseInt(host)) == null);
	}

	/** In the running debate the host's seat shows the follow button with the host's fans; a vote follows the debate's owner (the room's owner, the host), and the count has gone up when the seat shows again. */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void follow() throws Exception {
		String res = HttpUtil.get("http://mroom.service.example/guest_info.aspx"), host = res.replaceAll(".*<id>(\\d+)</id>.*", "$1");
		room("辩论场", "ownerId", Integer.parseInt(host));
		RuntimeEnvironment.getApplication().getSharedPreferences("happy88Properties", Context.MODE_PRIVATE)
				.edit().putInt("LocalVersion", 1).commit();
		ChatRoom.chatPanel = null;
		AppStatus.notifyOnMessage = false;
		AppRun app = new AppRun().start(Start.class, null);
		app.until(() -> app.current instanceof MainActivity && ((GridView) app.current.findViewById(R.id.content_grid_first)).getCount() > 0);
		GridView grid = (GridView) app.current.findViewById(R.id.content_grid_first);
		grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
		app.until(() -> app.current instanceof ChatRoom && ChatRoom.chatPanel != null);
		ChatRoom r = (ChatRoom) app.current;
		RoomSocket ph = peer(new ArrayList<>(), res);
		app.until(() -> "粉丝：0".equals(r.followButton.getText().toString()));
		assertEquals("游客" + host, text(app, R.id.scrolling_view)); // the line under the host bar names the debate's owner
		assertEquals(View.VISIBLE, r.followButton.getVisibility());
		server.server.data.grant((int) AppStatus.appIndex, 10);
		r.connection.buyLuckyBag(10, 1);
		app.until(() -> r.frameIndex == 1);
		r.heartImage.performClick();
		r.dialogAdapter.getContentView().findViewById(R.id.redVote).performClick();
		assertEquals("谢谢参与,您已成为杠主" + host + "的粉丝", ShadowToast.getTextOfLatestToast());
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) r.findViewById(R.id.pager);
		app.until(() -> Integer.valueOf(1).equals(org.robolectric.util.ReflectionHelpers.getField(ChatRoom.chatPanel, "voteState"))); // the server's answer to the follow
		pager.setCurrentItem(pager.getCurrentItem() + 1);
		pager.setCurrentItem(pager.getCurrentItem() - 1);
		app.until(() -> "粉丝：1".equals(r.followButton.getText().toString()));
		ph.disconnect();
	}

	/** A user on mobile data who enters while the host is on the mic sees the seat's placeholder; a tap warns of the data costs and starts the video. */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void mobileDataPrompt() throws Exception {
		String res = HttpUtil.get("http://mroom.service.example/guest_info.aspx"), host = res.replaceAll(".*<id>(\\d+)</id>.*", "$1");
		int roomId = room("音乐之声", "ownerId", Integer.parseInt(host));
		RoomSocket ph = peer(new ArrayList<>(), res, org.robolectric.util.ReflectionHelpers.getField(server.server, "roomPort"), "" + roomId);
		int network = happy.util.FileNameUtil.networkState;
		happy.util.FileNameUtil.networkState = 22;
		try {
			AppRun app = enter(1);
			ChatRoom r = (ChatRoom) app.current;
			View placeholder = org.robolectric.util.ReflectionHelpers.getField(r, "backgroundIcon");
			app.until(() -> placeholder.getVisibility() == View.VISIBLE);
			assertTrue(shows(app, "您正在使用2G或3G网络"));
			placeholder.performClick();
			assertEquals("您正在使用2G或3G网络，本软件将产生一定的流量费用，建议在WIFI环境下使用本软件！", shadowOf(dialog()).getMessage().toString());
			assertEquals(1, av(r, "videoStatus", host));
			assertEquals(View.GONE, placeholder.getVisibility());
		} finally {
			happy.util.FileNameUtil.networkState = network;
			ph.disconnect();
		}
	}
}
