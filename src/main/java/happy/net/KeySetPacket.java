/*
 * Packs a 32-byte head and five 20-byte fields into one outgoing array, in that order.
 */
package happy.net;

class KeySetPacket
{
	/**
	 * The fields land at 0, 32, 52, 72, 92 and 112, filling 132 bytes.
	 */
	public static int SIZE = 20 * 5 + 32;

	public byte[] head = new byte[32];

	public byte[] keyOne = new byte[20];
	public byte[] keyTwo = new byte[20];
	public byte[] keyThree = new byte[20];
	public byte[] keyFour = new byte[20];
	public byte[] keyFive = new byte[20];

	public byte[] encode()
	{
		byte[] data = new byte[SIZE];
		ByteUtils.copyBytes(this.head, data, 0);
		ByteUtils.copyBytes(this.keyOne, data, 32);
		ByteUtils.copyBytes(this.keyTwo, data, 32 + 20);
		ByteUtils.copyBytes(this.keyThree, data, 32 + 20 + 20);
		ByteUtils.copyBytes(this.keyFour, data, 32 + 20 + 20 + 20);
		ByteUtils.copyBytes(this.keyFive, data, 32 + 20 + 20 + 20 + 20);
		return data;
	}
}
