package happy.net;

/** Fireworks / god of wealth result (2228760) as RoomSocket fills it in. */
public class GiftResult extends FireworkEvent
{
	public int count;
	public int randomIndex;
	public int receiverId;
	public String actorName;
	public String extra;
}
