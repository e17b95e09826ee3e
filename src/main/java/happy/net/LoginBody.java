package happy.net;

/** Login to the offline server (2053): own user id. */
class LoginBody
{
	public static int SIZE = 4;

	public int userId;

	public byte[] toBytes()
	{
		byte[] data = new byte[SIZE];
		ByteUtils.writeInt(this.userId, data, 0);
		return data;
	}
}
