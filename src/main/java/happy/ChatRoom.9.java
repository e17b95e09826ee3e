package happy;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.TianGe9158.AVModule;

import happy.application.AppStatus;
import happy.model.AccountInfo;
import happy.model.UserInfo2;
import happy.net.ChatMessage;
import happy.net.RoomSocket;
import happy.util.ArrayUtil;
import happy.util.HtmlUtil;
import happy.util.Logger;
import happy.view.AutoScrollTextView;
import happy.view.EmojiAdapter;
import happy.view.GiftAdapter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Room screen. It owns the room socket, the AV module, three anchor audio slots (anchorIds) and
 * several timers, and release() frees all of them.
 */
public class ChatRoom extends Activity {
    public static boolean isActive = true;
    static int audioCount = 0;
    public static boolean isPaused = false;
    public static boolean isMuted2 = false;
    RoomSocket connection = null;
    private ChatMessage chatConfig = new ChatMessage();

    int cacheCount;
    int retryIndex;
    private String roomId;
    List gridList;
    Handler mainHandler = null;

    private TimerTask pollTask = null;
    Timer refreshTimer;
    private TimerTask countdownTask = null;
    private Timer countdownTimer;
    private TimerTask hideTask = null;
    private Timer hideTimer;
    private HandlerThread workerThread;
    private Handler offlineHandler;

    private ChatHelper helper;
    private ViewPager pager;
    private View anchorSlotView0;
    private View anchorSlotView1;
    private View anchorSlotView2;
    private LayoutInflater inflater;
    private LinearLayout anchorSlotLayout0;
    private LinearLayout anchorSlotLayout1;
    String audioPort;
    String lastAddedAnchorId = null;

    String[] anchorIds = new String[3]; // 能同时上三个主播
    private List activeAnchorIds = new ArrayList<>();

    AVModule avModule = null;
    boolean avInitialized = false;
    boolean autoPlay = true;
    AudioManager audioManager;

    private TextView statusText;
    private AutoScrollTextView scrollText = null;

    EditText inputEdit;
    RelativeLayout actionPanel;
    TextView badgeText;
    TextView badgeTextExtra;
    Spinner targetSpinner;
    GiftAdapter giftAdapter;
    private EmojiAdapter emojiAdapter;
    RelativeLayout barRight;
    GridView emojiGrid;
    GridView emojiGrid2;
    TabHost tabHost;
    ImageView avatarView;
    CheckBox privateCheck;
    private boolean hasNotified = false;
    private String lastAnnouncement = "";
    boolean isConnected = false;
    long firstTickTime = 0L;

    Timer cleanupTimer = null;
    TimerTask cleanupTask = null;

    Handler uiHandler2 = new ChatRoomHandler(this);
    BroadcastReceiver networkReceiver = new ExchangeBroadcastReceiver(this);

