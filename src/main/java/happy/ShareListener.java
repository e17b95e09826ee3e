/*
 * Forwards sharing results to the room's uiHandler2. Success and error each send message 2023 with
 * a status text in obj, while a cancel sends nothing. The result then reaches the room on the
 * handler's thread.
 */
package happy;

import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

import happy.util.Logger;

public class ShareListener implements PlatformActionListener {
    final ChatRoom room;

    public ShareListener(ChatRoom room) {
        this.room = room;
    }

    public void onCancel(Platform platform, int action) {
        //取消。
    }

    public void onComplete(Platform platform, int action, HashMap result) {
        //成功。
        System.out.println(result.toString());
        Logger.debug("ChatRoom", "King 分享成功");
        String resultString = "分享成功";
        Message msg2 = room.uiHandler2.obtainMessage(2023);
        msg2.obj = resultString;
        room.uiHandler2.sendMessage(msg2);
    }

    public void onError(Platform platform, int action, Throwable throwable) {
        //失败。
        throwable.printStackTrace();
        Logger.debug("ChatRoom", "King 分享失败");
        String resultString = "分享失败";
        Message msg2 = room.uiHandler2.obtainMessage(2023);
        msg2.obj = resultString;
        room.uiHandler2.sendMessage(msg2);
    }
}
