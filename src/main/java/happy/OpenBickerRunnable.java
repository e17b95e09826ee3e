/*
 * Stops the fragment's current task, then opens the HistoryBicker screen. The intent carries the
 * selected item's fields, read from the fragment through the click listener.
 */
package happy;

import android.content.Intent;

class OpenBickerRunnable implements Runnable 
{
	private final BickerItemClickListener parent;

	OpenBickerRunnable(BickerItemClickListener parent) {
		this.parent = parent;
	}
	
	public void run () 
	{	
		// Nulling currentTask after stop() means a later open will not stop the same task twice.
		if (parent.fragment.currentTask != null) {
			parent.fragment.currentTask.stop();
			parent.fragment.currentTask = null;
		}
		
		Intent intent = new Intent();
		intent.setClass(parent.fragment.getActivity(), HistoryBicker.class);
		// Each extra key is a string contract with the receiving activity, so renaming a key
		// requires the same change on the reading side.
		intent.putExtra("topid", parent.fragment.topId);
		intent.putExtra("roomid", parent.fragment.roomId);
		intent.putExtra("bickername", parent.fragment.bickerName);
		intent.putExtra("bicker_url", parent.fragment.bickerUrl);
		intent.putExtra("roomname", parent.fragment.roomName);
		intent.putExtra("mainuidx", parent.fragment.mainUidx);
		intent.putExtra("video_url", parent.fragment.videoUrl);
		intent.putExtra("voice_url", parent.fragment.voiceUrl);
		intent.putExtra("play_num", parent.fragment.playNum);
		intent.putExtra("create_time", parent.fragment.createTime);
		parent.fragment.startActivity(intent);
	}
}
