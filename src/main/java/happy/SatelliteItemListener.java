package happy;

import happy.util.Logger;
import happy.view.SatelliteMenu;

/**
 * Item listener of the room's satellite quick menu (items 1 to 4: chat, me, hot, team). The menu
 * collapses itself on a tap; the first commit wires no action to any of the four items, so a tap
 * is only logged.
 */
class SatelliteItemListener implements SatelliteMenu.OnItemClickedListener {
    final ChatRoom room;

    SatelliteItemListener(ChatRoom room) {
        this.room = room;
    }

    @Override
    public void onItemClicked(int id) {
        Logger.debug("ChatRoom", "satellite menu item " + id);
    }
}
