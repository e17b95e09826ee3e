/*
 * Runs a keyword search on a background thread, shows the results in one of two grids and caches
 * them in the local database. fetchResult reads the keyword from the first hash map and calls
 * ApiClient.searchRooms, turning a NetworkException into its hint string. onPostExecute re-enables
 * the tab's clear button, shows errors as toasts, or passes the BickerList to showResults, which
 * sets a static adapter on Search, stores the rooms and, when a page was given, the keyword. It
 * then starts an ImageDownloadTask for each room whose icon file is not yet on disk. A tab name of
 * "TabBicker" selects the tab grid and bicker storage; any other name selects the popup grid and
 * room storage.
 */
package happy.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import happy.Search;
import happy.application.AppStatus;
import happy.db.ChatDatabase;
import happy.exception.NetworkException;
import happy.exception.SimpleException;
import happy.model.BickerList;
import happy.model.RoomInfo;
import happy.util.ApiClient;
import happy.util.FileNameUtil;
import happy.util.FileUtil;
import happy.view.BickerAdapter;
import happy.view.ChannelAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Search by keyword.
 *
 */
public class SearchLoadTask extends AsyncTask {
    /** Reference to the current activity. */
    private Activity activity = null;
    /** The database. */
    private ChatDatabase database = null;
    /** The task used to fetch room icons. */
    private ImageDownloadTask imageTask = null;
    /** The keyword entered. */
    private String keyword = null;
    /** Tab name. */
    private String tabName = null;
    /** GridView in the tab. **/
    private GridView tabGrid = null;
    /** GridView shown in popup window. */
    private GridView otherGrid = null;
    /** Page stored with the keyword; nothing is stored when empty. */
    private String page ;

    /**
     * Constructor.
     *
     * @param activity
     *            Reference to the current activity.
     * @param name
     *            Global constants for the name of current tab.
     * @param gridView
     *            GridView in the tab.
     * @param popupWindowGrid
     *            GridView shown in popup window.
     * @param pagesearch
     *            Page stored with the keyword.
     */
    public SearchLoadTask(Activity activity, String name, GridView gridView,
                          GridView popupWindowGrid,String pagesearch) {
        this.activity = activity;
        this.tabName = name;
        this.tabGrid = gridView;
        this.otherGrid = popupWindowGrid;
        this.page=pagesearch;
    }

    /**
     * Cache the searched keyword with its page.
     *
     * @param page
     *            The page stored with the keyword.
     */
    private void cachePage(int page) {
        // Holding AppStatus.lock keeps this open, transaction and close sequence from interleaving
        // with other code that locks on it; if a step throws, the commit is skipped but close
        // still runs.
        synchronized (AppStatus.lock) {
            try {
                if (database == null) {
                    database = new ChatDatabase(activity);
                }
                database.open();
                database.beginTransaction();
                // Type 0 marks "TabBicker" searches and 1 any other tab, so the same keyword and
                // page can be stored once per type.
                int type = tabName.equals("TabBicker") ? 0 : 1;
                // The existence check keeps a single row for each page, keyword and type
                // combination.
                if (!database.hasSearchKeyWord(page, keyword, type)) {
                    database.insertSearchKeyWord(page, keyword, type);
                }
                database.commitTransaction();
            } catch (Exception ex) {
            }
            database.close();
        }
    }

