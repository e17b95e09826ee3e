/*
 * Decodes a 4-byte header holding a single little-endian count.
 */
package happy.net;

class CountHeader
{
	public static int SIZE = 4;

	public int count = 0;

	public void decode(byte[] data, int off, int len)
	{
		this.count = ByteUtils.readInt(data, off + 0);
	}
}
