package happy;

import android.view.View;

class EditToggleListener implements View.OnClickListener {

    final ChatOffline owner;

    EditToggleListener(final ChatOffline owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // inputReady true becomes false with label 完成, false becomes true with label 编辑; the
        // adapter gets the new state only when it exists and has items.
        if (owner.inputReady) {
            owner.editButton.setText("完成");
            owner.inputReady = false;
            if ((null != ChatOffline.messageAdapter) && (!ChatOffline.messageAdapter.isEmpty())) {
                ChatOffline.messageAdapter.setDeleteHidden(owner.inputReady);
            }
        } else {
            owner.editButton.setText("编辑");
            owner.inputReady = true;
            if ((null != ChatOffline.messageAdapter) && (!ChatOffline.messageAdapter.isEmpty())) {
                ChatOffline.messageAdapter.setDeleteHidden(owner.inputReady);
            }
        }
    }
}
