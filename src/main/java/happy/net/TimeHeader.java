/*
 * Decodes 112 bytes of little-endian longs: four single values, then a list of ten.
 */
package happy.net;

class TimeHeader
{
	public static int SIZE = 112;

	public long timeA;
	public long timeB;
	public long timeC;
	public long timeD;
	public long[] timeList = new long[10];

	public void decode(byte[] data, int off, int len)
	{
		this.timeA = ByteUtils.readLong(data, off + 0);
		this.timeB = ByteUtils.readLong(data, off + 8);
		this.timeC = ByteUtils.readLong(data, off + 16);
		this.timeD = ByteUtils.readLong(data, off + 24);
		// Four longs take 32 bytes, and ten more take 80, giving 112.
		int pos = off + 32;
		for (int i = 0; i < 10; ++i)
			this.timeList[i] = ByteUtils.readLong(data, pos + i * 8);
	}
}
