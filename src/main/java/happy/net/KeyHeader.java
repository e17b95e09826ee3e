/*
 * Splits 60 bytes at off into three raw 20-byte fields with no conversion. It throws if fewer than
 * off + 60 bytes exist.
 */
package happy.net;

class KeyHeader
{
	public static int SIZE = 60;

	public byte[] keyA = new byte[20];
	public byte[] keyB = new byte[20];
	public byte[] keyC = new byte[20];

	public void decode(byte[] data, int off, int len)
	{
		System.arraycopy(data, off + 0, keyA, 0, keyA.length);
		System.arraycopy(data, off + 20, keyB, 0, keyB.length);
		System.arraycopy(data, off + 40, keyC, 0, keyC.length);
	}
}
