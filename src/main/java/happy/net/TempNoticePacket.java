package happy.net;

/** A room's temporary notice (86278): the sender and the <TempLog> XML, NUL padded. */
class TempNoticePacket
{
	public static int SIZE = 516;

	public int fromUserId;
	public byte[] content = new byte[512];

	public void decode(byte[] data, int off, int len)
	{
		this.fromUserId = ByteUtils.readInt(data, off);
		System.arraycopy(data, off + 4, this.content, 0, 512);
	}

	public byte[] encode()
	{
		byte[] data = new byte[SIZE];
		ByteUtils.writeInt(this.fromUserId, data, 0);
		ByteUtils.copyBytes(this.content, data, 4);
		return data;
	}
}
