/*
 * Clears AppStatus.initialized, closes the chat room and then dismisses the loading dialog set by
 * ExitRoomClickListener. Any exception is only printed, and if closeChatRoom throws, the dismissal
 * after it is skipped.
 */
package happy;

import happy.application.AppStatus;

class ExitRoomRunnable implements Runnable {
	final ExitRoomClickListener owner;
	ExitRoomRunnable(ExitRoomClickListener owner){
		this.owner=owner;
	}
	@Override
	public void run() {
		try{
			AppStatus. initialized = false;
			owner.fragment.closeChatRoom();
			if(owner.fragment.loadingDialog != null){
				owner. fragment.loadingDialog.dismiss();
				owner.fragment.loadingDialog =null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
