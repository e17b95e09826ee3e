package happy.net;

/** A user was kicked (629, 4160, 1057109): type, user id, GB2312 reason and minutes. */
class KickPacket
{
	public static int SIZE = 128;

	public int type;
	public byte[] userId = new byte[20];
	public byte[] reason = new byte[100];
	public int duration;

	public void decode(byte[] data, int off, int len)
	{
		this.type = ByteUtils.readInt(data, off);
		System.arraycopy(data, off + 4, this.userId, 0, 20);
		System.arraycopy(data, off + 24, this.reason, 0, 100);
		this.duration = ByteUtils.readInt(data, off + 124);
	}
}
