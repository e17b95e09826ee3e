package happy.net;

/** Admin, mic and staff changes (0x80002130, 0x80002180, 0x80002183, 8465, 8468): flag, user id, params. */
class AdminPacket
{
	public static int SIZE = 40;

	public int flag;
	public byte[] userId = new byte[20];
	public int[] params = new int[4];

	public void decode(byte[] data, int off, int len)
	{
		this.flag = ByteUtils.readInt(data, off);
		System.arraycopy(data, off + 4, this.userId, 0, 20);
		for (int i = 0; i < params.length; ++i)
			this.params[i] = ByteUtils.readInt(data, off + 24 + i * 4);
	}
}
