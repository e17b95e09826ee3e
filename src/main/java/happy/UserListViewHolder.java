/*
 * Holds one user-list row's views so ChatRoomUserListAdapter can rebind a recycled row from its
 * tag without searching the view tree again.
 */
package happy;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

final class UserListViewHolder {
    final ChatRoomUserListAdapter adapter;
    public ImageView levelIcon;
    public ImageView leaderIcon;
    public TextView nameText;
    public TextView idText;
    public ImageButton actionButton;

    UserListViewHolder(ChatRoomUserListAdapter chatroomuserlistadapter) {
        super();
        adapter = chatroomuserlistadapter;
    }
}
