/*
 * Handles a tap on a room in the banner list. Users who are not online get a toast. A tap on the
 * room that is already open, while a chat room exists, reopens it. Any other room closes the
 * current chat, is stored in AppStatus.currentRoom, and is then entered by posting
 * EnterChatRunnable.
 */
package happy;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import happy.application.AppStatus;
import happy.model.RoomInfo;

import java.util.List;

class RoomItemClickListener2 implements AdapterView.OnItemClickListener {
	final BickerFragment fragment;
	RoomItemClickListener2(BickerFragment fragment){
		this.fragment=fragment;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		

				if(!((AppStatus)fragment.getActivity(). getApplicationContext()).isOnline()){
					Toast.makeText(fragment.getActivity(),"您还未登录...",Toast.LENGTH_SHORT).show();
				}else{

					List<RoomInfo> items = BickerFragment.bannerAdapter.getItems();
					if(items != null ){
			      		// The index is taken modulo the size of BickerFragment.adList, not of
			      		// items; for example, position 7 with 3 ads selects item 1.
			      		if(items.get(position %  BickerFragment.adList.size() ) != null ){
			      			if(AppStatus.currentRoom != null && (items.get(position %  BickerFragment.adList.size()).getId() == AppStatus.currentRoom.getId()) && AppStatus.chatRoom !=null){
			      				
			      				fragment.startActivity(AppStatus.chatRoom.getIntent());
			      				BickerFragment.bickerContainer.setVisibility(View.GONE);

			      			}else{		      				
			      				// EnterChatRunnable dismisses this loading dialog once it runs on
			      				// the handler.
			      				fragment.showLoading("正在进入房间...");
			      				if( AppStatus.chatRoom != null)
			      					fragment.closeChatRoom();
			      				
			      				// currentRoom is set before the runnable is posted, so later taps
			      				// compare their item against this room.
			      				AppStatus.currentRoom = items.get(position %  BickerFragment.adList.size() );				      				 				      			
			      				fragment.handler.post(
			      				 new EnterChatRunnable(this)
			      	        	 );
			      				
			      			}
			      		} 
					}
				}

	}

}
