package happy;

import android.view.View;

/**
 * Cancel button of the RoomBook dialog: closes it and stays where the user was.
 */
class RoomCancelClickListener implements View.OnClickListener {
    final RoomBook activity;

    RoomCancelClickListener(RoomBook activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
