package happy.net;

/**
 * A stored message (2053 from the offline server): sender, receiver, serial, type and the escaped
 * sender name; the XML content is the rest of the packet.
 */
class OfflineBody
{
	public static int SIZE = 80;

	public int fromId;
	public int toId;
	public int serial;
	public int type;
	public byte[] fromName = new byte[64];
	public byte[] content;

	public void decode(byte[] data, int off, int len)
	{
		this.fromId = ByteUtils.readInt(data, off);
		this.toId = ByteUtils.readInt(data, off + 4);
		this.serial = ByteUtils.readInt(data, off + 8);
		this.type = ByteUtils.readInt(data, off + 12);
		System.arraycopy(data, off + 16, this.fromName, 0, 64);
		this.content = new byte[data.length - off - SIZE];
		System.arraycopy(data, off + SIZE, this.content, 0, this.content.length);
	}
}
