/*
 * Opens UserInfoActivity when an avatar is tapped. The app user's own message passes intype 1;
 * otherwise it passes intype 2 with the sender's id and trimmed face URL.
 */
package happy;

import android.content.Intent;
import android.view.View;

import happy.application.AppStatus;
import happy.model.VoiceInfo;

class VoiceItemClickListener implements View.OnClickListener {
	final VoiceHistoryAdapter adapter;
	private final int position;
	private final VoiceInfo item;

	VoiceItemClickListener(VoiceHistoryAdapter adapter, int position, VoiceInfo item) {
		this.adapter = adapter;
		this.position = position;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		// Rereads the item from adapter.items at the stored position, while faceUrl comes from the
		// item captured at bind time. Both refer to one item unless the list has changed since
		// binding.
		if (((VoiceInfo) this.adapter.items.get(this.position)).userId.equals(String.valueOf(AppStatus.appIndex))) {
			Intent myToUser = new Intent(this.adapter.context, UserInfoActivity.class);
			myToUser.putExtra("intype", 1);
			this.adapter.context.startActivity(myToUser);
			return;
		}
		Intent otherToUser = new Intent(this.adapter.context, UserInfoActivity.class);
		otherToUser.putExtra("intype", 2);
		otherToUser.putExtra("otherid", ((VoiceInfo) this.adapter.items.get(this.position)).userId);
		otherToUser.putExtra("faceurl", this.item.faceUrl.trim());
		this.adapter.context.startActivity(otherToUser);
	}
}
