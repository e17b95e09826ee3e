package happy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.InflateException;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.TianGe9158.AVModule;

import happy.application.AppStatus;
import happy.application.RoomBookAlarmReceiver;
import happy.c.VoiceInfo;
import happy.net.RoomSocket;
import happy.util.FileNameUtil;
import happy.util.Logger;
import happy.view.AutoScrollTextView;
import happy.view.ChatAdapter;
import happy.view.MovementHelper;
import happy.view.PullToRefreshViewRoom;
import happy.view.SatelliteMenu;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ChatRoom extends Activity
{
	public static ChatAdapter adapter;
	public static boolean isActive=true;
	public static boolean isPaused=false;
	public static boolean isMuted2=false;

	AudioManager audioManager;
	TextView titleText;
	private Timer hideTimer;
	RelativeLayout headerLayout;
	private RelativeLayout noticeLayout;
	Button followButton;
	RelativeLayout toolLayout;
	LinearLayout recordLayout;
	LinearLayout recordControlLayout;
	private LinearLayout recordTipLayout;
	private LinearLayout recordCancelLayout;
	FrameLayout recordFrame;
	/** @遮罩 */
	ImageView atMaskImage;
	private TextView roomTitleText;
	/** 话题标签 */
	private TextView topicLabel;
	/** 话题内容 */
	private TextView topicText;
	Button grabButton;
	ListView messageList;
	/** 下次开杠预约 */
	private LinearLayout nextShowLayout;
	private TextView nextAnchorText;
	private TextView nextShowText;
	private TextView nextTimeText;
	TextView waitCountText;
	TextView emptyHintText;
	ImageView idleImage;
	LinearLayout headerBar;
	ImageView headerLeftImage;
	private ImageView broadcastImage;
	ImageView headerRightImage;
	RelativeLayout grabSeatLayout;
	RelativeLayout sideLayout;
	TabHost tabHost;
	EditText chatInput;
	ImageView sendIcon;
	/** 底部预约按钮 */
	TextView bookActionText;
	private String roomId;
	private NotificationManager notificationManager;
	private DisplayMetrics displayMetrics;
	ArrayAdapter anchorAdapter;
	LinearLayout chatTargetLayout;
	CheckBox privateCheck;
	ImageView faceIcon;
	RelativeLayout inputLayout;
	RelativeLayout msgPanel;
	/** 赠送面板*/
	RelativeLayout giftPanel;
	RelativeLayout giftAccountLayout;
	GridView emojiGrid;
	GridView emojiGrid2;
	/**  正在@的用户名  */
	TextView atNameText;
	Button publicChatButton;
	TextView targetPrefixText;
	/** 聊天对象列表*/
	Spinner targetSpinner;
	EditText messageInput;
	/**  我的金币*/
	private TextView accountNumView;
	/**  我的爱心*/
	private TextView accountHeartView;
	private ImageView footImage;
	private ImageView handImage;
	SatelliteMenu satelliteMenu;
	/** 底部面板*/
	RelativeLayout bottomPanel;
	PullToRefreshViewRoom chatRefreshView;
	RelativeLayout promoLayout;
	ImageView promoImage;
	private TextView countdownText;
	TextView badgeText;
	TextView badgeTextExtra;
	/**
	 * These feed updateProgressBar. Both zero means no counts yet.
	 */
	int cacheCount,retryIndex;
	View queueHeader;
	ProgressBar loadingBar;
	TextView hintLabel;
	private LinearLayout toolbarLayout;
	private LinearLayout menuLayout;
	private ImageView menuImage;
	private Bitmap defaultBitmap=null;
	private List activeAnchorIds = new ArrayList<>();
	AVModule avModule=null;
	boolean AVMODULE_INIT=false;
	String currentMicId=null;
	private TimerTask switchTask=null;
	private AutoScrollTextView scrollText = null;
	boolean isFullscreen = false;
	int loginStep = 0;
	Boolean cancelRecord = false;
	/** 1 表示当前为@语音模式 */
	int bufferedSeconds = 0;
	//socket 链接
	RoomSocket connection = null;
	/**
	 * exitRoom runs its cleanup steps only when this flag is true.
	 */
	private boolean isCleared = false ;
	boolean isChatMode = false;
	private String atUserId=null;
	Handler uiHandler2=new UiHandler(this);
	Html.ImageGetter emojiImageGetter=new PlainImageGetter(this);

	/**
	 * 显示房间中相应界面(界面效果根据每个房间中的状态而定)
	 * @param state
	 */
	protected void setRoomState(int state,int seatNo){

		switch(state){
		case  0 :
			bottomPanel.setVisibility(View.GONE);
			queueHeader.setVisibility(View.GONE);
			chatRefreshView.setVisibility(View.GONE);
			messageList.setVisibility(View.GONE);
			nextShowLayout.setVisibility(View.GONE);
			headerLeftImage.setVisibility(View.GONE);
			headerRightImage.setVisibility(View.GONE);
			idleImage.setVisibility(View.VISIBLE);
			grabSeatLayout.setVisibility(View.GONE);
			// When both the anchor name and id are null there is no upcoming show, so only the
			// idle image is left.
			if(connection.roomInfo.topic.anchorName==null&&connection.roomInfo.topic.anchorId==null){
				idleImage.setVisibility(View.VISIBLE);
				break;
			}
			try
			{
				SimpleDateFormat  simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// The start time must parse with the pattern above. If the time is missing or
				// malformed, the empty catch swallows the exception and only the idle image stays
				// visible. Server time is the local clock plus serverTimeOffset. If the show
				// started more than 60,000 ms ago, only the idle image is shown. Example: start
				// 20:00:00, server time 20:01:30, which is 90 s past the start, so it counts as
				// over.
				Date formdate=simpleDateFormat.parse(connection.roomInfo.topic.startTime);
				//开始时间已过一分钟以上则只显示空闲图
				if(System.currentTimeMillis()+connection.roomInfo.topic.serverTimeOffset>formdate.getTime()+1*60*1000L)
				{
					idleImage.setVisibility(View.VISIBLE);
				}
				else{
					idleImage.setVisibility(View.GONE);
					nextShowLayout.setVisibility(View.VISIBLE);
					nextAnchorText.setText(connection.roomInfo.topic.anchorName);
					nextShowText.setText(connection.roomInfo.topic.programName+"("+connection.roomInfo.topic.anchorId+")");
					//今天 xx:xx 开杠
					String time=connection.roomInfo.topic.getStartTimeText();
					// This keeps the text from index 10 onward. A start text in the parse format
					// above becomes " HH:mm:ss". Text shorter than 10 characters throws, and the
					// catch below absorbs it.
					nextTimeText.setText("["+"今天"+time.substring(10,time.length())+"开杠"+"]");
					bookActionText.setVisibility(View.GONE);
					noticeLayout.setVisibility(View.GONE);
				}
			}
			catch(Exception e)
			{
			}
			break;
		case  1 :
			queueHeader.setVisibility(View.GONE);
			chatRefreshView.setVisibility(View.GONE);
			messageList.setVisibility(View.GONE);
			nextShowLayout.setVisibility(View.GONE);
			headerLeftImage.setVisibility(View.GONE);
			headerRightImage.setVisibility(View.GONE);
			broadcastImage.setVisibility(View.GONE);
			bookActionText.setVisibility(View.GONE);
			grabSeatLayout.setVisibility(View.GONE);
			if(connection.roomInfo.topic.anchorName!=null||connection.roomInfo.topic.anchorId!=null)
			{
				idleImage.setVisibility(View.GONE);
				nextShowLayout.setVisibility(View.VISIBLE);
				nextAnchorText.setText(connection.roomInfo.topic.anchorName);
				nextShowText.setText(connection.roomInfo.topic.programName+"("+connection.roomInfo.topic.anchorId+")");
				//今天 xx:xx 开杠
				String time=connection.roomInfo.topic.getStartTimeText();
				// Same index-10 cut as in state 0. There is no try around it here, so a short text
				// throws out of setRoomState.
				nextTimeText.setText("["+" 今天"+time.substring(10,time.length())+"开杠"+"]");
			}
			noticeLayout.setVisibility(View.GONE);

			//已预约本房间的本场节目
			if(RoomBookAlarmReceiver.roomId!=0&&RoomBookAlarmReceiver.topicId!=null&&RoomBookAlarmReceiver.roomId==AppStatus.currentRoom.roomId.intValue()&&RoomBookAlarmReceiver.topicId.equals(connection.roomInfo.topic.topicId)){
				bookActionText.setText("预约成功,点击取消");
				bookActionText.setTextColor(Color.WHITE);
				bookActionText.setBackgroundColor(this.getResources().getColor(2131099698));
			}
			else{
				bookActionText.setText("到点提醒我");
				bookActionText.setTextColor(Color.BLACK);
				bookActionText.setBackgroundColor(this.getResources().getColor(2131099697));
			}

			bookActionText.setVisibility(View.VISIBLE);

			//底部面板
			if(bottomPanel.getVisibility()==View.VISIBLE){
				bottomPanel.setVisibility(View.GONE);
			}
			break;
		case  2 :
			// In fullscreen the bottom panel stays hidden. Otherwise it is always shown.
			if (isFullscreen)
			{
				if(bottomPanel.getVisibility() == View.VISIBLE){
					bottomPanel.setVisibility(View.GONE);
				}
			}
			else
			{
				bottomPanel.setVisibility(View.VISIBLE);
			}

			grabButton.setVisibility(View.VISIBLE);
			// The queue header and list appear only when the shared static adapter exists and
			// holds items.
			if (ChatRoom.adapter!= null && ChatRoom.adapter.getCount()>0)
			{
				messageList.setVisibility(View.VISIBLE);
				emptyHintText.setVisibility(View.GONE);
				queueHeader.setVisibility(View.VISIBLE);
			}
			else
			{
				emptyHintText.setVisibility(View.VISIBLE);
				queueHeader.setVisibility(View.GONE);
			}
			chatRefreshView.setVisibility(View.VISIBLE);
			nextShowLayout.setVisibility(View.GONE);
			isChatMode = true;
			broadcastImage.setVisibility(View.VISIBLE);
			grabSeatLayout.setVisibility(View.GONE);
			messageList.setVisibility(View.VISIBLE);
			topicLabel.setText(AppStatus.currentRoom.getName()+"话题 :");
			//话题
			topicText.setText(connection.roomInfo.topic.anchorName);
			bookActionText.setVisibility(View.GONE);
			noticeLayout.setBackgroundResource(2130837663);

			//底部面板默认 聊天面板
			tabHost.setCurrentTabByTag("BickerChat");

			// A value of 2 is Configuration.ORIENTATION_LANDSCAPE. The side header images are
			// hidden in landscape and restored in portrait outside fullscreen.
			if (this.getResources().getConfiguration().orientation == 2) {
				// 横屏
				headerLeftImage.setVisibility(View.GONE);
				headerRightImage.setVisibility(View.GONE);
			}
			else if (!isFullscreen&&(headerLeftImage.getVisibility() == View.GONE || headerRightImage.getVisibility() == View.GONE))
			{
				headerLeftImage.setVisibility(View.VISIBLE);
				headerRightImage.setVisibility(View.VISIBLE);
			}

			// When ads are hidden, the promo drawable is also cleared.
			if(AppStatus.adsHidden){
				promoLayout.setVisibility(View.GONE);
				promoImage.setBackgroundDrawable(null);
			}
			else
				promoLayout.setVisibility(View.VISIBLE);

			break;
		case  3 :
			isChatMode = false;
			queueHeader.setVisibility(View.GONE);

			if (adapter!= null && adapter.getCount()>0)
			{
				messageList.setVisibility(View.VISIBLE);
				emptyHintText.setVisibility(View.GONE);
			}
			else
				emptyHintText.setVisibility(View.VISIBLE);
			chatRefreshView.setVisibility(View.VISIBLE);
			messageList.setVisibility(View.VISIBLE);
			nextShowLayout.setVisibility(View.GONE);
			bookActionText.setVisibility(View.GONE);
			noticeLayout.setVisibility(View.GONE);
			headerLeftImage.setVisibility(View.GONE);
			headerBar.setVisibility(View.GONE);
			headerRightImage.setVisibility(View.GONE);
			broadcastImage.setVisibility(View.GONE);
			grabSeatLayout.setVisibility(View.GONE);
			//底部面板
			bottomPanel.setVisibility(View.GONE);
			break;
		case  4 :
			//正在录音时先停止录音并隐藏录音面板
			if (AppStatus.isRecording)
			{
				// Recording is stopped before its panels are hidden, and cancelRecord is reset so
				// the stop is not treated as a cancel.
				stopRecording(Boolean.valueOf(true));
				cancelRecord = false;
				recordLayout.setVisibility(View.GONE);
				recordFrame.setVisibility(View.GONE);
				recordControlLayout.setVisibility(View.GONE);
				recordTipLayout.setVisibility(View.GONE);
				recordCancelLayout.setVisibility(View.GONE);
			}

			chatTargetLayout.setVisibility(View.GONE);
			bottomPanel.setVisibility(View.GONE);
			headerBar.setVisibility(View.GONE);
			broadcastImage.setVisibility(View.GONE);
			queueHeader.setVisibility(View.GONE);
			grabButton.setVisibility(View.GONE);
			chatRefreshView.setVisibility(View.GONE);
			messageList.setVisibility(View.GONE);
			nextShowLayout.setVisibility(View.GONE);
			headerLeftImage.setVisibility(View.GONE);
			headerRightImage.setVisibility(View.GONE);
			sideLayout.setVisibility(View.GONE);
			toolLayout.setVisibility(View.GONE);
			adapter.setFilterMine(false, isChatMode);
			// This clears fullscreen so that the next state 2 shows the bottom panel again.
			isFullscreen = false;
			waitCountText.setText("0");
			broadcastImage.setVisibility(View.GONE);
			bookActionText.setVisibility(View.GONE);
			emptyHintText.setVisibility(View.GONE);

			idleImage.setVisibility(View.VISIBLE);
			noticeLayout.setVisibility(View.GONE);
			grabSeatLayout.setVisibility(View.GONE);
			// The list is emptied and redrawn so the closed show's messages do not remain.
			if (adapter != null)
			{
				adapter.resetItems();
				adapter.refreshItems();
			}

			break;
		default:
			break;
		}

	}

	/**
	 * 公告字符转换成滚动文字,并开始播放
	 */
	protected void showLuckyRun(final int appIndex,int seatNo,final String gift){
		Logger.debug("ChatRoom", "RunLuncyTextView");
		try{

			String text1="恭喜";
			String nickName=""+appIndex;
			String text2="用户抢到第";
			String micNo=""+seatNo;
			String text3="杠 , ";
			String text4 = "获得奖励 : 幸运亲亲*";
			String text5 = gift;
			//文字 颜色 字号 一一对应
			String[] listWord = {
					text1,
					nickName,
					text2,
					micNo,
					text3,
					text4,
					text5,
			};
			int[] listColor = {0xFFFF6600, 0xFF2F243A, 0xFFFF6600, 0xFF2F243A, 0xFFFF6600, 0xFFFF6600, 0xFF2F243A};
			Logger.debug("ChatRoom", "screenDpx.widthPixels"+displayMetrics.widthPixels);
			int[] listSize =new int[7];
			//字号按屏幕宽度决定
			listSize[0] = 25;
			// Font size follows screen width in pixels: ≤240 → 15, ≤320 → 20, ≤480 → 25, ≤720 →
			// 30. Wider screens keep the default of 25. Examples: 600 px gives 30, and 1080 px
			// gives 25. All seven segments share the size chosen here.
			if(displayMetrics.widthPixels<=240)
				listSize[0] = 15;
			else if(displayMetrics.widthPixels<=320)
				listSize[0] = 20;
			else if(displayMetrics.widthPixels<=480)
				listSize[0] = 25;
			else if(displayMetrics.widthPixels<=720)
				listSize[0] = 30;
			for (int i = 1; i < listSize.length; i++)
				listSize[i] = listSize[0];
			scrollText.init(getWindowManager(), listWord, listColor, listSize);

			// The banner is shown only if scrollText finished initialising. Otherwise nothing is
			// displayed and message 1170 is not sent.
			if (scrollText.getInitComplete()) {
				scrollText.setVisibility(android.view.View.VISIBLE);
				noticeLayout.setVisibility(View.GONE);
				//公告 播放1次
				scrollText.setLap(1);
				// 设置透明度
				scrollText.getBackground().setAlpha(180);
				// 设置移动速度
				scrollText.setSpeed(1.0F);
				scrollText.startScroll();
				uiHandler2.sendMessage(uiHandler2.obtainMessage(1170));
			}

		}
		catch(Exception e)
		{
			e.printStackTrace();

		}

	}

	protected void  handleWorkMessage(Message message){
		try
		{
			switch (message.what){
			//初始化计算
			case 1141:
				Logger.debug("ChatRoom", "workHandler 初始化计算");
				uiHandler2.sendMessage(uiHandler2.obtainMessage(1132,  "正在登录房间..."));
				// If entering the room fails, an error text is shown. The face and gift libraries
				// are loaded either way. The face library loads only once, while cacheMap is null.
				if(!this.enterRoom()){
					uiHandler2.sendMessage(uiHandler2.obtainMessage(1132,  "服务器连接失败，请稍后再试..."));
					if(FileNameUtil.count>0){
						uiHandler2.sendMessage(uiHandler2.obtainMessage(1026));
					}
				}
				//初始表情库
				if (AppStatus.cacheMap == null)
					this.loadFaceXml();
				//礼物库
				this.loadItemsXml2();
				break;
			//使用密码进房间
			case 1031:
				Logger.debug("ChatRoom", "workHandler 使用密码登陆房间");
				// loginStep 1 marks the password login before enterRoom is called again.
				loginStep = 1;
				enterRoom();
				break;
			//初始化用户列表
			case 1148:
				Logger.debug("ChatRoom", "workHandler 初始化用户列表");
				initUserList();
				break;
			//房间用户退出
			case 1131:
				Logger.debug("ChatRoom", "workHandler 用户退出房间--"+message.obj);
				notifyUserUpdate(message.obj.toString().trim());
				break;
			//房间用户进入
			case 1130:
				Logger.debug("ChatRoom", "workHandler 用户进房间--"+message.obj);
				addUser(message.obj.toString().trim());
				break;
			//主播切换
			case 1143:
				Logger.debug("ChatRoom", "workHandler 主播切换");
				// Only the latest anchor switch survives. Any pending task's timer is cancelled,
				// and a fresh daemon timer runs the new task after 500 ms. A new Timer is needed
				// because a cancelled Timer cannot be scheduled again.
				if (switchTask != null)
				{
					switchTask = null;
					hideTimer.cancel();
				}
				switchTask = new AnchorSwitchTask(uiHandler2, currentPageIndex());
				hideTimer = new Timer(true);
				hideTimer.schedule(switchTask, 500L);
				break;
			//收藏有礼
			case 1168:
				Logger.debug("ChatRoom", "workHandler WM_ROOM_COLLECT");
				// roomId is parsed as an integer. A non-numeric or null id throws, and the catch
				// below absorbs it.
				recordGiftTotal(AppStatus.appIndex, Integer.valueOf(roomId).intValue(), 1);
				break;
			//发送声音
			case 1237:
				sendPacket((VoiceInfo) message.obj,message.arg1);
				break;

			default:
				break;

			}
		}
		catch(Exception ex)
		{
			// Any exception while handling a message is logged and dropped, so the remaining
			// handling of that message is skipped.
			ex.printStackTrace();
		}

	}

	protected void sendPacket(VoiceInfo voiceinfo,int seatID){
		// Without a connection the voice packet is dropped and the user sees only a toast.
		if (connection == null)
		{
			Toast.makeText(ChatRoom.this, "房间断开连接...", Toast.LENGTH_LONG).show();
		}else{
			// Sender fields come from the room connection. toId "0" is used for every packet sent
			// here.
			voiceinfo.setRoomId(connection.roomInfo.topic.getRoomId());
			voiceinfo.setToId("0");
			voiceinfo.setUserId(connection.self.getUserId());
			voiceinfo.setUserName(connection.self.getUserName());
			voiceinfo.senderName = UserActivity.userName;
			connection.send(voiceinfo,seatID);
		}

	}

	////////////// 发送消息到指定用户
	protected void  selectChatTarget(String userName){
		if(satelliteMenu.isExpanded){
			satelliteMenu.collapse();
		}
		atMaskImage.setVisibility(View.GONE);
		atNameText.setVisibility(View.GONE);
		// A name is added only when it is missing, so the spinner holds no duplicates. The
		// position is read again after the add so the new entry can be selected.
		if (anchorAdapter.getPosition(userName)<0)
			anchorAdapter.add(userName);

		targetSpinner.setSelection(anchorAdapter.getPosition(userName));
		chatTargetLayout.setVisibility(View.VISIBLE);
		targetPrefixText.setText("您正在对");
		targetSpinner.setVisibility(View.VISIBLE);

		// Only the "GiftChat" and "MsgChat" tabs keep the target bar. Any other tab hides it
		// again.
		if(tabHost.getCurrentTabTag().equals("GiftChat"))
		{
			setupItemGrid();
			//赠送面板
			giftPanel.setVisibility(android.view.View.VISIBLE);
			if(emojiGrid.getVisibility()==android.view.View.VISIBLE)
				emojiGrid.setVisibility(android.view.View.GONE);
			emojiGrid2.setVisibility(android.view.View.VISIBLE);
			giftAccountLayout.setVisibility(android.view.View.VISIBLE);
			msgPanel.setVisibility(android.view.View.GONE);
			privateCheck.setVisibility(android.view.View.GONE);
			accountNumView.setText(connection.self.gold +"");
			accountHeartView.setText(connection.self.hearts +"");
		}
		//文字聊天
		else if(tabHost.getCurrentTabTag().equals("MsgChat")){
			msgPanel.setVisibility(android.view.View.VISIBLE);
			inputLayout.setVisibility(android.view.View.VISIBLE);
			privateCheck.setVisibility(android.view.View.VISIBLE);
			publicChatButton.setVisibility(android.view.View.GONE);
			faceIcon.setVisibility(android.view.View.VISIBLE);
			//聊天输入框
			messageInput.setVisibility(android.view.View.VISIBLE);
			//赠送面板
			giftPanel.setVisibility(android.view.View.GONE);
			giftAccountLayout.setVisibility(android.view.View.GONE);
		}else{
			chatTargetLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * 发送录音消息
	 */
	protected void sendVoiceMessage(String filename, int duration)
	{
		Logger.debug("ChatRoom", "可以发送抬杠语音:url="+filename+",seconds="+duration);
		VoiceInfo voiceinfo = new VoiceInfo();
		voiceinfo.senderName = UserActivity.userName;
		Logger.debug("ChatRoom", "正常语音");
		voiceinfo.setRoomId(connection.roomInfo.topic.getRoomId());
		voiceinfo.setToId("0");
		//当前用户id
		voiceinfo.setUserId(connection.self.getUserId());
		//语音路径名称
		voiceinfo.setUrl(filename);
		voiceinfo.setSeconds(""+duration);
		voiceinfo.setExtra("");

		// The receiver fields are filled only when an @ name is shown and atUserId is still a key
		// in the room's user map. Otherwise the voice goes out as a normal message to id "0".
		if(bufferedSeconds == 1)
		{
			Logger.debug("ChatRoom", "@语音");
			if(!atNameText.getText().toString().trim().equals("") && connection.roomInfo.users.containsKey(atUserId))
			{
				//语音接收者id
				voiceinfo.toUserId =(String)((Map) connection.roomInfo.users.get(atUserId)).get("userid");
				//语音接收者名称
				voiceinfo.toUserName = (String)((Map) connection.roomInfo.users.get(atUserId)).get("username");
			}
		}
		connection.send(voiceinfo);
	}

	/**
	 * 设置@目标
	 */
	protected void setAtTarget(String userName,String atUserId)
	{
		chatTargetLayout.setVisibility(View.VISIBLE);
		giftPanel.setVisibility(View.GONE);
		giftAccountLayout.setVisibility(View.GONE);
		msgPanel.setVisibility(View.GONE);
		privateCheck.setVisibility(android.view.View.GONE);
		targetSpinner.setVisibility(View.GONE);
		atNameText.setVisibility(View.VISIBLE);
		//遮罩
		atMaskImage.setVisibility(View.VISIBLE);
		targetPrefixText.setText("您正@");
		//显示被@的用户名
		atNameText.setText("" + userName);
		// sendVoiceMessage uses this id to look up the receiver's user id and name.
		this.atUserId = atUserId;
	}

	/**
	 *  退出房间, isConfirm 为 true 时先弹框确认
	 */
	public void  exitRoom(boolean isConfirm){
		if (isConfirm){
			try{
				new AlertDialog.Builder(this)
				.setTitle("退出房间")
				.setMessage("是否退出房间！")
				.setPositiveButton("退出", new ExitSaveListener(this))
				.setNeutralButton("取消", new NoOpDismissListener(this))
				.create()
				.show();
			}catch (InflateException e){
				e.printStackTrace();
				finish();
			}
		}
		else
		{
			try {
				// release() runs first. The remaining cleanup happens only if isCleared was set to
				// true afterwards. finish() is always called, even when release throws.
				this.release();
			} catch (Exception ex) {
				ex.printStackTrace();
			}finally{
				if(isCleared)
				{
					AppStatus.removeActivity(this);
					// The notification is cancelled with the same fixed id it is assumed to be
					// posted with.
					notificationManager.cancel(2130903088);
					stopNetworkMonitor();
					try {
						releaseRoomStatus();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				finish();
			}
		}
	}

	//系统消息
	protected void showSystemMessage(boolean isMine,String sMessage){
		Logger.debug("ChatRoom", "onDisplaySysInfoMessage isPrivate,sMessage"+isMine+","+sMessage);

		// The chat view is cleared and started on a fresh line before the system text is appended.
		clearChatInput();
		chatInput.append("\n");
		Spanned spanMessage;
		try{
			spanMessage = Html.fromHtml("<FONT COLOR=\"#FF6600\">系统提示：</FONT>"+ sMessage,  emojiImageGetter, null);
			Logger.debug("ChatRoom", "显示系统消息=="+spanMessage.toString());
			//含可点击的关键字时加上链接
			if (sMessage.contains("办理vip")||sMessage.contains("充值")||sMessage.contains("升级vip")){
				SpannableString spannableString = new SpannableString(spanMessage);
				// Each keyword is linked only when indexOf returns more than 0, and only at its
				// first occurrence. The rendered text always starts with the "系统提示：" prefix, so a
				// keyword taken from sMessage sits past index 0.
				if (spanMessage.toString().indexOf("办理vip")>0){
					VipLinkSpan onclick00=new VipLinkSpan(this,"办理vip");
					int start0=spanMessage.toString().indexOf("办理vip");
					int end0=spanMessage.toString().indexOf("办理vip")+"办理vip".length();
					spannableString.setSpan(onclick00, start0,end0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if (spanMessage.toString().indexOf("充值")>0){
					VipLinkSpan onclick=new VipLinkSpan(this,"充值");
					int start0=spanMessage.toString().indexOf("充值");
					int end0=spanMessage.toString().indexOf("充值")+"充值".length();
					spannableString.setSpan(onclick, start0,end0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if (spanMessage.toString().indexOf("升级vip")>0){
					VipLinkSpan onclick2=new VipLinkSpan(this,"升级vip");
					spannableString.setSpan(onclick2,  spanMessage.toString().indexOf("升级vip"),  spanMessage.toString().indexOf("升级vip")+"升级vip".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				sendIcon.setVisibility(View.VISIBLE);

				//显示链接
				if(isMine){
					chatInput.append(spannableString);
					chatInput.setMovementMethod(MovementHelper.getInstance());
				}else{
					chatInput.append(spannableString);
					chatInput.setMovementMethod(MovementHelper.getInstance());
				}
			}
			else{
				if(isMine)
				{
					chatInput.append(spanMessage);
				}
				else
				{
					chatInput.append(spanMessage);
				}
			}
		}catch(OutOfMemoryError ee){
			// Fallback when HTML parsing runs out of memory. It appends the raw text, with HTML
			// tags and no links, then requests a GC.
			if(isMine){
				chatInput.append(sMessage);
			}else{
				chatInput.append(sMessage);
			}
			System.gc();
			ee.printStackTrace();
		}

		if(isMine){
			// The cursor moves to the end so the newest text stays in view.
			chatInput.setSelection(chatInput.getText().length(),chatInput.getText().length());
		}else{
			chatInput.setSelection(chatInput.getText().length(),chatInput.getText().length());
		}
	}

	protected void showRetryView(){
		// Progress and hand/foot images are hidden while the countdown and both badges are shown.
		// The counts are refreshed before the click listener is attached.
		loadingBar.setVisibility(ProgressBar.INVISIBLE);
		countdownText.setVisibility(TextView.VISIBLE);
		countdownText.setTextColor(Color.WHITE);
		footImage.setVisibility(ImageView.INVISIBLE);
		handImage.setVisibility(ImageView.INVISIBLE);
		badgeText.setVisibility(TextView.VISIBLE);
		badgeTextExtra.setVisibility(TextView.VISIBLE);

		refreshCounts();
		countdownText.setOnClickListener(new VoteOpenListener(this));

	}

	public void cancelAudioShow(String waitMicId){
		Logger.e("ChatRoom", "cancelAudioShow showMicID:"+this.currentMicId);
		if (this.currentMicId != waitMicId){
			Logger.e("ChatRoom", "cancelAudioShow waitMicId:"+waitMicId);
			//关闭上一个主播的声音
			avModule.SetAudioStatus(Integer.valueOf( this.currentMicId),0);
		}

	}

	//进度条
	protected void updateProgressBar(){
		// With no counts, the bar shows a fixed half fill: 50 of 100 for both progress and
		// secondary progress. Otherwise the maximum is the sum of the two counts. Example:
		// cacheCount 3 and retryIndex 1 give max 4, progress 3 and secondary 1.
		if (cacheCount == 0 && retryIndex == 0)
		{
			loadingBar.setMax(100);
			loadingBar.setProgress(loadingBar.getMax() / 2);
			loadingBar.setSecondaryProgress(loadingBar.getMax() / 2);
		}
		else
		{
			loadingBar.setMax(cacheCount + retryIndex);
			loadingBar.setProgress(cacheCount);
			loadingBar.setSecondaryProgress(retryIndex);
		}

		loadingBar.invalidate();
		hintLabel.invalidate();
		refreshCounts();

	}

}
