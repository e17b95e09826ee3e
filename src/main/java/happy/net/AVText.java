package happy.net;

/**
 * Head of a room text message (565, 102662, 16879879): type, free[20], sender[20] (the target
 * user id when sending) and the length of the XML that follows.
 */
class AVText
{
	public static int SIZE = 48;

	public int type;
	public byte[] free = new byte[20];
	public byte[] sender = new byte[20];
	public int length;

	public void decode(byte[] data, int off, int len)
	{
		this.type = ByteUtils.readInt(data, off);
		System.arraycopy(data, off + 4, this.free, 0, 20);
		System.arraycopy(data, off + 24, this.sender, 0, 20);
		this.length = ByteUtils.readInt(data, off + 44);
	}

	public byte[] encode()
	{
		byte[] data = new byte[SIZE];
		ByteUtils.writeInt(this.type, data, 0);
		ByteUtils.copyBytes(this.free, data, 4);
		ByteUtils.copyBytes(this.sender, data, 24);
		ByteUtils.writeInt(this.length, data, 44);
		return data;
	}
}
