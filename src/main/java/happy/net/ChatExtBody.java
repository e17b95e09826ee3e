/*
 * Maps the 208-byte tail to and from fields at fixed offsets: five 4-byte ints at 0 to 16, then
 * byte blocks at 20, 40, 104, 168 and 188. decode reads from an offset into a larger buffer, and
 * toBytes builds a fresh array with the same offsets, so the two must change together.
 */
package happy.net;

/**
 * The tail of an offline chat or gift message: sender, receiver, serial, client type and sex,
 * the send time, the escaped names and the gift's GB2312 name and unit.
 */
class ChatExtBody
{
	/**
	 * Five ints take 5 × 4 = 20 bytes, and the blocks take 20 + 64 + 64 + 20 + 20 = 188 bytes,
	 * giving 208.
	 */
	public static int SIZE = 208;

	public int fromId;
	public int toId;
	public int serial;
	public int clientType;
	public int fromSex;
	public byte[] sendTime = new byte[20];
	public byte[] fromName = new byte[64];
	public byte[] toName = new byte[64];
	public byte[] giftName = new byte[20];
	public byte[] giftUnit = new byte[20];

	/**
	 * len is not checked; data must hold off + 208 bytes or the block copies throw.
	 */
	public void decode(byte[] data, int off, int len)
	{
		this.fromId = ByteUtils.readInt(data, off);
		this.toId = ByteUtils.readInt(data, off + 4);
		this.serial = ByteUtils.readInt(data, off + 8);
		this.clientType = ByteUtils.readInt(data, off + 12);
		this.fromSex = ByteUtils.readInt(data, off + 16);
		System.arraycopy(data, off + 20, this.sendTime, 0, 20);
		System.arraycopy(data, off + 40, this.fromName, 0, 64);
		System.arraycopy(data, off + 104, this.toName, 0, 64);
		System.arraycopy(data, off + 168, this.giftName, 0, 20);
		System.arraycopy(data, off + 188, this.giftUnit, 0, 20);
	}

	public byte[] toBytes()
	{
		byte[] data = new byte[SIZE];
		ByteUtils.writeInt(this.fromId, data, 0);
		ByteUtils.writeInt(this.toId, data, 4);
		ByteUtils.writeInt(this.serial, data, 8);
		ByteUtils.writeInt(this.clientType, data, 12);
		ByteUtils.writeInt(this.fromSex, data, 16);
		ByteUtils.copyBytes(this.sendTime, data, 20);
		ByteUtils.copyBytes(this.fromName, data, 40);
		ByteUtils.copyBytes(this.toName, data, 104);
		ByteUtils.copyBytes(this.giftName, data, 168);
		ByteUtils.copyBytes(this.giftUnit, data, 188);
		return data;
	}
}
