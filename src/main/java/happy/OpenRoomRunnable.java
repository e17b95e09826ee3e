/*
 * Runs after a bicker item is chosen and reads all its data from the BickerFragment reached
 * through the listener. Room types 2 and 5 open ChatRoom with EXTRA_FROM set to 0. Every other
 * type opens HistoryBicker with the fragment's stored room details as extras.
 */
package happy;

import android.content.Intent;

import happy.application.AppStatus;
import happy.util.Logger;

/**
 * Closes any loading dialog, then opens ChatRoom or HistoryBicker depending on roomType.
 */
class OpenRoomRunnable implements Runnable {
	/**
	 * The posting listener; its own fragment field holds the BickerFragment state read below,
	 * hence the double fragment.fragment access.
	 */
	final BickerItemClickListener2 fragment;
	OpenRoomRunnable(BickerItemClickListener2 fragment){
		this.fragment=fragment;
	}
	@Override
	public void run() {
		if(fragment.fragment.loadingDialog != null){
			fragment. fragment.loadingDialog.dismiss();
			fragment.fragment.loadingDialog =null;
		}
		Logger.info("BickerFragment", "isbicker"+fragment.fragment.roomType);
	if(fragment.fragment.roomType==2||fragment.fragment.roomType==5){

		Intent i = new Intent();	
		i.setClass(fragment.fragment.getActivity(),ChatRoom.class );
		i.putExtra(AppStatus.EXTRA_FROM, 0);	    					
		fragment.fragment.startActivity(i);

	}else{
		// Each value is sent under its string key, so the receiving activity has to read exactly
		// the same keys. Renaming one here leaves that extra unset on the other side.
		Intent bkInfo = new Intent();
		bkInfo.setClass(fragment.fragment.getActivity(), HistoryBicker.class);
		bkInfo.putExtra("topid",fragment.fragment.topId );
		bkInfo.putExtra("roomid",fragment.fragment.roomId );
		bkInfo.putExtra("bickername", fragment.fragment.bickerName);
		bkInfo.putExtra("bicker_url", fragment.fragment.bickerUrl);
		bkInfo.putExtra("roomname", fragment.fragment.roomName);
		bkInfo.putExtra("mainuidx", fragment.fragment.mainUidx);
		bkInfo.putExtra("video_url", fragment.fragment.videoUrl);
		bkInfo.putExtra("voice_url", fragment.fragment.voiceUrl);
	
		bkInfo.putExtra("play_num", fragment.fragment.playNum);			
		bkInfo.putExtra("create_time", fragment.fragment.createTime);			
		fragment.fragment.startActivity(bkInfo);
	}
		
	}

}
