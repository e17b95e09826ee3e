package happy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import happy.application.AppStatus;
import happy.db.ChatDatabase;
import happy.model.GiftItem;
import happy.task.CallbackTask;
import happy.task.HeadIconDownloadTask;
import happy.task.TaskListener;
import happy.util.FileNameUtil;
import happy.util.Logger;
import happy.util.XmlParser;
import happy.view.MessageGridAdapter;
import happy.view.TitleBar;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Lists offline-message conversations. Several views are static, so they point at the most
 * recently created instance's views.
 */
@SuppressLint("ResourceAsColor")
public class MessageFragment extends Fragment {
	
	private ImageView backButton; 
	private View rootView; 

	private RelativeLayout loginHint;
	private Button titleButton;
	public static Button editButton;
	public MessageGridAdapter adapter = null;
	
	public static ImageView emptyIcon;
	public static GridView messageGrid;
	
	Timer tipTimer = null; // 离线消息窗口引导
	TimerTask tipTask = null; 
	public static boolean enabled = true;

	private CallbackTask loadTask;
	HeadIconDownloadTask fetchTask;

	private ChatDatabase database = null;
	private long userId = -1;

	private int messageCount = 0;

	private Handler mainHandler = null; 

	int tipState = 0;
	ImageView tipIcon;
	TextView emptyText;
	public static int tipCount = 0;
	public static long lastTime = 0;

	/**
	 * rootView is set in onCreateView, which runs before this. initEditPanel sets editButton,
	 * which refreshView uses from onResume. The load task starts only while AppStatus.messageList
	 * is empty.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Logger.info("MessageFragment", "onActivityCreated");
		userId = AppStatus.appIndex;
		database = new ChatDatabase(getActivity());
		mainHandler = ((MainActivity) getActivity()).getHandler();
		
		initEditPanel();
		findViews();
		setListeners();

		if (AppStatus.messageList.isEmpty())
			startLoadTask();

	}

	Handler messageHandler = new MessageFragmentHandler(this);

	private TaskListener loadListener = new MessageFragmentCallback(this);

	private void findViews() {		
		backButton = (ImageView) rootView.findViewById(R.id.back_button);
		emptyIcon = (ImageView) rootView.findViewById(R.id.EmptyIcon);
		messageGrid = (GridView) rootView.findViewById(R.id.messageContainer);
		loginHint = (RelativeLayout) rootView.findViewById(R.id.loginHint);
		tipIcon = (ImageView) rootView.findViewById(R.id.tipIcon);
		emptyText = (TextView) rootView.findViewById(R.id.emptyText);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.info("TAG", "onCreateview");
		rootView = inflater.inflate(R.layout.fragment_message, container, false);
		return rootView; 
	}

	// 告诉是否登录以及更换显示消息列表
	void refreshView() {
		// The database is read under AppStatus.lock. The unread count is always posted as what
		// 1224 with obj 9, even after a read failure, when it keeps its previous value.
		List messageList = null;		
		AppStatus app = (AppStatus) getActivity().getApplicationContext();		
		if (app.isOnline() == false || AppStatus.isGuest == true) {// 未登录
			Logger.info("MessageFragment", "未登录");
			emptyIcon.setVisibility(View.VISIBLE);
			messageGrid.setVisibility(View.GONE);
			loginHint.setVisibility(View.VISIBLE);
			editButton.setVisibility(View.GONE);

		} else {// 已登录
			loginHint.setVisibility(View.GONE);
			editButton.setVisibility(View.VISIBLE);

			if (AppStatus.session != null && AppStatus.session.messageTipEnabled) { // 接收离线
				emptyIcon.setVisibility(View.GONE);
				messageGrid.setVisibility(View.VISIBLE);
				tipIcon.setImageDrawable(getResources()
						.getDrawable(R.drawable.off_msg_notify_n));
				tipIcon.setVisibility(View.GONE);

				try {
					synchronized (AppStatus.lock) {
						database.open();
						messageCount = database.countUnread(userId); // 计算未读消息数
						messageList = database.getConversationList(userId); // 获取会话列表
						adapter = new MessageGridAdapter(getActivity(), messageList, true, 0, messageHandler);
						messageGrid.setAdapter(adapter);
						database.close();
					}

					// An empty list drops the adapter, so onResume skips notifyDataSetChanged.
					if (messageList.size() == 0 && adapter != null)
						adapter = null;
				} catch (Exception e) {
					database.close();
					e.printStackTrace();
				}
				mainHandler.sendMessage(mainHandler.obtainMessage(1224, messageCount, 0, Integer.valueOf(9)));

				// messageList is still null if the read failed, and that case falls through to the
				// empty view.
				if (messageList != null && messageList.size() != 0) {
					editButton.setEnabled(true);
					
					// Cancels a still-running icon download, so each refresh leaves one download
					// task.
					if (fetchTask != null && fetchTask.getStatus() == AsyncTask.Status.RUNNING) {
						fetchTask.cancel(true);
					}
					fetchTask = new HeadIconDownloadTask(getActivity(), messageList);
					fetchTask.execute();					
				} else {
					editButton.setTextColor(getResources().getColor(R.color.comment_title_color));
					editButton.setEnabled(false);
					emptyIcon.setVisibility(View.VISIBLE);
					messageGrid.setVisibility(View.GONE);
				}
				// The tip appears only from 3 unread messages upward.
				if (messageCount >= 3) {
					showTipTimer();
				}
			} else {// 不接收离线
				Logger.info("MessageFragment", "不接收离线");
				emptyIcon.setVisibility(View.VISIBLE);
				messageGrid.setVisibility(View.GONE);

				tipIcon.setImageDrawable(getResources().getDrawable(R.drawable.off_msg_notify_f));
				tipIcon.setVisibility(View.VISIBLE);
			}
		}
		emptyText.setVisibility(emptyIcon.getVisibility());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Logger.info("MessageFragment", "onDestroyView");
	}

	private void setListeners() {
		backButton.setOnClickListener(new LoginClickListener(this));
		tipIcon.setOnClickListener(new SettingsClickListener(this)); 
		messageGrid.setOnItemClickListener(new MessageItemClickListener(this));
	}

	// 离线消息窗口引导
	final void showTipTimer() {
		SharedPreferences prefer = getActivity().getSharedPreferences("happy88Properties", Context.MODE_PRIVATE);
		String key = "isSetMessageTip_" + userId;
		if (prefer.getInt(key, 0) == 0) { // 未设置过才弹出
			tipIcon.setVisibility(View.VISIBLE);
			tipState = 1;
			tipTask = new ResetTimerTask(this);
			tipTimer = new Timer();
			tipTimer.schedule(tipTask, 300000);
		}
	}

	/**
	 * The right button is 51 dp wide, truncated rather than rounded. For example, density 1.5
	 * gives 76 px. The margins are raw pixels.
	 */
	private void initEditPanel() {
		TitleBar titleBar = new TitleBar((RelativeLayout) rootView.findViewById(R.id.addtabs), "离线消息", true, true, "编辑");
		titleButton = titleBar.getLeftButton();
		editButton = titleBar.getRightButton();

		titleButton.setText("");
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleBar.getRightButton().getLayoutParams();
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.setMargins(0, 5, 10, 5);

		float density = getResources().getDisplayMetrics().density;
		params.width = (int) (51 * density);
		titleBar.getRightButton().setLayoutParams(params);
		titleButton.setBackgroundResource(R.drawable.tabs_item_icon_bgn);
		editButton.setBackgroundResource(R.drawable.xiazailiebiao_shuaxin);

		titleButton.setOnClickListener(new ToggleMenuClickListener(this));
		editButton.setOnClickListener(new EditToggleClickListener(this));
	}

