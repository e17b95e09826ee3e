/*
 * Send-button handler for the offline chat screen. It closes the keyboard and emoji grid, then
 * refuses to send when the receiver is offline, when there is no offline connection, or when the
 * input is blank; otherwise it calls sendMessage. The button is disabled before the blank check
 * and re-enabled on both paths after it.
 */
package happy;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

class OfflineSendListener implements View.OnClickListener {

    final ChatOffline owner;

    OfflineSendListener(final ChatOffline owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        try {
            if (owner.inputManager.isActive()) {
                owner.inputManager.hideSoftInputFromWindow(owner.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
            if (owner.emojiGrid.getVisibility() == View.VISIBLE) {
                owner.emojiGrid.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // A failure while hiding the keyboard or the grid is only logged; the send checks
            // still run.
            e.printStackTrace();
        }

        // receiverStatus 0 means the other side is offline; OfflineChatHandler stores it from arg1
        // of message 2.
        if (owner.receiverStatus == 0) {
            Toast.makeText(owner, "对方当前不在线...", Toast.LENGTH_SHORT).show();
            return;
        }
        if (MainActivity.offlineConnection == null) {
            Toast.makeText(owner, "您尚未处于离线状态", Toast.LENGTH_SHORT).show();
            return;
        }

        owner.sendButton.setEnabled(false);
        // 获取输入内容
        String content = owner.inputEdit.getText().toString();
        // trim makes whitespace-only input count as empty; the field is cleared and the button
        // re-enabled before returning.
        if (null == content || content.trim().equals("")) {
            owner.inputEdit.requestFocus();
            Toast.makeText(owner, "不能发送空消息...", Toast.LENGTH_SHORT).show();
            owner.inputEdit.setText("");
            owner.sendButton.setEnabled(true);
            return;
        }

        owner.sendMessage();
        owner.sendButton.setEnabled(true);
    }
}
