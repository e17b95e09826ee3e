package happy.net;

/** Fireworks in a room: sender, item, room, message and the coins each user gets. */
public class ChatEventG
{
	public int senderId;
	public String senderName;
	public int itemId;
	public int roomId;
	public String roomName;
	public String message;
	public int bonus;
}
