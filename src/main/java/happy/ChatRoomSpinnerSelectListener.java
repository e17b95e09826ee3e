/*
 * Acts only when the spinner's last entry is chosen: it hides the bottom bar, opens leftDrawer and
 * hides the hint bar.
 */
package happy;

import android.view.View;
import android.widget.AdapterView;

class ChatRoomSpinnerSelectListener implements AdapterView.OnItemSelectedListener {

	final ChatRoom chatRoom;
	
	ChatRoomSpinnerSelectListener(ChatRoom chatRoom) {
		this.chatRoom = chatRoom;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Example: with 5 entries, only position 4 opens the drawer, and positions 0 to 3 do
		// nothing. An empty adapter makes the target position -1, which never matches.
		if (position == chatRoom.anchorAdapter.getCount() - 1) {
			if (chatRoom.bottomLayout.getVisibility() == View.VISIBLE) {
				chatRoom.bottomLayout.setVisibility(View.GONE);
			}
			chatRoom.leftDrawer.open();
			chatRoom.hintLayout.setVisibility(View.GONE);
		}
	}
	   @Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
}