    /**
     * With a null anchorId and nobody on mic, admins mute every filled slot and other users unmute
     * every one. With anchors on mic, only one slot is left unmuted. Nothing happens while
     * isPaused is set, not even the AudioOpenTask post.
     */
    public void openAudio(String anchorId) {
        Logger.verbose("ChatRoom", "openAudioShow start id , anchorOnMicList.size():" + anchorId + ","
                + activeAnchorIds.size());
        if (isPaused) {
            Logger.debug("ChatRoom", "openAudioShow return.");
            return;
        }

        // This is posted before any status change below and is posted even if those changes throw.
        // mainHandler must already be set.
        mainHandler.post(new AudioOpenTask(this));
        try {
            if (anchorId == null) {
                if (activeAnchorIds.size() == 0) { //播主下麦
                    int i = 0;
                    for (; i < anchorIds.length; i++) {
                        if (anchorIds[i] != null) {
                            if (AppStatus.isAdmin) {
                                // Slot ids must parse as integers. A NumberFormatException is
                                // caught below and skips the remaining slots.
                                avModule.SetAudioStatus(Integer.valueOf(anchorIds[i]), 0);
                                Logger.verbose("ChatRoom", "没人开麦，把音频都关了 i:" + i);
                            } else {
                                avModule.SetAudioStatus(Integer.valueOf(anchorIds[i]), 1);
                            }
                        }
                    }
                } else {
                    // 如果列表中有多位主播，则仅仅打开第一个，其它的全部关掉
                    boolean hasTodoIt = false;
                    for (int i = 0; i < anchorIds.length; i++) {
                        if (anchorIds[i] == null)
                            continue;

                        // Array order wins, not list order. For example, anchorIds {"7","9",null}
                        // with activeAnchorIds ["9","7"] opens "7" and mutes "9". hasTodoIt keeps
                        // it to one open slot.
                        if (activeAnchorIds.indexOf(anchorIds[i]) != -1 && !hasTodoIt) {
                            avModule.SetAudioStatus(Integer.valueOf(anchorIds[i]), 1);
                            lastAddedAnchorId = anchorIds[i];
                            Logger.verbose("ChatRoom", "只打开一路音频 i:" + i);
                            hasTodoIt = true;
                        } else {
                            avModule.SetAudioStatus(Integer.valueOf(anchorIds[i]), 0);
                            Logger.verbose("ChatRoom", "其他的全关上 i:" + i);
                        }
                    }
                }

            } else {
                // With an explicit id and nobody on mic, admins leave every status unchanged. This
                // differs from the null-id branch, which mutes everything for admins.
                if (activeAnchorIds.size() == 0) { //播主下麦
                    for (int i = 0; i < anchorIds.length; i++) {
                        if (anchorIds[i] != null && !AppStatus.isAdmin)
                            avModule.SetAudioStatus(Integer.valueOf(anchorIds[i]), 1);
                    }
                } else {
                    // If anchorId is not on mic, nothing changes. Only other ids in
                    // activeAnchorIds are muted here; slot ids that are not on mic are left as
                    // they were.
                    if (activeAnchorIds.indexOf(anchorId) != -1) {
                        avModule.SetAudioStatus(Integer.valueOf(anchorId), 1);
                        Logger.verbose("ChatRoom", "openAudioShow id:" + anchorId);
                        lastAddedAnchorId = anchorId;

                        if (activeAnchorIds.size() > 1) {
                            for (int i = 0; i < activeAnchorIds.size(); i++) {
                                if (!((String) activeAnchorIds.get(i)).equals(anchorId)) {
                                    avModule.SetAudioStatus(Integer.valueOf((String) activeAnchorIds.get(i)), 0);
                                    Logger.verbose("ChatRoom", "openAudioShow close mic anchorOnMicList.get(i):"
                                            + (String) activeAnchorIds.get(i));
                                }
                            }
                        }
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            System.gc();
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void refreshCounts() {
        badgeText.setText(String.valueOf(cacheCount));
        badgeTextExtra.setText(String.valueOf(retryIndex));
    }

    /**
     * Every rejection switches to the MsgChat tab, shows a system message and returns without
     * sending. chatConfig is one reused object, so any field not set in this call keeps its value
     * from the previous send.
     */
    protected void sendChat() {
        try {
            // 空消息
            if ("".equals(inputEdit.getText().toString().trim())) {
                tabHost.setCurrentTabByTag("MsgChat");
                showSystemMessage(true, "不能发送空消息...");
            }
            // 用户没有登录
            else if (!((AppStatus) getApplicationContext()).isOnline()) {
                showLoginPrompt(0);
            }
            // 开始检验权限
            else {
                int userId = 0;
                String targetName;

                try {
                    targetName = targetSpinner.getSelectedItem().toString();
                } catch (Exception e) {
                    tabHost.setCurrentTabByTag("MsgChat");
                    showSystemMessage(true, "请选择消息发送对象...");
                    return;
                }
                Logger.info("ChatRoom", "发送消息 sToUserName，屏蔽公聊，屏蔽私聊：" + targetName + ","
                        + connection.currentRoom.publicChatBlocked + "," + connection.currentRoom.privateChatAllowed);
                boolean isPrivate = false;
                // Broadcast target: toUserId -1. The private checkbox is ignored, so broadcasts
                // are always public.
                if (targetName.equals("所有人")) {
                    chatConfig.chatType = 0;
                    chatConfig.toUserId = -1;
                    chatConfig.toUserName = "所有人";
                    // Privileged for level 11 and up, or once hasNotified is set.
                    if (connection.myInfo.getLevel() >= 11 || hasNotified) {
                        chatConfig.privileged = true;
                    } else {
                        chatConfig.privileged = false;
                    }
                } else { // 向个人发出消息
                    // A return value of 0 means no usable id, and the send is refused.
                    userId = findSelectedPlayerId();
                    if (userId == 0) {
                        tabHost.setCurrentTabByTag("MsgChat");
                        showSystemMessage(true, "此人ID号错误，不能与之聊天...");
                        return;
                    } else {
                        chatConfig.toUserId = userId;
                    }

                    if (chatConfig.toUserId == chatConfig.fromUserId) {
                        tabHost.setCurrentTabByTag("MsgChat");
                        showSystemMessage(true, "不能给自己发消息...");
                        return;
                    }

                    try {
                        // The users map is keyed by the id as a string. An exception here is only
                        // logged, and sending continues with the previous toUserName and
                        // toUserType.
                        UserInfo2 dstUser = (UserInfo2) connection.currentRoom.users.get(String.valueOf(userId).trim());
                        if (dstUser == null) {
                            tabHost.setCurrentTabByTag("MsgChat");
                            showSystemMessage(true, "您聊天的用户对象已不在房间内。");
                            return;
                        }
                        chatConfig.toUserName = dstUser.getName();
                        if (chatConfig.toUserName == null)
                            chatConfig.toUserName = "";
                        chatConfig.toUserType = dstUser.getUserType();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (privateCheck.isChecked()) {
                        isPrivate = true;
                    }
                }
                chatConfig.extra = "";
                chatConfig.fontName = "Times New Roman";
                chatConfig.roomTag = "0";

                // Emoji are counted as "<img src=" occurrences in this HTML. Counting must happen
                // here, before replaceImageTags rewrites the tags.
                String rawstr = HtmlUtil.normalize(HtmlUtil.cleanHtml(Html.toHtml(inputEdit.getText())));
                Logger.info("ChatRoom", "m_Socket.m_myInfo.GetLevel(),GetLeader,str: " + connection.myInfo.getLevel()
                        + "," + connection.myInfo.getLeader() + "," + rawstr);
                // Limits apply only below level 11 and when the leader value is not 40. Counts
                // must exceed the number shown to be rejected, e.g. 3 tags fail the public check
                // but pass the private one.
                if (connection.myInfo.getLevel() < 11 && connection.myInfo.getLeader() != 40) {
                    // 普通用户权限验证
                    if (!isPrivate) {
                        // A recipient whose toUserType is 36 is exempt from the public block, and
                        // the same value exempts them from the private block at 299.
                        if (connection.myInfo.getLevel() < 4 && connection.currentRoom.publicChatBlocked
                                && chatConfig.toUserType != 36) {
                            tabHost.setCurrentTabByTag("MsgChat");
                            showSystemMessage(true,
                                    "1-3级游客在房间里不能公聊，被管理员暂时屏蔽了，升级vip，无限制发言！");
                            return;
                        }

                        // 计算该消息包含的表情个数
                        int emojiCount = HtmlUtil.countOccurrences(rawstr, "<img src=");
                        if (emojiCount > 2) {
                            tabHost.setCurrentTabByTag("MsgChat");
                            showSystemMessage(true, "游客发送公聊时，表情数不能超过1个，升级vip，无限制发言！");
                            return;
                        }

                        // Length is taken from the typed text, not from the HTML.
                        if (inputEdit.getText().length() > 5) {
                            tabHost.setCurrentTabByTag("MsgChat");
                            showSystemMessage(true, "游客发送公聊时，最多能发送5个字符，升级vip，无限制发言！");
                            return;
                        }
                    } else {
                        // 私聊

                        boolean userTypeOfMsgRecipient = chatConfig.toUserType == 36;
                        if (!userTypeOfMsgRecipient && !connection.currentRoom.privateChatAllowed) {
                            tabHost.setCurrentTabByTag("MsgChat");
                            showSystemMessage(true, "房间里游客不能私聊，被管理员屏蔽了，升级vip，无限制发言！");
                            return;
                        }

                        // 计算该消息包含的表情个数
                        int emojiCount = HtmlUtil.countOccurrences(rawstr, "<img src=");
                        if (emojiCount > 3) {
                            tabHost.setCurrentTabByTag("MsgChat");
                            showSystemMessage(true, "游客发送悄悄话时，表情数不能超过2个，升级vip，无限制发言！");
                            return;
                        }

                        if (inputEdit.getText().length() > 10) {
                            tabHost.setCurrentTabByTag("MsgChat");
                            showSystemMessage(true, "游客发送悄悄话时，最多能发送10个字符，升级vip，无限制发言！");
                            return;
                        }
                    }
                } else {
                    // 计算该消息包含的表情个数
                    int emojiCount = HtmlUtil.countOccurrences(rawstr, "<img src=");
                    if (emojiCount > 11) {
                        tabHost.setCurrentTabByTag("MsgChat");
                        showSystemMessage(true, "表情数不能超过10个");
                        return;
                    }
                }

                String str = replaceImageTags(rawstr);

                // The 400 limit is measured after image replacement, on the exact string that gets
                // sent.
                if (str.length() > 400) {
                    tabHost.setCurrentTabByTag("MsgChat");
                    showSystemMessage(true, "聊天内容最多能发送400个字符！");
                } else if (lastAnnouncement.equalsIgnoreCase(str)) {
                    tabHost.setCurrentTabByTag("MsgChat");
                    showSystemMessage(true, "前后两句的聊天内容不能相同!");
                } else {
                    Logger.info("ChatRoom", "可以发送聊天信息--bPrivate:" + isPrivate + "," + str);

                    chatConfig.content = str;
                    // This is stored before sending. A private message sent while disconnected
                    // still counts as the last message.
                    lastAnnouncement = str;

                    // 私聊消息先显示到自己的界面
                    if (isPrivate) {
                        // When disconnected, the private message is not echoed locally, but
                        // connection.sendChat below is still called.
                        if (!isConnected) {
                            Toast.makeText(this, "网络断开，请重新连接！", Toast.LENGTH_LONG).show();
                        } else {
                            displayMessage(chatConfig, isPrivate, true);
                        }
                    }

                    tabHost.setCurrentTabByTag("MsgChat");

                    // 最后发送给服务器
                    connection.sendChat(chatConfig, str, isPrivate);

                    inputEdit.setText("");
                    actionPanel.setVisibility(View.GONE);
                    // Records the time of the last chat or notice; shouts do not update it.
                    firstTickTime = System.currentTimeMillis();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Not wrapped in try. A null or non-numeric audioPort makes parseInt throw out of this method.
     */
    protected void sendNotice() {
        if (inputEdit.getText().length() == 0) {
            tabHost.setCurrentTabByTag("MsgChat");
            showSystemMessage(true, "不能发送空公告...");
            return;
        }

        // 权限不足的时候
        System.out.println("King:" + connection.myInfo.getLeader());
        // Leader values of 40 and below are refused, so only values above 40 may post notices.
        if (connection.myInfo.getLeader() <= 40) {
            tabHost.setCurrentTabByTag("MsgChat");
            showSystemMessage(true, "权限不足,不能发送临时公告!");
        }

        // 权限足够
        else {

            String notice = HtmlUtil.normalize(HtmlUtil
                    .cleanHtml(Html.toHtml(inputEdit.getText())));
            // Emoji are counted before replacement; up to 3 are allowed.
            int imgcount = HtmlUtil.countOccurrences(notice, "<img src=");
            if (imgcount > 3) {
                tabHost.setCurrentTabByTag("MsgChat");
                showSystemMessage(true, "发送临时公告表情数不能超过3个");
                return;
            }

            notice = replaceImageTags(notice);

            if (notice.length() > 100) {
                tabHost.setCurrentTabByTag("MsgChat");
                showSystemMessage(true, "公告内容最多能发送100个字符！");
                return;
            } else {
                Logger.info("ChatRoom", "发送临时公告:" + audioPort + "," + notice);

                connection.sendNotice(Integer.parseInt(audioPort), notice);
                // 清空输入框，隐藏actionPanel
                inputEdit.setText("");
                actionPanel.setVisibility(View.GONE);
                firstTickTime = System.currentTimeMillis();

            }
        }
    }

    /**
     * Checks run in order: empty input, then the 5000-coin balance, then login. A logged-out user
     * with too few coins sees the coin message first.
     */
    protected void sendShout() {
        try {
            // 空喇叭
            if (inputEdit.getText().length() == 0) {
                tabHost.setCurrentTabByTag("MsgChat");
                showSystemMessage(true, "不能发送空喇叭...");
            }

            else if (connection.myInfo.coins < 5000) { // 用户帐户没有钱了
                tabHost.setCurrentTabByTag("MsgChat");
                showSystemMessage(true, "发送喇叭需要消耗5000币,金币不足");
            }

            // 防止没有登录
            else if (!((AppStatus) getApplicationContext()).isOnline()) {
                showLoginPrompt(0);
            }

            // 开始检验权限
            else {
                // 设置全频道聊天
                chatConfig.chatType = 0;
                chatConfig.toUserId = -1;
                chatConfig.toUserName = "所有人";
                chatConfig.privileged = true;
                chatConfig.extra = "";
                chatConfig.fontName = "Times New Roman";
                // The room id is sent as roomTag, whereas sendChat uses "0".
                chatConfig.roomTag = roomId;

                // 取当前系统时间显示在小喇叭消息中。
                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
                // The "(HH:mm:ss)" suffix is 10 characters, appended before the limit checks. This
                // leaves about 90 characters of message within the 100 limit.
                String rawstr = HtmlUtil.normalize(HtmlUtil.cleanHtml(Html
                        .toHtml(inputEdit.getText()))
                        + "(" + formatter.format(new Date()) + ")");
                int imgcount = HtmlUtil.countOccurrences(rawstr, "<img src=");
                if (imgcount > 3) {
                    tabHost.setCurrentTabByTag("MsgChat");
                    showSystemMessage(true, "发送喇叭表情数不能超过3个");
                    return;
                }

                String str = replaceImageTags(rawstr);

                if (str.length() > 100) {
                    tabHost.setCurrentTabByTag("MsgChat");
                    showSystemMessage(true, "喇叭内容最多能发送100个字符！");
                    return;
                } else {
                    Logger.info("ChatRoom", "可以发送小喇叭:" + str);
                    chatConfig.content = str;
                    lastAnnouncement = str;
                    // 跳转到聊天记录页
                    tabHost.setCurrentTabByTag("MsgChat");

                    // 最后发送给服务器
                    connection.sendSpeaker(chatConfig, str);
                    // 发送完并页面跳转后再把输入框清空
                    inputEdit.setText("");
                    //关掉action panel
                    actionPanel.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The scroll message is queued only while the marquee is scrolling.
     */
    public void refreshScroll() {
        if (scrollText.isScrolling) {
            uiHandler2.sendMessage(uiHandler2.obtainMessage(1156, 0, 0, Integer.valueOf(0)));
        }
    }

    /**
     * Hides the private checkbox, right bar and emoji grid. The first call builds the item grid;
     * later calls only show it and never hide it.
     */
    protected void showMoreItems() {
        try {
            if (privateCheck.getVisibility() == View.VISIBLE) {
                privateCheck.setVisibility(View.GONE);
            }
            if (barRight.getVisibility() == View.VISIBLE) {
                barRight.setVisibility(View.GONE);
            }
            if (emojiGrid.getVisibility() == View.VISIBLE) {
                emojiGrid.setVisibility(View.GONE);
            }

            if (giftAdapter != null) {
                if (emojiGrid2.getVisibility() == View.GONE) {
                    emojiGrid2.setVisibility(View.VISIBLE);
                    Logger.info("ChatRoom", "giftAdapter");
                    refreshCoinLabels();
                }
            } else {
                Logger.debug("ChatRoom", "from onButtonMoreItem() to initGiftView()");
                setupItemGrid();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the emoji grid on first use; later calls only make it visible.
     */
    protected void showEmojiGrid() {
        if (emojiGrid2.getVisibility() == View.VISIBLE) {
            emojiGrid2.setVisibility(View.GONE);
        }

        if (emojiAdapter != null) {
            if (emojiGrid.getVisibility() == View.GONE)
                emojiGrid.setVisibility(View.VISIBLE);
        } else {
            setupFaceGrid();
        }
    }

    /**
     * Starts MainActivity without finishing this activity. Video is cancelled only when both
     * autoPlay and avInitialized are set.
     */
    protected void leaveRoom() {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);

        AppStatus.initialized = true;
        if (autoPlay && avInitialized) {
            cancelVideo(true);
        }
        AccountInfo accountInfo = AppStatus.accountInfo;
        Logger.info("ChatRoom", "isOpen,isAudioOpen: " + autoPlay + "," + isActive);
    }

    public Handler getHandler() {
        return uiHandler2;
    }

    /**
     * Mutes every filled slot. The AudioCancelTask is posted first, and a bad slot id stops the
     * loop early.
     */
    public void cancelAudio() {
        mainHandler.post(new AudioCancelTask(this));
        try {
            Logger.verbose("ChatRoom", "cancelAudioShow--anchorIDList: " + ArrayUtil.join(anchorIds));
            for (int i = 0; i < anchorIds.length; i++) {
                if (anchorIds[i] != null) {
                    avModule.SetAudioStatus(Integer.valueOf(anchorIds[i]), 0);
                    Logger.verbose("ChatRoom", "cancelAudioShow i:" + i);
                }
            }
        } catch (OutOfMemoryError e) {
            System.gc();
            e.printStackTrace();
        } catch (Exception e) {
            System.gc();
            e.printStackTrace();
        }

    }

    /**
     * Fields are nulled after closing, so repeated calls skip what is already released. Only slot
     * 0's output is deleted before the AV module is closed.
     */
    public void release() {
        Logger.verbose("ChatRoom", "closeThread");
        AccountInfo accountInfo = AppStatus.accountInfo;
        Logger.info("ChatRoom", "isOpen,isAudioOpen: " + autoPlay + "," + isActive);

        if (avModule != null) {
            if (anchorIds[0] != null) {
                avModule.DeleteOutput(Integer.valueOf(anchorIds[0]));
            }
            avModule.Close();
            avModule = null;
        }

        if (connection != null) {
            connection.close();
            connection = null;
        }

        if (workerThread != null) {
            workerThread.quit();
            workerThread = null;
        }

        // Each timer is cancelled only when its task field is set; a timer whose task is null
        // stays running.
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
            refreshTimer.cancel();
            refreshTimer = null;
        }

        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
            countdownTimer.cancel();
            countdownTimer = null;
        }

        if (hideTask != null) {
            hideTask.cancel();
            hideTask = null;
            hideTimer.cancel();
            hideTimer = null;
        }

        // cleanupTimer and cleanupTask are cleared independently, because either may be set
        // without the other.
        if (cleanupTimer != null) {
            cleanupTimer.cancel();
            cleanupTimer = null;
        }

        if (cleanupTask != null) {
            cleanupTask.cancel();
            cleanupTask = null;
        }

        if (AppStatus.isFirstRun) {
            AppStatus.isFirstRun = false;
        }

        // 重新发起离线挂机
        if (offlineHandler != null) {
            Logger.info("ChatRoom", "退出房间时，重新发起离线挂机");
            offlineHandler.sendMessage(offlineHandler.obtainMessage(1227, 0, 0, Integer.valueOf(0)));
        }

        System.gc();
    }
}
