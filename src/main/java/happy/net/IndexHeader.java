package happy.net;

class IndexHeader
{
	public static int SIZE = 40;

	public byte[] userId = new byte[20];
	public byte[] position = new byte[20];

	/**
	 * Two 20-byte ASCII digit fields, the user id at off and the mic position at off + 20; len is
	 * not read.
	 */
	public void decode(byte[] data, int off, int len)
	{
		System.arraycopy(data, off + 0, this.userId, 0, this.userId.length);
		System.arraycopy(data, off + 20, this.position, 0, this.position.length);
	}

}
