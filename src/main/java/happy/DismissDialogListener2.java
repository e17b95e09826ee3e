/*
 * Dialog button handler that only dismisses its dialog; the held room is never read.
 */
package happy;

import android.content.DialogInterface;

// 取消确认对话框
class DismissDialogListener2 implements DialogInterface.OnClickListener {
    final ChatRoom room;

    DismissDialogListener2(ChatRoom room) {
        this.room = room;
    }

    public void onClick(DialogInterface dialoginterface, int which) {
        dialoginterface.dismiss();
    }
}
