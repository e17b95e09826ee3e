/*
 * Converts the request between fields and 384 bytes. Eleven ints sit at offsets 0 to 40, followed
 * by byte blocks at 44 (14 bytes), 58 (20), 78 (50) and 128 (256). decode reads the ints into a
 * temporary array and assigns them in order, and encode writes them back in that same order, so
 * the two lists must change together.
 */
package happy.net;

/**
 * The god-of-wealth and lucky-bag request (104467), sent and echoed: eleven ints, then song
 * indexes, flags, the encoded sender name and the encoded room notice (cut at 256 bytes).
 */
class ItemGiftPacket
{
	/**
	 * 11 ints × 4 = 44 bytes, plus 14 + 20 + 50 + 256 = 340, gives 384.
	 */
	public static int SIZE = 384;

	public int itemIndex;
	public int price;
	public int mode;
	public int type;
	public int batch;
	public int count;
	public int propId;
	public int fromUserId;
	public int roomId;
	public int result;
	public int cash;
	public byte[] songIndexes = new byte[14];
	public byte[] flags = new byte[20];
	public byte[] senderName = new byte[50];
	public byte[] roomTitle = new byte[256];

	public void decode(byte[] data, int off, int len)
	{
		int[] values = new int[11];
		for (int i = 0; i < values.length; ++i)
			values[i] = ByteUtils.readInt(data, off + i * 4);
		itemIndex = values[0];
		price = values[1];
		mode = values[2];
		type = values[3];
		batch = values[4];
		count = values[5];
		propId = values[6];
		fromUserId = values[7];
		roomId = values[8];
		result = values[9];
		cash = values[10];
		System.arraycopy(data, off + 44, this.songIndexes, 0, 14);
		System.arraycopy(data, off + 58, this.flags, 0, 20);
		System.arraycopy(data, off + 78, this.senderName, 0, 50);
		System.arraycopy(data, off + 128, this.roomTitle, 0, 256);
	}

	public byte[] encode()
	{
		byte[] data = new byte[SIZE];
		int[] values = { itemIndex, price, mode, type, batch, count, propId, fromUserId, roomId, result, cash };
		for (int i = 0; i < values.length; ++i)
			ByteUtils.writeInt(values[i], data, i * 4);
		ByteUtils.copyBytes(this.songIndexes, data, 44);
		ByteUtils.copyBytes(this.flags, data, 58);
		ByteUtils.copyBytes(this.senderName, data, 78);
		// Copies at most 256 bytes, so a longer roomTitle array stays within the 384-byte buffer.
		// A shorter one leaves the rest of the block zero, since a new byte array starts
		// zero-filled.
		System.arraycopy(this.roomTitle, 0, data, 128, Math.min(this.roomTitle.length, 256));
		return data;
	}
}
