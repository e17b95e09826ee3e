/*
 * Runs a two-tab search screen with tabs TabBicker and TabHall. Each tab has an input field, a
 * grid of search results and a grid of stored keywords. onCreate takes the starting tab from the
 * "flag" extra, defaulting to TabBicker when there are no extras. It then builds the title bar,
 * finds the views, sets up the tabs and binds listeners, in that order, because each step uses
 * views or state that the one before it set. The flag string decides which tab's data each helper
 * touches. Keyword history is read and deleted through ChatDatabase inside the AppStatus.lock
 * monitor.
 */
package happy;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import happy.application.AppStatus;
import happy.db.ChatDatabase;
import happy.task.SearchLoadTask;
import happy.util.ConfigUtil;
import happy.util.Logger;
import happy.view.BickerAdapter;
import happy.view.ChannelAdapter;
import happy.view.SearchResultAdapter;
import happy.view.TitleBar;

import java.util.List;

public class Search extends Activity {
    InputMethodManager inputMethodManager;
    /**
     * Created lazily by loadRecords or queryRecords, and opened and closed around each use, so no
     * connection stays open between calls.
     */
    private ChatDatabase dataHelper =null;
    SearchResultAdapter bickerAdapter, hallAdapter;
    SearchLoadTask recordHolder;
    public static ChannelAdapter searchRecordDialog;
    public static BickerAdapter popupHolder = null;
    public static ImageView clearBickerButton, clearHallButton;
    EditText bickerInput, hallInput;
    private GridView bickerGrid, hallGrid;
    GridView bickerTagGrid, hallTagGrid;
    private ImageView bickerClearView, hallClearView;
    LinearLayout bickerLayout, hallLayout;
    /**
     * Holds "TabBicker" or "TabHall". The helpers test only for TabBicker, so any other value is
     * handled as the hall tab. It must be non-null before setupTabs, because updateTabState calls
     * flag.equals.
     */
    String flag = null;
    private TabHost tabHost;
    private int currentTab = 0;
    private RelativeLayout hallTabIndicator, bickerTabIndicator;
    private TextView bickerTabLabel, hallTabLabel;
    private View bickerTabLine, hallTabLine;
    String userId;
    private final int pageSize = 5;

    /**
     * Despite its name, this deletes. It calls deleteSearchKeyWords(id, 0) for TabBicker or (id,
     * 1) for any other flag inside a transaction, then clears and redraws that tab's keyword
     * adapter. On a database exception it closes the database and returns without touching the
     * adapter. The adapter step relies on refreshResults having created one, which happens only
     * when history was non-empty.
     */
    void loadRecords(int id) {
        // AppStatus.lock is static, so this serializes with any other code locking on it. The
        // adapter updates below run only after the lock is released.
        synchronized (AppStatus.lock) {
            try {
                if (dataHelper == null) {
                    dataHelper = new ChatDatabase(this);
                }
                dataHelper.open();
                dataHelper.beginTransaction();

                if (flag.equals("TabBicker")) {
                    dataHelper.deleteSearchKeyWords(id, 0);
                } else {
                    dataHelper.deleteSearchKeyWords(id, 1);
                }

                dataHelper.commitTransaction();
            } catch (Exception e) {
                dataHelper.close();
                return;
            }
            dataHelper.close();
        }

        if (flag.equals("TabBicker")) {
            bickerAdapter.clearData();
            bickerAdapter.notifyDataSetChanged();
        } else {
            hallAdapter.clearData();
            hallAdapter.notifyDataSetChanged();
        }

    }

    /**
     * A blank keyword returns false with a toast chosen by tab. On TabHall, a keyword under 3
     * chars is also rejected. If its default-charset byte count equals its char count, as for "ab"
     * under UTF-8, the number-of-chars message is shown. Otherwise, as for two Chinese characters
     * (6 bytes), the too-few-words message is shown. TabBicker keywords pass at any non-blank
     * length.
     */
    boolean validateKeyword(String keyword) {
        boolean isSuccess = false;

        if ("".equals(keyword.toString().trim())) {
            if ("TabBicker".equals(flag)) {
                Toast.makeText(this, "请输入杠题", 0).show();
            } else {
                Toast.makeText(this, "请输入房间", 0).show();
            }
        } else {

            if (keyword.getBytes().length == keyword.length() && "TabHall".equals(flag)) {
                if (keyword.length() < 3) {
                    Toast.makeText(this, getString(R.string.hall_search_too_few_number_of_chars), 0).show();
                    return isSuccess;
                }
            } else {
                String str = getString(R.string.hall_search_too_few_words);
                if ("TabHall".equals(flag) && keyword.length() < 3) {
                    Toast.makeText(this, str, 0).show();
                    return isSuccess;
                }
            }
            return true;
        }
        return isSuccess;

    }

