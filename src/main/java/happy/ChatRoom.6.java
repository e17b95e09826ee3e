package happy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.TianGe9158.AVModule;
import com.tiange.hz.xliao.R;

import happy.application.AppStatus;
import happy.c.EmojiEntry;
import happy.c.UserInfo2;
import happy.net.RoomSocket;
import happy.util.FileNameUtil;
import happy.util.FileUtil;
import happy.util.Logger;
import happy.util.MP3Recorder;
import happy.view.ChatAdapter;
import happy.view.MovementHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatRoom extends Activity{
	public static ChatAdapter chatAdapter = null;
	Button sendButton;
	EditText chatInput;
	private LinearLayout anchorSlotLayout0, anchorSlotLayout1, anchorSlotLayout2;
	private View anchorSlotView0, anchorSlotView1, anchorSlotView2;
	ImageView anchorBadgeOne, anchorBadgeTwo, anchorBadgeThree;	
    private ViewPager pager;
    List gridList;
	/**
	 * One slot per anchor page, at most three. Null marks a free slot, and anchorCount counts the
	 * filled ones.
	 */
	String[] anchorIds = new String[3];
	private List activeAnchorIds = new ArrayList();
	private LayoutInflater inflater;
	AVModule avModule = null;
	boolean avInitialized = false;
	private int anchorCount = 0;
	private int currentAnchorId = 0;
	String currentMicId = null;	
	private ImageView currentAnchorIcon;
	Handler mainHandler = null;	
	MP3Recorder recorder = null;	
	Spinner targetSpinner;
	private TextView statusText;
	private NotificationManager notificationManager;
	ArrayAdapter anchorAdapter;
	RoomSocket connection = null;
	Map choiceUserMap = null;	
	private ChatHelper helper;
	boolean isReconnecting = false;
	
	public static boolean isActive = true;
	public static boolean isPaused = false;
	public static boolean isMuted2 = false;
	
	Handler uiHandler2 = new UiHandler(this);
	Runnable delayedStartTask = new PeriodicUpdateRunnable(this);
	Runnable delayedStopTask = new RecorderStopTask(this);
	
	BroadcastReceiver networkReceiver = new ExchangeBroadcastReceiver(this);
	
	private void reconnect(int retryCount){
		// The flag is set only after enterRoom succeeds and is not cleared on success here, so
		// later calls do nothing while it stays true.
		if (!isReconnecting){
			Logger.debug("ChatRoom", "ReConnect");
			// Only network types 11 and 22 try to reconnect; any other value just posts the
			// network message.
			if (FileNameUtil.networkType == 11 || FileNameUtil.networkType == 22){
				String msg = "正在重新建立连接..."+"第"+retryCount+"次连接";
				uiHandler2.sendMessage(uiHandler2.obtainMessage(1132, msg));
				if (!enterRoom()) {
					uiHandler2.sendMessage(uiHandler2.obtainMessage(1132, 0, 0, "服务器连接失败，请稍后再试..."));
					isReconnecting = false;
				} else {
					isReconnecting = true;					
					// The player message is sent only when the AV module is initialized, and
					// always before message 1267.
					if(avInitialized) {
//播放器丢失重连处理
						uiHandler2.sendMessage(uiHandler2.obtainMessage(1143,currentPageIndex(),0,Integer.valueOf(0)));
					}
//聊天室丢失重连处理
					uiHandler2.sendMessage(uiHandler2.obtainMessage(1267));
				}
			}else{
				uiHandler2.sendMessage(uiHandler2.obtainMessage(1132, "网络未连接，请重设网络！"));
			}
		}
	}
	
	private void startRecording(String micId) {
		// The previous recorder is stopped before a new one is made, so only one is ever held.
		if (recorder != null) {
			recorder.stop();
			recorder = null;
		}
		recorder = new MP3Recorder(micId, 8000);
		recorder.start(micId);
		// Both tasks run 300 ms later on mainHandler, and the start task is posted first.
		mainHandler.postDelayed(delayedStartTask, 300L);
		mainHandler.postDelayed(delayedStopTask, 300L);
		uiHandler2.sendMessage(uiHandler2.obtainMessage(1204));
	}
	
	/**
	 * Actions 0 to 3 each choose a specific message. Any other value shows the generic prompt.
	 */
	private void showLoginPrompt(int action) {
		String message = "请登录或注册！";
		switch(action){
		case 0:
			message = "游客无法发言，请登录或注册！";
			break;
		case 1:
			message = "游客无法送礼物，请登录或注册！";
			break;
		case 2:
			message = "游客无法查看信息，请登录或注册！";
			break;
		case 3:
			message = "游客无法收藏房间，请登录或注册！";
			break;			
		}
        new AlertDialog.Builder(this)
        .setTitle("请登录")
        .setMessage(message)
        .setPositiveButton("确定", new LoginConfirmListener(this))
        .setNeutralButton("取消", new LoginCancelListener(this))
        .create()
        .show();		
	}
	
	
	@SuppressLint("NewApi") 
	private void showNotification(String tickerText) {
		String ticker = getString(2131230960);	
// 创建有待决意图的通知
        Intent notificationIntent = new Intent(Intent.ACTION_MAIN);  
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);  
        notificationIntent.setClass(this, ChatRoom.class);  
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);  
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);            
        Notification notification;
		if(Build.VERSION.SDK_INT > 11){
            Notification.Builder builder = new Notification.Builder(this);
            
            builder.setContentIntent(contentIntent)
			.setSmallIcon(2130837784)
			.setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
					2130837785))
			.setTicker(tickerText)
			.setWhen(System.currentTimeMillis())
			.setAutoCancel(false)				
			.setContentTitle(ticker)
			.setContentText(tickerText);
            notification = builder.getNotification();
            // Assigning flags replaces what the builder set, so the notification is auto-cancelled
            // despite setAutoCancel(false).
            notification.flags = Notification.FLAG_AUTO_CANCEL; 
	        try {
	        	// Sound and vibration are added only when a session exists and enables them.
	        	if (AppStatus.session != null && AppStatus.session.soundEnabled)
	        	notification.defaults |= Notification.DEFAULT_SOUND;
	        	if (AppStatus.session != null && AppStatus.session.vibrateEnabled)
	        	notification.defaults |= Notification.DEFAULT_VIBRATE;
			} catch (Exception e) {
				e.printStackTrace();
			}         
				// Both branches use the same notification id, so a new notification replaces the
				// previous one.
				notificationManager.notify(2130903088, notification);      			

		}else{
			notification = new Notification(2130837785,  
			        tickerText, System.currentTimeMillis()); 
			      notification.flags = Notification.FLAG_AUTO_CANCEL;
			      try {
						if (AppStatus.session != null && AppStatus.session.soundEnabled)
							notification.defaults |= Notification.DEFAULT_SOUND;
						if (AppStatus.session != null && AppStatus.session.vibrateEnabled)
							notification.defaults |= Notification.DEFAULT_VIBRATE;
					} catch (Exception e) {
						e.printStackTrace();
					} 

			      notification.setLatestEventInfo(ChatRoom.this, ticker,
			        tickerText, contentIntent);
			      notificationManager.notify(2130903088, notification);
		}		
	}	
	
	final void appendChatMessage(String message) {
		// Messages are dropped while paused, and any message containing "加入游戏" is never shown.
		// Exceptions are swallowed.
		if(!isPaused){
			try {
				if(!message.contains("加入游戏")){
					Spanned hs = Html.fromHtml(message);
					chatInput.append("\n\n");
					chatInput.append("【真想聊消息】：\n");
					chatInput.append(hs);					
					chatInput.setMovementMethod(MovementHelper.getInstance());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}	
	
	private String replaceFaceTags(String sContent) {
		int nLength=sContent.length();
		Logger.debug("ChatRoom", "replaceFace sContent，length = " + sContent + "," + nLength);
		// Text shorter than 12 characters cannot hold a tag and is returned unchanged.
		if ((nLength >= 12)) {
			// 在原文中查找表情标记，替换结果写入 result
			String result = sContent;
			// Slides a 12-character window over the original text while replacements go into
			// result, so positions always refer to the unchanged input. Example: "hi/[MRF_0001]/"
			// has length 14, so windows start at 0, 1 and 2.
			for (int n=0; n<=nLength-12; n++) {
				String sFaceHK = sContent.substring(n, n+12);
				// A window containing a space is never treated as a tag.
				if (sFaceHK.contains(" ")) {
					
				} else { 
					if(sFaceHK.substring(0, 6).equalsIgnoreCase("/[MRF_")){//如果表情是默认表情		
						try {
							Logger.debug("ChatRoom", "默认表情 sFaceHK = "+sFaceHK);
							EmojiEntry emojiEntity = (EmojiEntry) AppStatus.userMap.get(sFaceHK);
							// Keys are tried exactly as written, then in lower case, then in upper
							// case; the first hit wins.
							if ((emojiEntity) == null){
//								第一次请求转为小写
								String lowerKey = sFaceHK.toLowerCase();
								emojiEntity = (EmojiEntry) AppStatus.userMap.get(lowerKey);
								if ((emojiEntity) == null){
//									第二次请求转为大写
									String upperKey = lowerKey.toUpperCase();
									emojiEntity = (EmojiEntry) AppStatus.userMap.get(upperKey);
									if ((emojiEntity) != null){
										String face = emojiEntity.fileName;
										// Turns the file name into an R.raw field name: adds
										// "face" when that prefix is absent, and drops the last
										// four characters when ".png" occurs. A name shorter than
										// four characters throws to the outer catch, and the
										// window stays unreplaced.
										if (!face.substring(0, 4).equals("face")){
											face = "face" + face;
										}
										if(face.contains(".png")){
											face = face.substring(0, face.length()-4);
										}
										String faceName = emojiEntity.faceName;
										try {
											if (R.raw.class.getField(face) != null){
												// Pattern.LITERAL keeps "/[" and "]" from being read
												// as regex syntax. replaceAll also replaces later
												// copies of the same tag in result.
												Pattern p = Pattern.compile(sFaceHK, Pattern.LITERAL);						
												Matcher m = p.matcher(result);
												// The image source is the integer resource id read
												// by reflection from R.raw. A missing field throws
												// into the catch, which writes "[faceName]" as plain
												// text instead.
												result = m.replaceAll("<img src='"+R.raw.class.getField(face).get(ChatRoom.this)+"'/>");
											}
										} catch (Exception e) {
											Pattern p = Pattern.compile(sFaceHK, Pattern.LITERAL);						
											Matcher m = p.matcher(result);
											result = m.replaceAll("["+faceName+"]");	
											Logger.warn("ChatRoom", "replaceFace face："+faceName+" can not find.");
										}										
										// Together with the loop's n++ this skips the rest of a
										// matched 12-character tag. A window that matches nothing
										// advances by one.
										n += 11;
									}
								}else{
									String face = emojiEntity.fileName;
									if (!face.substring(0, 4).equals("face")){
										face = "face" + face;
									}
									if(face.contains(".png")){
										face = face.substring(0, face.length()-4);
									}
									String faceName = emojiEntity.faceName;
									try {
										if (R.raw.class.getField(face) != null){
											Pattern p = Pattern.compile(sFaceHK, Pattern.LITERAL);						
											Matcher m = p.matcher(result);
											result = m.replaceAll("<img src='"+R.raw.class.getField(face).get(ChatRoom.this)+"'/>");
										}
									} catch (Exception e) {
										Pattern p = Pattern.compile(sFaceHK, Pattern.LITERAL);						
										Matcher m = p.matcher(result);
										result = m.replaceAll("["+faceName+"]");	
										Logger.warn("ChatRoom", "replaceFace face："+faceName+" can not find.");
									}	
									n += 11;
								}
							}else{
								Logger.debug("ChatRoom", "fileName :" + emojiEntity.fileName);
								String face = emojiEntity.fileName;
								if (!face.substring(0, 4).equals("face")){
									face = "face" + face;
								}
								if(face.contains(".png")){
									face = face.substring(0, face.length()-4);
								}
								Logger.debug("ChatRoom", "faceName :" + emojiEntity.faceName);
								String faceName = emojiEntity.faceName;
								try {
									if (R.raw.class.getField(face) != null){
										Pattern p = Pattern.compile(sFaceHK, Pattern.LITERAL);						
										Matcher m = p.matcher(result);
										result = m.replaceAll("<img src='"+R.raw.class.getField(face).get(ChatRoom.this)+"'/>");
										Logger.debug("ChatRoom", "content :" + result);
									}
								} catch (Exception e) {
									Pattern p = Pattern.compile(sFaceHK, Pattern.LITERAL);						
									Matcher m = p.matcher(result);
									result = m.replaceAll("["+faceName+"]");	
									Logger.warn("ChatRoom", "replaceFace face："+faceName+" can not find.");
								}	
								n += 11;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
//如果表情是非默认的表情
					else{
						// Other tag families are matched by prefix only and looked up in
						// AppStatus.imageCache. They become "[faceName]" text and never an image.
						if (sFaceHK.startsWith("/[") || sFaceHK.startsWith("]/") || 
								sFaceHK.substring(0, 5).equalsIgnoreCase("HAPPY") || 
								sFaceHK.substring(0, 4).equalsIgnoreCase("tsj_") || 
								sFaceHK.substring(0, 5).equalsIgnoreCase("houzi") || 
								sFaceHK.substring(0, 3).equalsIgnoreCase("xxj") ||
								sFaceHK.substring(0, 3).equalsIgnoreCase("ppb") || 
								sFaceHK.substring(0, 5).equalsIgnoreCase("quwei") ){
									try {
										Logger.debug("ChatRoom", "非默认表情 sFaceHK = "+sFaceHK);
										EmojiEntry emojiEntity = (EmojiEntry) AppStatus.imageCache.get(sFaceHK);
										if ((emojiEntity) != null) {
											Pattern p = Pattern.compile(sFaceHK, Pattern.LITERAL);						
											Matcher m = p.matcher(result);
											result = m.replaceAll("["+emojiEntity.faceName+"]");
											Logger.debug("ChatRoom", "replaceFace face："+emojiEntity.faceName);
											n += 11;
										} else {
//											第一次请求转为小写
											String lowerKey = sFaceHK.toLowerCase();
											emojiEntity = (EmojiEntry) AppStatus.imageCache.get(lowerKey);
											if ((emojiEntity) != null){
												Pattern p = Pattern.compile(sFaceHK, Pattern.LITERAL);						
												Matcher m = p.matcher(result);
												result = m.replaceAll("["+emojiEntity.faceName+"]");
												Logger.debug("ChatRoom", "replaceFace face："+emojiEntity.faceName);
												n += 11;
											}	else {
//												第二次请求转为大写
												String upperKey = lowerKey.toUpperCase();
												emojiEntity = (EmojiEntry) AppStatus.imageCache.get(upperKey);
												if ((emojiEntity) != null){
													Pattern p = Pattern.compile(sFaceHK, Pattern.LITERAL);						
													Matcher m = p.matcher(result);
													result = m.replaceAll("["+emojiEntity.faceName+"]");
													Logger.debug("ChatRoom", "replaceFace face："+emojiEntity.faceName);
													n += 11;
												}
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}	
								}									
					}
				}
			}
			sContent = result;
		} 
		return sContent;		
	}
		
	/**
	 * Returns null when the trimmed id is not in the room user map or anything throws, so callers
	 * must check for null.
	 */
	private Map getAnchorInfoMap(String mapKey) {
		Map mainInfoMap = null;
		try{
			mapKey = mapKey.trim();
			UserInfo2 AnchorUserInfo = (UserInfo2)connection.room.userMap.get(mapKey);
			if (AnchorUserInfo != null) {
				int[] iconId = getIconIds(AnchorUserInfo.getLevel(), AnchorUserInfo.getLeader(), AnchorUserInfo.getGrade(), AnchorUserInfo.userType, AnchorUserInfo.rank);
				mainInfoMap = new HashMap();
				mainInfoMap.put("levelID", iconId[0]);
				mainInfoMap.put("leaderID", iconId[1]);
				mainInfoMap.put("name", AnchorUserInfo.name);
				mainInfoMap.put("id", AnchorUserInfo.id);
				mainInfoMap.put("rank", AnchorUserInfo.rank);
				mainInfoMap.put("level", AnchorUserInfo.getLevel());
				mainInfoMap.put("leader", AnchorUserInfo.getLeader());
				int special = AnchorUserInfo.getSpecial();
				// In room type 0 a positive special value loses bit 0x100; for example 0x105 is
				// stored as 0x005. In other rooms, or when special is not positive, it is kept as
				// is.
				if((special > 0) && (connection.room.roomType == 0)){
					int fc = special & 0x100;
					mainInfoMap.put("special", special & (~fc));
				}else{
					mainInfoMap.put("special", special);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return mainInfoMap;		
	}
	
	/**
	 * Looks in files/item/ for the name FileNameUtil derives from the id. Returns null when the
	 * file is missing, decoding gives null, or loading fails.
	 */
	private Bitmap loadGiftBitmap(String sDeviceID) { 
		Bitmap bm = null; 
		try { 
			String sPhoneStatus = getFilesDir().getAbsolutePath();				
			String showFace = FileUtil.getDirPath(sPhoneStatus+"/item/");
			String picName = FileNameUtil.toFileName(sDeviceID);
			File file = new File(showFace+picName);
			if (file.exists()){
				bm = FileUtil.decodeBitmap(showFace+picName);
				if (bm != null){
					return bm;
				}
			}else{
				bm = null;
			}
			Logger.debug("ChatRoom", "礼物图片找不到--"+ sDeviceID);
		} catch (Exception e) {
			Logger.error("ChatRoom", "未找到图片--"+ sDeviceID);
			} 
		catch (OutOfMemoryError e) {
			if (bm != null) {
				bm.recycle();
			}
			System.gc();
			e.printStackTrace();
		}
		return null; 
	}	
	
	/**
	 * Null or empty ids are invalid. A non-numeric id makes Integer.valueOf throw
	 * NumberFormatException out of this method. Ids of zero or below and the listed ids are
	 * rejected.
	 */
	private boolean isValidGiftId(String productId){
		boolean flag = false;
		if((productId != null) && (!productId.equals(""))){
			int id = Integer.valueOf(productId);
			if(id > 0 && id != 560 && id != 570 && id != 580 && id != 822 && id != 833 && id != 2000 && id != 600){
				flag = true;
			}
		}
		
		return flag;
	}
	
	/**
	 * Replaces each <img src="N"> tag with the string cached under integer N in
	 * AppStatus.cacheMap. Example: a<img src="7">b becomes a, then cacheMap.get(7), then b.
	 */
	private String replaceImageTags(String sContent) {
		int begin = sContent.indexOf("<img src=");
		sContent.indexOf("<img src=");
		// The search restarts from the beginning after each replacement. A tag with no closing
		// "\"> stops the loop and stays in the text.
		while(begin != -1){
			int pos =sContent.indexOf("<img src=");
			String imgstr = sContent.substring(pos);
			int begin2 = sContent.indexOf("\">");
			if(begin2!= -1){
				// Offset 10 skips "<img src=" plus the opening double quote. The tag ends at the
				// first "\">" in the text. A non-numeric id throws NumberFormatException to the
				// caller.
				String imgOld = sContent.substring(begin+10,begin2);
				String imgValue = (String) AppStatus.cacheMap.get(Integer.parseInt(imgOld));
				sContent = sContent.substring(0,begin)+imgValue+sContent.substring(begin2+2);
			} else {
				// 标签没有结束符时停止替换
				break;
			}
			begin = sContent.indexOf("<img src=");
		}
		return sContent;
	}
	
	/**
	 * Returns the slot that holds the id, or -1. Null slots are skipped.
	 */
	private int findAnchorIndex(String sUserID) {	
		for (int i = 0; i < anchorIds.length; i++) {
			if ((anchorIds[i] != null) && (anchorIds[i].equals(sUserID))) {
				Logger.debug("ChatRoom", "检查主播ID的index值:" + i);
				return i;
			}
		}	
		return -1;
	}
	
	/**
	 * The AV output is deleted and the slot freed before re-paging, so the neighbour checks
	 * already see this slot as empty. A non-numeric id fails in parseInt, and the call then only
	 * prints the stack trace.
	 */
	final void removeAnchor(String sUserID) {
		if (sUserID != null) {
			try {				
				int userID = Integer.parseInt(sUserID);
				int index = findAnchorIndex(sUserID);				
				if (index != -1) {
					Logger.debug("ChatRoom", "removeAnchorList sUserID，index:" + sUserID+", "+index);
//移除音视频输出
					if (avModule.GetOutput(userID) != null) {
						avModule.DeleteOutput(userID);
					}
					anchorIds[index] = null;
					anchorCount--;
//移除角标
					switch (index) {
					case 0:
						// 8 is View.GONE. Each badge belongs to the slot with the same index.
						anchorBadgeOne.setVisibility(8);
						break;
					case 1:
						anchorBadgeTwo.setVisibility(8);
						break;
					case 2:
						anchorBadgeThree.setVisibility(8);
						break;
					}
					if (index == currentPageIndex()){
						setMicName2(null);
					}
//下麦后判断后续应该如何布局...
					if (currentAnchorId == userID) {
						if (anchorCount > 0 && anchorCount <= anchorIds.length) {
							if (anchorIds[previousPageIndex()] != null) {
									pager.setCurrentItem(pager.getCurrentItem() - 1);
							} else if (anchorIds[nextPageIndex()] != null) {
									pager.setCurrentItem(pager.getCurrentItem() + 1);
							}
						}else {
								currentAnchorId = 0;
								anchorCount = 0;
						}
					}
					if(activeAnchorIds.indexOf(sUserID) != -1){
						activeAnchorIds.remove(sUserID);
					}
					UserInfo2 uf = (UserInfo2)connection.room.userMap.get(sUserID);
					if(uf != null){
						showSystemMessage(false, uf.name + "停止主持节目");
					}
				}
				Logger.debug("ChatRoom", "Anchor exit: " + sUserID + "," +index);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	final void setMicName2(String micID) {
		Logger.debug("ChatRoom", "setMicName micID:" + micID);
		// The mic user map is tried before the room user map. A null id, an unknown user or any
		// exception falls through to clearing the name and hiding the anchor icon.
		if (micID != null) {
			try {
				UserInfo2 userInfo = null;
				if (connection.room.micUserMap != null) {
					if (!connection.room.micUserMap.isEmpty()) {
						userInfo = (UserInfo2) connection.room.micUserMap.get(String.valueOf(micID));
					}
				}
				if (userInfo == null) {
					if (connection.room.userMap == null) {
					} else if (connection.room.userMap.isEmpty()) {
					} else {
						userInfo = (UserInfo2) connection.room.userMap.get(String.valueOf(micID));
					}
				}
				if (userInfo != null) {
					String micName = userInfo.getNickName();
					statusText.setText(micName);					
					if(activeAnchorIds.indexOf(micID) != -1){
						currentAnchorIcon.setVisibility(View.VISIBLE);
					}else{
						currentAnchorIcon.setVisibility(View.GONE);
					}
					// Keeps "其他用户" as the last adapter entry: it is removed, the new name is
					// added, then it is added back. Example: [A, 其他用户] plus B gives [A, B, 其他用户].
					// An entry at position 0 is not removed.
					if (anchorAdapter != null  && anchorAdapter.getPosition(micName) < 0) {
						if(anchorAdapter.getPosition("其他用户") > 0){
							anchorAdapter.remove("其他用户");
						}
						anchorAdapter.add(micName);
						anchorAdapter.add("其他用户");
					}
					// The id and name are stored only the first time, so an existing name is never
					// overwritten.
					if ((choiceUserMap != null) && (choiceUserMap.get(micID) == null)){
						choiceUserMap.put(micID, micName);
					}
					if (targetSpinner != null) {
						targetSpinner.setSelection(anchorAdapter.getPosition(micName));
					}
					return;
				}
			} catch (Exception e) {
				Logger.warn("ChatRoom", "setMicName(String micID) failed:" + micID);
			}			
		}
		statusText.setText("");		
		currentAnchorIcon.setVisibility(View.GONE);
	}
	
	/**
	 * Synchronized, so concurrent callers post their messages one at a time. Posts 1158 with the
	 * name only for users in choiceUserMap, and 1138 only for users holding an anchor slot. If
	 * choiceUserMap is null, the exception is caught and nothing is sent.
	 */
	private synchronized void notifyUserUpdate(String UserID) {
		try {
			String userName = (String)choiceUserMap.get(UserID);
			if (userName != null) {
				uiHandler2.sendMessage(uiHandler2.obtainMessage(1158,  userName));
			}
			int index = findAnchorIndex(UserID);
			if(index != -1){
				uiHandler2.sendMessage(uiHandler2.obtainMessage(1138, UserID));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
