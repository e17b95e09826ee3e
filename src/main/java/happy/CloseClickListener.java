/*
 * Click handler that closes the offline chat screen by finishing the ChatOffline activity passed
 * to its constructor.
 */
package happy;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

    final ChatOffline owner;

    CloseClickListener(final ChatOffline owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // 关闭本窗口
        owner.finish();
    }
}