    /**
     * Calls querySearchKeyWords with userId, 10 and 0 for TabBicker or 1 for any other flag. Any
     * exception is swallowed and whatever list was assigned is returned, possibly null, so callers
     * must check for null. The database is closed after the try whether or not it threw.
     */
    private List queryRecords(int userId) {
        List list = null;

        synchronized (AppStatus.lock) {
            try {
                if (dataHelper == null) {
                    dataHelper = new ChatDatabase(this);
                }
                dataHelper.open();
                dataHelper.beginTransaction();

                if (flag.equals("TabBicker")) {
                    list = dataHelper.querySearchKeyWords(userId, 10, 0);
                } else {
                    list = dataHelper.querySearchKeyWords(userId, 10, 1);
                }
                dataHelper.commitTransaction();
            } catch (Exception e) {

            }
            dataHelper.close();
        }

        return list;

    }

    /**
     * updateTabState runs first, so both indicators are styled before they are added. When the
     * BickerOpen config value is not "1", the TabBicker indicator is hidden and flag forced to
     * TabHall. The tab is still added at index 0, so index 1 stays the hall tab that currentTab
     * then points to.
     */
    private void setupTabs() {

        updateTabState();

        // A TabHost found by id, rather than hosted by a TabActivity, needs setup() before addTab.
        tabHost.setup();
        tabHost.addTab(tabHost.newTabSpec("TabBicker").setIndicator(bickerTabIndicator).setContent(R.id.BickerLinearLayout));
        if (!"1".equals(ConfigUtil.getValue(this, "BickerOpen"))) {
            bickerTabIndicator.setVisibility(View.GONE);
            flag = "TabHall";
            updateTabState();
            currentTab = 1;
        }
        tabHost.addTab(tabHost.newTabSpec("TabHall").setIndicator(hallTabIndicator).setContent(R.id.HallLinearLayout));

        tabHost.setCurrentTab(currentTab);
        tabHost.setOnTabChangedListener(new TabChangeListener2(this));

        // Loads keyword history for whichever tab ended up current.
        refreshResults();

    }

    /**
     * Does nothing when there is no user id. Otherwise it parses userId as an int, and a
     * non-numeric id throws NumberFormatException. A fresh adapter for the active tab's keyword
     * grid is built only when history exists, so an empty or null result leaves the previous
     * adapter in place.
     */
    final void refreshResults() {
        if (TextUtils.isEmpty(userId)) {
        } else {
            List list = queryRecords(Integer.valueOf(userId));
            Logger.debug("Search", "list=" + list);
            if (list != null && !list.isEmpty()) {
                if (flag.equals("TabBicker")) {
                    bickerAdapter = new SearchResultAdapter(this, list);
                    bickerGrid.setAdapter(bickerAdapter);
                } else {
                    hallAdapter = new SearchResultAdapter(this, list);
                    hallGrid.setAdapter(hallAdapter);
                }
            }
        }

    }

    /**
     * Styles both indicators from flag. The active tab shows its underline, takes the first of the
     * two raw background resource ids and the tab_selected color, and the other tab gets the
     * default look. currentTab is set to 0 for TabBicker and 1 otherwise, matching the order of
     * the tabs added in setupTabs.
     */
    final void updateTabState() {
        Logger.debug("Search", "flag=" + flag);
        if (flag.equals("TabBicker")) {
            bickerTabLine.setVisibility(View.VISIBLE);
            hallTabLine.setVisibility(View.GONE);
            bickerTabLabel.setBackgroundResource(2131099696);
            hallTabLabel.setBackgroundResource(2131099688);
            bickerTabLabel.setTextColor(this.getResources().getColor(R.color.tab_selected));
            hallTabLabel.setTextColor(this.getResources().getColor(R.color.tab_default));
            currentTab = 0;
        } else {
            bickerTabLine.setVisibility(View.GONE);
            hallTabLine.setVisibility(View.VISIBLE);
            bickerTabLabel.setBackgroundResource(2131099688);
            hallTabLabel.setBackgroundResource(2131099696);
            bickerTabLabel.setTextColor(this.getResources().getColor(R.color.tab_default));
            hallTabLabel.setTextColor(this.getResources().getColor(R.color.tab_selected));
            currentTab = 1;
        }
    }

    /**
     * Must run after findViews, because every view dereferenced here is looked up there.
     */
    private void bindListeners() {
        bickerInput.addTextChangedListener(new BickerTextWatcher(this));
        hallInput.addTextChangedListener(new HallTextWatcher(this));

        // The *TagGrid views hold the search results (SearchLoadTask), bickerGrid/hallGrid the
        // stored keywords (refreshResults).
        bickerTagGrid.setOnItemClickListener(new RoomItemClickListener(this));
        hallTagGrid.setOnItemClickListener(new ChatRoomItemClickListener(this));

        clearBickerButton.setOnClickListener(new SearchSubmitClickListener(this));
        clearHallButton.setOnClickListener(new TabHallSearchClickListener(this));

        bickerClearView.setOnClickListener(new SearchRetryClickListener2(this));

        hallClearView.setOnClickListener(new SearchRetryClickListener(this));

        bickerGrid.setOnItemClickListener(new SuggestionClickListener(this));

        hallGrid.setOnItemClickListener(new HistorySuggestionClickListener(this));

    }

