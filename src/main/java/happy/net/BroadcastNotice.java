package happy.net;

/** A broadcast notice (102663): type and state (type 13 carries the debate state). */
class BroadcastNotice
{
	public static int SIZE = 8;

	public int type;
	public int state;

	public void decode(byte[] data, int off, int len)
	{
		this.type = ByteUtils.readInt(data, off);
		this.state = ByteUtils.readInt(data, off + 4);
	}
}
