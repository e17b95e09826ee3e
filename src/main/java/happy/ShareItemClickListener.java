/*
 * Builds and launches a one-click share for the platform picked in the share popup. It refuses
 * with a toast when the chat panel is empty, or when the room title or either side's tip is
 * missing. Otherwise it sets the platform, text and image, plus a link whose query carries an
 * encoded JSON summary of the first voice item and both sides' vote rates. SharePanelClickListener
 * creates a new OnekeyShare for each popup and passes it in.
 */
package happy;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import happy.model.VoiceInfo;
import happy.util.CodecUtil;
import happy.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

class ShareItemClickListener implements OnItemClickListener {
    final SharePanelClickListener owner;
    private final OnekeyShare share;

    ShareItemClickListener(SharePanelClickListener sharePanelClickListener, OnekeyShare onekeyShare) {
        this.owner = sharePanelClickListener;
        this.share = onekeyShare;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long paramLong) {
        String str = null;
        float roteBule = 50.0f;
        float roteRed = 0.0f;
        // The popup is dismissed first, so it also closes when the share is refused.
        this.owner.room.sharePopup.dismiss();
        if (ChatRoom.chatPanel == null || (ChatRoom.chatPanel != null && ChatRoom.chatPanel.getItemCount() == 0)) {
            Toast.makeText(this.owner.room, "分享内容失败", 0).show();
        } else if (this.owner.room.connection.room.roomInfo.getTitle() == null || this.owner.room.connection.room.roomInfo.getTip1() == null || this.owner.room.connection.room.roomInfo.getTip2() == null) {
            Toast.makeText(this.owner.room, "分享内容失败", 0).show();
        } else {
            // Positions 0 to 3 select one of four share platforms; any other position leaves the
            // platform unset here.
            switch (position) {
                case 0:
                    this.share.setPlatform(SinaWeibo.NAME);
                    break;
                case 1:
                    this.share.setPlatform(TencentWeibo.NAME);
                    break;
                case 2:
                    this.share.setPlatform(Wechat.NAME);
                    break;
                case 3:
                    this.share.setPlatform(WechatMoments.NAME);
                    break;
            }
            this.share.setNotification(2130837762, this.owner.room.getString(2131230960));
            this.share.setTitle("真想聊");
            this.share.setText("我正在参与真想聊互动话题：" + this.owner.room.connection.room.roomInfo.getTitle() + "，蓝方观点:" + this.owner.room.connection.room.roomInfo.getTip1() + "，红方观点:" + this.owner.room.connection.room.roomInfo.getTip2());
            int buleVoteNum = this.owner.room.connection.room.roomInfo.getVote1();
            int redVoteNum = this.owner.room.connection.room.roomInfo.getVote2();
            Logger.d("ChatRoom", "buleVoteNum =" + buleVoteNum + ", redVoteNum =" + redVoteNum);
            // Vote shares in percent, the blue one rounded to one decimal place
            if (buleVoteNum != 0 && redVoteNum != 0) {
                // Integer division gives tenths of a percent before the division by 10.0. For
                // example, blue 3 and red 1 give 3000/4 = 750, so 75.0 and 25.0; blue 1 and red 2
                // give 1000/3 = 333, so 33.3 and 66.7.
                roteBule = (float) (Math.round((buleVoteNum * 1000) / (buleVoteNum + redVoteNum)) / 10.0d);
                roteRed = 100.0f - roteBule;
            } else if (buleVoteNum == 0 && redVoteNum != 0) {
                roteBule = 0.0f;
                roteRed = 100.0f;
            } else if (redVoteNum == 0 && buleVoteNum != 0) {
                roteBule = 100.0f;
            } else {
                // Both zero: blue keeps its initial 50, and red is set to 50.
                roteRed = 50.0f;
            }
            Logger.d("ChatRoom", "roteBule =" + roteBule + ", roteRed =" + roteRed);
            // Falls back to defaultImageUrl when imageUrl is null or empty.
            if (this.owner.room.currentRoom.imageUrl == null || "".equals(this.owner.room.currentRoom.imageUrl)) {
                str = this.owner.room.currentRoom.defaultImageUrl;
            } else {
                str = this.owner.room.currentRoom.imageUrl;
            }
            this.share.setImageUrl(str);
            // The payload carries the first voice's name, length, voice URL and face URL, plus
            // each side's rate and title. It goes through CodecUtil before being put in the link.
            byte[] encoded = CodecUtil.encode(("{\"owner\":{\"name\":\"" + jsonEscape(((VoiceInfo) ChatRoom.chatPanel.items.get(0)).name) + "\",\"voiceLength\":\"" + ((VoiceInfo) ChatRoom.chatPanel.items.get(0)).voiceLength + "\",\"voiceUrl\":\"" + jsonEscape(((VoiceInfo) ChatRoom.chatPanel.items.get(0)).voiceUrl) + "\",\"faceUrl\":\"" + jsonEscape(((VoiceInfo) ChatRoom.chatPanel.items.get(0)).faceUrl) + "\"},\"title\":\"" + jsonEscape(this.owner.room.connection.room.roomInfo.getTitle()) + "\",\"sides\":[{\"rate\":\"" + roteBule + "\",\"name\":\"蓝方\",\"title\":\"" + jsonEscape(this.owner.room.connection.room.roomInfo.getTip1()) + "\"},{\"rate\":\"" + roteRed + "\",\"name\":\"红方\",\"title\":\"" + jsonEscape(this.owner.room.connection.room.roomInfo.getTip2()) + "\"}]}").getBytes());
            String url;
            try {
                // The encoded bytes are turned back into a String and URL-encoded as UTF-8 for the
                // json query parameter; if UTF-8 is reported unsupported, the raw string is used.
                url = URLEncoder.encode(new String(encoded), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                url = new String(encoded);
            }
            this.share.setUrl("http://m.sharehost.example/shares/share_pc.aspx?json=" + url);
            // ShareListener, built on the room, is set as the share callback before the share is
            // shown.
            this.share.setCallback(new ShareListener(this.owner.room));
            this.share.show(this.owner.room);
        }
    }

    /**
     * Returns null for null. Backslashes are escaped before quotes; in the other order, the
     * backslashes added for quotes would be doubled. For example, say "hi" becomes say \"hi\".
     */
    private static String jsonEscape(Object value) {
        return value == null ? null : value.toString().replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
