package happy;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.TianGe9158.AVModule;

import happy.application.AppStatus;
import happy.c.GiftItem;
import happy.c.UserInfo2;
import happy.net.RoomEvent;
import happy.net.RoomSocket;
import happy.util.ArrayUtil;
import happy.util.Logger;
import happy.view.AutoScrollTextView;
import happy.view.ChatAdapter;
import happy.view.MovementHelper;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ChatRoom extends Activity {
    public static ChatAdapter chatPanel;
    public static boolean isActive = true;
    static int audioCount = 0;
    public static boolean isPaused = false;
    private ViewGroup.LayoutParams layoutParams;
    SeekBar volumeBar;
    AudioManager audioManager;
    private ImageView currentAnchorIcon;
    private TextView titleText;
    private Timer hideTimer;
    private RelativeLayout roomLayout;
    private TextView nameText;
    private TextView levelText;
    private TextView countText;
    ListView userListView;
    List anchorItems;
    private List allUsers;
    private List giftCache;
    private List faceCache;
    List searchResults;
    EditText giftInput;
    ImageView closeIcon;
    SlidingDrawer leftDrawer;
    private RadioButton chatRadio;
    private RadioButton filterSecondRadio;
    private RadioButton bottomRadio;
    EditText searchInput;
    int hideCount;
    Handler uiHandler;
    Timer refreshTimer;
    ArrayAdapter anchorAdapter;
    Spinner targetSpinner;
    private TextView speakerText;
    TextView micStatusText;
    private ViewPager pager;
    List pageViews;
    private View anchorSlotView2;
    private LinearLayout anchorSlotLayout0;
    private LinearLayout anchorSlotLayout1;
    private LinearLayout anchorSlotLayout2;
    private ImageView backgroundIcon;
    private ImageView cameraIcon2;
    private ImageView pageThreeIcon;
    ImageView anchorBadgeOne;
    ImageView anchorBadgeTwo;
    ImageView anchorBadgeThree;
    private Bitmap defaultBitmap = null;
    String lastAddedAnchorId = null;
    String[] anchorIds = new String[3];
    private List activeAnchorIds = new ArrayList();
    AVModule avModule = null;
    boolean avInitialized = false;
    private int anchorCount = 0;
    private int currentAnchorId = 0;
    String currentMicId = null;
    boolean autoPlay = true;
    private TimerTask hideTask = null;
    Timer switchTimer = null;
    private AutoScrollTextView scrollText = null;
    int loginStep = 0;
    Handler mainHandler = null;
    RoomSocket connection = null;
    boolean isMuted = false;
    boolean isSpeaking = false;
    UserListAdapter giftSender = null;
    Map choiceUserMap = null;
    private TimerTask pollTask = null;
    boolean isReconnecting = false;
    Handler uiHandler2 = new UiHandler(this);
    private Html.ImageGetter chatImageGetter = new ScaledImageGetter(this);
    private Html.ImageGetter giftImageGetter = new ItemImageGetter(this);
    private CompoundButton.OnCheckedChangeListener checkChangeListener = new RoomTypeCheckListener(this);

    /**
     * Clears the global session token and room reference only when a room is registered. It then
     * asks whatever ChatRoom is registered to exit. Any failure during lookup or exit is
     * swallowed, so this method never throws.
     */
    private void releaseRoomStatus() {
        if (AppStatus.chatRoom != null) {
            AppStatus.sessionToken = null;
            AppStatus.chatRoom = null;
        }
        try {
            if (AppStatus.findActivity("ChatRoom") != null) {
                ((ChatRoom) AppStatus.findActivity("ChatRoom")).exitRoom(false);
            }
        } catch (Exception _ex) {
        }
    }

    /**
     * Restarts the reconnect polling so that at most one ConnectRetryTask is ever scheduled. The
     * old task and timer are cancelled before new ones are made. The first run comes after 1 s and
     * repeats every 10 s. Timer(true) uses a daemon thread, so it does not keep the process alive.
     */
    final void startRefreshTimer() {
        isReconnecting = false;

        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }

        pollTask = new ConnectRetryTask(this);
        refreshTimer = new Timer(true);
        refreshTimer.schedule(pollTask, 1000L, 10000L);
    }

    /**
     * Stops polling after the network drops. The timer is cancelled inside the pollTask check,
     * which relies on startRefreshTimer always setting pollTask and refreshTimer together.
     */
    final void onNetworkLost() {
        showSystemMessage(false, "网络断开啦，请设置网络哦！");
        isReconnecting = false;
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * Refills the user list, but only while the left drawer is open. If there are no users,
     * message 1148 is posted instead. The first call builds the adapter through initUserList2,
     * because isSpeaking is false until then.
     */
    final void updateAdapter() {
        if ((leftDrawer != null) && (leftDrawer.isOpened())) {
            Logger.debug("ChatRoom",
                    "updateAdapter isWhichList,isSearched:" + hideCount
                            + "," + isMuted);
            if ((allUsers != null) && (!allUsers.isEmpty())) {
                if (!isSpeaking) {
                    initUserList2();
                }
                // Both lists are recreated if either one is null, so they are always either both
                // fresh or both cleared.
                if ((searchResults == null) || (anchorItems == null)) {
                    searchResults = new ArrayList();
                    anchorItems = new ArrayList();
                } else {
                    searchResults.clear();
                    anchorItems.clear();
                }
                // hideCount picks the source list: 902 all users, 901 giftCache, 904 faceCache.
                // Any other value leaves the list empty.
                switch (hideCount) {
                    case 902:
                        anchorItems.addAll(allUsers);
                        break;
                    case 901:
                        anchorItems.addAll(giftCache);
                        break;
                    case 904:
                        anchorItems.addAll(faceCache);
                        break;
                }
                // When isMuted is set, the adapter shows only the entries that match the current
                // search text.
                if (!isMuted) {
                    giftSender.setData(anchorItems);
                } else {
                    searchUsers(searchInput.getText());
                    giftSender.setData(searchResults);
                }
                // Selection is reset because positions from the old data no longer point at the
                // same users.
                giftSender.setSelectedIndex(-1);
                giftSender.notifyDataSetChanged();
            } else {
                uiHandler.sendMessage(uiHandler.obtainMessage(1148));
            }
        } else
            Logger.error("ChatRoom", "userListSliding == null!");
    }

    /**
     * Builds the user list adapter and marks it built (isSpeaking = true), so updateAdapter will
     * not rebuild it. Preconditions: allUsers and choiceUserMap are non-null, and every non-null
     * anchorIds entry is a key in connection.room.users. hideCount is set to 902 to match the
     * all-users list loaded here.
     */
    final void initUserList2() {
        anchorItems = new ArrayList();
        anchorItems.addAll(allUsers);
        searchResults = new ArrayList();
        giftSender = new UserListAdapter(this,
                this, anchorItems);
        userListView.setAdapter(giftSender);
        userListView.setOnItemClickListener(new UserItemClickListener(this));

        // The default radio is checked before the listeners are attached, so setting it does not
        // fire checkChangeListener.
        filterSecondRadio.setChecked(true);
        chatRadio.setOnCheckedChangeListener(checkChangeListener);
        filterSecondRadio.setOnCheckedChangeListener(checkChangeListener);
        bottomRadio.setOnCheckedChangeListener(checkChangeListener);

        for (int i = 0; i < anchorIds.length; i++) {
            if (anchorIds[i] != null) {
                String fullName = ((UserInfo2) connection.room.users
                        .get(String.valueOf(anchorIds[i]))).getDisplayName();

                // An anchor name is added to the spinner only when it is not already there, which
                // keeps entries unique.
                if (anchorAdapter.getPosition(fullName) < 0) {
                    updateUserName(Integer.valueOf(anchorIds[i]).intValue(),
                            fullName);
                }
                // The spinner selection follows the anchor on the current page.
                if (i == currentPageIndex()) {
                    targetSpinner.setSelection(anchorAdapter.getPosition(fullName));
                }
            }
        }
        Logger.debug("ChatRoom",
                "choiceUserMap:"
                        + choiceUserMap.toString());
        isSpeaking = true;
        hideCount = 902;
    }

    private void restartApp() {
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());

        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing launch activity and closes the activities
        // above it.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(launchIntent);
    }

    /**
     * Synchronized so that switches from different threads do not interleave. An out-of-range
     * index or an empty slot is ignored. If the anchor is already current, audio and video are
     * only stopped while paused. AVModule is created lazily, and the very first switch goes
     * through initVideoShow instead of InsertOutput.
     */
    private synchronized void onChangeAnchor(int index) {

        if ((index >= 0) && (index < anchorIds.length) && (anchorIds[index] != null)) {
            int nAnchorUserid = Integer.valueOf(anchorIds[index]).intValue();
            Logger.info("ChatRoom",
                    "onChangeAnchor index,anchorIDList[index]:"
                            + index + "," + nAnchorUserid);
            if (nAnchorUserid == currentAnchorId) {
                if (isPaused) {
                    cancelVideo(false);
                    cancelAudio();
                }
            } else {
                if (avModule == null) {
                    avModule = new AVModule(this);
                }
                if (!avInitialized) {
                    Logger.info(
                            "ChatRoom",
                            "onChangeAnchor initFirstVideoShow nAnchorUserid:"
                                    + nAnchorUserid);
                    initVideoShow();
                    // Assigned after initVideoShow, so the id is only recorded once the first
                    // video setup has run.
                    currentAnchorId = nAnchorUserid;
                } else {

                    // Assigned before InsertOutput, so the id changes even if the insert below
                    // throws.
                    currentAnchorId = nAnchorUserid;
                    try {
                        // An output is inserted into the slot layout matching index only once per
                        // anchor, so switching back reuses it.
                        if (avModule.GetOutput(nAnchorUserid) == null) {
                            switch (index) {
                                default:
                                    break;
                                case 0:
                                    avModule.InsertOutput(nAnchorUserid, anchorSlotLayout0, layoutParams);
                                    break;
                                case 1:
                                    avModule.InsertOutput(nAnchorUserid, anchorSlotLayout1, layoutParams);
                                    break;
                                case 2:
                                    avModule.InsertOutput(nAnchorUserid, anchorSlotLayout2, layoutParams);
                                    break;
                            }
                        }
                        if ((autoPlay) && (!isPaused))
                            openVideo(false);
                        else {
                            cancelVideo(false);
                        }
                        if ((!isActive) || (isPaused))
                            cancelAudio();
                    } catch (OutOfMemoryError ooMemery) {
                        Logger.error("ChatRoom",
                                "onChangeAnchor m_avmodule InsertOutput OutOfMemoryError.");
                        System.gc();
                        ooMemery.printStackTrace();
                    } catch (Exception e) {
                        Logger.error("ChatRoom",
                                "onChangeAnchor m_avmodule InsertOutput error.");
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * opencmd 0 removes an anchor's audio and 1 adds it; other values are ignored. activeAnchorIds
     * holds ids as strings, and the indexOf checks keep them unique.
     */
    private void onChangeAudioAnchor(int nAnchorUserid, int opencmd) {
        String strUserID = String.valueOf(nAnchorUserid);

        switch (opencmd) {
            case 0:
                if (activeAnchorIds.indexOf(strUserID) != -1) {
                    Logger.info(
                            "ChatRoom",
                            "changeAudio Anchor removed: "
                                    + nAnchorUserid + " , " + opencmd + " , " + activeAnchorIds);
                    activeAnchorIds.remove(strUserID);
                    cancelAudio();
                    if (anchorIds[currentPageIndex()] != null) {
                        anchorIds[currentPageIndex()].equals(strUserID);
                    }
                    // With autoPlay on, currentMicId becomes the most recently added remaining id.
                    // Audio then prefers the current page, then the previous page, then the next.
                    // The pager moves by one item to reach that neighbour.
                    if ((autoPlay) && (activeAnchorIds.size() > 0)) {
                        currentMicId = (String) activeAnchorIds.get(activeAnchorIds.size() - 1);
                        if ((anchorIds[currentPageIndex()] != null)
                                && (activeAnchorIds.indexOf(anchorIds[currentPageIndex()]) != -1)) {
                            currentAnchorIcon.setVisibility(View.VISIBLE);
                            openAudio(anchorIds[currentPageIndex()]);
                        } else if ((anchorIds[previousPageIndex()] != null)
                                && (activeAnchorIds.indexOf(anchorIds[previousPageIndex()]) != -1)) {
                            pager.setCurrentItem(pager.getCurrentItem() - 1);
                            openAudio(anchorIds[previousPageIndex()]);
                        } else if ((anchorIds[nextPageIndex()] != null)
                                && (activeAnchorIds.indexOf(anchorIds[nextPageIndex()]) != -1)) {
                            pager.setCurrentItem(pager.getCurrentItem() + 1);
                            openAudio(anchorIds[nextPageIndex()]);
                        }
                    }
                }
                Logger.info(
                        "ChatRoom",
                        "changeAudio Anchor removed end: "
                                + nAnchorUserid + " , " + opencmd);
                break;
            case 1:
                if (activeAnchorIds.indexOf(strUserID) == -1) {

                    Logger.info(
                            "ChatRoom",
                            "changeAudio Anchor added: "
                                    + nAnchorUserid + " , " + opencmd + " , "
                                    + activeAnchorIds);
                    activeAnchorIds.add(strUserID);
                    // Stream 3 is AudioManager.STREAM_MUSIC. The value is only logged.
                    int currentVolume = audioManager.getStreamVolume(3);
                    Logger.info(
                            "ChatRoom",
                            "changeAudio Anchor added:currentVolume,minVolume: "
                                    + currentVolume + "," + audioCount);
                    lastAddedAnchorId = strUserID;
                    // While the activity is inactive, newly added audio is cancelled instead of
                    // played.
                    if (isActive)
                        openAudio(strUserID);
                    else {
                        cancelAudio();
                    }
                    if ((anchorIds[currentPageIndex()] != null)
                            && (anchorIds[currentPageIndex()].equals(strUserID))) {
                        currentAnchorIcon.setVisibility(View.VISIBLE);
                    } else if (autoPlay) {
                        if ((anchorIds[previousPageIndex()] != null)
                                && (anchorIds[previousPageIndex()].equals(strUserID))) {
                            pager.setCurrentItem(pager.getCurrentItem() - 1);
                        } else if ((anchorIds[nextPageIndex()] != null)
                                && (anchorIds[nextPageIndex()].equals(strUserID))) {
                            pager.setCurrentItem(pager.getCurrentItem() + 1);
                        }
                    }
                }
                Logger.info("ChatRoom",
                        "changeAudio Anchor added end: "
                                + nAnchorUserid + " , " + opencmd);
                break;
        }
    }

    /**
     * Fills a video slot with an anchor. Nothing happens for an out-of-range index, a null id, an
     * id already in a slot, or an id that differs from the server's anchorList at that index. A
     * non-numeric id or a short anchorList throws, and the exception is swallowed below.
     */
    private void addAnchor(int index, String singleUserID)
    {
        if((index >= 0) && (index < anchorIds.length) && (singleUserID != null))
        {
            try
            {
                /*
                * 如果anchor list 中已经存在singleUserID，则不用添加了
                */
                int hasExistedAs = findAnchorIndex(singleUserID);
                if(hasExistedAs != -1)
                    return;

                int[] anchorList = connection.room.anchorList;
                Logger.info("ChatRoom", "增加主播 AnchorList:"
                        + ArrayUtil.format(anchorList));

                int nUserID = Integer.valueOf(singleUserID).intValue();

                if(anchorList[index] == nUserID) {
                    anchorIds[index] = singleUserID;

                    // anchorCount counts filled slots, and the first one drives the initial page
                    // choice.
                    anchorCount++;

                    Logger.info("ChatRoom",
                            "addAnchorList sUserID,index of anchorIDList:" + singleUserID +
                                    ", " + index);

                    // For the first anchor, the pager moves to its slot. Pager items are slot
                    // index + 300 (slot 2 → item 302), matching the 300 used for slot 0 in
                    // switchAnchor. If the pager is already there, the mic name is set and message
                    // 1143 is posted with the index.
                    if(anchorCount == 1) {
                        if(currentPageIndex() != index)
                            pager.setCurrentItem(index + 300);
                        else {
                            setMicName2(singleUserID);
                            uiHandler2.sendMessage(uiHandler2.obtainMessage(1143, index, 0));
                        }

                        Logger.info("ChatRoom", "addAnchorList 进来的是第一个主播，则直接打开视频.");
                    } else {
                        // Later anchors only take effect right away when their slot is the current
                        // page.
                        if(index == currentPageIndex()) {
                            setMicName2(singleUserID);
                            uiHandler2.sendMessage(uiHandler2.obtainMessage(1143, index, 0));
                            Logger.info("ChatRoom", "addAnchorList 当前视频空缺的话，打开视频;.");
                        }
                    }
                    // The nickname is looked up in anchorUsers first, then in the general users
                    // map.
                    UserInfo2 u = null;
                    if((connection.room.anchorUsers != null) && (!connection.room.anchorUsers.isEmpty()))
                        u = (UserInfo2)connection.room.anchorUsers.get(singleUserID);

                    if((u == null) && (connection.room.users != null) && (!connection.room.users.isEmpty())) {
                        u = (UserInfo2)connection.room.users.get(singleUserID);
                    }

                    if (u != null)
                        showSystemMessage  ( false,    String.valueOf(u.nickname) + "成为主持人");


                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void resetOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Shows a gift in the chat box and the running text. The close icon is hidden even when
     * paused, but nothing else happens while paused.
     */
    private void showLuxuriousItem(RoomEvent messageInTo)
    {
        // set Close Btn Gone
        if(closeIcon.getVisibility() == View.VISIBLE)
            closeIcon.setVisibility(View.GONE);
        if (!isPaused) {

            try
            {
                String sItemIndex = String.valueOf(messageInTo.itemIndex);
                String unit = "个";
                Logger.info("ChatRoom", "onDisplayLuxuriousItemMessage()::Item.m_nItemIndex=" +messageInTo.itemIndex);

                String sItemName = sItemIndex;
                String sImageName = "";
                String sItemImageName = null;
                //根据财宝管理,找到对应的礼物
                for (Object giftEntry : AppStatus.giftList) {
                    GiftItem aGiftList = (GiftItem) giftEntry;
                    if (Integer.valueOf(aGiftList.id).intValue() == messageInTo.itemIndex) {
                        sItemName = aGiftList.name;
                        sImageName = aGiftList.imageName;
                        sItemImageName = aGiftList.imageName;
                        unit = aGiftList.unit;
                        break;
                    }
                }
                // Items 2001 and 2002 always use these fixed names, units and images, even if
                // giftList has them.
                if(messageInTo.itemIndex == 2001) {
                    sItemName = "宇宙飞船";
                    unit = "艘";
                    sItemImageName = "2001.bmp";
                    sImageName = "2001.bmp";
                } else if(messageInTo.itemIndex == 2002) {
                    sItemName= "巡航导弹";
                    unit = "枚";
                    sItemImageName = "2002.bmp";
                    sImageName = "2002.bmp";
                }

                // When no gift matches, sImageName stays empty and nothing is shown at all.
                if (!TextUtils.isEmpty(sImageName)) {
                    StringBuffer msg = new StringBuffer(10000);
                    // Names are escaped because the text is parsed by Html.fromHtml.
                    msg.append("<FONT COLOR=\"#a5a5a5\">").append(escapeHtml(messageInTo.fromName)).append("</FONT>");
                    msg.append("<FONT COLOR=\"#a5a5a5\">").append(" 送给 ").append("</FONT>");
                    msg.append("<FONT COLOR=\"#a5a5a5\">").append(escapeHtml(messageInTo.toName)).append("</FONT>");

                    Spanned spanned;

                    clearChatInput();
                    try {
                        spanned = Html.fromHtml(msg.toString(),
                                chatImageGetter, null);
                    } catch(Exception e) {
                        spanned = Html.fromHtml(new StringBuffer(10000).append("<FONT COLOR=\"#a5a5a5\">").append(escapeHtml(messageInTo.fromName)).append("</FONT>")
                                .append("<FONT COLOR=\"#a5a5a5\">").append(" 送给 ").append("</FONT>")
                                .append("<FONT COLOR=\"#a5a5a5\">").append(escapeHtml(messageInTo.toName)).append("</FONT>").toString());
                    }
                    // A newline separates each entry from the previous one.
                    giftInput.append("\n");
                    try
                    {
                        // Names become highlighted only when both users are in the room and
                        // toUserId is not -1. The movement method is needed for those spans to
                        // receive clicks.
                        if((connection.room.users.containsKey(String.valueOf(messageInTo.fromUserId))) && (messageInTo.toUserId != -1) && (connection.room.users.containsKey(String.valueOf(messageInTo.toUserId)))) {
                            SpannableString highlighted = highlightNames(spanned, messageInTo.fromName, messageInTo.toName, messageInTo.fromUserId, messageInTo.toUserId);
                            giftInput.append(highlighted);
                            giftInput.setMovementMethod(MovementHelper.getInstance());
                        }
                        else {
                            giftInput.append(spanned);
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                        giftInput.append(spanned);
                    }

                    msg = new StringBuffer(10000);
                    msg.append(sItemName);
                    msg.append("<img src='" + sImageName + "'"  + "/>");

                    msg.append("<b>");
                    msg.append(String.valueOf(messageInTo.count));
                    msg.append("</b>");
                    msg.append(unit);
                    // An empty remark adds nothing; a non-empty one is shown in parentheses.
                    if(messageInTo.remark != null)
                        msg.append(messageInTo.remark.equals("")?"":"(" + escapeHtml(messageInTo.remark) + ")");

                    try {
                        spanned = Html.fromHtml(msg.toString(),
                                giftImageGetter, null);
                        giftInput.append(spanned);
                    } catch (OutOfMemoryError _ex1) {
                        System.gc();
                        msg = new StringBuffer(10000);
                        msg.append(sItemName);

                        msg.append("<b>");
                        msg.append(String.valueOf(messageInTo.count));
                        msg.append("</b>");
                        msg.append(unit);
                        if(messageInTo.remark != null)
                            msg.append(messageInTo.remark.equals("")?"":"(" + escapeHtml(messageInTo.remark) + ")");
                        spanned = Html.fromHtml(msg.toString());
                        giftInput.append(spanned);
                        _ex1.printStackTrace();
                    }catch (Exception e) {
                        msg = new StringBuffer(10000);
                        msg.append(sItemName);

                        msg.append("<b>");
                        msg.append(String.valueOf(messageInTo.count));
                        msg.append("</b>");
                        msg.append(unit);
                        if(messageInTo.remark != null)
                            msg.append(messageInTo.remark.equals("")?"":"(" + escapeHtml(messageInTo.remark) + ")");
                        spanned = Html.fromHtml(msg.toString());
                        giftInput.append(spanned);
                        e.printStackTrace();
                    } finally {
                        // The cursor is moved to the end so the newest entry is in view.
                        giftInput.setSelection(giftInput.getText().length(),
                                giftInput.getText().length());
                    }
                    refreshCoinLabels();
                    showRunningText(messageInTo, unit, sItemName, sItemImageName);
                }
            } catch (Exception _ex){

                _ex.printStackTrace();
                Logger.info("ChatRoom", "onDisplayLuxuriousItemMessage()::Exception=" + _ex.toString());
            }
        }


    }

    /**
     * String.valueOf turns null into "null", so this never throws. htmlEncode escapes angle
     * brackets, ampersands and quotes.
     */
    private static String escapeHtml(Object text) {
        return TextUtils.htmlEncode(String.valueOf(text));
    }

    /**
     * Only the badge of the current page is changed, and only for indices 0 to 2.
     */
    private void setAnchorBadgeVisible(Boolean isVisible) {
        if(isVisible) {
            switch (currentPageIndex()) {
                case 0:
                    anchorBadgeOne.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    anchorBadgeTwo.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    anchorBadgeThree.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        } else {

            switch (currentPageIndex()) {
                case 0:
                    anchorBadgeOne.setVisibility(View.GONE);
                    break;
                case 1:
                    anchorBadgeTwo.setVisibility(View.GONE);
                    break;
                case 2:
                    anchorBadgeThree.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Does nothing while paused. A click also reveals all three slot layouts and hides their
     * placeholders and the volume bar.
     */
    private void openVideo(boolean isClick) {
        if (!isPaused) {
            if (isClick) {
                anchorSlotLayout0.setVisibility(View.VISIBLE);
                backgroundIcon.setVisibility(View.GONE);
                anchorSlotLayout1.setVisibility(View.VISIBLE);
                cameraIcon2.setVisibility(View.GONE);
                anchorSlotLayout2.setVisibility(View.VISIBLE);
                pageThreeIcon.setVisibility(View.GONE);
                volumeBar.setVisibility(View.GONE);
            }
            mainHandler.post(new SetMicOffIconRunnable(this));

            String anchorId = anchorIds[currentPageIndex()];
            Logger.info("ChatRoom", "openVideoShow isOpen，item,isClick:" +autoPlay + ","
                    + currentPageIndex() + "," + isClick);

            // Only the current page's anchor gets video status 1, while both neighbours are set to
            // 0.
            setAnchorBadgeVisible(true);

            try {
                if (anchorId != null) {
                    avModule.SetVideoStatus(Integer.valueOf(anchorId).intValue(), 1);
                }

                //把前后页面的视频关闭
                anchorId = anchorIds[previousPageIndex()];
                if (anchorId != null)
                    avModule.SetVideoStatus(Integer.valueOf(anchorId).intValue(), 0);
                anchorId = anchorIds[nextPageIndex()];
                if (anchorId != null){
                    avModule.SetVideoStatus(Integer.valueOf(anchorId).intValue(), 0);
                }
            } catch (OutOfMemoryError _ex) {
                System.gc();
                _ex.printStackTrace();
            }
        }
    }

    /**
     * The argument is used as a slot index. Before AV is initialized, the argument is ignored:
     * slot 0 is opened and the pager jumps to item 300, but only once at least one anchor exists.
     * Ids of 0 or less are skipped.
     */
    private void switchAnchor(int direction) {
        if (avInitialized) {
            if ((direction >= 0) && (direction < anchorIds.length)
                    && (anchorIds[direction] != null)) {
                int nUserID = Integer.valueOf(anchorIds[direction]).intValue();

                Logger.info("ChatRoom", "切换主播 -- nUserID,index:" + nUserID + "," + direction);

                if (nUserID > 0)
                    onChangeAnchor(direction);
            }
        } else if ((anchorCount >= 1) && (anchorIds[0] != null)) {
            Logger.info("ChatRoom",
                    "切换主播   未初始化 -- videoNumber,anchorIDList[0]:"
                            + anchorCount + "," + anchorIds[0]);
            onChangeAnchor(0);
            pager.setCurrentItem(300);
        }

        // Any pending hide task is cancelled after a switch.
        if (hideTask != null) {
            hideTask.cancel();
            hideTask = null;
            hideTimer.cancel();
            hideTimer = null;
        }
    }

    /**
     * Code 2 shows the password dialog, with a toast only when loginStep is 1 or 2. Every other
     * code is final: cleanup runs, and finish() is in finally so the activity closes even if
     * cleanup throws.
     */
    final void handleRoomError(int ecode, String emsg) {
        switch (ecode) {
            case 2:
                if (loginStep == 1 || loginStep == 2) {
                    Toast.makeText(this, emsg, Toast.LENGTH_LONG).show();
                }
                showPasswordDialog();
                break;
            default:
                Toast.makeText(this, emsg, Toast.LENGTH_LONG).show();
                sendEventMessage();
                try {
                    stopRecording(true);
                    release();
                } catch (Exception _ex) {
                    _ex.printStackTrace();
                } finally {
                    finish();
                }
                break;
        }

    }

    /**
     * Sets video status 0 for the current page and both neighbours. avModule is checked because
     * this can run before it is created. The mic-on icon is posted even if the calls above fail.
     */
    private void cancelVideo(boolean isClick) {
        setAnchorBadgeVisible(false);
        String anchorId = anchorIds[currentPageIndex()];
        Logger.info("ChatRoom",
                "取消视频cancelVideoShow isVideoOpen,获取当前的视频位置item,isClick:"
                        + autoPlay + "," + currentPageIndex() + "," + isClick);
        try {
            if ((avModule != null) && (anchorId != null)) {
                avModule.SetVideoStatus(Integer.valueOf(anchorId).intValue(), 0);
            }

            anchorId = anchorIds[previousPageIndex()];
            if ((avModule != null) && (anchorId != null)) {
                avModule.SetVideoStatus(Integer.valueOf(anchorId).intValue(), 0);
            }

            anchorId = anchorIds[nextPageIndex()];
            if ((avModule != null) && (anchorId != null)) {
                avModule.SetVideoStatus(Integer.valueOf(anchorId).intValue(), 0);
            }

        } catch (Exception _ex) {
            _ex.printStackTrace();
        } catch (OutOfMemoryError _ex) {
            System.gc();
            _ex.printStackTrace();
        }

        if (isClick) {
            backgroundIcon.setVisibility(View.VISIBLE);
            cameraIcon2.setVisibility(View.VISIBLE);
            pageThreeIcon.setVisibility(View.VISIBLE);
        }
        mainHandler.post(new SetMicOnIconRunnable(this));
    }

}
