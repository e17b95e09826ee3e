/*
 * Action-button handler for a user-list row. If the clicked view's id equals the button id in the
 * adapter's latest holder, it reads the id and name at the stored position, defaulting to empty
 * strings, and logs them. Nothing else changes.
 */
package happy;

import android.view.View;

import java.util.Map;

import happy.util.Logger;

class UserActionClickListener implements View.OnClickListener {
    final ChatRoomUserListAdapter adapter;
    private int position;

    UserActionClickListener(
            ChatRoomUserListAdapter chatroomuserlistadapter, int position) {
        adapter = chatroomuserlistadapter;
        this.position = position;
    }

    public void onClick(View view) {
        // Every row inflates the same layout, so this id check matches the action button of any
        // row.
        if (view.getId() == adapter.holder.actionButton.getId()) {
            String sUserID = "";
            String sUserName = "";

            if (((Map) adapter.list.get(position)).get("id") != null) {
                sUserID = ((Map) adapter.list.get(position)).get("id")
                        .toString();
            }

            if (((Map) adapter.list.get(position)).get("name") != null) {
                sUserName = ((Map) adapter.list.get(position)).get("name")
                        .toString();
            }
            Logger.info("ChatRoom", "sUserID,sUserName:" + sUserID + ","
                    + sUserName);
        }

    }
}
