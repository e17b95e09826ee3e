package happy.net;

/**
 * A luxury gift (9217), sent and echoed in the room and relayed to the offline server: nine ints,
 * four params, the encoded sender and receiver names (50 bytes each), the time "MM.dd HH:mm" and
 * a GB2312 message. The offline server names the sender and receiver fromId, toId and fromName.
 */
class ConferBody
{
	public static int SIZE = 264;

	public int itemIndex;
	public int toUserId;
	public int fromUserId;
	public int count;
	public int batch;
	public int level;
	public int roomId;
	public int result;
	public int cash;
	public int[] params = new int[4];
	public byte[] senderName = new byte[50];
	public byte[] receiverName = new byte[50];
	public byte[] timeText = new byte[12];
	public byte[] message = new byte[100];

	public int fromId;
	public int toId;
	public byte[] fromName = senderName;

	public void decode(byte[] data, int off, int len)
	{
		this.itemIndex = ByteUtils.readInt(data, off);
		this.toId = this.toUserId = ByteUtils.readInt(data, off + 4);
		this.fromId = this.fromUserId = ByteUtils.readInt(data, off + 8);
		this.count = ByteUtils.readInt(data, off + 12);
		this.batch = ByteUtils.readInt(data, off + 16);
		this.level = ByteUtils.readInt(data, off + 20);
		this.roomId = ByteUtils.readInt(data, off + 24);
		this.result = ByteUtils.readInt(data, off + 28);
		this.cash = ByteUtils.readInt(data, off + 32);
		for (int i = 0; i < 4; ++i)
			this.params[i] = ByteUtils.readInt(data, off + 36 + i * 4);
		System.arraycopy(data, off + 52, this.senderName, 0, 50);
		System.arraycopy(data, off + 102, this.receiverName, 0, 50);
		System.arraycopy(data, off + 152, this.timeText, 0, 12);
		System.arraycopy(data, off + 164, this.message, 0, 100);
	}

	public byte[] encode()
	{
		byte[] data = new byte[SIZE];
		int[] values = { itemIndex, toUserId, fromUserId, count, batch, level, roomId, result, cash,
				params[0], params[1], params[2], params[3] };
		for (int i = 0; i < values.length; ++i)
			ByteUtils.writeInt(values[i], data, i * 4);
		ByteUtils.copyBytes(this.senderName, data, 52);
		ByteUtils.copyBytes(this.receiverName, data, 102);
		ByteUtils.copyBytes(this.timeText, data, 152);
		ByteUtils.copyBytes(this.message, data, 164);
		return data;
	}
}
