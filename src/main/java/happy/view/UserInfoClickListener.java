/*
 * Opens UserInfoActivity for a row's user: intype 1 when the row's userId matches
 * AppStatus.appIndex, otherwise intype 2 with the other user's id and face URL.
 */
package happy.view;

import android.content.Intent;
import android.view.View;

import happy.UserInfoActivity;
import happy.application.AppStatus;
import happy.model.VoiceInfo;

class UserInfoClickListener implements View.OnClickListener
{
	final ChatAdapter adapter;
	private final int position;
	private final VoiceInfo entry;
	
	UserInfoClickListener(ChatAdapter adapter, int position, VoiceInfo entry)
	{
		this.adapter = adapter;
		this.position = position;
		this.entry = entry;
	}

	@Override
	public void onClick(View v)
	{
		// The user id is read from visibleItems at position, while the face URL comes from the
		// stored entry.
		if (((VoiceInfo) adapter.visibleItems.get(position)).userId.equals(String.valueOf(AppStatus.appIndex)))
		{
			Intent intent = new Intent(adapter.activity, UserInfoActivity.class);
			intent.putExtra("intype", 1);
			adapter.activity.startActivity(intent);
		}
		else
		{
			Intent intent = new Intent(adapter.activity, UserInfoActivity.class);
			intent.putExtra("intype", 2);
			intent.putExtra("otherid", ((VoiceInfo) adapter.visibleItems.get(position)).userId);
			// faceUrl must not be null, since trim is called on it.
			intent.putExtra("faceurl", entry.faceUrl.trim());
			adapter.activity.startActivity(intent);
		}
	}
}
