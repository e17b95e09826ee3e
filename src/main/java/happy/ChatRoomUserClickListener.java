/*
 * Handles a click on the room's user list, indexing the position into room.giftSender's list
 * rather than the adapter view. It reads that entry's id and name, makes sure the name is a target
 * in the spinner, and selects it. It then switches the bottom bar into the mode for addressing
 * that user. The current tab decides the final layout.
 */
package happy;

import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

import happy.util.Logger;

class ChatRoomUserClickListener implements AdapterView.OnItemClickListener {
    final ChatRoom room;

    ChatRoomUserClickListener(ChatRoom room) {
        this.room = room;
    }

    public void onItemClick(
            AdapterView adapterview, View view, int position, long id) {
        // A missing or empty list ends the click before any index is read.
        if (room.giftSender.getList() == null || room.giftSender.getList().size() == 0) {
            return;
        }
        // A missing id or name leaves the matching value as an empty string.
        String sUserID = "";
        String sUserName = "";

        if (((Map) room.giftSender.getList().get(position)).get("id") != null) {
            sUserID = ((Map) room.giftSender.getList().get(position)).get("id")
                    .toString();
        }

        if (((Map) room.giftSender.getList().get(position)).get("name") != null) {
            sUserName = ((Map) room.giftSender.getList().get(position)).get("name")
                    .toString();
        }
        Logger.info("ChatRoom", "sUserID,sUserName:" + sUserID + ","
                + sUserName);
        // An unknown name is added first so that the getPosition call below finds it and the
        // spinner can select it.
        if (room.anchorAdapter.getPosition(sUserName) < 0) {
            room.addAnchor(Integer.valueOf(sUserID),
                    sUserName);
        }
        room.targetSpinner.setSelection(room.anchorAdapter
                .getPosition(sUserName));

        room.bottomLayout.setVisibility(View.VISIBLE);
        room.barLeft.setVisibility(View.VISIBLE);
        room.barRight.setVisibility(View.VISIBLE);
        // These steps set the base layout; the tab switch below overrides parts of it for tabs 1
        // and 2.
        room.actionPanel.setVisibility(View.GONE);
        room.giftBottomLayout.setVisibility(View.GONE);
        // The hint means "you are talking to", and the spinner shown next completes it with the
        // selected name.
        room.hintText.setText("您正在对");
        room.targetSpinner.setVisibility(View.VISIBLE);
        room.privateCheck.setVisibility(View.VISIBLE);
        room.confirmButton.setVisibility(View.GONE);
        room.cancelIcon.setVisibility(View.VISIBLE);
        room.inputEdit.setVisibility(View.VISIBLE);
        room.chatInput.postInvalidate();
        room.giftInput.postInvalidate();
        room.leftDrawer.close();
        if (room.hintLayout.getVisibility() == View.VISIBLE) {
            room.hintLayout.setVisibility(View.GONE);
        }
        // Tab 1 restores the action and gift panels, shows the second emoji grid, hides the right
        // bar and shows more items. Tab 2 jumps back to tab 0 with the bottom bar shown. Any other
        // tab keeps the base layout.
        room.selectedTab = room.tabHost.getCurrentTab();
        switch (room.selectedTab) {
            case 1: {
                room.actionPanel.setVisibility(View.VISIBLE);
                room.giftBottomLayout.setVisibility(View.VISIBLE);

                room.emojiGrid2.setVisibility(View.VISIBLE);
                room.barRight.setVisibility(View.GONE);
                room.showMoreItems();
                break;
            }
            case 2: {
                room.tabHost.setCurrentTab(0);
                room.bottomLayout.setVisibility(View.VISIBLE);
                room.barRight.setVisibility(View.VISIBLE);
                break;
            }
        }
    }
}
