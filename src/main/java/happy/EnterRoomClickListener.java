/*
 * Goes back to the chat room held in AppStatus by restarting its intent and hiding the bicker
 * container; with no room held, it calls the fragment's closeChatRoom.
 */
package happy;

import android.view.View;

import happy.application.AppStatus;

class EnterRoomClickListener implements View.OnClickListener {
	final BickerFragment fragment;
	EnterRoomClickListener(BickerFragment fragment){
		this.fragment=fragment;
	}
	@Override
	public void onClick(View v) {

		if (AppStatus.chatRoom !=null){	
			fragment.startActivity(AppStatus.chatRoom.getIntent());
			BickerFragment.bickerContainer.setVisibility(View.GONE);

		}else{
			fragment.closeChatRoom();		
		}
	}

}
