/*
 * Converts the gift packet between twelve named ints and 48 bytes, each int at offset 4 × its
 * position. decode and encode list the fields in the same order, so a change to one order must be
 * made in the other.
 */
package happy.net;

/** A gift of an item (1057537), sent and echoed: twelve ints. */
class ConferItem
{
	/**
	 * 12 ints × 4 bytes = 48.
	 */
	public static int SIZE = 48;

	public int itemIndex;
	public int toUserId;
	public int count;
	public int reserved;
	public int type;
	public int extra;
	public int result;
	public int fromUserId;
	public int cash;
	public int balance;
	public int receivedCash;
	public int roomId;

	public void decode(byte[] data, int off, int len)
	{
		this.itemIndex = ByteUtils.readInt(data, off);
		this.toUserId = ByteUtils.readInt(data, off + 4);
		this.count = ByteUtils.readInt(data, off + 8);
		this.reserved = ByteUtils.readInt(data, off + 12);
		this.type = ByteUtils.readInt(data, off + 16);
		this.extra = ByteUtils.readInt(data, off + 20);
		this.result = ByteUtils.readInt(data, off + 24);
		this.fromUserId = ByteUtils.readInt(data, off + 28);
		this.cash = ByteUtils.readInt(data, off + 32);
		this.balance = ByteUtils.readInt(data, off + 36);
		this.receivedCash = ByteUtils.readInt(data, off + 40);
		this.roomId = ByteUtils.readInt(data, off + 44);
	}

	public byte[] encode()
	{
		byte[] data = new byte[SIZE];
		// Index i lands at byte i × 4; for example, fromUserId at index 7 goes to offset 28, where
		// decode reads it.
		int[] values = { itemIndex, toUserId, count, reserved, type, extra, result, fromUserId, cash, balance,
				receivedCash, roomId };
		for (int i = 0; i < values.length; ++i)
			ByteUtils.writeInt(values[i], data, i * 4);
		return data;
	}
}
