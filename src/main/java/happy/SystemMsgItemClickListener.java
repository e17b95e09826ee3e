/*
 * Opens a system message from the list by its msgType: type 10 shows a not-yet-available toast,
 * type 12 opens a link, and any other type opens SystemMsgNotify with the decoded text.
 */
package happy;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import happy.net.ChatMessage;
import happy.view.MessageAdapter;

import java.util.List;

class SystemMsgItemClickListener implements AdapterView.OnItemClickListener {
	
	final SystemMsg activity;
	
	SystemMsgItemClickListener(SystemMsg systemMsg) {
		super();
		activity = systemMsg;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		List<ChatMessage> lstChatMessage = activity.adapter.getMessages();
		if(lstChatMessage.get(position).msgType == 10){
			Toast.makeText(activity, "此功能暂未开放", Toast.LENGTH_SHORT).show();
		} else if(lstChatMessage.get(position).msgType == 12){
			// Type 12 content is split on the |--| separator and the second part is used as the
			// address, so for "title|--|address" the VIEW intent gets "address".
			String[] postString = lstChatMessage.get(position).content.split("\\|--\\|");
			Intent loadUrl = new Intent("android.intent.action.VIEW", Uri.parse(postString[1]));
			activity.startActivity(loadUrl);
		}else {
			Intent intent = new Intent();
			intent.setClass(activity,SystemMsgNotify.class);
			intent.putExtra("txt", MessageAdapter.decode(lstChatMessage.get(position).content, activity, null).toString());
			activity.startActivity(intent);
		}
	}
}
