package happy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import happy.application.AppStatus;
import happy.model.IconInfo;
import happy.net.ChatEventG;
import happy.net.RoomEvent;
import happy.net.RoomSocket;
import happy.util.FileNameUtil;
import happy.util.Logger;
import happy.util.MP3Recorder;
import happy.view.AutoScrollTextView;
import happy.view.ChatAdapter;
import happy.view.HideView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatRoom extends Activity {
	private String roomId;
	int hideCount;
	boolean isMuted = false;

	private List faceCache;
	private List giftCache;
	// 所有的用户
	private List allUsers;
	// 搜索的用户
	List searchResults;
	// 当前的用户
	List anchorItems;
	// 锁
	private Object anchorLock = new Object();
	public static boolean isActive = true;
	public static boolean isPaused = false;
	// 状态栏通知
	private NotificationManager notificationManager;
	private boolean isInitialized = false;
	long lastTickTime, lastRefreshTime;
	Boolean cancelRecord = false;
	String voiceDir = "";
	MP3Recorder recorder = null;
	public static ChatAdapter chatPanel;
	SeekBar volumeBar;
	boolean isReconnecting = false;
	RoomSocket connection = null;

	// ------------------主界面控件
	private ImageView backgroundImage;
	LinearLayout toolbarLayout;
	private RelativeLayout anchorPanel;
	LinearLayout anchorPanelLeft, anchorPanelRight;
	TextView atNameText;
	ImageView avatarView;
	TextView nicknameText;
	ImageView avatarImage;
	private LinearLayout bottomPanel, bottomPanel2;
	private RelativeLayout headerPanel, bottomOverlay;
	FrameLayout overlayFrame;
	ImageView emotionImage, heartImage;
	private ImageView playerIcon;
	private TextView nameText;
	LinearLayout bottomLayout;
	// --------------------
	
	
	TabHost tabHost;
	EditText chatInput;
	// 自定义滚动推送
	private AutoScrollTextView scrollText = null;
	HideView hideView;
	Handler mainHandler = null;
	// Handler
	Handler uiHandler;

	Handler uiHandler2 = new UiHandler(this);

	// Runnable
	private Runnable refreshRunnable = new ShowProgressRunnable(this);
	Runnable delayedStartTask = new PeriodicUpdateRunnable(this);
	Runnable delayedStopTask = new RecorderStopTask(this);
	Runnable closeRunnable = new ResetRecordTask(this);
	RefreshTask chatAdapter;

	Html.ImageGetter emojiImageGetter = new PlainImageGetter(this);
	private LayoutInflater inflater;
	private Bitmap defaultBitmap = null;
	private long lastPingTime = 0L;
	private ViewPager pager;
	BroadcastReceiver networkReceiver = new ExchangeBroadcastReceiver(this);

	private Handler backgroundHandler;
	// 屏幕分辨率
	private DisplayMetrics displayMetrics;

	private void showRunningText(RoomEvent Event, String action, String itemName, String ItemPicName) {
		Logger.debug("ChatRoom", "runningTextShow");
		try {
			// The text, color and size arrays are parallel, six segments each, so they must stay
			// the same length.
			String[] text = new String[] { Event.senderName, "送给", Event.receiverName, Event.count + action, itemName, " "
					+ Event.message };
			int[] color = new int[] { 0xffff6600, 0xff2f243a, 0xffff6600,
					0xff2f243a, 0xffff0000, 0xff2f243a };

			int textSize = 25;
			Logger.debug("ChatRoom", "screenDpx.widthPixels" + displayMetrics.widthPixels);
			// Text size steps with screen width: up to 240 px gives 15, up to 320 gives 20, up to
			// 480 gives 25 and up to 720 gives 30. Wider screens, such as 1080, keep the starting
			// 25.
			if (displayMetrics.widthPixels <= 240) {
				textSize = 15;
			} else if (displayMetrics.widthPixels <= 320) {
				textSize = 20;
			} else if (displayMetrics.widthPixels <= 480) {
				textSize = 25;
			} else if (displayMetrics.widthPixels <= 720) {
				textSize = 30;
			}
			int[] textSizeInt = new int[] { textSize, textSize, textSize,
					textSize, textSize, textSize };
			try {
				Bitmap ItemPic = (Bitmap) AppStatus.roomCache.get(ItemPicName);
				// These two item ids always use bundled images instead of the cached bitmap.
				if (Event.itemId == 2001) {
					ItemPic = ((BitmapDrawable) getResources().getDrawable(
							2130837829)).getBitmap();
				}else if (Event.itemId == 2002) {
					ItemPic = ((BitmapDrawable) getResources().getDrawable(
							2130837830)).getBitmap();
				}
				Logger.info("ChatRoom", "runningTextShow bitmap, ItemPicName" + ItemPic + ","
						+ ItemPicName);
				// Without a bitmap, the banner falls back to text only.
				if (ItemPic != null) {
					scrollText.initWithImage(getWindowManager(), ItemPic, text, color,
							textSizeInt);
				} else {
					scrollText.initText(getWindowManager(), text, color, textSizeInt);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The banner is shown, and the anchor panel hidden, only if one of the init calls
			// succeeded.
			if (scrollText.getInitComplete()) {
				scrollText.setVisibility(View.VISIBLE);
				anchorPanel.setVisibility(View.GONE);
				scrollText.setLap(1);
				// The background alpha is 180 out of 255, so the banner is partly see-through.
				scrollText.getBackground().setAlpha(180);
				scrollText.setSpeed(1.0f);
				scrollText.startScroll();
				uiHandler2.sendMessage(uiHandler2.obtainMessage(0x492));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showFireworks(ChatEventG event) {
		Logger.debug("ChatRoom", "onDisplayFireworks sendpeople: " + event.senderName);
		Logger.debug("ChatRoom", "onDisplayFireworks 道具id: " + event.itemId);
		Logger.debug("ChatRoom", "onDisplayFireworks 房间名: " + event.roomName);
		// Events missing a sender, room name, room id or item id are dropped without output.
		if (event == null || event.senderName == null || event.senderName.equals("")
				|| event.roomName == null || event.roomName.equals("") || event.roomId == 0
				|| event.itemId == 0) {
			return;
		}
		Logger.debug("ChatRoom", "onDisplayFireworks 赠言内容: " + event.message);
		Logger.debug("ChatRoom", "onDisplayFireworks 分币: " + event.bonus);
		try {
			// The room-specific prompt and reward toast appear only for events in this room. A
			// non-numeric roomId throws here, and the outer catch then skips the whole method.
			if (event.roomId == Integer.valueOf(roomId)) {
				StringBuffer userginfo = new StringBuffer(10000);
				userginfo
						.append("<FONT COLOR=\"#FF0000\">※提示:</FONT>");
				userginfo
						.append("<FONT COLOR=\"#AD5A5A\">【真想聊】</FONT>");
				// Sender and room names are escaped so their characters are not read as markup by
				// Html.fromHtml.
				userginfo.append("<FONT COLOR=\"#FF0000\">" + TextUtils.htmlEncode(event.senderName) + "("
						+ event.senderId + ")");
				userginfo.append("为房间[" + TextUtils.htmlEncode(event.roomName) + "(" + event.roomId + ")]");

				// Item 510 gets the admin wording, and every other item gets the all-users
				// wording.
				if (event.itemId == 510) {
					userginfo.append("所有管理员迎来一位财神");
					if (event.bonus > 0) {
						userginfo.append("，您分红:" + event.bonus + "币");
					}
					userginfo.append("！</FONT>");
				} else {
					userginfo.append("所有用户绽放一束烟花");
					if (event.bonus > 0) {
						userginfo.append("，您分红:" + event.bonus + "币");
					}
					userginfo.append("！</FONT>");
				}

				Spanned userinfo = Html.fromHtml(userginfo.toString());

				clearTabInput();
				chatInput.append("\n");
				chatInput.append(userinfo);

				// Without a session, tips default to on. They still wait until isInitialized is
				// set.
				boolean isPlaySound = AppStatus.session!= null?AppStatus.session.tipEnabled:true;
				if (isInitialized && isPlaySound) {
					if (event.itemId == 510) {
						if (event.bonus > 0) {
							showRewardMessage("您在" + event.roomId + "房间收到一位财神，并获得双倍奖励！");
						}
						
					}else{
						if (event.bonus > 0) {
							showRewardMessage("您在" + event.roomId + "房间收到一束烟花，并获得双倍奖励！");
						}
					}
				}

			}

			StringBuffer userg = new StringBuffer(10000);
			userg
					.append("<img src='2130837667'/> ");
			userg
					.append("<FONT COLOR=\"#AD5A5A\">【真想聊】</FONT>");
			userg.append("<FONT COLOR=\"#a5a5a5\">" + TextUtils.htmlEncode(event.roomName) + "("
					+ event.roomId + ")：</FONT>");
			Spanned fireworks;
			Logger.debug("ChatRoom", "onDisplayFireworks----" + userg.toString());
			// If the image getter fails, the same line is rebuilt without the leading image.
			try {
				fireworks = Html
						.fromHtml(userg.toString(), emojiImageGetter, null);
			} catch (Exception e) {
				fireworks = Html.fromHtml(new StringBuffer(10000)
						.append("<FONT COLOR=\"#AD5A5A\">【真想聊】</FONT>")
						.append(
								"<FONT COLOR=\"#a5a5a5\">" + TextUtils.htmlEncode(event.roomName) + "("
										+ event.roomId + ")：</FONT>")
						.toString());
				e.printStackTrace();
			}

			clearChatInput();

			chatInput.append("\n");
			chatInput.append(fireworks);

			StringBuffer buffer = new StringBuffer(100);
			if (event.itemId == 510) {
				buffer.append("<img src='2130837831'/> ");
			} else {
				buffer.append("<img src='2130837832'/> ");
			}

			Spanned spanned2;
			try {
				Logger.debug("ChatRoom", "onDisplayFireworks----" + buffer.toString());
				spanned2 = Html.fromHtml(buffer.toString(), emojiImageGetter,
						null);
				chatInput.append("\n");
				chatInput.append(spanned2);
			} catch (Exception e) {
				Logger.error("ChatRoom", "onDisplayFireworks 烟花或者财神的图标解析不了！");
				chatInput.append("\n");
			}

			StringBuffer thankBuffer = new StringBuffer(10000);
			thankBuffer.append("<FONT COLOR=\"#474747\">" + TextUtils.htmlEncode(event.senderName) + "("
					+ event.senderId + ")");
			thankBuffer.append("为房间[" + TextUtils.htmlEncode(event.roomName) + "(" + event.roomId + ")]");
			if (event.itemId == 510) {
				thankBuffer.append("所有管理员迎来一位财神, ");
				thankBuffer.append("(" + TextUtils.htmlEncode(event.roomName) + ")财运滚滚！");
			}else{
				thankBuffer.append("所有用户绽放一束烟花, ");
				thankBuffer.append("(" + TextUtils.htmlEncode(event.roomName) + ")星光四射！");
			}
			thankBuffer.append("(" + TextUtils.htmlEncode(String.valueOf(event.remark)) + ")</FONT>");
			Spanned spanned = Html.fromHtml(thankBuffer.toString());
			chatInput.append(spanned);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	private void stopRecording(Boolean b) {
		// Queued callbacks are removed before the recorder is stopped and nulled, so none of them
		// runs against a null recorder. The recorder must be non-null on entry.
		mainHandler.removeCallbacks(refreshRunnable);
		mainHandler.removeCallbacks(delayedStartTask);
		mainHandler.removeCallbacks(delayedStopTask);

		recorder.stop();
		recorder = null;
		backgroundImage
				.setImageResource(R.drawable.heart_press);
		uiHandler2.sendMessage(uiHandler2.obtainMessage(0x4B5));
		// With b true, the reset task runs one second later. The upload path passes false and
		// skips it.
		if (b == true) {
			mainHandler.postDelayed(closeRunnable, 1000);
		}
	}

	private void searchUsers(CharSequence s) {
		// A null query clears the search flag, and isMuted becomes true only after results are
		// built.
		if (s == null) {
			isMuted = false;
			return;
		}

		Logger.info("ChatRoom", "searchList CharSequence s:" + s);
		if (searchResults == null) {
			searchResults = new ArrayList();
		}

		// With no users, this returns before clearing, so earlier searchResults stay as they were.
		if (allUsers == null || allUsers.isEmpty()) {
			uiHandler.sendMessage(uiHandler.obtainMessage(0x47c));
			return;
		}

		// A list created here stays empty for this call. It is filled from the cache chosen by
		// hideCount only on a later call that finds it empty.
		if (anchorItems == null) {
			anchorItems = new ArrayList();
		} else if (anchorItems.isEmpty()) {
			switch (hideCount) {
			case 901:
				anchorItems.addAll(giftCache);
				break;
			case 902:
				anchorItems.addAll(allUsers);
				break;
			case 904:
				anchorItems.addAll(faceCache);
				break;
			default:
				break;
			}
		}

		if (!searchResults.isEmpty()) {
			searchResults.clear();
		}

		// Iteration over anchorItems is done under anchorLock.
		synchronized (anchorLock) {
			Logger.debug("ChatRoom", "searchList mUserList.size():" + anchorItems.size());
			for (int i = 0; i < anchorItems.size(); i++) {
				if (anchorItems.get(i) == null) {
					continue;
				} else {
					String name = "";
					if (((Map) anchorItems.get(i)).get("name") != null) {
						name = ((Map) anchorItems.get(i)).get("name")
								.toString();
					}
					// Each entry needs a non-null "id". A null "name" is matched as "". Matching
					// is a case-sensitive substring test on either field.
					String id = ((Map) anchorItems.get(i)).get("id").toString();
					if (name.contains(s) || id.contains(s)) {
						searchResults.add((Map) anchorItems.get(i));
					}
				}

			}
		}
		isMuted = true;

	}

	@SuppressLint("NewApi")
	private void showNotification(String content, int giftPicName, int fireworks) {
		if (giftPicName != -1) {
			content = content.replaceFirst("<img src='" + giftPicName + "'/>", "");
		}

		String[] gift = new String[] {};
		if (fireworks != -1) {
			// The text before the fireworks tag goes in tv_content and the text after it goes in
			// tv_cqcontent. For example, "A<img src='7'/>B" with fireworks 7 gives {"A", "B"}.
			// Passing -1 means no such image.
			gift = content.split("<img src='" + fireworks + "'/>");
			content = content.replaceFirst("<img src='" + fireworks + "'/>",
					"");
		}

		// 获取RemoteViews对象
		RemoteViews view = new RemoteViews(getPackageName(),
				R.layout.notification);
		// 设置应用的图标
		view.setImageViewResource(R.id.iv_logo, R.drawable.icon120);

		if (giftPicName != -1) {
			view.setImageViewResource(R.id.iv_gift, giftPicName);
		} else {
			view.setViewVisibility(R.id.iv_gift, View.GONE);
		}

		if (fireworks != -1) {
			view.setImageViewResource(R.id.iv_cqgift, fireworks);
			view.setTextViewText(R.id.tv_content, Html.fromHtml(gift[0]));
			if (gift.length > 1) {
				view.setTextViewText(R.id.tv_cqcontent, Html.fromHtml(gift[1]));
			} else {
				view.setViewVisibility(R.id.tv_cqcontent, View.GONE);
			}
		} else {
			view.setViewVisibility(R.id.iv_cqgift, View.GONE);
			view.setViewVisibility(R.id.tv_cqcontent, View.GONE);
			view.setTextViewText(R.id.tv_content, Html.fromHtml(content));
		}
		// 设置应用的时间
		view.setTextViewText(R.id.tv_time,
				FileNameUtil.formatTime(System.currentTimeMillis(), "HH:mm"));
		view.setTextViewText(2131361821, getString(2131230960));

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClass(this, ChatRoom.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent contentIntent = PendingIntent
				.getActivity(this, 0, intent, 0);
		// 如果sdk版本大于11
		if (Build.VERSION.SDK_INT > 11) {
			Notification.Builder build = new Notification.Builder(
					this);
			build
					.setContentIntent(contentIntent)
					.setSmallIcon(R.drawable.erji)
					.setLargeIcon(BitmapFactory.decodeResource(getResources(),
							R.drawable.icon120)).setAutoCancel(false);

			Notification builderNot1 = build.getNotification();
			// This assignment replaces the flags the builder set, leaving only FLAG_AUTO_CANCEL.
			builderNot1.flags = Notification.FLAG_AUTO_CANCEL;
			builderNot1.contentView = view;

			try {
				// 在此设置提示音、震动

				if ((AppStatus.session != null && AppStatus.session.soundEnabled) ) {
					// 提示声音
					builderNot1.defaults |= Notification.DEFAULT_SOUND;
				}

				if (AppStatus.session != null && AppStatus.session.vibrateEnabled) {
					// 提示震动
					builderNot1.defaults |= Notification.DEFAULT_VIBRATE;
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}

			// Every call uses the same id, so each new notification replaces the one still
			// showing.
			notificationManager.notify(R.layout.chat_room, builderNot1);
		} else {
			Notification noti = new Notification(R.drawable.erji,
					getString(2131230960), System.currentTimeMillis());
			noti.flags = Notification.FLAG_AUTO_CANCEL;
			
			try {
				// 在此设置提示音、震动
				if ((AppStatus.session != null && AppStatus.session.soundEnabled) ) {
					// 提示声音
					noti.defaults |= Notification.DEFAULT_SOUND;
				}
				if (AppStatus.session != null && AppStatus.session.vibrateEnabled) {
					// 提示震动
					noti.defaults |= Notification.DEFAULT_VIBRATE;
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			// 设置拥有定制视图的通知
			noti.contentView = view;
			// 为通知指定内容的intent
			noti.contentIntent = contentIntent;
			// 发送通知
			notificationManager.notify(R.layout.chat_room, noti);
		}
	}

	private void updateSelectedUser(String id, boolean add) {
		if (add) {
			// A user is added only if not already in faceCache and found in allUsers, which keeps
			// faceCache free of duplicates.
			int findedUser = indexOfUser(id, faceCache);
			if (findedUser == -1) {
				int userIndex = indexOfUser(id, allUsers);
				if (userIndex != -1) {
					faceCache.add((Map) allUsers.get(userIndex));
				}
			}
		} else {
			int findedUser = indexOfUser(id, faceCache);
			if (findedUser != -1) {
				faceCache.remove(findedUser);
			}
		}
	}

	// 录音
	private boolean handleVoiceTouch(MotionEvent event) {
		if (connection != null) {
			if (event.getAction() == MotionEvent.ACTION_DOWN
					&& ((chatPanel == null) || (chatPanel != null && chatPanel
							.getItemCount() == 0))) {
				Toast.makeText(this, "等待杠主发言", 0).show();
				return false;
			} else {
				int condition1 = connection.room.link.getState();

				// Only link state 2 is accepted for recording. Any other state consumes the touch
				// without recording.
				if (condition1 != 2) {
					if (isReconnecting) {
						tabHost.setCurrentTabByTag("BickerChat");
						Toast.makeText(this, "抬杠已结束!", 0).show();
					} else {
						Toast.makeText(this, "网络断开，请重新连接!", 0).show();
					}
					return true;
				}

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {

					playerIcon
							.setClickable(false);
					nicknameText.setText(String.format("%1$02d:%2$02d:%3$02d",
							0, 0, 0));

					if (chatPanel != null) {
						chatPanel.pause();
					}

					// The 2-second throttle and the directory checks run only when no recording is
					// flagged as in progress. The press sets the flag, and only a successful
					// upload clears it.
					if (AppStatus.notifyOnEnter == false) {
						if ((System.currentTimeMillis() - lastPingTime) < 2000) {
							Toast.makeText(this, "按的太快了,请休息下", 0).show();
							return true;
						}

						if (voiceDir == "") {
							Toast.makeText(this, "Not find voiceFileDir", 1)
									.show();
							return false;
						}

						if (!new File(voiceDir).exists()) {
							Toast.makeText(this, "Not find voiceFileDir", 1)
									.show();
							return false;
						}

						lastPingTime = System.currentTimeMillis();
					}

					cancelRecord = false;
					AppStatus.notifyOnEnter = true;
					mainHandler.postDelayed(new DelayedShowRunnable(this), 300);
					avatarImage
							.setImageResource(R.drawable.speaker_started);
					headerPanel
							.setVisibility(View.VISIBLE);
					anchorPanelLeft.setVisibility(View.GONE);
					overlayFrame.setVisibility(View.VISIBLE);
					bottomPanel
							.setVisibility(View.GONE);
					bottomPanel2
							.setVisibility(View.GONE);
					bottomOverlay
							.setVisibility(View.GONE);
					if(toolbarLayout.getVisibility() == View.VISIBLE){
						toolbarLayout.setVisibility(View.GONE);
					}
					heartImage.setEnabled(false);

					lastTickTime = System.currentTimeMillis();
					// The file name carries the press timestamp, and the release branch rebuilds
					// the same name from lastTickTime.
					startRecording(voiceDir + "voice" + lastTickTime
							+ ".mp3");
					break;
				}
				case MotionEvent.ACTION_UP:
					playerIcon
							.setClickable(true);

					String filePath;
					avatarImage.setImageResource(R.drawable.speaker_stopped);
					emotionImage.setEnabled(false);
					heartImage.setEnabled(true);
					// 停止
					if (recorder == null) {
						System.out.println("不存在,返回");

						// 返回
						mainHandler.postDelayed(closeRunnable, 10);
						return false;

					}
					// The path is rebuilt from lastTickTime, so lastTickTime must not change
					// between press and release or the wrong file is checked and deleted.
					filePath = voiceDir + "voice" + lastTickTime + ".mp3";

					File ff = new File(filePath);

					headerPanel
							.setVisibility(View.GONE);
					bottomOverlay
							.setVisibility(View.GONE);

					overlayFrame.setVisibility(View.GONE);

					lastRefreshTime = System.currentTimeMillis();
					// Held time decides the outcome. With the press at 10,000 ms, a release at
					// 12,500 gives 2,500, which is too short and the file is deleted. A release at
					// 40,000 gives 30,000, which is uploaded. Anything over 60,000, or a negative
					// gap after a clock change, is discarded.
					long s = lastRefreshTime - lastTickTime;

					// 不足3秒视为录音过短
					if (s < 3000) {

						stopRecording(true);
						cancelRecord = true;
						anchorPanelLeft
								.setVisibility(View.GONE);
						overlayFrame
								.setVisibility(View.GONE);
						anchorPanelRight
								.setVisibility(View.VISIBLE);
						bottomPanel
								.setVisibility(View.GONE);
						bottomPanel2
								.setVisibility(View.GONE);
						mainHandler.postDelayed(new HideHintRunnable(this), 500);

						if (ff.exists()) {
							ff.delete();
						}

						// 返回
						mainHandler.postDelayed(closeRunnable, 10);
						return false;
					} else if (s <= 60000 && s >= 0) {
						bottomLayout.setVisibility(View.GONE);
						atNameText.setVisibility(View.GONE);
						avatarImage.setVisibility(View.GONE);

						anchorPanelLeft
								.setVisibility(View.GONE);
						overlayFrame
								.setVisibility(View.GONE);
						anchorPanelRight.setVisibility(View.GONE);
						bottomPanel
								.setVisibility(View.GONE);
						bottomPanel2
								.setVisibility(View.GONE);

						stopRecording(false);
						AppStatus.notifyOnEnter = false;

						/*
						 * 获取文件,准备上传
						 */
						anchorPanelLeft
								.setVisibility(View.VISIBLE);

						// Any earlier upload task is cancelled first so that only one runs at a
						// time.
						if (chatAdapter != null) {
							chatAdapter.cancel(true);
							chatAdapter = null;
						}
						chatAdapter = new RefreshTask(this, this);
						chatAdapter.execute(new HashMap[0]);
					} else {
						stopRecording(true);
						cancelRecord = true;
						anchorPanelLeft
								.setVisibility(View.GONE);
						overlayFrame
								.setVisibility(View.GONE);
						anchorPanelRight.setVisibility(View.GONE);
						bottomPanel
								.setVisibility(View.GONE);
						bottomPanel2
								.setVisibility(View.GONE);

						if (ff.exists()) {
							ff.delete();
						}

						// 返回
						mainHandler.postDelayed(closeRunnable, 10);
						return false;
					}
					break;
				default:
					break;
				}
				return true;
			}
		}
		return false;
	}

	public static int[] getIconIds(int speaker, int hold, boolean isVIP,
			String sex, int degree) {
		int[] ids = new int[2];
		// Slot 0 is a badge and slot 1 a role or sex icon, with 0 meaning none. Degree 9999 is
		// checked before anything else.
		if (degree == 9999) {
			ids[0] = 0;
			ids[1] = R.drawable.admin;
		} else if (speaker == 1 && isVIP) {
			ids[0] = R.drawable.cs_user_vip;
			ids[1] = R.drawable.immortal_raise;
		} else {
			// From 200 upward, the map entry is read without a null check, so every such value
			// must be present in roomMap.
			if (speaker >= 200) {
				ids[0] = 0;
				ids[1] = ((IconInfo) AppStatus.roomMap.get(String.valueOf(speaker))).iconId;
			} else {
				// A badge is given only for values up to 36 that exist in roomMap. From 37 to 199,
				// slot 0 stays 0.
				if (speaker <= 36) {
					if (AppStatus.roomMap
							.get(String.valueOf(speaker)) != null) {
						ids[0] = ((IconInfo) AppStatus.roomMap
								.get(String.valueOf(speaker))).iconId;
					}
				}
				if (hold >= 100 && AppStatus.roomMap.get(String.valueOf(hold)) != null) {
					ids[1] = ((IconInfo) AppStatus.roomMap
							.get(String.valueOf(hold))).iconId;
				} else {
					// This branch needs a non-null sex. Any value other than "男" gets the female
					// icon.
					if (sex.equals("男")) {
						ids[1] = R.drawable.cs_m;
					} else {
						ids[1] = R.drawable.cs_f;
					}
				}
			}
		}
		return ids;
	}

	private void sendEventMessage() {
		// Does nothing when backgroundHandler has not been set.
		if (backgroundHandler != null) {
			backgroundHandler.sendEmptyMessage(0);
		}
	}
}
