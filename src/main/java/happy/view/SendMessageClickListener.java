/*
 * On click, sends message 1248 with the entry's userId to the adapter's handler, but only while
 * adapter.voteState is 0; otherwise the click is ignored.
 */
package happy.view;

import android.os.Message;
import android.view.View;

import happy.model.VoiceInfo;

class SendMessageClickListener implements View.OnClickListener
{
	final ChatAdapter adapter;
	private final VoiceInfo entry;
	
	SendMessageClickListener(ChatAdapter adapter, VoiceInfo entry)
	{
		this.adapter = adapter;
		this.entry = entry;
	}

	@Override
	public void onClick(View v)
	{
		if (adapter.voteState == 0)
		{
			Message msg = adapter.handler.obtainMessage(1248, 0, 0, entry.userId);
			adapter.handler.sendMessage(msg);
		}
	}
}
