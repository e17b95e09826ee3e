package happy.net;

/** A lucky item won: who sent which gift, how many 10/50/100/500-fold wins and the prize total. */
public class LuckyWinEvent
{
	public int senderId;
	public int giftId;
	public int win10Count;
	public int win50Count;
	public int win100Count;
	public int win500Count;
	public int prizeTotal;
}
