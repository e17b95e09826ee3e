package happy.net;

/** The temporary notice that the room's handler shows (1150). */
public class NoticeMessage extends TempPostEvent
{
}
