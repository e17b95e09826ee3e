/*
 * Tests private and system messages between registered accounts. The test plays the peer on its
 * own OfflineSocket while the app runs as the other user, using MainScreenTest's helpers through
 * the static import. withMessagesFromBob brings the app to the messages tab with two received
 * messages; openChat taps the first conversation and starts whichever screen its intent names;
 * receivingPeer collects what the peer receives in a list the tests wait on. history and
 * unreadSystemMessages read ChatDatabase directly to check what the app stored.
 */
package happy;

import static happy.MainScreenTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import happy.net.ChatMessage;
import happy.net.OfflineSocket;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	/**
	 * Supplies the test server for the accounts, relays and follow notices used here.
	 */
	@Rule public ServerRule server = new ServerRule();

	/** Alice's app on the messages tab, with bob online and two of his messages received ("你好", "你在吗"). */
	static AppRun withMessagesFromBob(int me, int bob, OfflineSocket link) {
		AppRun app = launchAs(me);
		MainActivity main = (MainActivity) app.current;
		app.until(() -> MainActivity.offlineConnection != null);
		// Only once the app's logins have been sent does the peer send, so the app is online to
		// receive.
		app.until(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof LoginThread)); // the app's logins to the offline server are sent
		send(link, bob, "bob", me, "你好");
		send(link, bob, "bob", me, "你在吗");
		// The badge counts both unread messages.
		app.until(() -> "2".equals(main.hintView.getText().toString()));
		// Tab 2 is the messages tab.
		main.tabHost.setCurrentTab(2);
		app.until(() -> ((GridView) app.current.findViewById(R.id.messageContainer)).getChildCount() > 0); // the conversations show
		return app;
	}

	/** As peer(id), the private messages it receives (1126) going into got. */
	static OfflineSocket receivingPeer(int id, List<ChatMessage> got) {
		return peer(id, new Handler(Looper.getMainLooper()) {
			@Override public void handleMessage(Message m) {
				// Keeps only the private messages; any other message the peer's link hands over is
				// dropped.
				if (m.what == 1126) got.add((ChatMessage) m.obj);
			}
		});
	}

	@Test
	public void conversationsShowPeersAndUnreadCounts() throws Exception {
		int me = register("alice"), bob = register("bob");
		AppRun app = withMessagesFromBob(me, bob, peer(bob));
		// A conversation row shows the peer's name with its unread count in parentheses.
		assertTrue(app.texts().contains("bob (2)"));
		GridView grid = (GridView) app.current.findViewById(R.id.messageContainer);
		String preview = ((android.widget.TextView) grid.getChildAt(0).findViewById(R.id.message_item_content)).getText().toString();
		// Either message is accepted as the preview.
		assertTrue(preview, List.of("你好", "你在吗").contains(preview));
		android.app.NotificationManager nm = (android.app.NotificationManager) app.current.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		// The notification shows the latest message, prefixed with the sender's name.
		assertEquals("bob: 你在吗", shadowOf(nm).getNotification(R.layout.activity_offline_chat).extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
		assertFalse(app.texts().contains("暂无消息"));
		assertEquals("2", ((MainActivity) app.current).hintView.getText().toString());
	}

	@Test
	public void guestAndUserWithoutOfflineReceivingSeeTheHint() throws Exception {
		AppRun app = launch();
		((MainActivity) app.current).tabHost.setCurrentTab(2);
		// A guest sees the login hint on the messages tab instead of conversations.
		app.until(() -> app.texts().contains("登录后可以收到私信"));
		// The button under the hint leads to the Login screen.
		assertEquals("happy.Login", tap(app, R.id.back_button));
	}

	@Test
	public void userWithoutOfflineReceivingIsShownTheSwitch() throws Exception {
		int me = register("alice");
		happy.db.ChatDatabase db = new happy.db.ChatDatabase(org.robolectric.RuntimeEnvironment.getApplication()).open();
		// Six flags, the last one false, are stored before launch so the app reads them when this
		// user signs in.
		db.insertAttributes(me, true, true, true, true, true, false);
		db.close();
		AppRun app = launchAs(me);
		((MainActivity) app.current).tabHost.setCurrentTab(2);
		// The tip icon is shown in place of the guest hint.
		app.until(() -> app.current.findViewById(R.id.tipIcon).isShown());
		assertFalse(app.texts().contains("登录后可以收到私信"));
		assertEquals("happy.SetActivity", tap(app, R.id.tipIcon));
	}

	@Test
	public void privateChatShowsHistoryAndSendsToThePeer() throws Exception {
		int me = register("alice"), bob = register("bob");
		List<ChatMessage> got = new ArrayList<>();
		OfflineSocket link = receivingPeer(bob, got);
		AppRun app = withMessagesFromBob(me, bob, link);
		MainActivity main = (MainActivity) app.current;
		GridView grid = (GridView) app.current.findViewById(R.id.messageContainer);
		shadowOf(grid).performItemClick(0);
		android.content.Intent next = shadowOf(app.current).getNextStartedActivity();
		// The chat is started with the intent the conversation asked for; receiverStatus 1 is
		// reached only once the peer's online state has been answered.
		app.start(ChatOffline.class, next).until(() -> app.texts().containsAll(List.of("bob", "你好", "你在吗"))
				&& ((ChatOffline) app.current).receiverStatus == 1); // bob is known to be online
		// Opening the chat hides the main screen's unread badge.
		assertFalse(main.hintView.isShown());
		ChatOffline chat = (ChatOffline) app.current;
		chat.inputEdit.setText("hi bob");
		chat.findViewById(R.id.happyroom_btn_emoji).performClick();
		// Puts the first emoji into the input after the typed text.
		shadowOf(chat.emojiGrid).performItemClick(0);
		chat.sendButton.performClick();
		app.until(() -> !got.isEmpty());
		// The peer receives the emoji as a /[word]/ code ahead of the text.
		assertTrue(got.get(0).text.matches("/\\[\\w+\\]/hi bob"));
		send(link, bob, "bob", me, "yes");
		app.until(() -> app.texts().contains("yes"));
		// In the chat list, the emoji is shown as an image standing in the U+FFFC object
		// replacement character.
		assertTrue(app.texts().containsAll(List.of("\uFFFChi bob", "yes")));
		// Two received messages, one sent and the reply make four stored rows.
		assertEquals(4, history(me, bob).size());
		((ChatOffline) app.current).editButton.performClick();
		ListView list = (ListView) app.current.findViewById(R.id.chatoffline_listview_messages);
		// In edit mode each row has a delete button; deleting the first row removes it from the
		// database too.
		list.getChildAt(0).findViewById(R.id.chat_delete_btn).performClick();
		assertEquals(3, history(me, bob).size());
		chat.inputEdit.setText("a;b");
		chat.sendButton.performClick();
		app.until(() -> got.size() > 1);
		// A semicolon in the text reaches the peer unchanged.
		assertEquals("a;b", got.get(1).text);
		link.disconnect();
	}

	/** Alice opens her conversation with bob; bob is online when link is not closed. */
	static ChatOffline openChat(AppRun app) {
		shadowOf((GridView) app.current.findViewById(R.id.messageContainer)).performItemClick(0);
		android.content.Intent next = shadowOf(app.current).getNextStartedActivity();
		// The intent names either SystemMsg or a private chat; the wait lasts until that screen's
		// list shows rows.
		app.start(next.getComponent().getClassName().endsWith("SystemMsg") ? SystemMsg.class : ChatOffline.class, next).until(() ->
				((android.widget.AdapterView<?>) app.current.findViewById(app.current instanceof SystemMsg ? R.id.system_messages : R.id.chatoffline_listview_messages)).getChildCount() > 0);
		// Null when the first conversation holds system messages.
		return app.current instanceof ChatOffline ? (ChatOffline) app.current : null;
	}

	@Test
	public void sendingToAnOfflinePeerIsRefused() throws Exception {
		int me = register("alice"), bob = register("bob");
		OfflineSocket link = peer(bob);
		send(link, bob, "bob", me, "call me"); // the server keeps it for alice: she gets it when she logs in
		// Disconnecting leaves the peer offline when the app later asks about it.
		link.disconnect();
		AppRun app = launchAs(me);
		MainActivity main = (MainActivity) app.current;
		app.until(() -> main.hintView.isShown());
		main.tabHost.setCurrentTab(2);
		app.until(() -> ((GridView) app.current.findViewById(R.id.messageContainer)).getChildCount() > 0); // the conversations show
		ChatOffline chat = openChat(app);
		assertTrue(app.texts().contains("call me"));
		app.until(() -> org.robolectric.shadows.ShadowLog.getLogsForTag("com.happy88.OfflineSocket").stream().anyMatch(l -> l.msg.equals("return:<x>0</x>"))); // the server's answer: bob is offline
		chat.inputEdit.setText("hi bob");
		chat.sendButton.performClick();
		// Sending to an offline peer is refused with a toast.
		assertEquals("对方当前不在线...", ShadowToast.getTextOfLatestToast());
		// Only the received message is stored; the refused one is not.
		assertEquals(1, history(me, bob).size());
	}

	@Test
	public void moreThanTenEmojiAreRefused() throws Exception {
		int me = register("alice"), bob = register("bob");
		List<ChatMessage> got = new ArrayList<>();
		OfflineSocket link = receivingPeer(bob, got);
		ChatOffline chat = openChat(withMessagesFromBob(me, bob, link));
		AppRun.idleUntil(() -> chat.receiverStatus == 1); // bob is known to be online
		chat.findViewById(R.id.happyroom_btn_emoji).performClick();
		// Eleven taps, one more than the ten allowed.
		for (int i = 0; i < 11; i++) shadowOf(chat.emojiGrid).performItemClick(0);
		chat.sendButton.performClick();
		assertEquals("表情数不能超过10个", ShadowToast.getTextOfLatestToast()); // refused on the spot
		// Runs queued main-looper work, including the peer handler's deliveries, before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(got.isEmpty());
		link.disconnect();
	}

	/** Two kept by hand, and the server's notices of two new followers: one kept until login, one sent at once. */
	@Test
	public void systemMessagesOpenByTheirType() throws Exception {
		int me = register("alice"), bob = register("bob"), carol = register("carol");
		happy.db.ChatDatabase db = new happy.db.ChatDatabase(org.robolectric.RuntimeEnvironment.getApplication()).open();
		String[] texts = {"新活动", "看看|--|http://m.service.example/a"};
		// Both are stored from sender 0 with the two types the array gives, 1000 ms apart; the
		// second text joins a caption and a link with |--|.
		for (int i = 0; i < 2; i++) db.insertOfflineMessage(me, 0, "系统", 0, 0, new int[] {10, 12}[i], texts[i], 1000L * i, 0);
		db.close();
		// Followed before launch, so the server keeps this notice until the user logs in.
		happy.util.ApiClient.getInstance().followUser(bob, "secret1", me);
		AppRun app = launchAs(me);
		// Three unread: the two stored by hand and the kept notice.
		app.until(() -> unreadSystemMessages(me) == 3);
		// Followed while the app runs, so this notice is sent at once.
		happy.util.ApiClient.getInstance().followUser(carol, "secret1", me);
		app.until(() -> unreadSystemMessages(me) == 4);
		((MainActivity) app.current).tabHost.setCurrentTab(2);
		app.until(() -> ((GridView) app.current.findViewById(R.id.messageContainer)).getChildCount() > 0); // the conversations show
		openChat(app);
		assertTrue(app.current instanceof SystemMsg);
		// A follow notice reads as the follower's name with their id in parentheses, then the
		// fixed suffix.
		String bobs = "bob(" + bob + ")关注了你", carols = "carol(" + carol + ")关注了你";
		assertTrue(app.texts().containsAll(List.of("新活动", bobs, carols)));
		GridView grid = (GridView) app.current.findViewById(R.id.system_messages);
		shadowOf(grid).performItemClick(3);
		// This item's type only shows a toast.
		assertEquals("此功能暂未开放", ShadowToast.getTextOfLatestToast());
		shadowOf(grid).performItemClick(2);
		// The message with a link opens that link as the intent's data.
		assertEquals("http://m.service.example/a", shadowOf(app.current).getNextStartedActivity().getDataString());
		shadowOf(grid).performItemClick(1);
		// A follow notice opens a screen with the notice text as the txt extra.
		assertEquals(bobs, shadowOf(app.current).getNextStartedActivity().getStringExtra("txt"));
	}

	static int unreadSystemMessages(int me) {
		happy.db.ChatDatabase db = new happy.db.ChatDatabase(org.robolectric.RuntimeEnvironment.getApplication()).open();
		// System messages are stored from sender 0, so this counts the user's unread ones.
		int n = db.countUnreadFromUser(0, me);
		db.close();
		return n;
	}

	static List<?> history(int me, int peer) {
		happy.db.ChatDatabase db = new happy.db.ChatDatabase(org.robolectric.RuntimeEnvironment.getApplication()).open();
		// The peer's id is passed first and the user's id second.
		List<?> l = db.getChatHistory(peer, me);
		db.close();
		return l;
	}
}
