package happy;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import happy.application.AppStatus;
import happy.net.ChatMessage;
import happy.net.LuckyWinEvent;
import happy.net.RoomEvent;
import happy.net.RoomSocket;
import happy.net.ScoreEvent;
import happy.net.TempPostEvent;
import happy.c.GiftItem;
import happy.c.IconInfo;
import happy.c.UserInfo2;
import happy.util.Logger;
import happy.view.ChatPanel;
import happy.view.MovementHelper;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Chat room activity. Turns incoming chat, gift, lucky-win and temporary notice
// events into spanned text for the chat views and refreshes the related counters.
public class ChatRoom extends Activity { 
	
	private static final String TAG = "ChatRoom";

	public static ChatPanel chatPanel;
	public static boolean isActive = true;
	/**
	 * When true, most incoming room events are not rendered, apart from those involving the local
	 * user.
	 */
	public static boolean isPaused = false;
	public static boolean isMuted2 = false;
	/**
	 * Placeholders in message text, replaced with the local nick and the room name.
	 */
	private static final String REG_TEMP_PUBLISHER = "%nick";
	private static final String REG_TEMP_ROOM_NAME = "%room";
	
	private static final String CHAT_ITEM_IMG_PATH = "<img src='";
	private static final String HTML_IMG_END = "'/>";
	private static final String HTML_FONT_COLOR_HEAD = "<FONT COLOR=\"#a5a5a5\">";
	private static final String HTML_FONT_COLOR_HEAD1 = "<FONT COLOR=\"#474747\">";
	private static final String HTML_FONT_COLOR_HEAD2 = "<FONT COLOR=\"#FF6600\">";
	private static final String HTML_FONT_COLOR_HEAD4 = "<FONT COLOR=\"#a5a5a5\">";
	private static final String HTML_FONT_END = "</FONT>";

	private ViewGroup.LayoutParams layoutParams;
	SeekBar volumeBar;
	AudioManager audioManager;
	private TextView titleText;
	TabHost tabHost;
	EditText chatInput;
	EditText bulletInput;
	EditText giftInput;
	ImageView giftHintImage;
	ArrayAdapter anchorAdapter;
	CheckBox privateCheck;
	RelativeLayout barLeft;
	RelativeLayout barRight;
	RelativeLayout actionPanel;
	RelativeLayout giftBottomLayout;
	Spinner targetSpinner;
	private TextView accountNumView;
	private TextView accountHeartView;
	private ViewPager viewPager;
	List pageViews;
	private LayoutInflater inflater;
	private View firstPage;
	private View secondPage;
	private LinearLayout dotLayout;
	private ImageView avatarView;
	boolean firstShow = true;
	private Bitmap avatarBitmap = null;
	boolean isLoading = false;
	RoomSocket connection = null;
	private boolean isInitialized = false;
	boolean isSpeaking = false;
	private boolean hasNotified = false;
	private Html.ImageGetter chatImageGetter = new ChatImageGetter(this);
	Html.ImageGetter emojiImageGetter = new EmojiImageGetter(this);
	private Html.ImageGetter avatarImageGetter = new AvatarImageGetter(this);
	BroadcastReceiver exchangeReceiver = new ExchangeBroadcastReceiver(this);

	/**
	 * Null passes through unchanged. Other text has HTML special characters encoded, so names and
	 * messages cannot add markup.
	 */
	private static String escapeHtml(String text) {
		return text == null ? null : TextUtils.htmlEncode(text);
	}

