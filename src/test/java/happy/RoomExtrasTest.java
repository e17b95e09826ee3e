/*
 * Tests the debate chat room by driving the app under Robolectric against the local server that
 * ServerRule holds. Each test enters a room through room(), which launches Start, waits for the
 * main screen's debate grid, can log in first, and taps the first debate. It then works the room's
 * views and fields and polls with AppRun.until or AppRun.idleUntil until the effect shows. Other
 * users are played by a second RoomSocket that logs into the same room (enter, otherGuest, post).
 * Server state is changed by granting coins, by restarting it with a new debate list, or by
 * stopping and starting it again.
 */
package happy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import happy.application.AppStatus;
import happy.application.RoomBookAlarmReceiver;
import happy.model.VoiceInfo;
import happy.net.RoomSocket;
import happyserver.Main;

/**
 * Every test runs on a 411 by 891 dp screen, so the grids and lists whose children the tests click
 * by position have a set size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class RoomExtrasTest {
	/**
	 * server.server is the running server: tests grant coins through its data, stop it, and assign
	 * a new one in its place.
	 */
	@Rule public ServerRule server = new ServerRule();
	/**
	 * JUnit builds a new test instance for each test, so each test drives its own AppRun.
	 */
	AppRun app = new AppRun();

	/** A second launch; the user taps the first debate on the debate tab and the room opens. */
	ChatRoom room() {
		// With false, the room is entered as the guest the launch starts with.
		return room(false);
	}

	/** As room(), the user first logging in to the account on the Login screen when member. */
	ChatRoom room(boolean member) {
		ChatRoom.chatPanel = null; // static: left over from the previous test in this JVM
		RoomBookAlarmReceiver.roomId = 0; // as is a booking
		// External storage is reported as mounted before launch, as in the profile tests.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Written and committed before Start runs, so the launch already reads LocalVersion 1 from
		// happy88Properties.
		RuntimeEnvironment.getApplication().getSharedPreferences("happy88Properties", Context.MODE_PRIVATE)
				.edit().putInt("LocalVersion", 1).commit();
		app.start(Start.class, null);
		// The grid must hold items as well as being on screen: clicking it while still empty would
		// find no child at position 0.
		app.until(() -> app.current instanceof MainActivity && ((GridView) app.current.findViewById(R.id.content_grid_first)).getCount() > 0);
		if (member) {
			app.loginAsMember();
			// The same wait is repeated after login, so the tap below lands on the grid shown to
			// the member.
			app.until(() -> app.current instanceof MainActivity && ((GridView) app.current.findViewById(R.id.content_grid_first)).getCount() > 0);
		}
		GridView grid = (GridView) app.current.findViewById(R.id.content_grid_first);
		grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
		// Because chatPanel was nulled at entry, only the panel of this new room can end the wait.
		app.until(() -> app.current instanceof ChatRoom && ChatRoom.chatPanel != null);
		return (ChatRoom) app.current;
	}

	/**
	 * Delegates to HallTest.started(); the tests below read its intent after a click to check
	 * which screen the app asked for and with what extras.
	 */
	static Intent started() {
		return HallTest.started();
	}

	@Test
	public void guestRecharge() {
		ChatRoom room = room();
		// The recharge link arrives in the chat input as a RechargeSpan some time after entry, so
		// it is polled for rather than read at once.
		AppRun.idleUntil(() -> room.chatInput.getText().getSpans(0, room.chatInput.length(), RechargeSpan.class).length > 0);
		Spanned said = room.chatInput.getText();
		said.getSpans(0, said.length(), RechargeSpan.class)[0].onClick(room.chatInput);
		assertEquals("您是游客，不能充值或升级vip，请先进行注册登录！", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		room.findViewById(2131362682).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("您是游客，不能充值，请先进行注册登录！", shadowOf(dialog).getMessage().toString());
		// Confirming the guest dialog must send the user on to Regist.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(Regist.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void memberRecharge() {
		// The member login makes the user no longer a guest, which the next line checks before the
		// same recharge tap.
		ChatRoom room = room(true);
		assertFalse(AppStatus.isGuest);
		room.findViewById(2131362682).performClick();
		Intent recharge = started();
		assertEquals(1, recharge.getIntExtra("vip_new", 0));
		// The string extra masterid is compared with the room's first compere id turned into a
		// string by the empty-string join.
		assertEquals(room.connection.room.compereIds[0] + "", recharge.getStringExtra("masterid"));
		// The recharge screen is built from the exact intent the room started, so the extras
		// checked above reach it.
		Robolectric.buildActivity(NewRechargeActivity.class, recharge).setup().get().findViewById(R.id.recharge_pay).performClick();
		assertEquals("支付未完成，未到账", ShadowToast.getTextOfLatestToast());
	}

	/** Buys lucky kisses from the vote popup's how-to-get link, as many as the coins pay for. */
	void exchange(ChatRoom room, String count) {
		room.heartImage.performClick();
		room.dialogAdapter.getHelpText().performClick();
		Robolectric.buildActivity(ExchangePropsActivity.class, started()).setup().get()
				.findViewById(R.id.pcenter_exchange_button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.props_num)).setText(count);
		// The dialog shows the coin price as count times 10, for example "3" gives "30" and "2"
		// gives "20".
		assertEquals(String.valueOf(Integer.parseInt(count) * 10), ((TextView) dialog.findViewById(R.id.exchange_result)).getText().toString());
		dialog.findViewById(R.id.exchange_confirm).performClick();
	}

	@Test
	public void exchangeProps() {
		ChatRoom room = room();
		// The first try comes before any coins are granted, so it must be refused with the
		// not-enough-coins toast.
		exchange(room, "3");
		AppRun.idleUntil(() -> "您的币不足，请先充值再进行兑换！".equals(ShadowToast.getTextOfLatestToast()));
		// 30 coins pay exactly for the 3 kisses (3 × 10) bought next.
		server.server.data.grant((int) AppStatus.appIndex, 30);
		exchange(room, "3");
		// frameIndex reaching 3 marks that the 3 bought kisses have reached the room.
		AppRun.idleUntil(() -> room.frameIndex == 3);
		assertEquals("恭喜您已成功兑换幸运亲亲 3 个", ShadowToast.getTextOfLatestToast());
	}

	/** A count pasted past the int range is cut back under the limit of 10000, with the warning. */
	@Test
	public void exchangeCutsAPastedCount() {
		ChatRoom room = room();
		room.heartImage.performClick();
		room.dialogAdapter.getHelpText().performClick();
		Robolectric.buildActivity(ExchangePropsActivity.class, started()).setup().get()
				.findViewById(R.id.pcenter_exchange_button).performClick();
		EditText input = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.props_num);
		// Inserting all 11 digits in one edit acts as a paste. The value 12345678901 is beyond the
		// int maximum of 2147483647, and the field keeps only "1234", which is under the 10000
		// limit.
		input.getText().replace(0, 0, "12345678901");
		assertEquals("一次最多只能兑换10000个幸运亲亲", ShadowToast.getTextOfLatestToast());
		assertEquals("1234", input.getText().toString());
	}

	@Test
	public void vote() {
		ChatRoom room = room();
		room.heartImage.performClick();
		// With no kisses bought yet, the blue vote is refused.
		room.dialogAdapter.getContentView().findViewById(R.id.buleVote).performClick();
		assertEquals("投票道具不足!", ShadowToast.getTextOfLatestToast());
		// 20 coins buy the 2 kisses of the exchange below (2 × 10).
		server.server.data.grant((int) AppStatus.appIndex, 20);
		exchange(room, "2");
		AppRun.idleUntil(() -> room.frameIndex == 2);
		room.heartImage.performClick();
		room.dialogAdapter.getContentView().findViewById(R.id.redVote).performClick();
		// The red vote is sent to the server, so its confirmation toast is polled for.
		AppRun.idleUntil(() -> "押注成功,谢谢您的参与".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, room.retryIndex);
	}

	@Test
	public void leaveAndExit() {
		ChatRoom room = room();
		// Back leaves the room running behind the main screen, which then shows the room bar with
		// the debate's title.
		room.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.until(() -> app.current instanceof MainActivity && app.current.findViewById(R.id.bickerContainer).getVisibility() == View.VISIBLE
				&& app.texts().contains("早起好还是晚睡好"));
		// The bar lists the debate's title and the room id in the form "(id)辩论场".
		assertTrue(app.texts().containsAll(java.util.List.of("早起好还是晚睡好", "(" + AppStatus.currentRoom.getRoomId() + ")辩论场")));
		// After back, the room still holds its connection; only closing it from the bar ends it.
		assertNotNull(room.connection);
		DebateTest.tap(app.current.findViewById(R.id.actionImage));
		app.until(() -> room.isFinishing());
		// onDestroy is called by the test itself; only after it is the room's connection null.
		room.onDestroy();
		assertNull(room.connection);
		assertEquals(View.GONE, app.current.findViewById(R.id.bickerContainer).getVisibility());
		assertTrue(app.texts().contains("早起好还是晚睡好"));
	}

	/** The account enters the user's room over the app's own RoomSocket, as from another phone. */
	static RoomSocket enter(ChatRoom room, String id, String password) {
		RoomSocket other = new RoomSocket(room, new Handler(Looper.getMainLooper()));
		// The host and port come from AppStatus.currentRoom, the room the user entered, so both
		// clients meet in the same room.
		other.setLoginParams(AppStatus.currentRoom.getRoomIp(), Integer.parseInt(AppStatus.currentRoom.getRoomPort()), room.roomId, room.roomId2);
		other.setAccount(id, password);
		other.connectServer(AppStatus.currentRoom.getRoomIp(), Integer.parseInt(AppStatus.currentRoom.getRoomPort()));
		// The room's topic id arrives once this client has logged in, so a non-null topic id marks
		// the entry as done.
		AppRun.idleUntil(() -> other.room.roomInfo.getTopicId() != null);
		return other;
	}

	/** Another guest enters the same room and posts a voice there. */
	static void otherPosts(ChatRoom room, String url) throws Exception {
		post(otherGuest(room), url);
	}

	static RoomSocket otherGuest(ChatRoom room) throws Exception {
		// The server's guest page hands out a fresh guest account; the two regular expressions
		// pull its id and password out of the <id> and <pass> tags. A page without a tag gives
		// back the whole text in its place.
		String guest = new String(new URL("http://mroom.service.example/guest_info.aspx").openStream().readAllBytes());
		return enter(room, guest.replaceAll(".*<id>(.*)</id>.*", "$1"), guest.replaceAll(".*<pass>(.*)</pass>.*", "$1"));
	}

	static void post(RoomSocket other, String url) {
		VoiceInfo v = new VoiceInfo();
		v.setTopicId(other.room.roomInfo.getTopicId());
		v.setUserIdx(other.self.id);
		// Voices carry the poster's own id, so the room can tell them from the user's.
		v.setUrl(url);
		// A length of "4" seconds is what debateVoices later sees shown as 4''.
		v.setSeconds("4");
		v.setText("");
		other.sendAtVoice(v);
	}

	static void touch(View v, int action) {
		// A single event at time 0 and point 0,0 is enough for the talk buttons, which react to
		// down and up only.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	@Test
	public void holdToTalk() throws Exception {
		ChatRoom room = room();
		// Before the debate owner has spoken, pressing to talk is refused with a toast.
		touch(room.emotionImage, MotionEvent.ACTION_DOWN);
		assertEquals("等待杠主发言", ShadowToast.getTextOfLatestToast());
		otherPosts(room, "http://v.voicefiles.example/none.mp3");
		AppRun.idleUntil(() -> ChatRoom.chatPanel.getItemCount() == 1);
		// A 1000 ms hold is below the length the room accepts, so this voice must not be posted.
		talk(room, room.emotionImage, 1000);
		AppRun.idleUntil(() -> room.emotionImage.isEnabled() && !new File(room.voiceDir + "voice" + room.lastTickTime + ".mp3").exists()); // too short: dropped, the button free again
		assertEquals("too short", 1, ChatRoom.chatPanel.getItemCount());
		AppRun.idleUntil(() -> System.currentTimeMillis() - room.lastTickTime >= 2000); // the button takes a press 2 s after the last one
		// A 3100 ms hold is long enough, and the second item appears in the panel.
		talk(room, room.emotionImage, 3100);
		AppRun.idleUntil(() -> ChatRoom.chatPanel.getItemCount() == 2);
	}

	/** Holds the talk button for millis; the file stands in for what the microphone records. */
	static void talk(ChatRoom room, View button, long millis) throws Exception {
		// The press sets room.lastTickTime, which names the recording file, so the file is written
		// only after the down event.
		touch(button, MotionEvent.ACTION_DOWN);
		Files.write(new File(room.voiceDir + "voice" + room.lastTickTime + ".mp3").toPath(), new byte[] {1, 2, 3});
		// The hold is real time, as the room measures it by the clock between down and up.
		Thread.sleep(millis);
		touch(button, MotionEvent.ACTION_UP);
	}

	@Test
	public void atVoice() throws Exception {
		ChatRoom room = room();
		otherPosts(room, "http://v.voicefiles.example/none.mp3");
		AppRun.idleUntil(() -> ChatRoom.chatPanel.getItemCount() == 1);
		VoiceInfo other = (VoiceInfo) ChatRoom.chatPanel.getItem(0);
		// Opens the side list of users in the room; slideMenu is created on first use, hence the
		// wait.
		room.findViewById(2131362712).performClick();
		AppRun.idleUntil(() -> room.slideMenu != null);
		// The only other user so far is at position 0; picking them fills the @ name.
		room.bulletList.performItemClick(null, 0, 0);
		assertEquals(other.userName, room.atNameText.getText().toString());
		// Talking on the avatar button posts a voice aimed at the picked user, so its toUserId
		// must be the other's id.
		talk(room, room.avatarImage, 3100);
		AppRun.idleUntil(() -> ChatRoom.chatPanel.getItemCount() == 2);
		assertEquals(other.userId, ((VoiceInfo) ChatRoom.chatPanel.getItem(1)).toUserId);
		room.findViewById(2131362712).performClick();
		// After the user's own voice, the list holds 2 users: the other poster and the user.
		AppRun.idleUntil(() -> room.slideMenu.getCount() == 2);
		// The order of the two users isn't fixed, so the index is chosen as whichever entry isn't
		// the other poster: the user themself, which must be refused.
		room.bulletList.performItemClick(null, room.slideMenu.getUserList().get(0) == room.connection.room.voiceUserMap.get(other.userId) ? 1 : 0, 0);
		assertEquals("不能@自己!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareTopic() throws Exception {
		ChatRoom room = room();
		// Sharing before the debate owner has spoken gives the same waiting toast as talking.
		room.findViewById(2131362660).performClick();
		assertEquals("等待杠主发言", ShadowToast.getTextOfLatestToast());
		otherPosts(room, "http://v.voicefiles.example/none.mp3");
		AppRun.idleUntil(() -> ChatRoom.chatPanel.getItemCount() == 1);
		room.findViewById(2131362660).performClick();
		ListView platforms = (ListView) room.sharePopup.getContentView();
		// Item 3 of the platform list is the one whose share ends with the success toast.
		platforms.performItemClick(null, 3, 3);
		AppRun.idleUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void debateVoices() throws Exception {
		ChatRoom room = room();
		otherPosts(room, "http://v.voicefiles.example/none.mp3");
		AppRun.idleUntil(() -> room.messageList.getChildCount() == 1);
		View row = room.messageList.getChildAt(0);
		assertEquals("4''", ((TextView) row.findViewById(R.id.voice_length_text)).getText().toString());
		VoiceInfo voice = (VoiceInfo) ChatRoom.chatPanel.getItem(0);
		// Tapping the row plays the voice, which marks it read.
		row.findViewById(R.id.layout_root).performClick();
		assertTrue(voice.read);
		// This filter shows only the owner's voices; the only voice is the other guest's, so the
		// count drops to 0.
		room.emojiPanel.performClick();
		assertEquals(0, ChatRoom.chatPanel.getCount());
		// The other filter brings the full list back, with its 1 voice.
		room.sidePanel.performClick();
		assertEquals(1, ChatRoom.chatPanel.getCount());
	}

	@Test
	public void sendPhoto() throws Exception {
		ChatRoom room = room();
		otherPosts(room, "http://v.voicefiles.example/none.mp3");
		AppRun.idleUntil(() -> ChatRoom.chatPanel.getItemCount() == 1);
		room.findViewById(2131362658).performClick();
		PhotoPickClickListener pick = (PhotoPickClickListener) shadowOf((View) room.findViewById(2131362658)).getOnClickListener();
		// The dialog's second action is the album pick, which starts ACTION_PICK.
		pick.dialog.getContentView().findViewById(R.id.action_second_icon).performClick();
		assertEquals(Intent.ACTION_PICK, started().getAction());
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		// A 40 by 30 JPEG is written to room.audioPath, the file the room sends as the picked
		// photo.
		try (FileOutputStream out = new FileOutputStream(room.audioPath)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// No result is delivered to the room; pausing and resuming it is what makes it post the
		// photo written above.
		new Instrumentation().callActivityOnPause(room);
		new Instrumentation().callActivityOnResume(room);
		AppRun.idleUntil(() -> ChatRoom.chatPanel.getItemCount() == 2);
		VoiceInfo posted = (VoiceInfo) ChatRoom.chatPanel.getItem(1);
		// Photos are posted with msgType 3 and an image url on the server.
		assertEquals(3, posted.msgType);
		assertTrue(posted.imageUrl.startsWith("http://"));
		AppRun.idleUntil(() -> room.messageList.getChildCount() == 2);
		// Tapping the photo row's image opens it large in a dialog that must have a picture.
		room.messageList.getChildAt(1).findViewById(R.id.gender_image).performClick();
		Dialog big = ShadowDialog.getLatestDialog();
		assertTrue(big.isShowing());
		assertNotNull(((ImageView) big.findViewById(R.id.img)).getDrawable());
	}

	@Test
	public void shareVoice() throws Exception {
		ChatRoom room = room();
		otherPosts(room, "http://v.voicefiles.example/none.mp3");
		AppRun.idleUntil(() -> room.messageList.getChildCount() == 1);
		room.messageList.getChildAt(0).findViewById(R.id.right_layout).performClick();
		// sharePopup is a private field of the panel's class, read through reflection to reach the
		// platform list.
		Field popup = ChatRoom.chatPanel.getClass().getDeclaredField("sharePopup");
		popup.setAccessible(true);
		((ListView) ((PopupWindow) popup.get(ChatRoom.chatPanel)).getContentView()).performItemClick(null, 0, 0);
		AppRun.idleUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A tap on another's voice shows whether one follows its poster; its 关注 follows the poster, and the next tap shows the poster's fan; the avatar opens the poster's profile and the vote part @s the poster. */
	@Test
	public void voiceRowActions() throws Exception {
		ChatRoom room = room();
		// The other guest's socket is kept, as its id is checked against the profile opened below.
		RoomSocket other = otherGuest(room);
		post(other, "http://v.voicefiles.example/none.mp3");
		AppRun.idleUntil(() -> room.messageList.getChildCount() == 1);
		View row = room.messageList.getChildAt(0);
		ImageView followed = (ImageView) row.findViewById(R.id.vote_image);
		row.performClick();
		AppRun.idleUntil(() -> row.findViewById(R.id.vote_text).getVisibility() == View.GONE); // the follow state has come: no fans yet
		// Tapping the follow area follows the poster; its icon switches to house_vote_first.
		row.findViewById(R.id.bottom_layout).performClick();
		AppRun.idleUntil(() -> shadowOf(followed.getDrawable()).getCreatedFromResId() == R.drawable.house_vote_first);
		// A new tap fetches the follow state again, now with the 1 fan this user makes.
		row.performClick();
		TextView fans = (TextView) row.findViewById(R.id.vote_text);
		AppRun.idleUntil(() -> "1".equals(fans.getText().toString()));
		row.findViewById(R.id.share_image).performClick();
		// The share image opens the poster's profile, passing their id as otherid.
		assertEquals(other.self.id, started().getStringExtra("otherid"));
		row.findViewById(R.id.left_layout).performClick();
		// The left part of the row starts an @ of the poster: the hint reads 您正@ and the name is
		// the poster's.
		AppRun.idleUntil(() -> "您正@".equals(room.hintText.getText().toString()));
		assertEquals(((VoiceInfo) ChatRoom.chatPanel.getItem(0)).userName, room.atNameText.getText().toString());
	}

	@Test
	public void loggedInElsewhere() {
		ChatRoom room = room();
		// A second client logs in with the user's own id and password, which makes the server
		// close the room's session.
		enter(room, room.audioPort, AppStatus.defaultSettings.getPassword());
		AppRun.idleUntil(() -> room.isFinishing());
		assertTrue(ShadowToast.showedToast("您已在其他地方登录，退出房间。"));
	}

	@Test
	public void reconnect() throws Exception {
		ChatRoom room = room();
		// The connectivity broadcast is sent while the server still runs.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The server's data directory is read before it stops, so the new server below starts on
		// the same data.
		Field dir = server.server.data.getClass().getDeclaredField("dir");
		dir.setAccessible(true);
		server.server.stop();
		AppRun.idleUntil(() -> ShadowToast.showedToast("服务器连接失败，请稍后再试..."));
		// The first reconnect try fails while the server is down, giving both toasts.
		assertTrue(ShadowToast.showedToast("正在重新建立连接...第1次连接"));
		assertTrue(ShadowToast.showedToast("服务器连接失败，请稍后再试..."));
		server.server = Main.start((Path) dir.get(server.server.data));
		// Splitting on the login text gives 3 parts when it appears twice with text after it, for
		// example "a登录房间成功b登录房间成功c" splits into a, b and c; the first login plus the reconnect
		// make the two.
		AppRun.idleUntil(() -> room.chatInput.getText().toString().split("登录房间成功").length == 3);
		assertTrue(ShadowToast.showedToast("正在重新建立连接...第2次连接"));
	}

	/** Leaves the room by back, closes it from the debate list's bar and enters the debate again: the new room once it lists this many voices. */
	ChatRoom reopen(ChatRoom first, int voices) {
		first.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.until(() -> app.current instanceof MainActivity && app.current.findViewById(R.id.bickerContainer).getVisibility() == View.VISIBLE);
		// The bar's action image closes the room kept open behind the main screen.
		app.current.findViewById(R.id.actionImage).performClick();
		app.until(() -> first.isFinishing());
		// onDestroy is called by the test so the old room's connection closes before the new
		// entry.
		first.onDestroy();
		// Nulled so the wait below can only end on the panel of the new room.
		ChatRoom.chatPanel = null;
		GridView grid = (GridView) app.current.findViewById(R.id.content_grid_first);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// The new room must differ from the first, and the wait ends only once it lists the
		// expected number of voices.
		app.until(() -> app.current != first && ChatRoom.chatPanel != null && ChatRoom.chatPanel.getCount() == voices);
		return (ChatRoom) app.current;
	}

	/** The room opens with the newest 20 of 45 voices; each pull-down from the list's top adds the 20 before the oldest shown, down to the first. */
	@Test
	public void olderVoices() throws Exception {
		ChatRoom first = room();
		RoomSocket other = otherGuest(first);
		// All 45 are posted by the one guest, named 0.mp3 to 44.mp3 in order.
		for (int i = 0; i < 45; i++) post(other, "http://v.voicefiles.example/" + i + ".mp3");
		AppRun.idleUntil(() -> ChatRoom.chatPanel.getItemCount() == 45);
		// A fresh entry loads only the newest 20 of the 45.
		ChatRoom room = reopen(first, 20);
		// Each pull adds up to 20 older voices: 20 + 20 makes 40, then only 5 are left, making 45.
		for (int count : new int[] {40, 45}) {
			room.messageList.setSelection(0);
			// The pull is only taken at the very top: the first row must be visible and not
			// scrolled above the list's edge.
			AppRun.idleUntil(() -> room.messageList.getFirstVisiblePosition() == 0 && room.messageList.getChildAt(0) != null && room.messageList.getChildAt(0).getTop() >= 0);
			// A downward drag from y 10 to y 400 and release, sent to the pull-to-refresh view
			// that wraps the list.
			room.refreshView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
			for (int y : new int[] {200, 400}) room.refreshView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y, 0));
			room.refreshView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 400, 0));
			AppRun.idleUntil(() -> ChatRoom.chatPanel.getCount() == count);
		}
		// After the last pull, the very first posted voice, 0.mp3, is in the list.
		assertTrue(ChatRoom.chatPanel.items.stream().anyMatch(v -> ((VoiceInfo) v).getUrl().endsWith("/0.mp3")));
	}

	/** Right after entering, 只看主播 lists the owner's voices that came with the room, and no one else's. */
	@Test
	public void ownerFilterOnEntry() throws Exception {
		ChatRoom first = room();
		// Posting through the room's own connection makes the voice the user's, as the owner of
		// the room.
		post(first.connection, "http://v.voicefiles.example/mine.mp3");
		otherPosts(first, "http://v.voicefiles.example/other.mp3");
		AppRun.idleUntil(() -> ChatRoom.chatPanel.getItemCount() == 2);
		ChatRoom room = reopen(first, 2);
		// The owner-only filter leaves just the user's voice, whose userId is the app's index.
		room.emojiPanel.performClick();
		assertEquals(1, ChatRoom.chatPanel.getCount());
		assertEquals("" + AppStatus.appIndex, ((VoiceInfo) ChatRoom.chatPanel.getItem(0)).userId);
	}

	/** Back in the debate list, the room bar brings the running room back in its own session: no second login. */
	@Test
	public void returnByBar() throws Exception {
		ChatRoom room = room();
		room.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.until(() -> app.current instanceof MainActivity && app.current.findViewById(R.id.bickerContainer).getVisibility() == View.VISIBLE);
		// Tapping the bar itself, not its action image, must bring back the same room instance.
		app.current.findViewById(R.id.bickerContainer).performClick();
		app.until(() -> app.current == room);
		otherPosts(room, "http://v.voicefiles.example/none.mp3");
		AppRun.idleUntil(() -> ChatRoom.chatPanel.getItemCount() == 1);
		// Only one ChatRoom was ever started, so the return did not open a second room or log in
		// again.
		assertEquals(1, app.started.stream().filter(a -> a instanceof ChatRoom).count());
		assertFalse(ShadowToast.showedToast("您已在其他地方登录，退出房间。"));
		assertFalse(room.isFinishing());
	}

	/** An upcoming debate: the panel shows its title with its owner (the room's owner, here the user) and today's start time; 到点提醒我 books a reminder and cancels it. */
	@Test
	public void bookReminder() throws Exception {
		// The server restarts with a debate list of one upcoming debate, which the room then
		// offers to book.
		DebateTest.restart(server, "抬杠\t辩论场\t100\t\t早起好还是晚睡好|早起|晚睡|-10\n");
		ChatRoom room = room();
		assertEquals(View.VISIBLE, room.bookActionText.getVisibility());
		assertEquals("到点提醒我", room.bookActionText.getText().toString());
		// The title is followed by the owner's id in brackets, here the user's own index.
		assertEquals("早起好还是晚睡好(" + AppStatus.appIndex + ")", ((TextView) room.findViewById(2131362664)).getText().toString());
		// The start time reads as today with hours, minutes and seconds inside the square
		// brackets.
		assertTrue(((TextView) room.findViewById(2131362665)).getText().toString().matches("\\[ 今天 \\d\\d:\\d\\d:\\d\\d开杠]"));
		room.bookActionText.performClick();
		assertEquals("取消预约", room.bookActionText.getText().toString());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) room.getSystemService(Context.ALARM_SERVICE));
		// The booking's alarm is the one that repeats every 5000 ms; it must be scheduled after
		// booking and gone after cancelling.
		assertTrue(alarms.getScheduledAlarms().stream().anyMatch(a -> a.interval == 5000));
		room.bookActionText.performClick();
		assertEquals("到点提醒我", room.bookActionText.getText().toString());
		assertFalse(alarms.getScheduledAlarms().stream().anyMatch(a -> a.interval == 5000));
	}
	/** Two minutes after the debate's end the room offers the final vote's man/woman poll, which takes one vote. */
	@Test
	public void finalVote() throws Exception {
		DebateTest.restart(server, "热门\t辩论场\t100\t\t早起好还是晚睡好|早起|晚睡|62\n");
		// Cleared so the launch is not held up by an update check.
		AppStatus.isUpdating = false;
		RuntimeEnvironment.getApplication().getSharedPreferences("happy88Properties", Context.MODE_PRIVATE)
				.edit().putInt("LocalVersion", 1).commit();
		app.start(Start.class, null);
		// This test opens the hall tab, not the debate tab, so it waits for the hall grid
		// channel_list instead.
		app.until(() -> app.current instanceof MainActivity && ((GridView) app.current.findViewById(R.id.channel_list)).getCount() > 0);
		((TabHost) app.current.findViewById(R.id.Tabs)).getTabWidget().getChildTabViewAt(1).performClick();
		GridView grid = (GridView) app.current.findViewById(R.id.channel_list);
		app.until(() -> grid.getChildCount() > 0); // the hall tab shows its rooms
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		app.until(() -> app.current instanceof ChatRoom && ChatRoom.chatPanel != null);
		ChatRoom room = (ChatRoom) app.current;
		// 20 coins buy the 2 kisses of the exchange below.
		server.server.data.grant((int) AppStatus.appIndex, 20);
		exchange(room, "2");
		AppRun.idleUntil(() -> room.frameIndex == 2);
		// The same vote twice: the first is taken, the second is refused as the poll takes one
		// vote.
		for (String said : new String[] {"投票成功", "已经投过票,投票失败"}) {
			room.countdownText.performClick();
			room.dropdownPopup.getContentView().findViewById(R.id.vote_woman_btn).performClick();
			assertEquals(said, ShadowToast.getTextOfLatestToast());
		}
		// retryIndex reaching 1 and cacheCount being 0 are the room's state after the single taken
		// vote.
		AppRun.idleUntil(() -> room.retryIndex == 1);
		assertEquals(0, room.cacheCount);
	}
	/** The booked debate has run 70 s: the alarm opens RoomBook, whose enter opens the room (waits that time for real). */
	@Test
	public void reminderOpensRoom() throws Exception {
		DebateTest.restart(server, "抬杠\t辩论场\t100\t\t早起好还是晚睡好|早起|晚睡|-0.5\n");
		ChatRoom room = room();
		room.bookActionText.performClick();
		// The debate's start time, in server format, sets how long the test must wait below.
		long start = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(room.connection.room.roomInfo.startTime).getTime();
		room.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.until(() -> app.current instanceof MainActivity && app.current.findViewById(R.id.bickerContainer).getVisibility() == View.VISIBLE);
		app.current.findViewById(R.id.actionImage).performClick();
		app.until(() -> room.isFinishing());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) room.getSystemService(Context.ALARM_SERVICE));
		// For example, with a start 30 s before now the run lasts 41 s, reaching 71 s after the
		// start.
		app.run(start + 71000 - System.currentTimeMillis()); // the alarm opens RoomBook only once the debate has run 70 s by the clock, longer than AppRun.LIMIT
		// Firing the 5000 ms booking alarm opens RoomBook and removes the alarm.
		alarms.fireAlarm(alarms.getScheduledAlarms().stream().filter(a -> a.interval == 5000).findFirst().get());
		Intent book = started();
		assertEquals(RoomBook.class.getName(), book.getComponent().getClassName());
		assertFalse(alarms.getScheduledAlarms().stream().anyMatch(a -> a.interval == 5000));
		RoomBook dialog = Robolectric.buildActivity(RoomBook.class, book).setup().get();
		assertTrue(((TextView) dialog.findViewById(R.id.txt_about_enter_view_confirm)).getText().toString().contains("早起好还是晚睡好"));
		// Confirming in RoomBook starts ChatRoom to enter the booked debate.
		dialog.findViewById(R.id.btn_about_enter_ok).performClick();
		assertEquals(ChatRoom.class.getName(), started().getComponent().getClassName());
	}

	/** A debate without voices yet: the room still stores a favourite (the empty list's failed check leaves the database to others). */
	@Test
	public void favouriteInADebateWithoutVoices() {
		ChatRoom room = room();
		// The toggle opens the room's operation bar, whose bottom image stores the room as a
		// favourite.
		room.findViewById(R.id.operate_toggle).performClick();
		room.findViewById(R.id.image_bottom_image).performClick();
		app.until(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
	}
}
