package happy.net;

/**
 * Head of an offline chat message (565 on the offline server), the same 48 bytes as AVText:
 * flag, option[20], toId[20] and the length of the XML that follows.
 */
class ChatBody
{
	public static int SIZE = 48;

	public int flag;
	public byte[] option = new byte[20];
	public byte[] toId = new byte[20];
	public int dataLength;

	public void decode(byte[] data, int off, int len)
	{
		this.flag = ByteUtils.readInt(data, off);
		System.arraycopy(data, off + 4, this.option, 0, 20);
		System.arraycopy(data, off + 24, this.toId, 0, 20);
		this.dataLength = ByteUtils.readInt(data, off + 44);
	}

	public byte[] toBytes()
	{
		byte[] data = new byte[SIZE];
		ByteUtils.writeInt(this.flag, data, 0);
		ByteUtils.copyBytes(this.option, data, 4);
		ByteUtils.copyBytes(this.toId, data, 24);
		ByteUtils.writeInt(this.dataLength, data, 44);
		return data;
	}
}
