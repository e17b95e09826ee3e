/*
 * Same as the first prompt listener for another view. When networkState is not 11 and isFirstPage
 * is set, the shared flag is cleared, the warning is shown and video display is initialized. Video
 * is opened the first time autoPlay is false.
 */
package happy;

import android.view.View;

import happy.util.FileNameUtil;
import happy.util.Logger;

class ChatRoomMobileDataPromptTwoListener implements View.OnClickListener {
	
	final ChatRoom chatRoom;
	
	ChatRoomMobileDataPromptTwoListener(ChatRoom chatRoom) {
		this.chatRoom = chatRoom;
	}
	
	@Override
	public void onClick(View v) {
	    if(FileNameUtil.networkState != 11 && chatRoom.isFirstPage){
        chatRoom.isFirstPage = false;
		Logger.e("ChatRoom", "p2");
        chatRoom.showDialog("您正在使用2G或3G网络，本软件将产生一定的流量费用，建议在WIFI环境下使用本软件！");
        chatRoom.initVideoShow();
	    }
        // The autoPlay latch is shared with the other prompt listeners, so openVideo(true) runs at
        // most once from any of them.
        if(!chatRoom.autoPlay){
        chatRoom.autoPlay = true;
        if(chatRoom.avModule != null)
        	chatRoom.openVideo(true);
        }
	}

}
