package happy.net;

/** A gift shown to the room (1128, 1129). */
public class RoomEvent
{
	public int itemIndex;
	public int count;
	public int fromUserId;
	public int toUserId;
	public int roomId;
	public int level;
	public String senderName;
	public String receiverName;
	public String message;
}
