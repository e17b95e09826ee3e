/*
 * Holds four little-endian ints in a 16-byte header. decode reads them at any offset, and encode
 * writes them back in the same order.
 */
package happy.net;

class IdHeader
{
	public static int SIZE = 16;

	public int idA = 0;
	public int idB = 0;
	public int idC = 0;
	public int idD = 0;

	public void decode(byte[] data, int off, int len)
	{
		this.idA = ByteUtils.readInt(data, off + 0);
		this.idB = ByteUtils.readInt(data, off + 4);
		this.idC = ByteUtils.readInt(data, off + 8);
		this.idD = ByteUtils.readInt(data, off + 12);
	}

	/**
	 * Builds a new 16-byte array. Its layout matches what decode reads, so encode after decode
	 * gives the same bytes.
	 */
	public byte[] encode()
	{
		byte[] data = new byte[SIZE];
		ByteUtils.writeInt(this.idA, data, 0);
		ByteUtils.writeInt(this.idB, data, 4);
		ByteUtils.writeInt(this.idC, data, 8);
		ByteUtils.writeInt(this.idD, data, 12);
		return data;
	}
}
