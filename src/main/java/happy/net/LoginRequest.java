package happy.net;

/** Login request (type 8): user name, password and channel, 20 bytes each, then the serial length. */
class LoginRequest
{
	public static int SIZE = 64;

	public byte[] userName = new byte[20];
	public byte[] password = new byte[20];
	public byte[] channel = new byte[20];
	public int serialLength;

	public byte[] encode()
	{
		byte[] data = new byte[SIZE];
		ByteUtils.copyBytes(this.userName, data, 0);
		ByteUtils.copyBytes(this.password, data, 20);
		ByteUtils.copyBytes(this.channel, data, 40);
		ByteUtils.writeInt(this.serialLength, data, 60);
		return data;
	}
}
