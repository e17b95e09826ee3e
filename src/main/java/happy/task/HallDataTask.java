/*
 * Loads the list of room classes for the hall screen, then starts a RoomsDataTask for one class.
 * fetchHallData asks ApiClient for the classes. A null result (code "-1" or any non-network
 * exception) makes onPostExecute fall back to classes cached in ChatDatabase, a String is shown as
 * a toast, and a RoomClassList is displayed and cached. Database work is serialized on
 * AppStatus.lock, and the adapter is published through the static HallFragment.areaAdapter.
 */
package happy.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import happy.HallFragment;
import happy.R;
import happy.application.AppStatus;
import happy.exception.NetworkException;
import happy.model.RoomClassInfo;
import happy.model.RoomClassList;
import happy.util.ApiClient;
import happy.util.FileNameUtil;
import happy.util.Logger;
import happy.view.AreaAdapter;

import java.util.HashMap;
import java.util.List;

public class HallDataTask extends AsyncTask{
	
	private happy.db.ChatDatabase database = null;
	private long userId;
	private Activity activity;
	private LinearLayout loadingLayout;
	private GridView hallGrid;
	private GridView roomGrid;
	private int position = 0;
	private boolean refreshing;
	
	public HallDataTask(Activity activity, GridView hallGrid, LinearLayout loadingLayout, long uid,
			GridView channelGrid,int currentSelectedTabPosition,boolean refreshing){
		this.activity = activity;
		this.hallGrid = hallGrid;
		this.loadingLayout = loadingLayout;
		this.userId = uid;
		this.roomGrid = channelGrid;
		this.position = currentSelectedTabPosition;
		this.refreshing = refreshing;
	}
	
	
	/**
	 * Returns at most 10 cached classes, or null if any database step throws.
	 */
	private List loadFromDatabase(){
		try{
			synchronized (AppStatus.lock) {
				database = new happy.db.ChatDatabase(activity);
				database.open();
				List list = database.queryRoomClasses(10);
				database.close();
				Logger.error("本地取得分区信息数：" + list.size() );
				
				return list;
			}
		}catch(Exception e){
			database.close();
			return null;
		}
	}

	private void loadRooms(long classId){
		HashMap map = new HashMap();
		map.put("uid", userId);
		map.put("cid", classId);
		new RoomsDataTask(activity, roomGrid,refreshing).execute(new HashMap[]{map});
	}
	
	private void saveToDatabase(List classInfos){
		try{
			synchronized (AppStatus.lock) {
				database = new happy.db.ChatDatabase(activity);
				database.open();
				database.beginTransaction();
					// An empty server list leaves the old cache in place. Otherwise the table is
					// cleared and refilled inside one transaction.
					if( !classInfos.isEmpty() ){
						database.clearRoomClasses();
						for( RoomClassInfo ci:(List<RoomClassInfo>)classInfos ){
							 database.insertRoomClass(ci.classId, ci.className, ci.classIcon, ci.sortOrder, System.currentTimeMillis());
						}
					}
				database.commitTransaction();
				database.close();
			}
		}catch(Exception e){
			database.close();
		}
	}
	
	/**
	 * Sizes the divider container at one 70dp cell per class, rounded to pixels. Example: at
	 * density 2.0 each cell is (int)(140 + 0.5) = 140 px, so 5 classes give 700 px. An empty list
	 * leaves the width unchanged.
	 */
	public static void updateDividerWidth( Activity activity, List list ){
		if( !list.isEmpty()){ //设置分区边框宽度
			LinearLayout ll = (LinearLayout)activity.findViewById(R.id.divider_container);
			ViewGroup.LayoutParams params = ll.getLayoutParams();
			float scale = activity.getResources().getDisplayMetrics().density;
			int itemWidth = (int) (70 * scale + 0.5f);
			params.width = itemWidth * list.size();	
			ll.setLayoutParams( params );
			Logger.error("AsyncRoomClassDataTask","设置区域边框宽度 total width：" + params.width );
		}
	}
	
	protected Object fetchHallData(HashMap ...params) {
		Object result = null;
		try {
			((Long)params[0].get("uid")).longValue();
			result = ApiClient.getInstance().getRoomClasses();
			// AppStatus.activityCount is refreshed only after a successful fetch, because a throw
			// above skips this line.
			AppStatus.activityCount = FileNameUtil.pickServerIndex();
		} catch (NetworkException e) {
			if( e.getCode().equals("-1")) { //从本地读取数据
				result = null;
			}else{ //显示错误
				result = e.getHint();
			}
		}catch(Exception e){
			result = null;
		}
		return result;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return fetchHallData(java.util.Arrays.copyOf(params, params.length, HashMap[].class));
	}
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// The loading layout is hidden before either branch runs, so it also goes away on errors.
		loadingLayout.setVisibility(View.GONE);
		if( result == null  ){// 从本地读取数据
			List list = loadFromDatabase();
			if( list != null && !list.isEmpty() ){
				updateDividerWidth( activity, list );
				HallFragment.areaAdapter = new AreaAdapter(activity, list);
				hallGrid.setAdapter(HallFragment.areaAdapter);
				HallFragment.areaAdapter.selectPosition(0);
				// The offline path always selects and loads the first class, whatever tab position
				// was passed in.
				loadRooms(HallFragment.areaAdapter.getItemId(0));
			} else 
				Toast.makeText(activity, activity.getString(R.string.text_network_err), Toast.LENGTH_SHORT).show(); 
		}else{
			if(result instanceof String){
				Toast.makeText(activity, (String)result, Toast.LENGTH_SHORT).show(); 
			}else{
				RoomClassList roomclassList = (RoomClassList)result;
				updateDividerWidth( activity, roomclassList.getList() );
				HallFragment.areaAdapter = new AreaAdapter(activity, roomclassList.getList());
				hallGrid.setAdapter(HallFragment.areaAdapter);
				saveToDatabase(roomclassList.getList());
				// A negative saved tab position highlights the first class.
				HallFragment.areaAdapter.selectPosition( position >= 0? position:0);
				AreaAdapter adaper = (AreaAdapter)hallGrid.getAdapter();
				loadRooms(adaper.getItemId(position));
			}
		}
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		loadingLayout.setVisibility(View.VISIBLE);
	}
}