	/**
	 * A running load is cancelled before a new one starts.
	 */
	private void startLoadTask() {
		if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadTask.cancel(true);
			loadTask = null;
		}
		loadTask = new CallbackTask(loadListener);
		loadTask.execute();
	}

	/**
	 * Outside test mode, a downloaded itemconfig.xml in the private files directory is tried
	 * first. The bundled resource is the fallback when that file is missing or fails to load. Test
	 * mode always uses itemconfig2. Items are appended without clearing the lists first.
	 */
	final void loadItemsXml3() {// 加载礼物配置
		XmlParser parser = new XmlParser();
		try {
			if (AppStatus.testMode == false) {
				boolean bLoaded = false;
				try {
					FileInputStream fs = this.getActivity().openFileInput("itemconfig.xml");
					bLoaded = parser.load(fs, "GB2312");
				} catch (Exception e) {
					Logger.info("MessageFragment", "还没下载itemconfig.xml或者文件读取失败");
				}
				if (bLoaded == false) {
					InputStream raw = getResources().openRawResource(R.raw.itemconfig);
					parser.load(raw, "GB2312");
				}
			} else {
				InputStream raw = getResources().openRawResource(R.raw.itemconfig2);
				parser.load(raw, "GB2312");
			}

			parser.selectNodes("item");
			// The loop ends when nextNode returns null.
			while (true) {
				boolean bFind = parser.nextNode(false) != null;
				if (bFind) {
					try {
						String typeName = parser.getAttribute("type");
						if (!typeName.equals("")) {
							// An empty type is skipped. A non-numeric type throws and is caught
							// for that item only.
							if (Integer.parseInt(typeName) < 100) {// 排除类型编号不小于100的道具
								GiftItem item = new GiftItem();
								item.index = parser.getAttribute("index");
								item.picName = parser.getAttribute("picname");
								item.itemName = parser.getAttribute("itemname");
								item.itemValue = parser.getAttribute("itemvalue");
								item.unitName = parser.getAttribute("unitname");
								item.type = typeName;
								item.sort = parser.getAttribute("sort");
								item.luxurious = parser.getAttribute("luxurious");
								item.score = parser.getAttribute("score");
								// roomCache is keyed by picName, so a repeated picName overwrites
								// the earlier image.
								AppStatus.roomCache.put(item.picName, FileNameUtil.loadItemBitmap(item.picName, getActivity()));
								AppStatus.listeners.add(item);

								// Every kept item goes into listeners, but only items passing
								// isValidItem go into messageList.
								if (FileNameUtil.isValidItem(item.index)) {
									AppStatus.messageList.add(item);
								}
							}
						} else {
							continue;
						}
					} catch (Exception e) {// 缺少字段的道具跳过
						Logger.info("MessageFragment", "loadItemsXml()::Exception=" + e.toString());
					}
				} else {
					break;
				}
			}

			// Sorted once, after all items have been added.
			FileNameUtil.sortItems(AppStatus.messageList);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.info("MessageFragment", "onPause");

	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.info("MessageFragment", "onResume");
		// Re-read on each resume so that a change of AppStatus.appIndex takes effect.
		userId = AppStatus.appIndex;

		refreshView();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Logger.info("MessageFragment", "onStart");
	}

	public Handler getHandler() {
		return messageHandler;
	}

}
