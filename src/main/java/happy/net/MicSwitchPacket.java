package happy.net;

/** An anchor's microphone was switched (102980): user id and state. */
class MicSwitchPacket
{
	public static int SIZE = 8;

	public int userId;
	public int state;

	public void decode(byte[] data, int off, int len)
	{
		this.userId = ByteUtils.readInt(data, off);
		this.state = ByteUtils.readInt(data, off + 4);
	}
}
