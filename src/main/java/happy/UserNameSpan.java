/*
 * Clickable user name in room text that points the input bar at that user. The name is made a
 * spinner target and selected, the avatar and @-name views are hidden, and the bottom bars are
 * shown. Tab 1 opens the item grid and gift panel; any other tab hides them and shows the private
 * check. The spinner and input are then shown in every case, and an expanded satellite menu is
 * collapsed.
 */
package happy;

import android.text.style.ClickableSpan;
import android.view.View;

class UserNameSpan extends ClickableSpan implements
        android.view.View.OnClickListener {
    final ChatRoom room;
    private String userName;
    private int userId;

    public UserNameSpan(ChatRoom room, String userName, int userId) {
        super();
        this.room = room;
        this.userName = userName;
        this.userId = userId;
    }

    public void onClick(View view) {
        // "您" is never added as a target, so the selection then uses whatever position the adapter
        // reports for it.
        if (!userName.equals("您") && room.anchorAdapter.getPosition(userName) < 0) {
            room.addAnchor(userId, userName);
        }
        room.targetSpinner.setSelection(room.anchorAdapter.getPosition(userName));
        room.avatarImage.setVisibility(View.GONE);
        room.atNameText.setVisibility(View.GONE);

        room.bottomLayout.setVisibility(View.VISIBLE);
        room.barLeft.setVisibility(View.VISIBLE);
        room.barRight.setVisibility(View.VISIBLE);

        room.selectedTab = room.tabHost.getCurrentTab();
        // On tab 1 the emoji grid is hidden so that only the item grid shows in the action panel.
        if (room.selectedTab == 1) {
            room.setupItemGrid();
            room.actionPanel.setVisibility(View.VISIBLE);
            if (room.emojiGrid.getVisibility() == View.VISIBLE) {
                room.emojiGrid.setVisibility(View.GONE);
            }
            room.giftBottomLayout.setVisibility(View.VISIBLE);
            room.barRight.setVisibility(View.GONE);
            // The spinner hidden here is shown again by the shared steps below, so on tab 1 only
            // the private check stays hidden.
            room.targetSpinner.setVisibility(View.GONE);
            room.privateCheck.setVisibility(View.GONE);
        } else {
            room.actionPanel.setVisibility(View.GONE);
            room.giftBottomLayout.setVisibility(View.GONE);
            room.privateCheck.setVisibility(View.VISIBLE);
        }

        room.hintText.setText("您正在对");
        room.targetSpinner.setVisibility(View.VISIBLE);
        room.confirmButton.setVisibility(View.GONE);
        room.cancelIcon.setVisibility(View.VISIBLE);
        room.inputEdit.setVisibility(View.VISIBLE);

        if (room.satelliteMenu.expanded) {
            room.satelliteMenu.collapse();
        }
    }
}
