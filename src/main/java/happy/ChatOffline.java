/*
 * One-to-one chat screen with the peer named in the intent extras (name, user id, room id).
 * onCreate needs MainActivity on the activity stack; without it the app's launch intent is started
 * and no views are set up. With it, MainActivity's handler becomes uiHandler, history and the
 * unread count come from ChatDatabase, and a HeartbeatStarter thread starts. sendMessage turns the
 * input into a ChatMessage, shows it, hands it to uiHandler as message 1226 and stores it as an
 * offline message. MessageFragment.tipCount and lastTime mark this chat as active until onDestroy
 * resets them, and the emoji grid is built from AppStatus.roomList on first use.
 */
package happy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import happy.application.AppStatus;
import happy.db.ChatDatabase;
import happy.model.EmojiEntry;
import happy.net.ChatMessage;
import happy.task.HeadIconDownloadTask;
import happy.util.FileNameUtil;
import happy.util.HtmlUtil;
import happy.util.Logger;
import happy.view.EmojiAdapter;
import happy.view.MessageAdapter;
import happy.view.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChatOffline extends Activity
{
	Button sendButton;
	InputMethodManager inputManager;
	RelativeLayout inputBar;
	EditText inputEdit;
	private Button emojiToggle;
	GridView emojiGrid;
	private EmojiAdapter emojiAdapter;
	private String peerName;//聊天对方用户名
	private int peerUserId;//聊天对方用户id
	private int roomId;

	Handler uiHandler;
	/** 1 while the peer is online, as the offline server answers the presence check (0 blocks sending). */
	int receiverStatus;
	private ListView messageList;
	/**
	 * Static and shared: loadHistory replaces it each time this activity is created.
	 */
	public static MessageAdapter messageAdapter = null;
	Button editButton;
	boolean inputReady = true;

	private ChatDatabase messageDb = null;

	/**
	 * Stays -1 until onCreate copies AppStatus.appIndex; it is cast to int when filling message
	 * user ids.
	 */
	private long myUserId = -1;

	private HeadIconDownloadTask offlineTask;

	Timer pollTimer;
	private Thread pollThread = null;
	TimerTask pollTask = null;
	/**
	 * Built by startPolling in the form "11_<peer id>_<room id>".
	 */
	String sessionKey;
	int pollRound = 1;

	Handler adapterHandler = new OfflineChatHandler(this);
	public Html.ImageGetter imageGetter = new OfflineImageGetter(this);

	/**
	 * 向聊天框添加对话
	 */
	void displayMessage(ChatMessage message)
	{
		Logger.debug("ChatOffline", "onDisplayMessage");

		// 忽略无效用户号或空内容的消息
		if (message.fromUserId != 0 && message.toUserId != 0 && message.content != null
				&& !message.content.trim().equals(""))
		{

			// 聊天记录为空时重新启用编辑按钮
			if (messageAdapter.isListEmpty())
			{
				editButton.setEnabled(true);
				editButton.setTextColor(getResources().getColor(R.color.text_black_g));
			}

			messageAdapter.addItem(message);
			// The adapter is set again after each add, then the list scrolls to the last row.
			messageList.setAdapter(messageAdapter);
			messageList.setSelection(messageAdapter.getCount() - 1);
		}
	}

	/**
	 * 保存消息到数据库
	 */
	private void saveMessage(ChatMessage message)
	{
		try
		{
			synchronized (AppStatus.lock)
			{
				messageDb.open();
				// One insert runs inside a transaction; an exception from the insert is swallowed
				// so the commit still happens, and a null message commits an empty transaction.
				messageDb.beginTransaction();
				if (message != null)
				{
					try
					{
						messageDb.insertOfflineMessage(message.toUserId, message.fromUserId, message.fromUserName,
								message.fromUserInfo, message.roomId, message.messageFlag, message.content,
								System.currentTimeMillis(), 1);
					}
					catch (Exception e)
					{

					}
				}
				messageDb.commitTransaction();
				messageDb.close();
			}

		}
		catch (Exception e)
		{
			// Closes the database if open, begin or commit threw.
			messageDb.close();
			e.printStackTrace();
		}
	}

	private void bindListeners()
	{
		sendButton.setOnClickListener(new OfflineSendListener(this));
		emojiToggle.setOnClickListener(new EmojiToggleListener(this));
	}

	private void initViews()
	{
		this.inputEdit = (EditText) this.findViewById(R.id.chatoffline_editbox_msg);
		this.emojiToggle = (Button) this.findViewById(R.id.happyroom_btn_emoji);
		this.emojiGrid = (GridView) this.findViewById(R.id.happyroom_gridview_emoji);
		this.inputBar = (RelativeLayout) this.findViewById(R.id.chatoffline_bottombar);
		this.sendButton = (Button) this.findViewById(R.id.chatoffline_btn_send);
		this.messageList = (ListView) this.findViewById(R.id.chatoffline_listview_messages);
		this.inputManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	private void initTitleBar()
	{
		TitleBar bar = new TitleBar(
				(RelativeLayout) findViewById(R.id.relativelayout_titlebar),
				peerName, true, true, "编辑");
		bar.getLeftButton().setText("");

		// 更改编辑按钮尺寸
		RelativeLayout.LayoutParams leftBtnParams = (RelativeLayout.LayoutParams) bar.getRightButton().getLayoutParams();
		leftBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		leftBtnParams.addRule(RelativeLayout.CENTER_VERTICAL);
		leftBtnParams.setMargins(0, 5, 10, 5);
		float pixel = getResources().getDisplayMetrics().density;
		leftBtnParams.width = (int) (51 * pixel);
		bar.getRightButton().setLayoutParams(leftBtnParams);

		bar.getLeftButton().setBackgroundResource(R.drawable.ic_close_normal);
		bar.getLeftButton().setOnClickListener(new CloseClickListener(this));

		// 编辑/删除历史纪录
		editButton = bar.getRightButton();
		editButton.setBackgroundResource(R.drawable.btn_title_edit_bg);
		editButton.setOnClickListener(new EditToggleListener(this));
	}

	final void resetEditButton()
	{
		editButton.setText("编辑");
		// Leaves the edit button disabled until displayMessage adds to an empty list again.
		this.editButton.setEnabled(false);
		inputReady = true;
	}

	/**
	 * 读取与该好友的历史消息
	 */
	private void loadHistory()
	{
		int unreadCount = 0;
		try
		{
			synchronized (AppStatus.lock)
			{
				// 读取该好友的未读消息数
				messageDb.open();
				// The unread count is read before the history so it can be reported after the
				// database is closed.
				unreadCount = messageDb.countUnreadFromUser(peerUserId, myUserId);

				// 取历史消息
				List chatHistory = messageDb.getChatHistory(peerUserId, myUserId);
				ChatOffline.messageAdapter = new MessageAdapter(this, chatHistory,
						adapterHandler);
				messageList.setAdapter(ChatOffline.messageAdapter);
				messageList.setSelection(ChatOffline.messageAdapter.getCount() - 1);
				// Reached only if nothing above threw; the catch closes the database on the error
				// path.
				messageDb.close();
				if (chatHistory.size() == 0)
				{
					this.editButton.setEnabled(false);
				}
			}
		}
		catch (Exception e)
		{
			messageDb.close();
			e.printStackTrace();
		}

		// 有未读消息时通知消息中心更新计数
		if (unreadCount > 0)
		{
			// Only when there are unread messages: MainActivity's handler gets message 1225 with
			// the count in arg1.
			uiHandler.sendMessage(uiHandler.obtainMessage(1225,
					unreadCount, 0, Integer.valueOf(0)));
		}
	}

	/**
	 * 点击发送按钮
	 */
	final void sendMessage()
	{
		ChatMessage message = new ChatMessage();
		message.toUserId = peerUserId;
		message.toUserName = peerName;
		message.fromUserId = (int) myUserId;

		message.fromUserName = ((AppStatus) getApplicationContext()).defaultSettings.nickName;

		message.sendTime = FileNameUtil.formatTimeWithPattern(System.currentTimeMillis(),
				"yyyy-MM-dd HH:mm:ss");
		message.roomId = roomId;

		// The input goes through Html.toHtml, tag stripping and entity decoding, keeping the emoji
		// image tags that countParts looks for below.
		String msg = HtmlUtil.decodeEntities(HtmlUtil.stripTags(Html.toHtml(inputEdit
				.getText())));

		int count = HtmlUtil.countParts(msg, "<img src=");

		// 表情数限制
		if (count > 11)
		{
			Toast.makeText(ChatOffline.this, "表情数不能超过10个", Toast.LENGTH_SHORT).show();
		}
		else
		{
			message.content = FileNameUtil.expandImageTags(msg);
			// MessageAdapter shows text and time and tells own rows by senderId.
			message.text = message.content;
			message.time = message.sendTime;
			message.senderId = message.fromUserId;

			// 显示并发送消息
			displayMessage(message);
			// The message is handed to MainActivity's handler as 1226, with the ChatMessage as
			// obj.
			uiHandler.sendMessage(uiHandler.obtainMessage(1226,
					0, 0, message));

			this.inputEdit.setText("");

			// 保存消息
			saveMessage(message);
			// Hides the bottom input bar after each sent message.
			this.inputBar.setVisibility(View.GONE);
			this.messageList.setSelection(ChatOffline.messageAdapter.getCount() - 1);
		}
	}

	private void initEmojiGrid()
	{
		List data = new ArrayList();

		// 按文件名查找表情资源
		int resId = 0;
		for (EmojiEntry entry : (List<EmojiEntry>) AppStatus.roomList)
		{
			// Drops the last four characters of each file name as an extension, e.g. "smile.gif"
			// becomes "smile", and looks it up as a raw resource; names with no resource return 0
			// and are skipped.
			resId = this.getResources().getIdentifier(
					entry.filePath.substring(0, entry.filePath.length() - 4), "raw",
					this.getPackageName());
			if (resId > 0)
			{
				data.add(resId);
			}
		}

		// 为按钮适配数据
		this.emojiAdapter = new EmojiAdapter(this, data);
		this.emojiAdapter.setPage(0);
		this.emojiAdapter.setSelection(-1, -1);
		this.emojiGrid.setAdapter(this.emojiAdapter);
		// 为按钮适配监听
		this.emojiGrid.setOnItemClickListener(new OfflineItemClickListener(this));
	}

	private void startPolling()
	{
		this.sessionKey = Integer.parseInt("11") + "_" + peerUserId + "_"
				+ roomId;

		// Cancels an earlier poll task and timer before another HeartbeatStarter is started, so
		// only one runs.
		if (this.pollTask != null)
		{
			this.pollTask.cancel();
			this.pollTask = null;
			this.pollTimer.cancel();
			this.pollTimer = null;
		}
		this.pollThread = new HeartbeatStarter(this);
		this.pollThread.start();
	}

	public Handler getHandler()
	{
		return adapterHandler;
	}

	/**
	 * 向输入区添加表情
	 * 
	 * @param resId 添加的表情图片的资源ID
	 */
	protected void insertEmoji(int resId)
	{
		// Builds an image span whose src is the resource id and resolves it through imageGetter.
		Spanned fromHtml = Html.fromHtml("<img src='" + resId + "'/>", imageGetter, null);
		int index = this.inputEdit.getSelectionStart();
		Editable mEditable = this.inputEdit.getText();
		int len = mEditable.length();
		// A cursor inside the text means the text is rebuilt as prefix, emoji, suffix; e.g. "ab"
		// with the cursor at 1 becomes "a", emoji, "b".
		if (index < len)
		{
			CharSequence old = mEditable.subSequence(0, len);
			CharSequence cs1 = old.subSequence(0, index);
			CharSequence cs2 = old.subSequence(index, len);
			this.inputEdit.setText(null);
			this.inputEdit.append(cs1);
			this.inputEdit.append(fromHtml);
			this.inputEdit.append(cs2);
		}
		else
		{
			this.inputEdit.append(fromHtml);
		}
		// The image span takes one character, so the cursor moves from index to index + 1.
		this.inputEdit.setSelection(index + 1);
	}

	/**
	 * 表情盘未初始化时填充所有表情
	 */
	protected void initEmojiIfNeeded()
	{
		// The grid is built on first use only; later calls reuse the adapter.
		if (this.emojiAdapter == null)
		{
			this.initEmojiGrid();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Logger.debug("ChatOffline", "onCreate");

		setContentView(R.layout.chatoffline);

		AppStatus.pushActivity(this);

		// Expects extras with the keys from_user, from_userid and to_roomid; getExtras must not be
		// null.
		peerName = getIntent().getExtras().getString("from_user");
		peerUserId = getIntent().getExtras().getInt("from_userid");
		roomId = getIntent().getExtras().getInt("to_roomid");
		messageDb = new ChatDatabase(this);

		myUserId = AppStatus.appIndex;

		MainActivity mainActivity = (MainActivity) AppStatus
				.findActivity("MainActivity");

		if (mainActivity == null)
		{
			// 主界面不存在时重新启动应用
			Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		else
		{

			uiHandler = ((MainActivity) AppStatus.findActivity("MainActivity")).getHandler();

			// 初始化标题栏
			this.initTitleBar();
			// 初始化控件
			this.initViews();
			// 填充历史数据
			this.loadHistory();
			// 初始化监听器
			this.bindListeners();

			// 激活聊天状态
			MessageFragment.tipCount = 1;
			MessageFragment.lastTime = peerUserId;

			this.startPolling();

			List tlist = new ArrayList();

			// The task gets a single message carrying only this user's id.
			ChatMessage message = new ChatMessage();
			message.fromUserId = (int) myUserId;
			tlist.add(message);
			offlineTask = new HeadIconDownloadTask(this, tlist);
			offlineTask.execute(new HashMap[]
			{});
		}

	}

	@Override
	protected void onDestroy()
	{
		// 退出聊天状态
		MessageFragment.tipCount = 0;
		MessageFragment.lastTime = 0L;

		AppStatus.removeActivity(this);

		// The poll task and timer are cancelled only if a task was set.
		if (this.pollTask != null)
		{
			this.pollTask.cancel();
			this.pollTask = null;
			this.pollTimer.cancel();
			this.pollTimer = null;
			this.pollThread = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		try
		{
			if (this.inputManager.isActive())
			{
				// getCurrentFocus can return null; the exception is caught and only logged.
				this.inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