    /**
     * Show the results.
     *
     * @param items
     *            The search results.
     */
    private void showResults(BickerList items) {
        // A null item list shows nothing, an empty one shows a "no results" toast, and only a
        // non-empty one updates a grid and is cached.
        if (items.getItems() != null && !items.getItems().isEmpty()) {
            ArrayList rooms = items.getItems();
            if (tabName.equals("TabBicker")) {
                Search.popupHolder = new BickerAdapter(activity,rooms);
                tabGrid.setAdapter(Search.popupHolder);
            } else {
                Search.searchRecordDialog = new ChannelAdapter(activity,rooms);
                otherGrid.setAdapter(Search.searchRecordDialog);
            }

            cacheItems(rooms);
            // The page is stored only when it is non-empty, and it is parsed as a decimal integer.
            if(!TextUtils.isEmpty(page))
            cachePage(Integer.valueOf(page));
        }

        else if(items.getItems() != null && items.getItems().isEmpty()){
            Toast.makeText(activity, "暂无匹配结果", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Cache the fetched room information.
     *
     * @param items
     *            The data results to cache.
     */
    private void cacheItems(List items) {
        synchronized (AppStatus.lock) {
            try {
                if (database == null) {
                    database = new ChatDatabase(activity);
                }
                database.open();
                database.beginTransaction();
                // Each room is inserted in its own try, so a failing row is skipped without
                // aborting the transaction for the rest.
                if (!items.isEmpty()) {
                    for (Iterator it = items.iterator(); it.hasNext();) {
                        RoomInfo room = (RoomInfo) it.next();
                        try {
                            // "TabBicker" rooms are stored through insertBicker with content and
                            // media fields; rooms from other tabs go through insertRoom with owner
                            // and count fields.
                            if (tabName.equals("TabBicker")) {
                                database.insertBicker(room.bickerId, room.id, room.nickName,
                                        room.name, room.icon, room.content, room.videoUrl,
                                        room.voiceUrl, room.width, room.height);
                            } else {
                                database.insertRoom(room.id, room.name, room.icon,
                                        room.ownerId, room.ownerName, room.onlineCount, room.capacity);
                            }
                        } catch (Exception ex) {
                        }
                    }
                }
                database.commitTransaction();
            } catch (Exception ex) {
            }
            database.close();
        }
    }

    /**
     * Search room by keyword with the provided name model.
     *
     */
    protected Object fetchResult(HashMap... hashMaps) {
        Object result = null;
        try {
            // The keyword is kept in a field because cachePage stores it later on the UI thread.
            keyword = (String) hashMaps[0].get("key");
            result = ApiClient.getInstance().searchRooms(keyword, tabName);
        } catch (NetworkException nex) {
            result = nex.getHint();
        }

        return result;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return fetchResult(java.util.Arrays.copyOf(params, params.length, HashMap[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);

        // The clear button is re-enabled first, whatever the outcome, including errors.
        if (tabName.equals("TabBicker")) {
            Search.clearBickerButton.setEnabled(true);
        } else {
            Search.clearHallButton.setEnabled(true);
        }

        if (result == null) {
            Toast.makeText(activity, "网络异常",Toast.LENGTH_SHORT).show();
        } else if ((result instanceof String)) {
            Toast.makeText(activity, (String) result, Toast.LENGTH_SHORT)
                    .show();
        } else {
            BickerList list = (BickerList) result;
            if (tabName.equals("TabBicker")) {
                tabGrid.setVisibility(View.VISIBLE);
            } else {
                otherGrid.setVisibility(View.VISIBLE);
            }
            showResults((BickerList) result);

            // Icons are checked for every returned room after the grid has been filled.
            if (!list.getItems().isEmpty()) {
                ArrayList rooms = list.getItems();
                for (Iterator it = rooms.iterator(); it.hasNext();) {
                    RoomInfo room = (RoomInfo) it.next();
                    try {
                        String filesDir = activity.getFilesDir()
                                .getAbsolutePath();
                        String iconDir = FileUtil.resolveDir("/happy88/"
                                + "icon" + "/", filesDir + "/" + "icon" + "/");
                        // The local icon name comes from FileNameUtil.md5 of the icon URL, while
                        // the download request uses the image URL, so the on-disk check is keyed
                        // by the icon URL.
                        String iconName = FileNameUtil.md5(room.getIconUrl());
                        File file = new File(iconDir + iconName);
                        if (!file.exists()) {
                            HashMap hmp = new HashMap();
                            hmp.put("image_url", room.getImageUrl());
                            hmp.put("path_icon", iconDir+iconName);
                            // A separate ImageDownloadTask runs for each missing icon, and the
                            // imageTask field holds only the last one started.
                            imageTask = new ImageDownloadTask(activity, tabName);
                            imageTask.execute(new HashMap[]{hmp});
                        }
                    } catch (SimpleException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

}
