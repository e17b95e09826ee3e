package happy.net;

/** Status text for the offline server (20026214): own user id and the text. */
class StatusBody
{
	public static int SIZE = 260;

	public int userId;
	public byte[] content = new byte[256];

	public byte[] toBytes()
	{
		byte[] data = new byte[SIZE];
		ByteUtils.writeInt(this.userId, data, 0);
		ByteUtils.copyBytes(this.content, data, 4);
		return data;
	}
}
