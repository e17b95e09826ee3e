/*
 * Turns numbered messages from the room's connection and timers into screen updates and outgoing
 * requests for a single ChatRoom activity. handleMessage switches on msg.what, reads arguments
 * from arg1, arg2 and obj, and then calls ChatRoom methods, changes its views or writes its public
 * fields. Several cases share state across messages: currentMicId is set by 1162 and read by 1205,
 * isTimeoutPending is set by 1247 and consumed by 1245, sendCount is raised by 1232 and lowered by
 * 1260, and cacheCount/retryIndex hold the two vote totals. The shared static ChatRoom.chatPanel
 * adapter is created lazily by whichever of 1232 or 1235 arrives first.
 */
package happy;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import happy.application.AppStatus;
import happy.model.VoiceInfo;
import happy.net.ChatMessage;
import happy.net.FireworkEvent;
import happy.net.LotteryMessage;
import happy.net.NoticeMessage;
import happy.net.RobotInfo;
import happy.net.RoomEvent;
import happy.net.VoiceRefreshInfo;
import happy.util.Logger;
import happy.util.TimeUtil;
import happy.view.ChatAdapter;
import happy.view.ChatTipView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Handler built with no Looper argument, so it runs messages on the looper of the thread that
 * constructed it, normally the activity's main thread, where touching views is allowed.
 */
class ChatHandler extends Handler {
	
	/**
	 * The activity whose fields and views every case reads and changes; set once and never
	 * replaced.
	 */
	final ChatRoom chatRoom;
	
	ChatHandler(ChatRoom params) {
		this.chatRoom = params;
	}

