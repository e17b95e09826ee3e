package happy.net;

/** Lucky item won (1057111): the seven ints of LuckyWinEvent in their order. */
class LuckItem extends LotteryMessage
{
	public static int SIZE = 28;

	public void decode(byte[] data, int off, int len)
	{
		this.senderId = ByteUtils.readInt(data, off);
		this.giftId = ByteUtils.readInt(data, off + 4);
		this.win10Count = ByteUtils.readInt(data, off + 8);
		this.win50Count = ByteUtils.readInt(data, off + 12);
		this.win100Count = ByteUtils.readInt(data, off + 16);
		this.win500Count = ByteUtils.readInt(data, off + 20);
		this.prizeTotal = ByteUtils.readInt(data, off + 24);
	}
}
