package happy.net;

/** Reply to the idle request (20026212): ret (1 = done) and the room id. */
class Result
{
	public static int SIZE = 8;

	public int ret;
	public int roomId;

	public void decode(byte[] data, int off, int len)
	{
		this.ret = ByteUtils.readInt(data, off);
		this.roomId = ByteUtils.readInt(data, off + 4);
	}
}
