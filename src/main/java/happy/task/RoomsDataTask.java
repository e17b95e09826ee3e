/*
 * Loads the rooms of one class into the hall grid. fetchRooms reads "cid" from the first HashMap
 * and calls ApiClient. On a BickerList the rooms are shown through the static
 * HallFragment.channelAdapter and cached; on null or an error hint, onPostExecute shows up to 30
 * cached rooms for that class instead. On first run with a preselected room, it opens ChatRoom for
 * that room. The constructor may show a dialog, so it must run on the UI thread.
 */
package happy.task;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.GridView;
import android.widget.Toast;

import happy.ChatRoom;
import happy.HallFragment;
import happy.R;
import happy.application.AppStatus;
import happy.exception.NetworkException;
import happy.model.BickerList;
import happy.model.RoomInfo;
import happy.util.ApiClient;
import happy.util.Logger;
import happy.view.ChannelAdapter;
import happy.view.LoadingDialog;

import java.util.HashMap;
import java.util.List;

public class RoomsDataTask extends AsyncTask{

	private happy.db.ChatDatabase database = null;
	private Activity activity;
	/**
	 * This is the paging unit; the cache read takes three pages, so 30 rows.
	 */
	private final int pageSize = 10;
	private GridView grid;
	private Handler handler = new Handler();
	private Intent pushIntent = new Intent("happy88.push.Notification_Receiver");
	private LoadingDialog progressDialog;
	private long classId;
	private List rooms;
	
	public RoomsDataTask(Activity activity, GridView channelGrid, boolean refreshing){
		this.activity = activity;
		this.grid = channelGrid;
		if(!refreshing){
			showProgress("正在加载数据");
		}
	}
	
	private List loadFromDatabase(){
		try {
			synchronized (AppStatus.lock) {
				database = new happy.db.ChatDatabase(activity);
				database.open();
				// classId is set in fetchRooms, so this read depends on doInBackground having run
				// first, which onPostExecute guarantees.
				List list = database.queryRoomsByClass(classId, pageSize*3);
				database.close();
				Logger.error( "本地取得房间数：" + list.size() );
				return list;
			}
		} catch (Exception e) {
			e.printStackTrace();
			database.close();
			return null;
		}
	}
	
	private void saveToDatabase( List roomInfos ){
		try{
			synchronized (AppStatus.lock) {
				database = new happy.db.ChatDatabase(activity);
				database.open();
				database.beginTransaction();
				// Rows are inserted without clearing first, so rooms cached earlier for the class
				// stay in the table. A failed insert is skipped.
				if( !roomInfos.isEmpty() ){
					for( RoomInfo ri:(List<RoomInfo>)roomInfos ){
						try{
							database.insertRoom(ri.roomId, ri.roomName, ri.roomCover, ri.createdAt, ri.updatedAt,ri.coverUrl,ri.anchorName);
						}catch(Exception e){}
					}
					
				}
				database.commitTransaction();
				database.close();
			}
		}catch(Exception e){
			database.close();
		}
	}
	
	protected Object fetchRooms(HashMap ...params) {
		Object result = null;
		try {
			classId = (Long) params[0].get("cid");
			result = ApiClient.getInstance().getRoomList(
					(Long) params[0].get("cid"));
		} catch (NetworkException e) {
			if (e.getCode().equals("-1")) // 从本地读取数据
				result = null;
			else
				// 显示错误
				result = e.getHint();
		}
		return result;
	}

	protected void showProgress(String text){
		if( progressDialog == null )
			progressDialog = new LoadingDialog(activity, text);
		progressDialog.show();
	}

	@Override
	protected Object doInBackground(Object... params) {
		return fetchRooms(java.util.Arrays.copyOf(params, params.length, HashMap[].class));
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if( progressDialog != null )
			progressDialog.dismiss();
		// An error hint is shown only when the cache is also empty. Example: a hint plus 12 cached
		// rooms gives a grid of 12 rooms and no toast.
		if( result == null || result instanceof String ){ // 从本地读取数据
			
			List list = loadFromDatabase();
			if (list != null && !list.isEmpty()) {
				HallFragment.channelAdapter = new ChannelAdapter(activity, list);
				grid.setAdapter(HallFragment.channelAdapter);
			} else{
						if(result instanceof String) {
							Toast.makeText(activity, (String)result, Toast.LENGTH_SHORT).show(); 
							return;
						}
						Toast.makeText(
									activity,
									activity.getString(R.string.text_network_err),
									Toast.LENGTH_SHORT).show();
						// Both early returns leave HallFragment.channelLoaded unchanged.
						return;
			}
		} else {
			
			BickerList bickers = (BickerList) result;
			
			HallFragment.channelAdapter = new ChannelAdapter(activity, bickers.getList());
			grid.setAdapter(HallFragment.channelAdapter);
			
			saveToDatabase(bickers.getList());
			
			Logger.error( "AsyncRoomsDataTask", "推荐房间号 spreadRoomID:"+ AppStatus.selectedTab );
			if( bickers.getList().isEmpty() == false && ((AppStatus)activity.getApplicationContext()).isOnline() == true ){
				this.rooms = bickers.getList();
				Logger.error( "AsyncRoomsDataTask", "AppStatus.isFirst,allrooms:"+ AppStatus.isFirstRun );
				// Here AppStatus.selectedTab is compared with room ids, and the first room whose
				// roomId equals it becomes AppStatus.currentRoom. A value of 0 skips the
				// auto-launch.
				if(AppStatus.isFirstRun && AppStatus.selectedTab != 0 ){
					for(int i=0; i<rooms.size(); i++){
						if( ((RoomInfo)rooms.get(i)).roomId.intValue() == AppStatus.selectedTab ){
							AppStatus.currentRoom = ((RoomInfo)rooms.get(i));
							break;
						}
					}
					if(AppStatus.currentRoom != null){
						Intent intent = new Intent(activity, ChatRoom.class);
						intent.putExtra(AppStatus.EXTRA_FROM, 10);
						activity.startActivity(intent);
					}
				}
			}
		}
		// This is reached after both the cached path and the server path have filled the grid.
		HallFragment.channelLoaded = true;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

}
