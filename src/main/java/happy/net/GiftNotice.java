package happy.net;

/** The gift notice that RoomSocket fills in and the room shows as a RoomEvent. */
public class GiftNotice extends RoomEvent
{
}
