/*
 * Runs when a platform is picked in the share popup: it closes the popup, checks that the topic,
 * both side texts and at least one visible item exist, then fills the OnekeyShare with platform,
 * notification, title, text, image and a link whose json parameter describes the topic, and shows
 * it. The link payload is hand-built JSON of the first visible item as owner, the current user and
 * the clicked entry, plus each side's vote percentage, passed through CodecUtil.encode and
 * URL-encoding. Results come back through ShareCallbackListener.
 */
package happy.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import happy.R;
import happy.application.AppStatus;
import happy.model.VoiceInfo;
import happy.util.CodecUtil;
import happy.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

class SharePlatformItemListener implements AdapterView.OnItemClickListener
{
	final SharePopupClickListener popupListener;
	private final OnekeyShare share;
	private final VoiceInfo entry;
	
	SharePlatformItemListener(SharePopupClickListener popupListener, OnekeyShare share, VoiceInfo entry)
	{
		this.popupListener = popupListener;
		this.share = share;
		this.entry = entry;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		ChatAdapter adapter = popupListener.adapter;
		// Dismissed first so the popup closes even when a check below aborts the share.
		adapter.sharePopup.dismiss();
		if (adapter.bicerTheme==null || adapter.tip1==null || adapter.tip2==null)
		{
			Toast.makeText(adapter.activity, "分享内容失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// The first visible item supplies the owner fields, so an empty list cannot be shared.
		if (adapter.visibleItems == null || adapter.visibleItems.size() < 1)
		{
			Toast.makeText(adapter.activity, "分享内容失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// Positions 0 to 3 pick one of four platforms; any other position leaves the platform
		// unset.
		switch (position)
		{
		case 0:
			share.setPlatform(SinaWeibo.NAME);
			break;
		case 1:
			share.setPlatform(TencentWeibo.NAME);
			break;
		case 2:
			share.setPlatform(Wechat.NAME);
			break;
		case 3:
			share.setPlatform(WechatMoments.NAME);
			break;
		}
		share.setNotification(R.drawable.topic_logo, adapter.activity.getString(R.string.sharesdk_oks_share_res_name));
		share.setTitle("真想聊");
		share.setText("我正在参与真想聊互动话题：" + adapter.bicerTheme + "，蓝方观点:" + adapter.tip1 + "，红方观点:" + adapter.tip2);
		VoiceInfo firstEntry = (VoiceInfo) adapter.visibleItems.get(0);
		String voiceUrl = firstEntry.voiceUrl;
		String userName = firstEntry.userName;
		String faceUrl = firstEntry.faceUrl;
		String voiceLength = firstEntry.voiceLength;
		share.setImageUrl(adapter.bicerUrl);
		
		int buleVoteNum = adapter.vote1 == null?0:Integer.valueOf(adapter.vote1); 
		int redVoteNum = adapter.vote2 == null?0:Integer.valueOf(adapter.vote2);
		Logger.log("Sang3", "buleVoteNum ="+buleVoteNum+", redVoteNum ="+redVoteNum);
		// Both counts zero keeps the 50/50 split.
		float roteBule = 50;
		float roteRed = 50;
		if (buleVoteNum != 0 && redVoteNum != 0)
		{
			// Integer division truncates to tenths of a percent: 1 blue and 2 red give 1000/3 =
			// 333, so 33.3 and 66.7.
			roteBule = (float) (Math.round(buleVoteNum*1000/(redVoteNum+buleVoteNum))/10.0);
			roteRed = 100 - roteBule;
		}
		else if (buleVoteNum == 0 && redVoteNum != 0)
		{
			roteBule = 0;
			roteRed = 100;
		}
		else if (redVoteNum == 0 && buleVoteNum != 0)
		{
			roteBule = 100;
			roteRed = 0;
		}
		Logger.log("Sang3", "roteBule ="+roteBule+", roteRed ="+roteRed);
		StringBuilder sb = new StringBuilder();
		sb.append("{\"owner\":{\"name\":\"")
			.append(jsonEscape(userName)).append("\",\"voiceLength\":\"")
			.append(jsonEscape(voiceLength)).append("\",\"voiceUrl\":\"")
			.append(jsonEscape(voiceUrl)).append("\",\"faceUrl\":\"")
			.append(jsonEscape(faceUrl)).append("\"},\"shares\":[{\"name\":\"")
			.append(jsonEscape(AppStatus.defaultSettings.userName)).append("\",\"faceUrl\":\"")
			.append(jsonEscape(AppStatus.serverAddress)).append("\"},{\"name\":\"")
			.append(jsonEscape(entry.userName)).append("\",\"faceUrl\":\"")
			.append(jsonEscape(entry.faceUrl)).append("\",\"voiceUrl\":\"")
			.append(jsonEscape(entry.voiceUrl)).append("\",\"voiceLength\":\"")
			.append(jsonEscape(entry.voiceLength)).append("\"}],\"title\":\"")
			.append(jsonEscape(adapter.bicerTheme)).append("\",\"sides\":[{\"rate\":\"")
			.append(roteBule).append("\",\"name\":\"蓝方\",\"title\":\"")
			.append(jsonEscape(adapter.tip1)).append("\"},{\"rate\":\"")
			.append(roteRed).append("\",\"name\":\"红方\",\"title\":\"")
			.append(jsonEscape(adapter.tip2)).append("\"}]}");
		// The JSON bytes use the platform default charset; the encoded bytes are turned back into
		// a String before URL-encoding.
		byte[] jsonBytes = CodecUtil.encode(sb.toString().getBytes());
		String jsonStr;
		try
		{
			jsonStr = URLEncoder.encode(new String(jsonBytes), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			jsonStr = new String(jsonBytes);
		}
		String url = "http://m.voicetopic.example/shares/share_pc.aspx?json=" + jsonStr;
		share.setUrl(url);

		// 执行图文分享
		share.setCallback(new ShareCallbackListener(adapter));
		share.show(adapter.activity);
	}

	/**
	 * String.valueOf turns null into the text null; backslashes are doubled before quotes are
	 * escaped so the added backslashes are not doubled again, e.g. a"b becomes a\"b.
	 */
	private static String jsonEscape(Object value)
	{
		return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"");
	}
}
