package happy.net;

/** Video server info (17928785): type, port and the length of the GBK text that follows. */
class VideoInfoHeader
{
	public static int SIZE = 12;

	public int type;
	public int port;
	public int length;

	public void decode(byte[] data, int off, int len)
	{
		this.type = ByteUtils.readInt(data, off);
		this.port = ByteUtils.readInt(data, off + 4);
		this.length = ByteUtils.readInt(data, off + 8);
	}
}
