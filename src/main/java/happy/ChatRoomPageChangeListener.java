/*
 * Reacts to the pager settling on a page by reducing the position to a seat index in
 * chatRoom.gridList and showing that index as the seat counter. Once audio and video are
 * initialized, it also sets the follow button, the seat badges, the seat name and audio playback
 * from that seat's anchor id. All state lives on the shared ChatRoom. This listener reads
 * anchorIds, currentMicId and roomInfo and writes visibility and text back. The scroll callbacks
 * are empty, so only a completed selection has any effect.
 */
package happy;

import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;

import happy.util.Logger;

//页面切换监听：控制音频启停和连麦用户图标的显示
class ChatRoomPageChangeListener implements OnPageChangeListener { 
	
	final ChatRoom chatRoom;
	
	ChatRoomPageChangeListener(ChatRoom chatroom) {
		this.chatRoom = chatroom;
	}

	@Override
	public void onPageSelected(int pos) {
		Logger.log("ChatRoom","onPageSelected arg0:"+pos);
		// The modulo lets the pager report positions past the list size. For example, with 3
		// grids, position 4 gives index 1 and the counter reads "2麦". An empty gridList makes this
		// division throw.
		final int pageIndex = pos % chatRoom.gridList.size();
		chatRoom.countText.setText((pageIndex + 1) + "麦");
		// Before initialization, all three badges are hidden and nothing else on the page is
		// touched.
		if (!chatRoom.avInitialized) {
			chatRoom.anchorBadgeOne.setVisibility(View.GONE);
			chatRoom.anchorBadgeTwo.setVisibility(View.GONE);
			chatRoom.anchorBadgeThree.setVisibility(View.GONE);
		} else {
			// The follow button is shown only when this seat's anchor is the room's mic holder. In
			// a type-2 room with a mic id above zero, a seat request is also sent. parseInt throws
			// if the mic id is not numeric.
			if(chatRoom.anchorIds[pageIndex] != null) 
			{
				if(chatRoom.anchorIds[pageIndex].equals(String.valueOf(chatRoom.connection.room.compereIds[0])))
				{
					if(Integer.parseInt(String.valueOf(chatRoom.connection.room.compereIds[0])) > 0&&chatRoom.connection.room.roomType == 2)
						chatRoom.connection.queryFans(Integer.parseInt(String.valueOf(chatRoom.connection.room.compereIds[0])));
					chatRoom.followButton.setVisibility(View.VISIBLE);
				}
				else
					chatRoom.followButton.setVisibility(View.GONE);
			}
			Logger.e("ChatRoom", "onMicID: " + chatRoom.currentMicId);
			Logger.e("ChatRoom", "当前anChorID: " + chatRoom.anchorIds[pageIndex]);
			// Audio is opened only when this seat's anchor is the current mic user, and cancelled
			// for the seat otherwise. A null currentMicId skips both.
			if ((chatRoom.currentMicId != null)) {
				if ((chatRoom.currentMicId.equals(chatRoom.anchorIds[pageIndex]))) {
					Logger.e("ChatRoom", "打开音频");
					chatRoom.openAudio(chatRoom.anchorIds[pageIndex]);
				} else {
					Logger.e("ChatRoom", "取消音频");
					chatRoom.cancelAudioShow(chatRoom.anchorIds[pageIndex]);
				}

			}
			if (chatRoom.anchorIds[pageIndex] != null) {
				// Only indices 0 to 2 have badges. A higher index changes no badge but still sets
				// the seat name.
				switch (pageIndex) {
				case 0:
					chatRoom.anchorBadgeOne.setVisibility(View.VISIBLE);
					break;
				case 1:
					chatRoom.anchorBadgeTwo.setVisibility(View.VISIBLE);
					break;
				case 2:
					chatRoom.anchorBadgeThree.setVisibility(View.VISIBLE);
					break;
				}
				chatRoom.setMicName2(chatRoom.anchorIds[pageIndex]);
				if (chatRoom.isLinkUp)
					chatRoom.uiHandler.sendMessage(chatRoom.uiHandler.obtainMessage(0x477));
			} else {
				// An empty seat hides its badge and clears the seat name by passing null.
				switch (pageIndex) {
				case 0:
					chatRoom.anchorBadgeOne.setVisibility(View.GONE);
					break;
				case 1:
					chatRoom.anchorBadgeTwo.setVisibility(View.GONE);
					break;
				case 2:
					chatRoom.anchorBadgeThree.setVisibility(View.GONE);
					break;
				}
				chatRoom.setMicName2(null);
			}
		}
	}
	
	@Override
	public void onPageScrolled(int pos, float posOffset, int posOffsetPx) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}
}
