package happy.net;

/** An admin was removed (8592): the user id. */
class AdminRemoveHeader
{
	public static int SIZE = 4;

	public int userId;

	public void decode(byte[] data, int off, int len)
	{
		this.userId = ByteUtils.readInt(data, off);
	}
}
