/*
 * Copies two adjacent 20-byte raw fields out of data at off. len is not read.
 */
package happy.net;

class PairHeader
{
	public static int SIZE = 20 + 20;

	byte[] first = new byte[20];
	byte[] second = new byte[20];

	public void decode(byte[] data, int off, int len)
	{
		System.arraycopy(data, off + 0, this.first, 0, this.first.length);
		System.arraycopy(data, off + 20, this.second, 0, this.second.length);
	}
}
