/*
 * Reports share outcomes to the adapter's handler as message 2023 carrying a success or failure
 * text; completion also prints the result map and errors print their stack trace. Cancellation
 * sends nothing.
 */
package happy.view;

import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

public class ShareCallbackListener implements PlatformActionListener
{
	final ChatAdapter adapter;

	public ShareCallbackListener(ChatAdapter adapter)
	{
		this.adapter = adapter;
	}

	@Override
	public void onCancel(Platform platform, int action)
	{
		
	}
	
	@Override
	@SuppressWarnings("rawtypes")
	public void onComplete(Platform platform, int action, HashMap result)
	{
		System.out.println(result.toString());
		// obtainMessage(what, obj) puts the text in the message's obj field.
		Message msg = adapter.handler.obtainMessage(2023, "分享成功");
		adapter.handler.sendMessage(msg);
	}
	
	@Override
	public void onError(Platform platform, int action, Throwable throwable)
	{
		throwable.printStackTrace();
		Message msg = adapter.handler.obtainMessage(2023, "分享失败");
		adapter.handler.sendMessage(msg);
	}
}
