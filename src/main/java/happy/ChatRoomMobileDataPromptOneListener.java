/*
 * On tap, shows the mobile-data warning dialog and initializes video display, but only when
 * FileNameUtil.networkState is not 11 and chatRoom.isFirstPage is still set. It then switches
 * autoPlay on once and opens video if the AV module exists.
 */
package happy;

import android.view.View;

import happy.util.FileNameUtil;
import happy.util.Logger;

class ChatRoomMobileDataPromptOneListener implements View.OnClickListener {
	
	final ChatRoom chatRoom;
	
	ChatRoomMobileDataPromptOneListener(ChatRoom chatRoom) {
		this.chatRoom = chatRoom;
	}
	
    @Override
    public void onClick(View v) {
        // isFirstPage is shared with the Two and Three listeners, so across all three the warning
        // appears at most once.
        if(FileNameUtil.networkState != 11 && chatRoom.isFirstPage){
            chatRoom.isFirstPage = false;
            Logger.e("ChatRoom", "p1");
            chatRoom.showDialog("您正在使用2G或3G网络，本软件将产生一定的流量费用，建议在WIFI环境下使用本软件！");
            chatRoom.initVideoShow();
        }
        // autoPlay is set even when avModule is null. In that case, later taps on these listeners
        // no longer call openVideo.
        if(!chatRoom.autoPlay){
            chatRoom.autoPlay = true;
            if(chatRoom.avModule != null)
                chatRoom.openVideo(true);
        }

    }
}
