package happy;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import com.umeng.analytics.MobclickAgent;

import happy.counter.AppCounter;
import happy.application.AppStatus;
import happy.database.FavoriteDao;
import happy.model.GiftInfo;
import happy.model.ImageInfo;
import happy.model.UserInfo2;
import happy.net.ChatMessage;
import happy.protocol.ITKRoom;
import happy.util.Logger;
import happy.util.NetworkUtil;
import happy.util.XmlParser;
import happy.view.ChatAdapter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ChatRoom extends Activity {
	public static ChatAdapter adapter;
	public static boolean isActive = true;
	static int audioChanneled = 0;
	private static int per_page = 10;
	public static boolean isStopLive = false;

	RelativeLayout rootLayout;
	private RelativeLayout leftView;
	Button bt4;
	Button bt5;
	private ImageView liw;
	private TextView statusText;
	RelativeLayout topPanel;
	RelativeLayout bottomPanel;

	private List userList;// 在线用户列表
	private List onSpeakList;// 已上麦用户列表
	private List onUserFaceList;// 房间大红人用户列表

	TabHost tabHost;
	private String roomID;
	private String roomIP;
	private int reconnectNum;
	String roomID2;
	String audioPort;
	private String accessKey;
	Handler uiHandler;
	Timer refreshTimer;
	InputMethodManager imm;
	ArrayAdapter arrayAdapter2;
	private Spinner countSpinner;
	Spinner spinner2;
	List gridList;
	private LayoutInflater inflater;

	ITKRoom roomSocket = null;// 协议层对象

	EditText passwordEditText = null;
	boolean speaking = false;
	private Object anchorPanel = new Object();
	Map mapsUserName = null;

	private ChatMessage chatMessage = new ChatMessage();

	private Map<Integer, Map<Integer, Integer>> faceIdMap = new HashMap<Integer, Map<Integer, Integer>>();
	private TimerTask onlineTask = null;
	int pollStatusVal = 0;
	private boolean isPrivate = false;
	boolean isRoomReady = false;
	private FavoriteDao favoriteDao = null;
	private Dialog adb1 = null;
	private View pwdView = null;

	Handler mHandler = new ChatRoomHandler(this);
	BroadcastReceiver netReceiver = new ExchangeBroadcastReceiver(this);

	private void loadIconsXml() {
		Logger.d("ChatRoom", "loadIconsXml::" + AppStatus.roomMap.size());
		// The icon table is shared through AppStatus and is filled only once per process.
		if (!AppStatus.roomMap.isEmpty())
			return;
		XmlParser xmlParser = new XmlParser();
		ImageInfo iconInfo = null;
		try {
			xmlParser.load(getResources().openRawResource(R.raw.icon), "GB2312");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			xmlParser.selectNodes("item");
			while (xmlParser.nextNode(false) != null) {
				iconInfo = new ImageInfo();
				try {
					iconInfo.iIdx = xmlParser.getValue("idx");
					iconInfo.sGif = xmlParser.getValue("gif");
					// The drawable name is the gif name with its last four characters removed, so
					// "smile.gif" looks up "smile". A name shorter than four characters throws,
					// and only that item is skipped.
					iconInfo.iDrawable = getResources().getIdentifier(
							iconInfo.sGif.substring(0, iconInfo.sGif.length() - 4),
							"drawable", getPackageName());
					iconInfo.sName = xmlParser.getValue("name");
					iconInfo.iType = xmlParser.getValue("type");

					AppStatus.roomMap.put(iconInfo.iIdx, iconInfo);
				} catch (Exception e2) {
					Logger.e("ChatRoom", "icon =" + iconInfo.toString());
					Logger.e("ChatRoom", "loadIconsXml()::Exception="
							+ e2.toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the three lists from snapshots of the room data. Entries with no anchor info are
	 * skipped. It ends by posting 1149 when speaking and 1147 otherwise.
	 */
	private void initUserList() {
		// 读取用户图标信息
		if (AppStatus.roomMap.isEmpty())
			loadIconsXml();
		if (userList != null)
			userList.clear();
		else
			userList = new ArrayList();
		if (onSpeakList != null)
			onSpeakList.clear();
		else
			onSpeakList = new ArrayList();
		if (onUserFaceList != null)
			onUserFaceList.clear();
		else
			onUserFaceList = new ArrayList();

		try {
			Map userClone;
			// Copy the online users while holding dataLock, so the loop and the getAnchorInfoMap
			// calls run without the lock and never see the map change mid-iteration.
			synchronized (roomSocket.dataLock) {
				userClone = new HashMap(this.roomSocket.RoomData.OnlineUser);
			}
			Iterator keys = userClone.keySet().iterator();
			String id;
			while (keys.hasNext()) {
				try {
					// Keys must be Strings. A bad key throws inside the per-item try and skips
					// only that user.
					id = ((String) keys.next()).toString();
					Map user = getAnchorInfoMap(id);

					if (user != null) {
						userList.add(user);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			for (int i = 0; i < userList.size(); i++) {
				if (userList.get(i) == null) {
					userList.remove(i);
				}
			}
			userList = sortUseList(userList);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Logger.d("ChatRoom", "initUserList userList.size(): " + userList.size());
		// 上麦用户
		try {
			Map onmics;
			// Same snapshot under dataLock, this time for the users on the mic.
			synchronized (roomSocket.dataLock) {
				onmics = new HashMap(this.roomSocket.RoomData.MIC);
			}
			Iterator keys = onmics.keySet().iterator();
			String id;
			while (keys.hasNext()) {
				try {
					id = ((String) keys.next()).toString();
					Map user = getAnchorInfoMap(id);

					if (user != null) {
						onSpeakList.add(user);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			for (int i = 0; i < onSpeakList.size(); i++) {
				if (onSpeakList.get(i) == null) {
					onSpeakList.remove(i);
				}
			}
			onSpeakList = sortUseList(onSpeakList);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 大红人列表
		try {
			List useFaceLists;
			// Same snapshot under dataLock, this time for the list of top users.
			synchronized (roomSocket.dataLock) {
				useFaceLists = new ArrayList(this.roomSocket.RoomData.FaceUser);
			}
			for (int j = 0; j < useFaceLists.size(); j++) {
				try {
					Map useFaceMap = getAnchorInfoMap(((UserInfo2) useFaceLists
							.get(j)).getId());
					if (useFaceMap != null) {
						onUserFaceList.add(useFaceMap);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (speaking) {
			mHandler.sendMessage(mHandler.obtainMessage(1149));
		} else {
			mHandler.sendMessage(mHandler.obtainMessage(1147));
		}
	}

	private void showPwdDialog() {
		// The view, field and dialog are built once and reused. A later call only clears the
		// password field.
		if (pwdView == null)
			pwdView = LayoutInflater.from(this).inflate(
					R.layout.login_pwd, null);
		if (passwordEditText == null)
			passwordEditText = ((EditText) pwdView.findViewById(R.id.RegNickNameText));
		if (adb1 == null) {
			adb1 = new AlertDialog.Builder(ChatRoom.this)
					.setTitle("请输入密码")
					.setView(pwdView)
					.setPositiveButton("确定", new PwdBtnListener(this))
					.setNeutralButton("取消", new CancelBtnListener(this)).create();
			adb1.setOnKeyListener(new DialogKeyListener(this));
		} else
			passwordEditText.setText("");
		adb1.setCanceledOnTouchOutside(false);
		adb1.show();
	}

	private boolean joinRoom() {
		boolean isSuccess = false;
		try {
			Logger.d("ChatRoom", "正在登录房间...");
			// Drop any earlier connection first so only one ITKRoom stays attached to mHandler.
			if (roomSocket != null) {
				roomSocket.disconnect();
				roomSocket = null;
			}

			roomSocket = new ITKRoom(this, mHandler);
			roomSocket.setLoginParams(roomIP, reconnectNum, roomID, roomID2);
			Logger.d("ChatRoom", "ConnectServer.");
			if (!roomSocket.connectServer(roomIP, reconnectNum)) {
				Logger.d("ChatRoom", "Connect Server Failed.");
			} else {
				Logger.d("ChatRoom", "Connect Server Successed.");
				// Account details are sent only after the connect succeeds. A failed connect or an
				// exception makes the method return false.
				roomSocket.setAccount(audioPort, accessKey);
				AppCounter.sendCount(7);
				isSuccess = true;
			}
		} catch (Exception e) {
			Logger.e("ChatRoom", "enterRoom Failed.");
		}

		return isSuccess;
	}

	final void onLoginRoomSuccess() {
		try {
			if (imm != null && imm.isActive()) {
				// getCurrentFocus can be null here; the resulting exception is caught below.
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		addSystemMessage(false, "登录房间成功,正在初始化房间用户列表...");
		// A task left over from an earlier login is cancelled together with its timer. This
		// assumes refreshTimer is set whenever onlineTask is.
		if (onlineTask != null) {
			onlineTask.cancel();
			onlineTask = null;
			refreshTimer.cancel();
			refreshTimer = null;
		}
		pollStatusVal = 0;
		// 22 表示移动网络
		if (NetworkUtil.networkType == 22) {
			addSystemMessage(false, "您正在使用2G或3G网络，本软件将产生一定的流量费用，建议在WIFI环境下使用本软件！");
		}
		if (!isPrivate) {
			addSystemMessage(false, "办理vip<img src='2130837866'/><img src='2130837867'/><img src='2130837868'/><img src='2130837869'/>和充值，请到房间成员列表的代理<img src='2130837883'/>处咨询购买，点击右上角的按钮会显示房间成员列表。");
		}
		// Set last, after the welcome messages have been added.
		isRoomReady = true;
	}

	/**
	 * Adds num to the running total kept per gift id and then per sender, and returns that total.
	 * For example, sender 5 sending gift 3 twice with counts 2 and 4 stores and returns 6. If
	 * either id is not positive, nothing is recorded and num comes back unchanged, except that a
	 * negative num becomes 0.
	 */
	private int recordGiftItem(int fromUserID, int gid, int num) {
		if (fromUserID > 0 && gid > 0) {
			if (faceIdMap.containsKey(gid)) {
				if (faceIdMap.get(gid).containsKey(fromUserID)) {
					num += faceIdMap.get(gid).get(fromUserID).intValue();
					faceIdMap.get(gid).put(fromUserID, num);
				} else {
					faceIdMap.get(gid).put(fromUserID, num);
				}
			} else {
				Map<Integer, Integer> tmp = new HashMap<Integer, Integer>();
				tmp.put(fromUserID, num);
				faceIdMap.put(gid, tmp);
			}
		} else if (num < 0) {
			num = 0;
		}
		return num;
	}

	// 返回 id 在列表中的位置，找不到为 -1，列表为空时为 -2
	private synchronized int findUserIndex(String id, List list) {
		if (list != null) {
			synchronized (anchorPanel) {
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i) != null && id.equals(((Map) list.get(i)).get("id"))) {
						return i;
					}
				}
				return -1;
			}
		}
		uiHandler.sendMessage(uiHandler.obtainMessage(1148));
		return -2;
	}

	private SpannableString getNick(Spanned Talks, String nickName1,
			String nickName2, int mgFromID, int mgToID) {
		SpannableString spn = new SpannableString(Talks);
		// Only the first occurrence of each nickname gets the click and colour spans. end1 is used
		// only when start1 is found.
		int start1 = Talks.toString().indexOf(nickName1);
		int end1 = start1 + nickName1.length();
		if (start1 >= 0) {
			// 设置点击
			ClickableNameSpan click = new ClickableNameSpan(this, nickName1,
					mgFromID);
			spn.setSpan(click, start1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ForegroundColorSpan span1 = new ForegroundColorSpan(
					Color.parseColor("#a5a5a5"));
			spn.setSpan(span1, start1, end1,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		int start2 = Talks.toString().indexOf(nickName2);
		int end2 = start2 + nickName2.length();
		if (start2 >= 0) {
			// 设置点击
			ClickableNameSpan click = new ClickableNameSpan(this, nickName2,
					mgToID);
			spn.setSpan(click, start2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ForegroundColorSpan span1 = new ForegroundColorSpan(
					Color.parseColor("#a5a5a5"));
			spn.setSpan(span1, start2, end2,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spn;
	}

	/**
	 * Returns a new sorted copy and leaves the argument untouched, so callers must reassign the
	 * result. If the sort throws, the copy comes back unsorted.
	 */
	private List sortUseList(List list) {
		List userList = new ArrayList();
		userList.addAll(list);
		try {
			synchronized (anchorPanel) {
				Collections.sort(userList, new ComparatorGroup(this));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return userList;
	}

	private void setSignal(double signal) {
		// The cast truncates toward zero, so 2.9 shows signal2 and -0.5 shows signal1. Values of
		// 12 and above, and -1 and below, fall to signal7.
		switch ((int) signal) {
		case 0:
		case 1:
			liw.setImageResource(R.drawable.signal1);
			break;
		case 2:
			liw.setImageResource(R.drawable.signal2);
			break;
		case 3:
		case 4:
			liw.setImageResource(R.drawable.signal3);
			break;
		case 5:
		case 6:
			liw.setImageResource(R.drawable.signal4);
			break;
		case 7:
		case 8:
			liw.setImageResource(R.drawable.signal5);
			break;
		case 9:
		case 10:
		case 11:
			liw.setImageResource(R.drawable.signal6);
			break;
		default:
			liw.setImageResource(R.drawable.signal7);
			break;
		}
	}

	private void updateFree(int id, String name) {
		// Keeps "其他用户" as the last entry: it is taken out only when found after position 0, then
		// added back behind the new name.
		if (arrayAdapter2.getPosition("其他用户") > 0) {
			arrayAdapter2.remove("其他用户");
		}
		arrayAdapter2.add(name);
		mapsUserName.put(String.valueOf(id), name);
		arrayAdapter2.add("其他用户");
	}

	private void addFavoriteItem(long roomId, int collectId, int type) {
		// Holds AppStatus.lock around the whole DAO session. On an exception the commit is
		// skipped, but close still runs.
		synchronized (AppStatus.lock) {
			try {
				this.favoriteDao.open();
				this.favoriteDao.beginTransaction();
				// Only type 1 checks for an existing favourite and shows a toast. Other types
				// insert without checking.
				if (type == 1) {
					if (this.favoriteDao.hasFavorite(roomId, Integer.valueOf(type),
							collectId)) {
						Toast.makeText(this, "该房间已收藏", Toast.LENGTH_SHORT).show();
					} else {
						this.favoriteDao.insertFavorite(roomId, collectId, type);
						Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
					}
				} else
					this.favoriteDao.insertFavorite(roomId, collectId, type);

				this.favoriteDao.commitTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.favoriteDao.close();
		}
	}

	/** 按当前屏幕方向与旋转角度锁定Activity的显示方向 */
	private void resetOreitation(Activity activity) {
		Configuration config = this.getResources().getConfiguration(); // 获取设置的配置信息
		switch (config.orientation) {
		case Configuration.ORIENTATION_PORTRAIT: {// 竖屏
			// Display.getRotation is missing below SDK 8, so those devices get the plain
			// orientation.
			if (Build.VERSION.SDK_INT < 8) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			}
			int rotation = getWindowManager().getDefaultDisplay().getRotation();
			// Rotation 90 or 180 in portrait locks to reverse portrait; any other rotation locks
			// to plain portrait.
			if (rotation != Surface.ROTATION_90
					&& rotation != Surface.ROTATION_180) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			}
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			break;
		}
		case Configuration.ORIENTATION_LANDSCAPE: {// 横屏
			if (Build.VERSION.SDK_INT < 8) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			}
			int rotation = getWindowManager().getDefaultDisplay().getRotation();
			// Rotation 0 or 90 in landscape locks to plain landscape; 180 or 270 lock to reverse
			// landscape.
			if (rotation != Surface.ROTATION_0
					&& rotation != Surface.ROTATION_90) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				break;
			}
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		}
		default:
			break;
		}
	}

	private void sendGift(GiftInfo gift) {
		// Without a login nothing is sent, and showLoginPrompt(1) runs instead.
		if (((AppStatus) getApplicationContext()).isLogin()) {
			try {
				if (spinner2.getSelectedItem().toString() == "所有人") {
					tabHost.setCurrentTabByTag("MsgChat");
					addSystemMessage(true, "请选择送礼物的对象...");
				} else {
					int toUserId = getToUserId();
					Logger.d("ChatRoom", "送礼物nToUserID" + toUserId);
					if (toUserId == 0) {
						tabHost.setCurrentTabByTag("MsgChat");
						addSystemMessage(true, "此人ID号错误，不能送TA礼物...");
					} else if (toUserId == chatMessage.userId) {
						tabHost.setCurrentTabByTag("MsgChat");
						addSystemMessage(true, "不能给自己送礼物...");
					} else {
						int count = Integer.parseInt(countSpinner.getSelectedItem().toString());
						int luxury = gift.luxuryFlag.equals("1") ? 1 : 0;
						Logger.i("ChatRoom", "sendItem:" + Integer.valueOf(gift.id) + "," + toUserId + "," + count);
						tabHost.setCurrentTabByTag("GiftChat");
						// Gifts 550 and 510 use their own calls, which take neither the target nor
						// the count.
						if (gift.id.equals("550")) {
							roomSocket.sendItem550();
						} else if (gift.id.equals("510")) {
							roomSocket.sendItem510();
						} else if (luxury != 0) {
							// Gifts whose luxuryFlag is "1" go through sendLuxuryItem with a
							// trailing 0.
							roomSocket.sendLuxuryItem(Integer.valueOf(gift.id).intValue(), toUserId, count, 0);
						} else {
							roomSocket.sendItem(Integer.valueOf(gift.id).intValue(), toUserId, count);
						}
						// A failure in the analytics event is logged and does not affect the gift
						// already sent.
						try {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("name", "" + gift.name);
							map.put("quantity", "" + count);
							MobclickAgent.onEvent(this, "item_send", map);
							Logger.d("ChatRoom", "MobclickAgent.onEvent item_send：" + map);
						} catch (Exception e) {
							Logger.e("ChatRoom", "MobclickAgent.onEvent item_send error.");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			showLoginPrompt(1);
		}
	}
}
