/*
 * Decodes a 144-byte record: one flag byte, three 20-byte blocks and twenty little-endian ints.
 */
package happy.net;

class ListHeader
{
	public static int SIZE = 144;

	public byte flag = 0;
	public byte[] blockA = new byte[20];
	public byte[] blockB = new byte[20];
	public byte[] blockC = new byte[20];
	public int[] values = new int[20];

	public void decode(byte[] data, int off, int len)
	{
		this.flag = data[off + 0];
		System.arraycopy(data, off + 1, this.blockA, 0, this.blockA.length);
		System.arraycopy(data, off + 21, this.blockB, 0, this.blockB.length);
		System.arraycopy(data, off + 41, this.blockC, 0, this.blockC.length);

		// Blocks end at off + 60, so bytes 61–63 are skipped. The ints fill off + 64 to off + 143.
		int pos = off + 64;
		for (int i = 0; i < 20; ++i)
			this.values[i] = ByteUtils.readInt(data, pos + i * 4);
	}
}
