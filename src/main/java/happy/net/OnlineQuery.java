package happy.net;

/** Is the chat partner online (20026213): the query key out, "<x>N</x>" back, NUL padded. */
class OnlineQuery
{
	public static int SIZE = 64;

	public byte[] content = new byte[64];

	public void decode(byte[] data, int off, int len)
	{
		System.arraycopy(data, off, this.content, 0, 64);
	}

	public byte[] toBytes()
	{
		byte[] data = new byte[SIZE];
		ByteUtils.copyBytes(this.content, data, 0);
		return data;
	}
}
