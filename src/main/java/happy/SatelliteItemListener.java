package happy;

import happy.util.Logger;
import happy.view.SatelliteMenu;

/**
 * Item listener of the room's satellite quick menu (items 1 to 4). The menu collapses itself on a
 * tap; the item's id is the bottom bar state that RoomStateListenerImpl sets (1 notice,
 * 2 loudspeaker, 3 chat, 4 gift).
 */
class SatelliteItemListener implements SatelliteMenu.OnItemClickedListener {
    final ChatRoom room;

    SatelliteItemListener(ChatRoom room) {
        this.room = room;
    }

    @Override
    public void onItemClicked(int id) {
        Logger.debug("ChatRoom", "satellite menu item " + id);
        new RoomStateListenerImpl(room).onStateChanged(id);
    }
}