	private void displayLuckyWin(LuckyWinEvent paramRoomEvent) {
		
		// While paused, only wins by the local user are still shown.
		if( ChatRoom.isPaused &&  paramRoomEvent.senderId != AppStatus.myUserId)
			return;
		
		
		Logger.debug(TAG, "onDisplayLuckyWin");
		StringBuffer giftText = new StringBuffer(10000);
		int giftPrice = 0;
		String giftName = null;
		
		// A sender not present in userMap produces no output at all.
		UserInfo2 userInfo = (UserInfo2) this.connection.room.userMap.get(String
				.valueOf(paramRoomEvent.senderId));
		
		if(userInfo==null){
			Logger.debug(TAG, "userInfo == null");
			return;
		}
		
		try {
			
			// Defaults to the numeric id so the text still reads if the gift is not in giftList.
			giftName = String.valueOf(paramRoomEvent.giftId);
			
			Iterator localIterator = AppStatus.giftList.iterator();
			
			int paymentId;
			
			while (localIterator.hasNext()) {
				
				GiftItem gift = (GiftItem) localIterator.next();
				// A non-numeric gift id throws NumberFormatException. The outer catch then
				// swallows it and nothing is displayed.
				paymentId = Integer.valueOf(gift.id).intValue();
				
				if (paymentId == paramRoomEvent.giftId) {
					giftName = gift.name;
					giftPrice = Integer.valueOf(gift.price);
					break;
				}
			}
			
			// The sender's own win goes to chatInput using the server's prizeTotal. Everyone
			// else's win goes to giftInput with a total computed locally from the multipliers.
			if(paramRoomEvent.senderId == Integer.parseInt(this.connection.user.getUserId())){
				
				if (paramRoomEvent.win10Count > 0) {
					giftText.append(HTML_FONT_COLOR_HEAD2);
					giftText.append("【提示】：");
					giftText.append(HTML_FONT_END);
					giftText.append("您送出的");
					giftText.append(giftName);
					giftText.append("带来了好运，获赠10倍奖金");
					giftText.append(paramRoomEvent.win10Count);
					giftText.append("次<br>");
				}
				
				if (paramRoomEvent.win50Count > 0) {
					giftText.append(HTML_FONT_COLOR_HEAD2);
					giftText.append("【提示】：");
					giftText.append(HTML_FONT_END);
					giftText.append("您送出的");
					giftText.append(giftName);
					giftText.append("带来了好运，获赠50倍奖金");
					giftText.append(paramRoomEvent.win50Count);
					giftText.append("次<br>");
				}
				
				if (paramRoomEvent.win100Count > 0) {
					giftText.append(HTML_FONT_COLOR_HEAD2);
					giftText.append("【提示】：");
					giftText.append(HTML_FONT_END);
					giftText.append("您送出的");
					giftText.append(giftName);
					giftText.append("带来了好运，获赠100倍奖金");
					giftText.append(paramRoomEvent.win100Count);
					giftText.append("次<br>");
				}
				
				if (paramRoomEvent.win500Count > 0) {
					giftText.append(HTML_FONT_COLOR_HEAD2);
					giftText.append("【提示】：");
					giftText.append(HTML_FONT_END);
					giftText.append("您送出的");
					giftText.append(giftName);
					giftText.append("带来了好运，获赠500倍奖金");
					giftText.append(paramRoomEvent.win500Count);
					giftText.append("次<br>");
				}
				
				giftText.append(HTML_FONT_COLOR_HEAD2);
				giftText.append("【提示】：");
				giftText.append(HTML_FONT_END);
				giftText.append("恭喜您本次送出");
				giftText.append(giftName);
				giftText.append("共中奖");
				// Number of winning hits across all four tiers, not the coin amount.
				giftText.append(paramRoomEvent.win10Count + paramRoomEvent.win50Count + paramRoomEvent.win100Count + paramRoomEvent.win500Count);
				giftText.append("次，得到奖金共");
				giftText.append(paramRoomEvent.prizeTotal);
				giftText.append("币，");
				giftText.append("送出幸运礼品，礼金翻倍来~！");
				
				this.refreshCoinLabels();
				
				Spanned spannedTitleText = Html.fromHtml(giftText.toString());
				clearTabInput();
				chatInput.append("\n");
				chatInput.append(spannedTitleText);
				
				return;
			}
			
			giftText.append(HTML_FONT_COLOR_HEAD2);
			giftText.append("【提示】：");
			giftText.append(HTML_FONT_END);
			giftText.append("恭喜");
			giftText.append(escapeHtml(userInfo.nickName));
			giftText.append("送出的");
			giftText.append("<FONT COLOR=\"#FF0000\">"+giftName+"</FONT>");
			giftText.append("带来了好运，获赠");
			if (paramRoomEvent.win10Count > 0) {
				giftText.append("10倍奖金");
				giftText.append(paramRoomEvent.win10Count);
				giftText.append("次，");
			}
			
			if (paramRoomEvent.win50Count > 0) {
				giftText.append("50倍奖金");
				giftText.append(paramRoomEvent.win50Count);
				giftText.append("次，");
			}
			
			if (paramRoomEvent.win100Count > 0) {
				giftText.append("100倍奖金");
				giftText.append(paramRoomEvent.win100Count);
				giftText.append("次，");
			}
			
			if (paramRoomEvent.win500Count > 0) {
				giftText.append("500倍奖金");
				giftText.append(paramRoomEvent.win500Count);
				giftText.append("次，");
			}
			
			// The total is only shown when the gift was found in giftList with a positive price.
			// Otherwise giftPrice stays 0.
			if (giftPrice > 0) {
				// Sum of multiplier times hit count, then times gift price. For example, 2 hits of
				// 10x and 1 hit of 50x on a gift priced 5 give (20 + 50) * 5 = 350 coins.
				int totalAward = paramRoomEvent.win50Count * 50 + paramRoomEvent.win10Count * 10 + paramRoomEvent.win100Count * 100
						+ paramRoomEvent.win500Count * 500;
				giftText.append("共得到奖金共");
				giftText.append(totalAward * giftPrice + "币，");
			}
			
			giftText.append("送出幸运礼品，礼金翻倍来~！");
			this.refreshCoinLabels();
			
			Spanned spannedTitleText = Html.fromHtml(giftText.toString());
			clearTabInput();
			this.giftInput.append("\n");
			this.giftInput.append(spannedTitleText);
			
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	/**
	 * Score updates only reach the panel when chatPanel has been set.
	 */
	private void displaySystemNotice(ScoreEvent paramRoomEvent) {
		if (chatPanel != null) {
			chatPanel.updateScore(paramRoomEvent);
		}
	}

	private void displayTempPost(TempPostEvent paramRoomEvent) {
		
		// Empty messages and publisher id 0 are dropped. AppStatus.isFirst and the paused state
		// also suppress the notice.
		if (paramRoomEvent == null || paramRoomEvent.message == null || paramRoomEvent.message.equals("") || paramRoomEvent.publisherId == 0)
			return;
		if( AppStatus.isFirst || ChatRoom.isPaused )
			return;
		Logger.debug(TAG, "onDisplayTempPost id = "+ paramRoomEvent.publisherId + " ,message = " + paramRoomEvent.message);
		StringBuffer tempBuffer = new StringBuffer(10000);
		tempBuffer.append("<FONT COLOR=\"#FF6600\">临时公告：</FONT>");
		tempBuffer.append("<FONT COLOR=\"#474747\">");
		tempBuffer.append(escapeHtml(paramRoomEvent.message.trim()));
		tempBuffer.append("</FONT>");
					
		try {
			// The line break is appended before the publisher lookup. A publisher missing from
			// userMap throws below, leaving the break without the notice.
			chatInput.append("\n");
			
			UserInfo2 userInfo = (UserInfo2) this.connection.room.userMap.get(String.valueOf(paramRoomEvent.publisherId));
			String nick = escapeHtml(userInfo.getNickName());
			StringBuffer userInfoBuffer = new StringBuffer(10000);
			
			userInfoBuffer.append(HTML_FONT_COLOR_HEAD4);
			userInfoBuffer.append(" --[");
			userInfoBuffer.append(nick);
			userInfoBuffer.append("] (" + paramRoomEvent.publisherId + ")");
			userInfoBuffer.append("发布");
			userInfoBuffer.append(HTML_FONT_END);
			
			// Concatenating the StringBuffer calls its toString, so the notice body comes before
			// the publisher line.
			String content = tempBuffer + userInfoBuffer.toString();
		
			Logger.debug(TAG, "onDisplayBroadCastMessage content = "+ content);
			Spanned spannedTitleText = Html.fromHtml(replaceFaceTags(content), this.emojiImageGetter, null);
			chatInput.append(spannedTitleText);
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}
	
	
	private void displayNotice(ChatMessage paramRoomEvent, int paramInt) {
		
		if (isPaused) {
			return;
		}
		
		try {
			// A notice needs at least a sender id or a sender name.
			if ((paramRoomEvent.fromId != 0)|| (paramRoomEvent.fromName != null)) {
				String str = escapeHtml(paramRoomEvent.fromName);
				int i = paramRoomEvent.fromId;

				StringBuffer messageBuffer = new StringBuffer(10000);
				if (paramInt == 1) {
					messageBuffer.append(CHAT_ITEM_IMG_PATH);
					// The src carries the drawable resource id as a decimal string, which is what
					// the image getter receives. paramInt 1 picks the clapping icon, any other
					// value the alternative icon.
					messageBuffer.append(R.drawable.tw_emoji_clap_hands);
					messageBuffer.append(HTML_IMG_END + " ");
					
					messageBuffer.append(str);
					messageBuffer.append("(");
					messageBuffer.append(i);
					messageBuffer.append("): ");
					
				} else {
					messageBuffer.append(CHAT_ITEM_IMG_PATH);
					messageBuffer.append(R.drawable.tw_emoji_shouyin2);
					messageBuffer.append(HTML_IMG_END + " ");
					messageBuffer.append(str);
					messageBuffer.append("(");
					messageBuffer.append(i);
					messageBuffer.append("): ");
					
				}
				
				messageBuffer.insert(0, HTML_FONT_COLOR_HEAD4);
				messageBuffer.append(HTML_FONT_END);
				
				Spanned spannedTitleText;
				
				// If rendering with images throws, the header is rebuilt as text only, without the
				// icon.
				try {
					spannedTitleText = Html.fromHtml(messageBuffer.toString(), emojiImageGetter, null);
				} catch (Exception ex) {
					
					StringBuffer messageBuffer2 = new StringBuffer(10000);
					messageBuffer2.append(str);
					messageBuffer2.append("(");
					messageBuffer2.append(i);
					messageBuffer2.append("): ");
					
					messageBuffer2.insert(0, HTML_FONT_COLOR_HEAD4);
					messageBuffer2.append(HTML_FONT_END);
					
					spannedTitleText = Html.fromHtml(messageBuffer2.toString());
					
					ex.printStackTrace();
				}
				
				StringBuffer messageBuffer1 = new StringBuffer(10000);
				messageBuffer1.append(HTML_FONT_COLOR_HEAD1);
				// Escaping runs before replaceFaceTags, so the image markup that face tags turn
				// into is not escaped, while any markup typed by the user is.
				messageBuffer1.append(replaceFaceTags(escapeHtml(paramRoomEvent.text)));
				messageBuffer1.append(HTML_FONT_END);
				
				Spanned spannedTitleText2 = Html.fromHtml(messageBuffer1
						.toString(), this.emojiImageGetter, null);
				
				clearChatInput();
				
				this.chatInput.append("\n\n");
				this.chatInput.append(spannedTitleText);
				this.chatInput.append(" ");
				this.chatInput.append(spannedTitleText2);
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	
	private void displayMessage(ChatMessage paramRoomEvent, boolean paramBoolean1, boolean paramBoolean2){
		
		Matcher localMatcher;
		
		try {
			
			Logger.debug(TAG, "onDisplayMessage：" + paramRoomEvent.fromName + ","
					+ paramRoomEvent.toName + "," + paramRoomEvent.text + ","
					+ paramBoolean1 + "," + paramBoolean2);

			// Because && binds tighter than ||, the isPaused test only groups with the two "not
			// me" tests: zero ids or blank text always drop the message, and while paused only
			// messages from or to AppStatus.myUserId get through.
			if ((paramRoomEvent.fromId == 0) || (paramRoomEvent.toId == 0)
					|| (paramRoomEvent.text == null)
					|| (paramRoomEvent.text.trim().equals("")) || (isPaused)
					&& (paramRoomEvent.fromId != AppStatus.myUserId)
					&& (paramRoomEvent.toId != AppStatus.myUserId)){
				return;
			}
				
			String from = paramRoomEvent.fromName;
			String to = paramRoomEvent.toName;
			StringBuffer messageBuffer = new StringBuffer(10000);

			//如果发送消息的人是自己。。。。
			int fromLevelIconId = -1;
			// The sender is renamed to "您" before highlighting, so highlightNames receives "您"
			// rather than the stored nick.
			if (from.equals(this.connection.user.getNickName())) {
				from = "您";
			}

			// With isSpeaking set, getAnchorInfoMap must hold an Integer under "level", and
			// AppStatus.levelIcons must hold that level. Otherwise the outer catch abandons the
			// whole message.
			if (isSpeaking) {
				
				Map anchorLevelMap = getAnchorInfoMap(String
						.valueOf(paramRoomEvent.fromId));
				int anchorLevel = ((Integer) anchorLevelMap.get("level"))
						.intValue();
				IconInfo iconInfo = (IconInfo) AppStatus.levelIcons.get(String
						.valueOf(anchorLevel));
				fromLevelIconId = iconInfo.resId;
				
				messageBuffer.append(CHAT_ITEM_IMG_PATH + fromLevelIconId + HTML_IMG_END);
			}

			messageBuffer.append(HTML_FONT_COLOR_HEAD4);
			messageBuffer.append(escapeHtml(from));
			messageBuffer.append(HTML_FONT_END);
			
			
			messageBuffer.append(HTML_FONT_COLOR_HEAD + " ");
			if ((paramBoolean2) && (paramRoomEvent.role != null)
					&& (paramRoomEvent.role.equals("神秘人"))) {
				messageBuffer.append("隐身");
			}
			messageBuffer.append("对  ");
			messageBuffer.append(HTML_FONT_END + " ");
			

			// A toId of -1 addresses everyone.
			if (paramRoomEvent.toId == -1) {
				to = "所有人";
			} else if ((paramRoomEvent.toId == AppStatus.myUserId) && (this.hasNotified == false)) {
				
				// hasNotified is only set here: at once for role level 11 or above, otherwise for
				// a non-robot sender found in userMap who is 神秘人, has wealth level 40 or more, or
				// has role level 36.
				if (this.connection.user.getRoleLevel() >= 11){
					this.hasNotified = true;
				} else {
					
					UserInfo2 me = (UserInfo2) this.connection.room.userMap.get(String
							.valueOf(paramRoomEvent.fromId));

					if (paramRoomEvent.role == null
							|| !paramRoomEvent.role.equals("robot")) {
						
						if (me != null) {
							
							if (((paramRoomEvent.role != null) && (paramRoomEvent.role
									.equals("神秘人")))
									|| (me.getWealthLevel() >= 40) || (me.getRoleLevel() == 36))

							{
								this.hasNotified = true;
							}
						}
					}

				}
			}

			int toLevelIconId = -1;
			if ((isSpeaking) && (paramRoomEvent.toId != -1)) {
				Map anchorLevelMap = getAnchorInfoMap(String
						.valueOf(paramRoomEvent.toId));
				int anchorLevel = ((Integer) anchorLevelMap.get("level"))
						.intValue();
				IconInfo iconInfo = (IconInfo) AppStatus.levelIcons.get(String
						.valueOf(anchorLevel));
				toLevelIconId = iconInfo.resId;
				messageBuffer.append(CHAT_ITEM_IMG_PATH + toLevelIconId + HTML_IMG_END);
			}

			messageBuffer.append(HTML_FONT_COLOR_HEAD4);
			messageBuffer.append(escapeHtml(to));
			messageBuffer.append(HTML_FONT_END);
			
			if (paramBoolean1) {
				messageBuffer.append(" 悄悄的说：");
			} else {
				messageBuffer.append(" 说：");
			}

			Spanned spannedTitleText;
			
			try {
				spannedTitleText = Html.fromHtml(messageBuffer.toString(), this.chatImageGetter, null);
				Logger.debug(TAG, "spannedTitleText" + spannedTitleText);
			} catch (Exception ex) {
				// Falls back to rendering without the image getter, which drops the level icons.
				ex.printStackTrace();
				spannedTitleText = Html.fromHtml(messageBuffer.toString());
			}
			

			// Whispers (paramBoolean1) and messages involving the local user (paramBoolean2) are
			// written to both bulletInput and chatInput. Other messages go to chatInput only.
			if ((paramBoolean1) || (paramBoolean2)) {

				clearBulletInput();

				this.bulletInput.append("\n");
				// Names are only made clickable when both ids are in userMap. If highlighting
				// throws, the plain spanned header is used instead.
				if (this.connection.room.userMap.containsKey(String
						.valueOf(paramRoomEvent.fromId))
						&& this.connection.room.userMap.containsKey(String
								.valueOf(paramRoomEvent.toId))){
					try {
						
						SpannableString spannText = highlightNames(spannedTitleText, from, to, paramRoomEvent.fromId, paramRoomEvent.toId);
						
						this.bulletInput.append(spannText);
						
						this.bulletInput.setMovementMethod(MovementHelper.create());
					} catch (Exception ex) {
						ex.printStackTrace();
						
						this.bulletInput.append(spannedTitleText);
					}
				}
				else{
					this.bulletInput.append(spannedTitleText);
				}
				

				clearChatInput();

				this.chatInput.append("\n");
				if ((this.connection.room.userMap.containsKey(String.valueOf(paramRoomEvent.fromId)))
						&& (this.connection.room.userMap.containsKey(String.valueOf(paramRoomEvent.toId)))){

					try {
						SpannableString spannText = highlightNames(spannedTitleText, from, to, paramRoomEvent.fromId, paramRoomEvent.toId);
						
						this.chatInput.append(spannText);
						
						this.chatInput.setMovementMethod(MovementHelper.create());
					} catch (Exception ex) {
						ex.printStackTrace();
						
						this.chatInput.append(spannedTitleText);
					}
				}else{
					this.chatInput.append(spannedTitleText);
				}

				if (paramBoolean2)
					this.tabHost.setCurrentTabByTag("MyMsgTitleEdit");
			} else {
				clearChatInput();

				this.chatInput.append("\n");
				// The toId == -1 test sits before the receiver lookup, so a broadcast never looks
				// up a "-1" user. A sender missing from userMap throws here, and the outer catch
				// drops the rest of the message after the line break.
				if (((UserInfo2) this.connection.room.userMap.get(String.valueOf(paramRoomEvent.fromId))).getNickName() == null
						||  paramRoomEvent.toId == -1
						|| ((UserInfo2) this.connection.room.userMap.get(String.valueOf(paramRoomEvent.toId))).getNickName() == null){
					
					chatInput.append(spannedTitleText);
				} else {
					try {
						
						SpannableString spannText = highlightNames(spannedTitleText, from, to, paramRoomEvent.fromId, paramRoomEvent.toId);
						
						this.chatInput.append(spannText);
						
						this.chatInput.setMovementMethod(MovementHelper.create());
						
					} catch (Exception ex) {
						ex.printStackTrace();
						this.chatInput.append(spannedTitleText);
					}
				}
			}

			
			String textContent = escapeHtml(paramRoomEvent.text);
			String notifyContent = "";
			String notifyTitle;
			
			boolean enableNotify = true;
			// Notifications default to on when no settings are loaded.
			if (AppStatus.settings != null) {
				enableNotify = AppStatus.settings.notifyEnabled;
			}
			

			notifyTitle =  messageBuffer.toString();

			// Placeholders are filled in before face tags are replaced. notifyContent keeps the
			// header and the substituted text without the font wrapper. The second pass below then
			// finds nothing left to replace unless the inserted nick or room name itself contains
			// a placeholder.
			if (this.isInitialized && paramBoolean2 && enableNotify) {

				// Flag 16 is Pattern.LITERAL, so "%nick" and "%room" are matched as plain text
				// rather than as regex syntax.
				Pattern p = Pattern.compile(REG_TEMP_PUBLISHER, 16);
				localMatcher = p.matcher(textContent);
				String userNick = localMatcher.replaceAll(escapeHtml(this.connection.user.getNickName()));

				p = Pattern.compile(REG_TEMP_ROOM_NAME, 16);
				localMatcher = p.matcher(userNick);
				String roomName = localMatcher.replaceAll(escapeHtml(this.connection.room.roomName));
				
				notifyContent = messageBuffer.toString() + roomName;
				textContent = roomName;
			}
			

			String roomName = replaceFaceTags(textContent);
			Logger.debug(TAG, "sChatContent :" + roomName);

			Pattern p = Pattern.compile(REG_TEMP_PUBLISHER, 16);
			Matcher localMatcher1 = p.matcher(roomName);
			String str7 = localMatcher1.replaceAll(escapeHtml(this.connection.user.getNickName()));

			p = Pattern.compile(REG_TEMP_ROOM_NAME, 16);
			localMatcher1 = p.matcher(str7);
			String str8 = localMatcher1.replaceAll(escapeHtml(this.connection.room.roomName));
			
			String sb = "<FONT COLOR=\"#474747\">"+ str8 + "</FONT>";
			

			Spanned localSpanned1 = Html.fromHtml(sb, emojiImageGetter, null);
			
			
			notifyTitle +=  sb;
			
			// A notification is only raised once initialized, for messages involving the local
			// user, with notifications enabled. notifyContent is preferred when the placeholder
			// pass filled it.
			if (this.isInitialized && (paramBoolean2) && (enableNotify)) {
				if (!notifyContent.equals(""))
					showNotification(notifyContent, fromLevelIconId, toLevelIconId);
				else {
					showNotification(notifyTitle, fromLevelIconId, toLevelIconId);
				}
			}
			
			if ((paramBoolean1) || (paramBoolean2)) {
				this.bulletInput.append(localSpanned1);
				
				// Moving the selection to the end keeps the newest line in view.
				this.bulletInput.setSelection(this.bulletInput.getText()
						.length(), this.bulletInput.getText().length());
				
				this.chatInput.append(localSpanned1);
				
				this.chatInput.setSelection(this.chatInput.getText()
						.length(), this.chatInput.getText().length());
			} else {
				
				this.chatInput.append(localSpanned1);
				
				this.chatInput.setSelection(this.chatInput.getText()
						.length(), this.chatInput.getText().length());
			}

			Logger.debug(TAG, "AppStatus.isFirst,isMine" + AppStatus.isFirst
					+ "," + paramBoolean2);
			// On first entry, a message involving the local user selects the sender as the reply
			// target, adding it to the adapter first if missing.
			if ((AppStatus.isFirst) && (paramBoolean2)) {

				if (this.anchorAdapter.getPosition(from) < 0) {
					updateUserName(Integer.valueOf(paramRoomEvent.fromId).intValue(), from);
				}
				
				this.targetSpinner.setSelection(this.anchorAdapter
						.getPosition(from));
				
				// 0 is View.VISIBLE and 8 is View.GONE.
				if (this.actionPanel.getVisibility() == 0) {
					this.actionPanel.setVisibility(8);
				}
				
				if (this.giftBottomLayout.getVisibility() == 0) {
					this.giftBottomLayout.setVisibility(8);
				}
				
				this.privateCheck.setVisibility(0);
				this.barLeft.setVisibility(0);
				this.barRight.setVisibility(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void displayGift(RoomEvent paramRoomEvent) {
		if (this.giftHintImage.getVisibility() == 0) {
			this.giftHintImage.setVisibility(8);
		}

		if (isPaused) {
			return;
		}
		try {
			
			String receiver;
			String giftName = String.valueOf(paramRoomEvent.giftId);
			String giftIcon;
			String unit;
			
			Iterator localIterator = AppStatus.giftList.iterator();
			
			
			// If the id is not in giftList, the icon stays empty and the unit falls back to "个".
			// The empty icon then makes the method return before anything is shown.
			while (true) {
				if (!localIterator.hasNext()) {
					unit = "个";
					giftIcon = "";
					break;
				}

				GiftItem gift = (GiftItem) localIterator.next();
				int giftId = Integer.valueOf(gift.id).intValue();
				if (giftId == paramRoomEvent.giftId) {
					giftName = gift.name;
					giftIcon = gift.icon;
					unit = gift.unit;
					break;
				}
			}

			// Gifts without an icon are never displayed, but the hint image above has already been
			// hidden.
			if (TextUtils.isEmpty(giftIcon)) {
				return;
			}
			
			// A sender or receiver missing from userMap throws here and the outer catch drops the
			// gift line.
			String sender = ((UserInfo2) this.connection.room.userMap.get(String.valueOf(paramRoomEvent.senderId))).getNickName();
			Logger.debug(TAG, "从Map表中获得的用户名字==" + sender);
			
			receiver = ((UserInfo2) this.connection.room.userMap.get(String.valueOf(paramRoomEvent.receiverId))).getNickName();
			Logger.debug(TAG, "从Map表中获得的用户名字==" + receiver);
			
			StringBuffer giftBuffer = new StringBuffer(10000);
			
			if (isSpeaking) {
				
				Map localMap = getAnchorInfoMap(String
						.valueOf(paramRoomEvent.senderId));
				int level = ((Integer) localMap.get("level")).intValue();
				IconInfo levelIcon = (IconInfo) AppStatus.levelIcons.get(String
						.valueOf(level));
				
				giftBuffer.append( CHAT_ITEM_IMG_PATH + levelIcon.resId + HTML_IMG_END );
				  
			}
			
			giftBuffer.append(HTML_FONT_COLOR_HEAD4);
			giftBuffer.append(escapeHtml(sender));
			giftBuffer.append(HTML_FONT_END);
			
			giftBuffer.append(HTML_FONT_COLOR_HEAD4);
			giftBuffer.append(" 送给 ");
			giftBuffer.append(HTML_FONT_END);
			
			if (isSpeaking) {
				
				Map localMap = getAnchorInfoMap(String
						.valueOf(paramRoomEvent.receiverId));
				int k = ((Integer) localMap.get("level")).intValue();
				IconInfo localIconInfo = (IconInfo) AppStatus.levelIcons.get(String.valueOf(k));
				
				giftBuffer.append( CHAT_ITEM_IMG_PATH + localIconInfo.resId + HTML_IMG_END );
				
			}
			
			
			giftBuffer.append(HTML_FONT_COLOR_HEAD4);
			giftBuffer.append(escapeHtml(receiver));
			giftBuffer.append(HTML_FONT_END);
			
			Spanned spannedTitleText;
			
			try {
				spannedTitleText = Html.fromHtml(giftBuffer.toString(), this.chatImageGetter, null);
			} catch (Exception ex) {
				ex.printStackTrace();
				
				giftBuffer = new StringBuffer(10000);
				giftBuffer.append(HTML_FONT_COLOR_HEAD4);
				giftBuffer.append(escapeHtml(sender));
				giftBuffer.append(HTML_FONT_END);
				giftBuffer.append(HTML_FONT_COLOR_HEAD4);
				giftBuffer.append(" 送给 ");
				giftBuffer.append(HTML_FONT_END);
				giftBuffer.append(HTML_FONT_COLOR_HEAD4);
				giftBuffer.append(escapeHtml(receiver));
				giftBuffer.append(HTML_FONT_END);
				
				spannedTitleText = Html.fromHtml(giftBuffer.toString());
			}
			
			clearTabInput();
			this.giftInput.append("\n");
			
			try {
				
				// A receiverId of -1 is never highlighted, even if the map holds the key.
				if ((this.connection.room.userMap.containsKey(String
						.valueOf(paramRoomEvent.senderId)))
						&& (paramRoomEvent.receiverId != -1)
						&& (this.connection.room.userMap.containsKey(String
								.valueOf(paramRoomEvent.receiverId)))) {
					
					SpannableString spannText = highlightNames(spannedTitleText, sender, receiver, paramRoomEvent.senderId, paramRoomEvent.receiverId);
					
					this.giftInput.append(spannText);
					
					this.giftInput.setMovementMethod(MovementHelper.create());
				} else {
					this.giftInput.append(spannedTitleText);
				}

			} catch (Exception localException2) {
				localException2.printStackTrace();
				this.giftInput.append(spannedTitleText);
			}
			
			
			StringBuffer sb2 = new StringBuffer(10000);
			sb2.append(giftName);
			sb2.append(CHAT_ITEM_IMG_PATH  + giftIcon + HTML_IMG_END);

			sb2.append("<b>");
			sb2.append(String.valueOf(paramRoomEvent.count));
			sb2.append("</b>");
			
			sb2.append(unit);
			sb2.append(",共");
			// Shows the running total returned by recordGiftTotal after the count. For example, a
			// count of 5 with a total of 20 reads "5个,共20个".
			sb2.append(recordGiftTotal(paramRoomEvent.giftId, paramRoomEvent.senderId,
					paramRoomEvent.count));
			sb2.append(unit);
			
			try {

				Spanned spannText2 = Html.fromHtml(sb2.toString(), this.avatarImageGetter, null);
				this.giftInput.append(spannText2);
				
			} catch (OutOfMemoryError localOutOfMemoryError) {
				localOutOfMemoryError.printStackTrace();
			} catch (Exception localException4) {
				localException4.printStackTrace();
			} finally {
				this.giftInput.setSelection(this.giftInput.getText().length(),
						this.giftInput.getText().length());
			}

			Logger.debug(TAG, "accountNum" + this.connection.user.accountNum);
			// Coin and heart counters are refreshed after every displayed gift.
			this.accountNumView.setText("" + this.connection.user.accountNum);
			this.accountHeartView.setText("" + this.connection.user.heartNum);
			
		} catch (Exception localException1) {
			localException1.printStackTrace();
		}
	}
}
