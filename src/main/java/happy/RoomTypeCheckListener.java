/*
 * Radio-button handler in the chat room. Only for a newly checked button, while the user is
 * speaking and the left drawer is open, it stores a filter code in hideCount and refreshes the
 * adapter.
 */
package happy;

import android.widget.CompoundButton;

import happy.util.Logger;

class RoomTypeCheckListener implements CompoundButton.OnCheckedChangeListener {

    final ChatRoom owner;

    RoomTypeCheckListener(final ChatRoom owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {

        // 判断是否有更改选择
        if (!isChecked || !owner.isSpeaking || !owner.leftDrawer.isOpened()) {
            // The unchecked callback from the button losing selection returns here, so each switch
            // is handled once.
            return;
        }

        Logger.log("ChatRoom", "checkedChangeListener searchUserInput.getText():" + owner.searchInput.getText() + "::");
        switch (button.getId()) {
        case R.id.chat_radio:
            owner.hideCount = 901;
            break;
        case R.id.filter_second_radio:
            owner.hideCount = 902;
            break;
        case R.id.bottom_radio:
            owner.hideCount = 904;
            break;
        // An unknown button leaves hideCount unchanged, yet updateAdapter still runs.
        default:
            break;
        }

        owner.updateAdapter();
    }
}
