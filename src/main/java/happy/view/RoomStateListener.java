package happy.view;

/**
 * Told the new state of the room's bottom bar (1 notice, 2 loudspeaker, 3 chat, 4 gift).
 */
public interface RoomStateListener {
	void onStateChanged(int state);
}
