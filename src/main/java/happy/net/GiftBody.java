package happy.net;

/** A reward notice (9 from the offline server): type, send time and two GB2312 texts. */
class GiftBody
{
	public static int SIZE = 224;

	public int type;
	public byte[] sendTime = new byte[20];
	public byte[] content = new byte[100];
	public byte[] extra = new byte[100];

	public void decode(byte[] data, int off, int len)
	{
		this.type = ByteUtils.readInt(data, off);
		System.arraycopy(data, off + 4, this.sendTime, 0, 20);
		System.arraycopy(data, off + 24, this.content, 0, 100);
		System.arraycopy(data, off + 124, this.extra, 0, 100);
	}
}
