/*
 * Runnable that hides the chat room's chat layout and its input panel together.
 */
package happy;

import android.view.View;

class HideViewsRunnable implements Runnable {

    final ChatRoom owner;

    HideViewsRunnable(final ChatRoom owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // 设置隐藏聊天面板

        owner.chatLayout.setVisibility(View.GONE);

        owner.inputPanel.setVisibility(View.GONE);

    }
}
