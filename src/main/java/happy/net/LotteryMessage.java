package happy.net;

/** The lucky-item message that the room's handler shows (1139). */
public class LotteryMessage extends LuckyWinEvent
{
}
