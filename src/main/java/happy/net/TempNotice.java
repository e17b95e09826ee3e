package happy.net;

/** The temporary notice that RoomSocket reads (86278). */
public class TempNotice extends NoticeMessage
{
}
