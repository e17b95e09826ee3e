package happy.net;

public class SessionHeader
{
	public static int SIZE = 16;

	public int sessionA = 0;
	public int sessionB = 0;
	public int sessionC = 0;
	public int sessionD = 0;

	// LoginTask and OfflineSocket call the same four ints by these names. An instance is
	// written under one set of names only, so encode joins the sets with |.
	public int messageLength, messageType, timestamp, version;
	public int length, commandId, time, sequence;

	/**
	 * Always reads from index 0, so data must start at the header. sessionA is the total packet
	 * length that PacketReader checks.
	 */
	public void decode(byte[] data)
	{
		this.sessionA = ByteUtils.readInt(data, 0);
		this.sessionB = ByteUtils.readInt(data, 4);
		this.sessionC = ByteUtils.readInt(data, 8);
		this.sessionD = ByteUtils.readInt(data, 12);
		messageLength = length = sessionA;
		messageType = commandId = sessionB;
		timestamp = time = sessionC;
		version = sequence = sessionD;
	}

	public byte[] encode()
	{
		byte[] data = new byte[SIZE];
		sessionA |= messageLength | length;
		sessionB |= messageType | commandId;
		sessionC |= timestamp | time;
		sessionD |= version | sequence;
		ByteUtils.writeInt(this.sessionA, data, 0);
		ByteUtils.writeInt(this.sessionB, data, 4);
		ByteUtils.writeInt(this.sessionC, data, 8);
		ByteUtils.writeInt(this.sessionD, data, 12);
		return data;
	}

	public byte[] toBytes()
	{
		return encode();
	}
}
