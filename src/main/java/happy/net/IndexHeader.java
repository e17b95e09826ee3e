package happy.net;

class IndexHeader
{
	public static int SIZE = 12;

	public int first;
	public int second;
	public int third;

	/**
	 * Three little-endian ints at off, off + 4 and off + 8; len is not read.
	 */
	public void decode(byte[] data, int off, int len)
	{
		this.first = ByteUtils.readInt(data, off + 0);
		this.second = ByteUtils.readInt(data, off + 4);
		this.third = ByteUtils.readInt(data, off + 8);
	}

}