	/**
	 * Each case trusts the sender to have put the right type in obj and the right values in
	 * arg1/arg2. The one catch around the switch also handles the checked exceptions thrown by the
	 * GB2312 decoding in 1234 and the date parsing in 1235. Any exception inside a case is printed
	 * and that message is dropped, so later messages are still handled.
	 */
	@Override
	public void handleMessage(Message msg) {
		// Used only by case 1252, which sets it from the bet result code.
		String toast = null;
		super.handleMessage(msg);
		try {
			switch (msg.what) {
			// arg1 is an item index into chatPanel and arg2 the play state to store on that
			// VoiceInfo. The list is redrawn even when the index is out of range and nothing was
			// changed.
			case 4:
				Logger.info("ChatRoom", "当前第" + msg.arg1 + "条");
				if (ChatRoom.chatPanel != null) {
					// The size check keeps an index past the end, for example 7 with 5 items, from
					// reaching get().
					if (ChatRoom.chatPanel.getItems() != null && msg.arg1 < ChatRoom.chatPanel.getItems().size()) {
						((VoiceInfo) ChatRoom.chatPanel.getItems().get(msg.arg1)).playState = msg.arg2;
					}
					ChatRoom.chatPanel.notifyDataSetChanged();
				}
				break;
			case 1025:
				Logger.info("ChatRoom", "uiHandler 网络不可用.");
				chatRoom.onNetworkLost();
				break;
			case 1026:
				Logger.info("ChatRoom", "uiHandler 网络可用之后重连服务器.");
				chatRoom.startRefreshTimer();
				break;
			case 1124:
				Logger.debug("ChatRoom", "uiHandler 发言被屏闭 --" + msg.obj);
				chatRoom.showSystemMessage(true, msg.obj.toString());
				break;
			case 1125:
			{
				ChatMessage privateMessage = (ChatMessage) msg.obj;
				Logger.info("ChatRoom", "uiHandler 显示私聊信息 --" + privateMessage.sender + "," + privateMessage.receiver
						+ "," + privateMessage.content);
				if (msg.arg2 == 0) {
					chatRoom.showChatMessage(privateMessage, true, true);
					break;
				}
				chatRoom.showChatMessage(privateMessage, false, true);
				break;
			}
			case 1126:
			{
				ChatMessage chatMessage = (ChatMessage) msg.obj;
				Logger.info("ChatRoom", "uiHandler 显示公聊信息 --" + chatMessage.sender + "," + chatMessage.receiver
						+ "," + chatMessage.content);
				chatRoom.showChatMessage(chatMessage, false, false);
				break;
			}
			case 1127:
				Logger.info("ChatRoom", "uiHandler 房间用户信息 WM_REFRESH_MULTIROOMUSERINFO");
				chatRoom.resetChatConfig();
				chatRoom.updatePageSize();
				chatRoom.isSpeaking = false;
				// After the room config is reset, a follow-up 1148 is queued on uiHandler instead
				// of being run inline, so it runs after this message has finished.
				chatRoom.uiHandler.sendMessage(chatRoom.uiHandler.obtainMessage(1148));
				// The close button shows the number of entries in the room's user map, as text.
				chatRoom.closeButton.setText("" + chatRoom.connection.room.userMap.size());
				break;
			case 1128:
				Logger.info("ChatRoom", "uiHandler 显示礼物 -----");
				chatRoom.showBroadcastMessage((RoomEvent) msg.obj);
				break;
			case 1129:
				Logger.info("ChatRoom", "uiHandler 显示大型道具 -----");
				chatRoom.showLargeBroadcastMessage((RoomEvent) msg.obj);
				break;
			case 1130:
				Logger.info("ChatRoom", "uiHandler 用户进房间--" + msg.obj);
				break;
			case 1131:
				Logger.info("ChatRoom", "uiHandler 用户退出房间--" + msg.obj);
				// Posts the same code and payload to uiHandler again, leaving any handling of the
				// user leaving to that handler.
				chatRoom.uiHandler.sendMessage(chatRoom.uiHandler.obtainMessage(1131, msg.obj));
				break;
			case 1132:
				Logger.info("ChatRoom", "uiHandler 显示系统消息 --" + msg.obj);
				// Picks the tab from how the activity was opened, using the EXTRA_FROM int in the
				// intent extras. 0 selects "BickerChat" and hides the book icon; 1, 3, 4, 5 and 10
				// select "MsgChat"; any other value leaves the tab unchanged.
				switch (chatRoom.getIntent().getExtras().getInt(AppStatus.EXTRA_FROM)) {
				case 0:
					chatRoom.tabHost.setCurrentTabByTag("BickerChat");
					chatRoom.leftPanel.setVisibility(View.VISIBLE);
					chatRoom.bookIcon.setVisibility(View.GONE);
					break;
				case 1:
				case 3:
				case 4:
				case 5:
				case 10:
					chatRoom.tabHost.setCurrentTabByTag("MsgChat");
					break;
				default:
					break;
				}
				
				// These checks compare obj with exact strings, so they only match when obj is a
				// String with identical text. A match overrides the tab chosen above, and three of
				// them also post the text as a system message. Whatever matched, the toast at the
				// end shows the text.
				if (msg.obj.equals("您的币不足，请充值!")) {
					chatRoom.tabHost.setCurrentTabByTag("MsgChat");
					chatRoom.leftPanel.setVisibility(View.GONE);
				}
				
				if(msg.obj.equals("赠送道具失败!")){
					chatRoom.tabHost.setCurrentTabByTag("MsgChat");
					chatRoom.showSystemMessage(true, msg.obj.toString());
				}
				if(msg.obj.equals("赠送失败，你的赠与对象离开了聊天室!")){
					chatRoom.tabHost.setCurrentTabByTag("MsgChat");
					chatRoom.showSystemMessage(true, msg.obj.toString());
				}
				if(msg.obj.equals("不能赠送道具给游客!")){
					chatRoom.tabHost.setCurrentTabByTag("MsgChat");
					chatRoom.showSystemMessage(true, msg.obj.toString());
				}
				
				Toast.makeText(chatRoom, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 1133:
				Logger.info("ChatRoom", "uiHandler 与服务器断开连接.");
				chatRoom.showSystemMessage(false, "与服务器断开连接...");
				chatRoom.startRefreshTimer();
				break;
			case 1134:
				Logger.info("ChatRoom", "uiHandler 登录房间成功.");
				chatRoom.onRoomEntered();
				break;
			case 1135:
				// arg1 is the failure code and obj the reason text, and both are passed on to
				// handleRoomError.
				Logger.error("ChatRoom", "uiHandler 登录房间失败 --" + msg.arg1 + "," + msg.obj.toString());
				chatRoom.handleRoomError(msg.arg1, msg.obj.toString());
				break;
			case 1136:
				Logger.info("ChatRoom", "uiHandler 初始化主播列表，并打开主播视频.");
				chatRoom.showCurrentAnchor();
				break;
			case 1137:
				Logger.info("ChatRoom", "uiHandler 成为主持人 --" + msg.arg1 + "," + msg.obj.toString().trim());
				// The trimmed text in obj, together with arg1, is passed to setAnchor; 1138 uses
				// the same trimmed text to remove an anchor.
				chatRoom.setAnchor(msg.arg1, msg.obj.toString().trim());
				break;
			case 1138:
				Logger.info("ChatRoom", "uiHandler 停止主持节目 --" + msg.obj.toString().trim());
				chatRoom.removeAnchor(msg.obj.toString().trim());
				break;
			case 1139:
				Logger.info("ChatRoom", "uiHandler 幸运道具中奖信息 ");
				chatRoom.showLotteryLabel((LotteryMessage) msg.obj);
				break;
			case 1143:
				int aIndex = msg.arg1;
				Logger.info("ChatRoom", "uiHandler 切换主播 --index:" + aIndex);
				chatRoom.changeAnchor(aIndex);
				break;
			case 1147:
				Logger.info("ChatRoom", "uiHandler 初始化用户列表视图.");
				chatRoom.initUserList2();
				break;
			case 1149:
				chatRoom.updateAdapter();
				break;
			case 1150:
				Logger.info("ChatRoom", "uiHandler 显示临时公告信息.");
				chatRoom.showAnnoucement((NoticeMessage) msg.obj);
				break;
			case 1156:
				chatRoom.refreshCoinLabels();
				break;
			case 1162:
				Logger.error("ChatRoom", "uiHandler 主播开关麦克风 --" + msg.arg1 + "," + msg.arg2);
				Logger.error("ChatRoom", "onMicID赋值为：" + msg.arg1);
				// Kept as a string so that case 1205 can compare it with the anchorIds entry for
				// the page now shown.
				chatRoom.currentMicId = String.valueOf(msg.arg1);
				chatRoom.checkAVAnchor(msg.arg1, msg.arg2);
				break;
			case 1165:
				String hint = msg.obj.toString().trim();
				chatRoom.setHint(hint, true);
				break;
			case 1166:
				chatRoom.setHint(msg.obj.toString().trim(), false);
				break;
			case 1167:
				chatRoom.updateChatMessage((ChatMessage) msg.obj, msg.arg1);
				break;
			case 1170:
				Logger.info("ChatRoom", "跑马灯开始");
				chatRoom.startTimer();
				break;
			case 1175:
				Logger.info("ChatRoom", "uiHandler 显示喇叭广告");
				chatRoom.appendChatMessage(msg.obj.toString());
				break;
			case 1176:
				Logger.info("ChatRoom", "uiHandler 房间信息获取.");
				// The announcement is copied into AppStatus.currentRoom only when it is neither
				// null nor empty, so an empty announcement never replaces a notice already stored.
				if(chatRoom.connection.room.announcement!=null && !chatRoom.connection.room.announcement.equals("")){
					if(AppStatus.currentRoom!=null){
						AppStatus.currentRoom.setNotice(chatRoom.connection.room.announcement);
					}
				}
				break;
			case 1177:
			{
				Logger.error("ChatRoom", "uiHandler 自己被踢出房间 --" + msg.arg1 + "," + msg.obj.toString());
				// arg1 is the number of minutes and obj the reason. For example, arg1 = 10 gives a
				// message ending "10分钟！". It goes through the same error path as a failed login,
				// with code 0.
				String kickMessage = "因为" + msg.obj.toString() + "，您被踢出房间" + msg.arg1 + "分钟！";
				chatRoom.handleRoomError(0, kickMessage);
				break;
			}
			case 1178:
				Logger.debug("ChatRoom", "uiHandler 显示烟花 --");
				chatRoom.showFireworks((FireworkEvent) msg.obj);
				break;
			case 1179:
				Logger.info("ChatRoom", "WM_REFRESH_CASH_METEOR");
				chatRoom.refreshCashMeteor();
				break;
			case 1180:
			{
				RobotInfo robot = (RobotInfo) msg.obj;
				Logger.info("ChatRoom", "uiHandler 机器人信息--" + robot.id + ":" + robot.name);
				// A robot is applied only when its id is positive and its name is not empty. The
				// adapter entry and the id-to-name map are each added only if they are absent, so
				// repeated robot messages make no duplicates before the spinner moves to the name.
				if (robot != null && robot.id > 0 && robot.name != null && robot.name.length() > 0) {
					// add the robot only once and select it
					if (chatRoom.anchorAdapter != null && chatRoom.anchorAdapter.getPosition(robot.name) < 0) {
						chatRoom.anchorAdapter.add(robot.name);
					}
					if (chatRoom.choiceUserMap != null && chatRoom.choiceUserMap.get(String.valueOf(robot.id)) == null) {
						chatRoom.choiceUserMap.put(String.valueOf(robot.id), robot.name);
					}
					if (chatRoom.targetSpinner != null) {
						chatRoom.targetSpinner.setSelection(chatRoom.anchorAdapter.getPosition(robot.name));
					}
				}
				break;
			}
			case 1204:
				Logger.error("ChatRoom", "uiHandler 关闭视频的声音");
				chatRoom.cancelAudio();
				break;
			case 1205:
				Logger.error("ChatRoom", "uiHandler 打开视频的声音");
				// With sound enabled, the icon is switched first. If a mic id is known, audio
				// opens only when it equals the anchor id of the current page, and the break skips
				// the fallback; otherwise nothing opens. If no mic id was ever received,
				// openAudio(null) is called.
				if (AppStatus.soundEnabled) {
					chatRoom.kissImage.setImageResource(2130837802);
					if (chatRoom.currentMicId != null) {
						if(chatRoom.currentMicId.equals(chatRoom.anchorIds[chatRoom.currentPageIndex()])){
							chatRoom.openAudio(chatRoom.currentMicId);
						}
						break;
					}
					Logger.error("ChatRoom", "onMicID为null，进房间后未自动切换到当前麦上的视频");
					chatRoom.openAudio(null);
				}
				break;
			case 1206:
				// The shared message list is locked so its emptiness test and the reload cannot
				// interleave with other threads that lock it. Items are loaded only when it is
				// empty.
				synchronized (AppStatus.messageList) {
					if (AppStatus.messageList.isEmpty()) {
						chatRoom.loadItemsXml2();
					}
				}
				if (chatRoom.giftAdapter != null) {
					chatRoom.giftAdapter.notifyDataSetChanged();
				}
				break;
			case 1207:
				// In landscape the chat layout stays hidden, while the input panel and avatar are
				// shown in either orientation; 1208 hides all three.
				if (chatRoom.isLandscape) {
					chatRoom.chatLayout.setVisibility(View.GONE);
				} else {
					chatRoom.chatLayout.setVisibility(View.VISIBLE);
				}
				chatRoom.inputPanel.setVisibility(View.VISIBLE);
				chatRoom.avatarView.setVisibility(View.VISIBLE);
				break;
			case 1208:
				chatRoom.chatLayout.setVisibility(View.GONE);
				chatRoom.inputPanel.setVisibility(View.GONE);
				chatRoom.avatarView.setVisibility(View.GONE);
				break;
			case 1231:
				Logger.info("ChatRoom", "刷新房间内抬杠状态 -- state :" + chatRoom.connection.room.roomInfo.getState());
				if (ChatRoom.chatPanel != null) {
					// The room owner index is pushed to the adapter before setRoomState, which
					// here receives 0 as its second argument; case 1235 passes 1.
					ChatRoom.chatPanel.setOwnerId(chatRoom.connection.room.roomInfo.getUserIdx());
				}
				chatRoom.setRoomState(chatRoom.connection.room.roomInfo.getState(),0);
				break;
			case 1232:
			{
				Logger.info("ChatRoom", "m_RoomVoiceInfo"+msg.obj.toString());
				VoiceInfo roomSfvoic = (VoiceInfo)msg.obj;
				// Creates the shared adapter on first use, with the room owner index and the first
				// compere id, and attaches it to the list. The notifyOnEnter flag is cleared once
				// read, so the hint label appears only for the first adapter created after it is
				// set.
				if (ChatRoom.chatPanel == null) {
					ChatRoom.chatPanel = new ChatAdapter(chatRoom, chatRoom.connection.room.roomInfo.getUserIdx(),
							chatRoom.iconDir,chatRoom.voiceDir, chatRoom.uiHandler2, chatRoom.cacheManager, 0, chatRoom.connection.room.compereIds[0]);
					chatRoom.messageList.setAdapter(ChatRoom.chatPanel);
					if (AppStatus.notifyOnEnter) {
						AppStatus.notifyOnEnter = false;
						chatRoom.hintLabel.setVisibility(View.VISIBLE);
					} else {
						chatRoom.hintLabel.setVisibility(View.GONE);
						chatRoom.badgeText.setVisibility(View.VISIBLE);
						chatRoom.badgeTextExtra.setVisibility(View.VISIBLE);
						chatRoom.refreshCounts();
					}
				}
				Logger.info("ChatRoom","收到抬杠信息" + roomSfvoic.toString());
				// Only voice items aimed at the local user (targetIdx equal to AppStatus.appIndex)
				// change the unread counter. When the side panel is visible, the adapter is
				// filtered to the user's own items and the emoji panel is hidden; otherwise the
				// emoji panel is shown.
				if (roomSfvoic.targetIdx.equals(String.valueOf(AppStatus.appIndex))) {
					if (chatRoom.sidePanel.getVisibility() == View.VISIBLE) {
						ChatRoom.chatPanel.setFilterMine(true, chatRoom.isChatMode);
						chatRoom.isFullscreen = true;
						chatRoom.emojiPanel.setVisibility(View.GONE);
					}else{
						if(chatRoom.emojiPanel.getVisibility() == View.GONE){
							chatRoom.emojiPanel.setVisibility(View.VISIBLE);
						}
					}
					chatRoom.countText2.setVisibility(View.VISIBLE);
					chatRoom.sendCount++;
					// The counter is capped for display: a sendCount of 100 or more shows "99+",
					// and 42 shows "42".
					String text = chatRoom.sendCount > 99 ? "99+"
							: String.valueOf(chatRoom.sendCount);
					chatRoom.countText2.setText(text);
				}
				ChatRoom.chatPanel.addItem(roomSfvoic);
				chatRoom.anchorView.setVisibility(View.VISIBLE);
				// The empty-state text is hidden once the adapter has at least one item.
				if (ChatRoom.chatPanel != null
						&& ChatRoom.chatPanel.getItemCount() > 0) {
					chatRoom.emptyText.setVisibility(View.GONE);
				} else {
					chatRoom.emptyText.setVisibility(View.VISIBLE);
				}
				// The list jumps to the newest item unless playback is running, so playing audio
				// does not move the scroll position.
				if (!chatRoom.isPlaying) {
					chatRoom.messageList.setSelection(ChatRoom.chatPanel.getCount() - 1);
				}
				break;
			}
			case 1233:
				Logger.info("ChatRoom", "uiHandler 刷新币");
				chatRoom.refresh();
				break;
			case 1234:
			{
				VoiceRefreshInfo attVoic = (VoiceRefreshInfo)msg.obj;
				// The raw user name bytes are decoded as GB2312 only for the log line; the whole
				// VoiceRefreshInfo is passed on unchanged.
				Logger.info("ChatRoom", "收到抬杠刷新信息:语音的idx=" + attVoic.voiceIdx + ",用户的idx=" + attVoic.userIdx
						+ ",用户名=" + new String(attVoic.userName, "GB2312") + ",语音状态=" + attVoic.voiceState + ",赠送/获赠多少币="
						+ attVoic.coins);
				chatRoom.attVoic(attVoic);
				break;
			}
			case 1235:
			{
				// obj is the history list for a newly entered room. It is stored, then replaced
				// with the result of markBlockedUsers before it is added to the adapter.
				chatRoom.pendingMessages = (ArrayList)msg.obj;
				Logger.info("ChatRoom", "语音信息" + chatRoom.pendingMessages.toString());
				if (ChatRoom.chatPanel == null) {
					ChatRoom.chatPanel = new ChatAdapter(chatRoom, chatRoom.connection.room.roomInfo.getUserIdx(),
							chatRoom.iconDir,chatRoom.voiceDir, chatRoom.uiHandler2, chatRoom.cacheManager, 0, chatRoom.connection.room.compereIds[0]);
					chatRoom.messageList.setAdapter(ChatRoom.chatPanel);
				}
				chatRoom.pendingMessages = chatRoom.markBlockedUsers((ArrayList) chatRoom.pendingMessages);
				ChatRoom.chatPanel.addItems(chatRoom.pendingMessages);
				Logger.info("ChatRoom", "刚进房间，取历史消息 -- state :" + chatRoom.connection.room.roomInfo.getState());
				Logger.info("ChatRoom", "刚进房间，取消息 -- :" + chatRoom.connection.room.roomInfo.toString());
				chatRoom.setRoomState(chatRoom.connection.room.roomInfo.getState(),1);
				// The room's two vote totals are cached in cacheCount and retryIndex. Case 1253
				// later overwrites them from arg1/arg2, and case 1256 from the nBlue/nRed map
				// entries.
				chatRoom.cacheCount = chatRoom.connection.room.roomInfo.getVote1();
				chatRoom.retryIndex = chatRoom.connection.room.roomInfo.getVote2();
				if (AppStatus.notifyOnEnter) {
					AppStatus.notifyOnEnter = false;
					chatRoom.hintLabel.setVisibility(View.VISIBLE);
				} else {
					chatRoom.hintLabel.setVisibility(View.GONE);
					chatRoom.badgeText.setVisibility(View.VISIBLE);
					chatRoom.badgeTextExtra.setVisibility(View.VISIBLE);
					chatRoom.updateProgressBar();
					chatRoom.refreshCounts();
				}

				// The header tips map given to the adapter. Vote values are stored as strings, and
				// "bicerurl" falls back to chatImageUrl when bickerUrl is null or empty.
				Map map = new HashMap<String, Object>();
				map.put("tip1", chatRoom.connection.room.roomInfo.getTip1());
				map.put("tip2", chatRoom.connection.room.roomInfo.getTip2());
				map.put("vote1", "" + chatRoom.cacheCount);
				map.put("vote2", "" + chatRoom.retryIndex);
				map.put("Votetime", "" + chatRoom.connection.room.roomInfo.getVoteTime());
				map.put("Enabletxt", "" + chatRoom.connection.room.roomInfo.getEnableText());
				map.put("bicerurl",(chatRoom.currentRoom.bickerUrl==null||chatRoom.currentRoom.bickerUrl.equals("")?chatRoom.currentRoom.chatImageUrl:chatRoom.currentRoom.bickerUrl));
				map.put("bicker_theme",chatRoom.connection.room.roomInfo.getTitle());
				ChatRoom.chatPanel.setTips(map);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// The room start time must use the "yyyy-MM-dd HH:mm:ss" pattern, or parse throws
				// and the rest of this case is skipped. The current time is formatted and parsed
				// again so that both dates have seconds precision.
				Date apDate = sdf.parse(chatRoom.connection.room.roomInfo.startTime);
				Date previous = sdf.parse(sdf.format(new Date()));
				long diff = TimeUtil.getInstance().getDifference(apDate, previous, 1);
				Toast.makeText(chatRoom, String.valueOf(apDate.getMinutes()-previous.getMinutes()), Toast.LENGTH_LONG).show();
				// The retry view appears only when the difference is positive and not more than
				// the room's vote time. Both values are passed as they are, so they must share a
				// unit for the comparison to hold.
				if(diff>0 && diff<=chatRoom.connection.room.roomInfo.getVoteTime()){
					Logger.info("ChatRoom", "第二次进入的最终投票");
					chatRoom.showRetryView();
				}
				break;
			}
			case 1240:
				chatRoom.autoPlay = false;
				break;
			case 1241:
				chatRoom.autoPlay = true;
				break;
			case 1243:
			{
				int fansNum = msg.arg2;
				Logger.info("ChatRoom", "收到杠主粉丝数 fansNum:" + fansNum);
				chatRoom.followButton.setText("粉丝：" + fansNum);
				break;
			}
			case 1244:
				ChatRoom.chatPanel.setVoteState(msg.arg2);
				break;
			case 1245:
			{
				// A pending flag set by case 1247 marks this reply as the follow-status answer.
				// The flag is cleared, and notifyOnMessage is set when arg2 is nonzero. Without
				// the flag, arg1 is the @ count and arg2 the follow state, and both go to the
				// adapter.
				if(chatRoom.isTimeoutPending){
					chatRoom.isTimeoutPending = false;
					Logger.error("ChatRoom", "得到用户与杠主的关注状态 result=>" + msg.arg2);
					if(msg.arg2 != 0){
						AppStatus.notifyOnMessage = true;
					}
					break;
				}
				Logger.error("ChatRoom", "@数量 atNum=>" + msg.arg1);
				Logger.error("ChatRoom", "关注=>" + msg.arg2);
				chatRoom.satelliteIndex = msg.arg2;
				ChatRoom.chatPanel.setVoteState(msg.arg2);
				ChatRoom.chatPanel.setVoteCount(msg.arg1);
				break;
			}
			case 1246:
				// obj is a Bundle holding the target's name and index when the user was found; any
				// other payload only shows a not-found toast.
				if (msg.obj instanceof Bundle) {
					Bundle data = (Bundle)msg.obj;
					String toUserName = data.getString("userusername");
					String toUserIdx = data.getString("useruseridx");
					chatRoom.setAtTarget(toUserName, toUserIdx);
				} else {
					Toast.makeText(chatRoom, "未找到该用户", Toast.LENGTH_SHORT).show();
				}
				break;
			case 1247:
			{
				// When arg1 is 1, the query is skipped if notifyOnMessage is already set;
				// otherwise isTimeoutPending is set so that the reply (case 1245) is read as
				// follow status. Any other arg1 value sends the query without setting the flag.
				if(msg.arg1 == 1 && !AppStatus.notifyOnMessage){
					Logger.error("ChatRoom", "发送Socet查询用户与杠主的关注状态");
					chatRoom.isTimeoutPending = true;
				}else if(msg.arg1 == 1 && AppStatus.notifyOnMessage){
					break;
				}
				
				VoiceInfo fsInfo = (VoiceInfo)msg.obj;
				// userIdx and voiceIdx are strings on VoiceInfo and must hold decimal integers; a
				// non-numeric value throws before the query is sent.
				int toUserIdx = Integer.valueOf(fsInfo.userIdx);
				
				chatRoom.connection.queryRelation(toUserIdx,Integer.valueOf(fsInfo.voiceIdx).intValue());
				break;
			}
			case 1248:
			{
				String result = msg.obj.toString();
				chatRoom.connection.followUser(Integer.parseInt(result));
				break;
			}
			case 1251:
				Logger.info("参与抬杠，获得随机幸运奖励 nResult:" + msg.arg1+",nNum:"+msg.arg2+",nToUseridx:");
				if(ChatRoom.chatPanel != null){
					// obj carries the target user index as an Integer. The score is added only
					// when the adapter exists, but showLuckyRun is called in either case, with
					// that index as text.
					int nToUseridx = (Integer)msg.obj;
					ChatRoom.chatPanel.addScore(msg.arg2, nToUseridx);
				}
				chatRoom.showLuckyRun(msg.arg1,msg.arg2,msg.obj.toString());
				break;
			case 1252:
			{
				int nResult = msg.arg1;
				Logger.info("ChatRoom", "押注结果" +nResult);
				// arg1 is the bet result: -3 means betting time is over, -1 means too few items,
				// and 1 means success. Other codes leave toast null.
				switch (nResult) {
				case -3:
					toast = "押注时间已过";
					break;
				case -1:
					toast = "押注失败,包裹数不足.参与抬杠获得或者购买";
					break;
				case 1:
					toast = "押注成功,谢谢您的参与";
					break;
				default:
					break;
				}
				Toast.makeText(chatRoom, toast, Toast.LENGTH_SHORT).show();
				break;
			}
			case 1253:
				Logger.info("ChatRoom", "刷新投票数");
				chatRoom.cacheCount = msg.arg1;
				chatRoom.retryIndex = msg.arg2;
				chatRoom.updateProgressBar();
				break;
			case 1254:
				Logger.info("ChatRoom", "通知最终投票");
				chatRoom.showMenu();
				break;
			case 1255:
			{
				int nResult = msg.arg1;
				// 0 reports too few coins. 1 reports success with arg2 as the count and asks the
				// connection for a refresh. Any other code shows nothing.
				if(nResult==0)
				{
					Toast.makeText(chatRoom,"您的币不足，请先充值再进行兑换！",Toast.LENGTH_LONG).show();
					break;
				}
				if(nResult==1)
				{
					Toast.makeText(chatRoom,"恭喜您已成功兑换幸运亲亲 "+msg.arg2+" 个",Toast.LENGTH_LONG).show();
					chatRoom.connection.sendRefreshPacket();
				}
				break;
			}
			case 1256:
			{
				Map mapShowMoney = (Map)msg.obj;
				// The result map must hold Integer values under nBlue, nRed, nResult and nGZVote.
				// nGZVote 1 shows the extra avatar icon, 2 shows the main one, and any other value
				// shows neither.
				chatRoom.cacheCount = (Integer)mapShowMoney.get("nBlue");
				chatRoom.retryIndex = (Integer)mapShowMoney.get("nRed");
				int iResult = (Integer)mapShowMoney.get("nResult");
				int nGZVote = (Integer)mapShowMoney.get("nGZVote");
				Logger.info("ChatRoom", "最终结果 " + chatRoom.cacheCount + "nRed,"
						+ chatRoom.retryIndex + "nResult," + iResult + "nGZVote," + nGZVote);
				switch (nGZVote) {
				case 1:
					chatRoom.avatarIconExtra.setVisibility(View.VISIBLE);
					break;
				case 2:
					chatRoom.avatarIcon.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
				break;
			}
			case 1257:
				chatRoom.frameIndex=msg.arg1;
				Logger.info("ChatRoom", "幸运亲亲个数"+chatRoom.frameIndex);
				// The tip text is updated only while the tip dialog is showing; otherwise the new
				// count is only stored in frameIndex.
				if(ChatTipView.isShowing){
					chatRoom.dialogAdapter.getTipText().setText("您拥有用于投票的幸运亲亲道具:"+chatRoom.frameIndex+"个");
				}
				break;
			case 1258:
				// The result is shown when there is no right drawer or it is open, and only when
				// the slide menu exists. The trimmed bullet input text is passed along.
				if((chatRoom.rightDrawer==null || chatRoom.rightDrawer.isOpened()) && chatRoom.slideMenu != null){
					chatRoom.slideMenu.showResult((Map)msg.obj, chatRoom.bulletInput2.getText().toString().trim());
				}
				break;
			case 1260:
			{
				int nResult = msg.arg1;
				// Only result 0 lowers the counter raised by case 1232. At zero or below, the
				// emoji panel is hidden, and the label still uses the 99+ cap.
				if(nResult==0)
				{
					chatRoom.sendCount--;
					String text = chatRoom.sendCount > 99 ? "99+"
							: String.valueOf(chatRoom.sendCount);
					if(chatRoom.sendCount<=0){
						chatRoom.emojiPanel.setVisibility(View.GONE);
					}
					chatRoom.countText2.setText(text);
				}
				break;
			}
			case 1263:
			{
				int toPosition = msg.arg1;
				// Scrolls only when the target is at or after the last visible row, so a position
				// that is already above view does not pull the list back.
				if (toPosition >= chatRoom.messageList.getLastVisiblePosition()) {
					chatRoom.messageList.setSelection(toPosition);
				}
				break;
			}
			case 1265:
				chatRoom.setHidehandler(false);
				break;
			case 1266:
				chatRoom.setHidehandler(true);
				break;
			case 1267:
				if(chatRoom.leftDrawer!=null && chatRoom.leftDrawer.isOpened()){
					chatRoom.leftDrawer.close();
				}
				if(chatRoom.rightDrawer!=null && chatRoom.rightDrawer.isOpened()){
					chatRoom.rightDrawer.close();
				}
				break;
			case 2023:
			{
				// Builds the same tips map as case 1235, but takes the vote totals from roomInfo
				// instead of the cached cacheCount/retryIndex. The adapter must already exist, and
				// obj must be the String to toast.
				Map map = new HashMap<String, Object>();
				map.put("tip1", chatRoom.connection.room.roomInfo.getTip1());
				map.put("tip2", chatRoom.connection.room.roomInfo.getTip2());
				map.put("vote1", "" + chatRoom.connection.room.roomInfo.getVote1());
				map.put("vote2", "" + chatRoom.connection.room.roomInfo.getVote2());
				map.put("Votetime", "" + chatRoom.connection.room.roomInfo.getVoteTime());
				map.put("Enabletxt", "" + chatRoom.connection.room.roomInfo.getEnableText());
				map.put("bicerurl",(chatRoom.currentRoom.bickerUrl==null||chatRoom.currentRoom.bickerUrl.equals("")?chatRoom.currentRoom.chatImageUrl:chatRoom.currentRoom.bickerUrl));
				map.put("bicker_theme",chatRoom.connection.room.roomInfo.getTitle());
				ChatRoom.chatPanel.setTips(map);
				String text = (String) msg.obj;
				Toast.makeText(chatRoom, text, Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
