/*
 * Toggles the left drawer after first hiding the bottom layout, if it is visible, and the soft
 * keyboard, if it is active.
 */
package happy;

import android.view.View;
import android.view.View.OnClickListener;

class KeyboardToggleListener implements OnClickListener {
    final ChatRoom room;

    KeyboardToggleListener(ChatRoom chatroom){ room = chatroom; }

    @Override
    public void onClick(View view) {
        if (this.room.bottomLayout.getVisibility() == 0) {
            this.room.bottomLayout.setVisibility(8);
        }
        // getCurrentFocus returns null when no view has focus; the catch stops that, or any other
        // failure, from skipping the drawer toggle below.
        try {
            if (this.room.inputManager.isActive()) {
                this.room.inputManager.hideSoftInputFromWindow(this.room.getCurrentFocus().getWindowToken(), 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no left drawer, a click only hides the bottom layout and the keyboard.
        if (this.room.leftDrawer != null) {
            if (this.room.leftDrawer.isOpened()) {
                this.room.leftDrawer.close();
            } else {
                this.room.leftDrawer.open();
            }
        }
    }
}
