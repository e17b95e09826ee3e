package happy.net;

/** Length of the XML that follows (room info 1049217; for the user list 641 its inflated length). */
class CompressedListHeader
{
	public static int SIZE = 4;

	public int length;

	public void decode(byte[] data, int off, int len)
	{
		this.length = ByteUtils.readInt(data, off);
	}
}
