/*
 * Handles a tap on BickerFragment's room list: it reads the tapped RoomInfo from the shared
 * adapter, stores its type on the fragment, and then either resumes a room or opens one. Types 2
 * and 5 need the user to be online and show a loading notice; other types first copy the room's
 * details onto the fragment. Opening posts OpenRoomRunnable to the fragment's handler, and for
 * other types ShowItemRunnable follows 500 ms later.
 */
package happy;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import happy.application.AppStatus;
import happy.model.RoomInfo;
import happy.net.RoomSocket;

import java.util.List;

/**
 * 活动"BickerFragment"的监听事件
 * 房间列表中item的点击事件
 */
class BickerItemClickListener2 implements AdapterView.OnItemClickListener {
	
	final BickerFragment fragment;

	BickerItemClickListener2(BickerFragment bickerFragment) {
        super();
        fragment = bickerFragment;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		List<RoomInfo> lstRoomInfo = BickerFragment.bickerAdapterFirst.getRoomList();
		fragment.roomType = lstRoomInfo.get(position).roomType;
		if (fragment.roomType == 2 || fragment.roomType == 5) {
			if (((AppStatus) fragment.getActivity().getApplicationContext()).isOnline() == false) {// 判断是否在线
				Toast.makeText(fragment.getActivity(), "您还未登录...", Toast.LENGTH_SHORT).show();
				return;
			} else {
				// When an online user taps the room already joined, with a live chat room and
				// loginResult 0, the chat screen is brought back and the list hidden instead of
				// reopening the room.
				if (AppStatus.currentRoom != null && lstRoomInfo.get(position).getRoomKey() == AppStatus.currentRoom.getRoomKey() && AppStatus.chatRoom != null && RoomSocket.loginResult == 0) {
					fragment.startActivity(AppStatus.chatRoom.getIntent());
					BickerFragment.bickerContainer.setVisibility(View.GONE);
					return;
				}
			}
		}
		if (fragment.roomType == 2 || fragment.roomType == 5) {
			fragment.showLoading("正在进入房间...");
		} else {
			fragment.roomName = lstRoomInfo.get(position).roomName;
			fragment.roomId = lstRoomInfo.get(position).roomId;
			fragment.topId = lstRoomInfo.get(position).topId;
			fragment.bickerName = lstRoomInfo.get(position).bickerName;
			fragment.bickerUrl = lstRoomInfo.get(position).bickerUrl;
			fragment.mainUidx = lstRoomInfo.get(position).mainUserIdx;
			fragment.videoUrl = lstRoomInfo.get(position).videoUrl;
			fragment.voiceUrl = lstRoomInfo.get(position).voiceUrl;
			fragment.playNum = lstRoomInfo.get(position).playNum;
			fragment.createTime = lstRoomInfo.get(position).createTime;
		}
		// An open chat room is closed before currentRoom is replaced by the tapped room.
		if (AppStatus.chatRoom != null) {
			fragment.closeChatRoom();
		}
		AppStatus.currentRoom = lstRoomInfo.get(position);
		fragment.handler.post(new OpenRoomRunnable(this));
		if(fragment.roomType!=2 && fragment.roomType!=5) { //普通房间的点击处理
			fragment.handler.postDelayed(new ShowItemRunnable(this, position), 500L);
		}
	}
}
