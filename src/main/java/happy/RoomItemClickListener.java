/*
 * Handles taps on bicker search results in Search. Offline users get a toast. Chat-room entries
 * reopen or replace the current chat room. Any other entry opens HistoryBicker with the record's
 * fields, saves the record's play count in shared preferences and schedules a refresh of the
 * tapped row.
 */
package happy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import happy.application.AppStatus;
import happy.model.RoomInfo;

import java.util.List;

class RoomItemClickListener implements AdapterView.OnItemClickListener {
	final Search search;

	RoomItemClickListener(Search activity) { search=activity; }
    @Override
    public void onItemClick(AdapterView<?> av, View v, int position, long id) {
    	AppStatus appStatus = (AppStatus) search.getApplicationContext();
		if (!appStatus.isOnline()) {
			Toast.makeText(search, "您还未登录...", Toast.LENGTH_SHORT).show();
		}
		else {
	    	List<RoomInfo> tempRecords = Search.popupHolder.getItems();
	        // The type is read once and drives both the reuse check and the branch below.
	        int type = tempRecords.get(position).type;
	        // types 2 and 5 are chat rooms; an already open one is brought back
	        if ((type == 2 || type == 5)
	        		&& AppStatus.currentRoom != null
	        		&& ((RoomInfo)Search.popupHolder.getItems().get(position)).getRoomId() 
	        		== AppStatus.currentRoom.getRoomId() && AppStatus.chatRoom != null) {
        		search.startActivity(AppStatus.chatRoom.getIntent()); 
	        } else {
	        	// Every path here closes the open chat room and makes the tapped record the
	        	// current room, even when HistoryBicker is opened instead of a chat room.
	        	search.closeChatRoom();
    			Intent intent = new Intent();
    			AppStatus appSta = (AppStatus) search.getApplicationContext();
    			AppStatus.currentRoom = Search.popupHolder.getItems().get(position);
    			if (type == 2 || type == 5) {
    				intent.setClass(search, ChatRoom.class);
    				// EXTRA_FROM 0 marks this list as the origin, unlike the 5 that hall results
    				// send.
    				intent.putExtra(AppStatus.EXTRA_FROM, 0);
    				search.startActivity(intent);
    			}
    			else {
    				// The record's fields are copied into the intent as extras one by one.
    				intent.setClass(search, HistoryBicker.class);
    				intent.putExtra("topid", tempRecords.get(position).topId);//会话
    	            intent.putExtra("roomid", tempRecords.get(position).roomId);//房间
    	            intent.putExtra("bickername", tempRecords.get(position).bickerName);//话题
    	            intent.putExtra("roomname", tempRecords.get(position).roomName);//聊天室名称
    	            intent.putExtra("mainuidx", tempRecords.get(position).mainUserIdx);							
    				intent.putExtra("bicker_url", tempRecords.get(position).bickerUrl);
    				intent.putExtra("video_url", tempRecords.get(position).videoUrl);
    				intent.putExtra("voice_url", tempRecords.get(position).voiceUrl);
    				intent.putExtra("play_num", tempRecords.get(position).playNum);
    				intent.putExtra("create_time", tempRecords.get(position).createTime);
    				search.startActivity(intent);
    				
    				// DelayedItemRunnable refreshes the tapped row 500 ms later on Search's
    				// handler, after the new activity has been started.
    				search.handler.postDelayed(new DelayedItemRunnable(this, position),500);
    			    SharedPreferences sharedPreferences=search.getSharedPreferences("hisBieckPlayNumFile", Context.MODE_PRIVATE);
    			    SharedPreferences.Editor editor=sharedPreferences.edit();
    			    // The play count is stored under the record's topId as a string key. For
    			    // example, topId 42 with playNum 7 saves "42" -> 7, overwriting any earlier
    			    // count for that topic.
    			    editor.putInt(tempRecords.get(position).topId+"", tempRecords.get(position).playNum);
    			    editor.commit();
    			}
	        }
		}
    }
}
