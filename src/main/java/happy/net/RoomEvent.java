package happy.net;

/** A gift shown to the room (1128, 1129). */
public class RoomEvent
{
	public int giftId;
	public int count;
	public int senderId;
	public int receiverId;
	public int roomId;
	public int level;
	public String senderName;
	public String receiverName;
	public String message;
}
