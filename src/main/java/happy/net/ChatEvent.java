package happy.net;

/** A score line in the chat list: its type, floor and score. */
public class ChatEvent
{
	public int type;
	public int floor;
	public int score;
}
