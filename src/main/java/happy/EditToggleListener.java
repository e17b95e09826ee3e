package happy;

import android.view.View;

class EditToggleListener implements View.OnClickListener {

    final ChatOffline owner;

    EditToggleListener(final ChatOffline owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // editState true becomes false with label 完成, false becomes true with label 编辑; the
        // adapter gets the new state only when it exists and has items.
        if (owner.editState) {
            owner.editButton.setText("完成");
            owner.editState = false;
            if ((null != ChatOffline.chatAdapter) && (!ChatOffline.chatAdapter.isEmpty())) {
                ChatOffline.chatAdapter.setEditState(owner.editState);
            }
        } else {
            owner.editButton.setText("编辑");
            owner.editState = true;
            if ((null != ChatOffline.chatAdapter) && (!ChatOffline.chatAdapter.isEmpty())) {
                ChatOffline.chatAdapter.setEditState(owner.editState);
            }
        }
    }
}
