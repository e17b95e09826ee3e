/*
 * Toggles the offline chat screen's emoji grid: a visible grid is hidden; otherwise the grid is
 * shown, the soft keyboard is dismissed, and the emoji content is set up on demand.
 */
package happy;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

class EmojiToggleListener implements View.OnClickListener {

    final ChatOffline owner;

    EmojiToggleListener(final ChatOffline owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.emojiGrid.getVisibility() == View.VISIBLE) {
            owner.emojiGrid.setVisibility(View.GONE);
        } else {
            // 更新表情状态
            owner.emojiGrid.setVisibility(View.VISIBLE);
            // getCurrentFocus can return null when no view has focus; the catch keeps that from
            // stopping the grid from opening.
            try {
                if (owner.inputManager.isActive()) {
                    owner.inputManager.hideSoftInputFromWindow(owner.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            owner.initEmojiIfNeeded();
        }
    }
}
