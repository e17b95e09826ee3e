/*
 * Posted by the room-list click handler. It dismisses and clears the fragment's loading dialog,
 * then starts ChatRoom.
 */
package happy;

import android.content.Intent;

class EnterChatRunnable implements Runnable {
	final RoomItemClickListener2 owner;
	EnterChatRunnable(RoomItemClickListener2 owner){
		this.owner=owner;
	}
	@Override
	public void run() {
		if(owner.fragment.loadingDialog != null){
			owner. fragment.loadingDialog.dismiss();
			owner.fragment.loadingDialog =null;
		}			      
		Intent i = new Intent();
		i.setClass(owner.fragment.getActivity(),ChatRoom.class );	
		owner.fragment.startActivity(i);

	}

}
