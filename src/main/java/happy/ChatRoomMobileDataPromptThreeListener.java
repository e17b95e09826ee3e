/*
 * Same as the other prompt listeners for a third view. The first tap off networkState 11 shows the
 * warning once, via the shared isFirstPage flag, and initializes video display. A tap while
 * autoPlay is false opens video if avModule exists.
 */
package happy;

import android.view.View;

import happy.util.FileNameUtil;
import happy.util.Logger;

class ChatRoomMobileDataPromptThreeListener implements View.OnClickListener {
	
	final ChatRoom chatRoom;
	
	ChatRoomMobileDataPromptThreeListener(ChatRoom chatRoom) {
		this.chatRoom = chatRoom;
	}
	
	@Override
	public void onClick(View v) {
	    if(FileNameUtil.networkState != 11 && chatRoom.isFirstPage){
        chatRoom.isFirstPage = false;
		Logger.e("ChatRoom", "p3");
        chatRoom.showDialog("您正在使用2G或3G网络，本软件将产生一定的流量费用，建议在WIFI环境下使用本软件！");
        chatRoom.initVideoShow();
	    }
        // autoPlay is set before the avModule check, so a null module means these listeners never
        // open video later.
        if(!chatRoom.autoPlay){
        chatRoom.autoPlay = true;
        if(chatRoom.avModule != null)
        	chatRoom.openVideo(true);
        }
	}

}
