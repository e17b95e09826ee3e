package happy.net;

/** Login result (0x80000001): a status byte, then the user id and user name, 20 bytes each. */
class LoginResponse
{
	public static int SIZE = 41;

	public byte status;
	public byte[] userId = new byte[20];
	public byte[] userName = new byte[20];

	public void decode(byte[] data, int off, int len)
	{
		this.status = data[off];
		System.arraycopy(data, off + 1, this.userId, 0, 20);
		System.arraycopy(data, off + 21, this.userName, 0, 20);
	}
}
