package happy.net;

/** A robot user that spoke in the room (message 1180): its user id and nick name. */
public class RobotInfo
{
	public int id;
	public String name;
}
