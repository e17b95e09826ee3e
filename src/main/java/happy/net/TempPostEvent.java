package happy.net;

/** A temporary notice: who posted it and its text. */
public class TempPostEvent
{
	public int publisherId;
	public String message;
}