    /**
     * Finishes the activity held in AppStatus.chatRoom, clears that reference and resets
     * AppStatus.isDebug if it was set. Separately, if AppStatus still lists an activity named
     * ChatRoom, it calls exitRoom(false) on it, ignoring any exception such as a failed cast.
     */
    final void closeChatRoom() {
        if (AppStatus.chatRoom != null) {
            AppStatus.chatRoom.finish();
            AppStatus.chatRoom = null;
            if (AppStatus.isDebug) {
                AppStatus.isDebug = false;
            }
        }

        try {
            if (AppStatus.findActivity("ChatRoom") != null)
                ((ChatRoom) AppStatus.findActivity("ChatRoom")).exitRoom(false);
        } catch (Exception ex) {

        }
    }

    private void setupSearchBar() {
        TitleBar bar = new TitleBar((RelativeLayout) findViewById(R.id.system_title), "搜索".toString(), true,
                true, "最近访问");

        bar.getLeftButton().setText("");

        bar.getLeftButton().setBackgroundResource(R.drawable.title_back_button);

        bar.getRightButton().setBackgroundResource(R.drawable.refresh_title_btn);
        // Edits the right button's existing params so it is pinned to the right edge, centered
        // vertically, with wrap_content width and pixel margins of 0, 5, 10, 5.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bar.getRightButton().getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        lp.setMargins(0, 5, 10, 5);

        bar.getLeftButton().setOnClickListener(new HideKeyboardFinishListener(this));

        bar.getRightButton().setOnClickListener(new HistoryClickListener(this));


    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.room_input);

        // Registers this activity in AppStatus's activity list; onDestroy removes it.
        AppStatus.pushActivity(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            flag = extras.getString("flag");
        } else {
            flag = "TabBicker";
        }
        AppStatus application = (AppStatus) getApplication();
        // Comes from the shared default settings. refreshResults skips the history lookup when it
        // is empty.
        userId = AppStatus.defaultSettings.getIdx();

        setupSearchBar();

        // Must precede setupTabs, whose first call touches the tab labels and lines found here.
        findViews();

        setupTabs();

        bindListeners();

    }

    private void findViews() {
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        bickerTagGrid = (GridView) findViewById(R.id.Bicker_gridview);
        bickerGrid = (GridView) findViewById(R.id.Bicker_tag_gridview);
        hallTagGrid = (GridView) findViewById(R.id.Hall_gridview);
        hallGrid = (GridView) findViewById(R.id.hall_tag_gridview);
        bickerInput = (EditText) findViewById(R.id.bicker_input_edittext);
        // setWidth takes pixels, so the input is 333 px wide at any screen density.
        bickerInput.setWidth(333);

        hallInput = (EditText) findViewById(R.id.hall_input_edittext);
        hallInput.setWidth(333);
        clearBickerButton = (ImageView) findViewById(R.id.clear_bicker_tag_button);
        clearHallButton = (ImageView) findViewById(R.id.clear_hall_tag_button);
        bickerClearView = (ImageView) findViewById(R.id.bicker_clear_button);
        hallClearView = (ImageView) findViewById(R.id.hall_clear_button);
        bickerLayout = (LinearLayout) findViewById(R.id.tab_middle_layout);
        hallLayout = (LinearLayout) findViewById(R.id.Tab_right_layout);

        tabHost = (TabHost) findViewById(R.id.LinearLayout02);
        // Each indicator is a separate inflation of tabbar_item_control, so the label and line
        // views looked up inside them are distinct per tab.
        bickerTabIndicator = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tabbar_item_control, null);
        bickerTabLabel = (TextView) bickerTabIndicator.findViewById(R.id.tabbarItemLabelTextView);
        bickerTabLabel.setText("杠题搜索");
        bickerTabLine = (View) bickerTabIndicator.findViewById(R.id.tabbarItemLineView);

        hallTabIndicator = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tabbar_item_control, null);
        hallTabLabel = (TextView) hallTabIndicator.findViewById(R.id.tabbarItemLabelTextView);
        hallTabLabel.setText("房间搜索");
        hallTabLine = (View) hallTabIndicator.findViewById(R.id.tabbarItemLineView);

    }

    protected void onDestroy() {
        super.onDestroy();
        Logger.debug("Search", "onDestroy");
        // Removes the entry that pushActivity added in onCreate.
        AppStatus.removeActivity(this);
    }

    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug("Search", "onResume");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.debug("Search", "onStart");
    }

    /**
     * Built during construction, before onCreate runs, and given this activity.
     */
    Handler handler = new SearchHandler(this);

}
