/*
 * Switches the chat room's bottom input area among four modes. Mode 1 is a temporary announcement,
 * mode 2 a paid horn message, mode 3 a chat to a target picked in the spinner with a private
 * option, and mode 4 the gift panel with that target. Each case sets the visibility of every
 * bottom control it uses, so the result does not depend on the previous mode. Modes 3 and 4 may
 * first move the spinner selection or stop early.
 */
package happy;

import android.view.View;

import happy.view.RoomStateListener;

class RoomStateListenerImpl implements RoomStateListener {

    final ChatRoom owner;

    RoomStateListenerImpl(final ChatRoom owner) {
        this.owner = owner;
    }

    @Override
    public void onStateChanged(int state) {
        switch (state) {
        // State 1: a plain text input for a temporary notice; the target spinner, private check,
        // confirm button, avatar and atNameText are hidden.
        case 1:
            owner.bottomLayout.setVisibility(View.VISIBLE);
            owner.actionPanel.setVisibility(View.GONE);
            owner.giftBottomLayout.setVisibility(View.GONE);
            owner.barLeft.setVisibility(View.VISIBLE);
            owner.barRight.setVisibility(View.VISIBLE);
            owner.inputEdit.setVisibility(View.VISIBLE);
            owner.hintText.setText("发送临时公告");
            owner.targetSpinner.setVisibility(View.GONE);
            owner.privateCheck.setVisibility(View.GONE);
            owner.confirmButton.setVisibility(View.GONE);
            owner.cancelIcon.setVisibility(View.VISIBLE);
            owner.avatarImage.setVisibility(View.GONE);
            owner.atNameText.setVisibility(View.GONE);
            break;
        // State 2 matches state 1 except for the hint, which gives the 5000-coin cost of a horn
        // message.
        case 2:
            owner.bottomLayout.setVisibility(View.VISIBLE);
            owner.actionPanel.setVisibility(View.GONE);
            owner.giftBottomLayout.setVisibility(View.GONE);
            owner.barLeft.setVisibility(View.VISIBLE);
            owner.barRight.setVisibility(View.VISIBLE);
            owner.inputEdit.setVisibility(View.VISIBLE);
            owner.hintText.setText("发送喇叭消息： 5000币一条");
            owner.targetSpinner.setVisibility(View.GONE);
            owner.privateCheck.setVisibility(View.GONE);
            owner.confirmButton.setVisibility(View.GONE);
            owner.cancelIcon.setVisibility(View.VISIBLE);
            owner.avatarImage.setVisibility(View.GONE);
            owner.atNameText.setVisibility(View.GONE);
            break;
        case 3:
            if (owner.targetSpinner != null) {
                // If the last spinner entry is selected, the selection moves to position 1.
                // Example: with 3 entries and position 2 selected, 2 + 1 == 3, so position 1 is
                // chosen. With a single entry the break leaves the switch and no view is changed.
                if (owner.targetSpinner.getSelectedItemPosition() + 1 == owner.anchorAdapter.getCount()) {
                    if (owner.anchorAdapter.getCount() == 1) {
                        break;
                    }
                    owner.targetSpinner.setSelection(1);
                }
            }
            owner.bottomLayout.setVisibility(View.VISIBLE);
            owner.actionPanel.setVisibility(View.GONE);
            owner.giftBottomLayout.setVisibility(View.GONE);
            owner.barLeft.setVisibility(View.VISIBLE);
            owner.barRight.setVisibility(View.VISIBLE);
            owner.inputEdit.setVisibility(View.VISIBLE);
            owner.hintText.setText("您正在对");
            owner.targetSpinner.setVisibility(View.VISIBLE);
            owner.privateCheck.setVisibility(View.VISIBLE);
            owner.confirmButton.setVisibility(View.GONE);
            owner.cancelIcon.setVisibility(View.VISIBLE);
            owner.avatarImage.setVisibility(View.GONE);
            owner.atNameText.setVisibility(View.GONE);
            break;
        case 4:
            // State 4 applies the same spinner rule as state 3, including the early break when the
            // adapter holds one entry.
            if (owner.targetSpinner != null) {
                if (owner.targetSpinner.getSelectedItemPosition() + 1 == owner.anchorAdapter.getCount()) {
                    if (owner.anchorAdapter.getCount() == 1) {
                        break;
                    }
                    owner.targetSpinner.setSelection(1);
                }
            }
            owner.bottomLayout.setVisibility(View.VISIBLE);
            owner.giftBottomLayout.setVisibility(View.VISIBLE);
            owner.actionPanel.setVisibility(View.VISIBLE);
            // The emoji grid is hidden and emojiGrid2 is shown, so only the second grid is visible
            // in this state.
            if (owner.emojiGrid.getVisibility() == View.VISIBLE) {
                owner.emojiGrid.setVisibility(View.GONE);
            }
            owner.emojiGrid2.setVisibility(View.VISIBLE);
            owner.barLeft.setVisibility(View.VISIBLE);
            // Unlike the other states, barRight is hidden and inputEdit's visibility is left as it
            // was.
            owner.barRight.setVisibility(View.GONE);
            owner.hintText.setText("您正在对");
            owner.targetSpinner.setVisibility(View.VISIBLE);
            owner.privateCheck.setVisibility(View.VISIBLE);
            owner.confirmButton.setVisibility(View.GONE);
            owner.cancelIcon.setVisibility(View.VISIBLE);
            owner.avatarImage.setVisibility(View.GONE);
            owner.atNameText.setVisibility(View.GONE);
            // showMoreItems runs last, after the gift panel and action panel are visible.
            owner.showMoreItems();
            break;
        // Any other state value changes no view.
        default:
            break;
        }
    }
}
