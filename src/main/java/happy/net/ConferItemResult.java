/*
 * Reads six consecutive ints from a 24-byte block, each at off plus 4 × its position; len is not
 * checked, so data must hold off + 24 bytes.
 */
package happy.net;

/** Result of a multiple item gift (2228243): six ints. */
class ConferItemResult
{
	public static int SIZE = 24;

	public int itemIndex;
	public int receivedCount;
	public int fromUserId;
	public int toUserId;
	public int count;
	public int roomId;

	public void decode(byte[] data, int off, int len)
	{
		this.itemIndex = ByteUtils.readInt(data, off);
		this.receivedCount = ByteUtils.readInt(data, off + 4);
		this.fromUserId = ByteUtils.readInt(data, off + 8);
		this.toUserId = ByteUtils.readInt(data, off + 12);
		this.count = ByteUtils.readInt(data, off + 16);
		this.roomId = ByteUtils.readInt(data, off + 20);
	}
}
