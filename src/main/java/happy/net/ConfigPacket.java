/*
 * Decodes a 328-byte record that mixes little-endian ints with fixed-width byte fields. decode
 * walks a running position through the record, and len is not read. The class only decodes and has
 * no encode.
 */
package happy.net;

class ConfigPacket
{
	/**
	 * 9 ints (36) + four 50-byte fields (200) + 12 tail bytes + 20 params (80) = 328.
	 */
	public static int SIZE = 328;

	public int itemIndex;
	public int anonymous;
	public int randomIndex;
	public int senderId;
	public int receiverId;
	public int flagG;
	public int flagH;
	public int flagK;
	public int flagO;

	public byte[] giftName = new byte[50];
	public byte[] actorName = new byte[50];
	public byte[] extra = new byte[50];
	public byte[] tailBytes = new byte[12];
	public byte[] broadcastMsg = new byte[50];

	public int[] params = new int[20];

	public void decode(byte[] data, int off, int len)
	{
		this.itemIndex = ByteUtils.readInt(data, off + 0);
		this.anonymous = ByteUtils.readInt(data, off + 4);
		this.randomIndex = ByteUtils.readInt(data, off + 8);
		this.senderId = ByteUtils.readInt(data, off + 12);
		this.receiverId = ByteUtils.readInt(data, off + 16);
		this.flagG = ByteUtils.readInt(data, off + 20);
		this.flagH = ByteUtils.readInt(data, off + 24);

		// Seven ints fill bytes 0–27, so giftName starts at off + 28.
		int pos = off + 28;
		System.arraycopy(data, pos, this.giftName, 0, this.giftName.length);
		pos += this.giftName.length;

		System.arraycopy(data, pos, this.actorName, 0, this.actorName.length);
		pos += this.actorName.length;

		// 28 + 50 + 50 puts flagK at off + 128.
		this.flagK = ByteUtils.readInt(data, pos);
		pos += 4;

		System.arraycopy(data, pos, this.extra, 0, this.extra.length);
		pos += this.extra.length;

		System.arraycopy(data, pos, this.tailBytes, 0, this.tailBytes.length);
		pos += this.tailBytes.length;

		System.arraycopy(data, pos, this.broadcastMsg, 0, this.broadcastMsg.length);
		pos += this.broadcastMsg.length;

		// flagO sits at off + 244, after extra (132–181), tailBytes (182–193) and broadcastMsg
		// (194–243).
		this.flagO = ByteUtils.readInt(data, pos);
		pos += 4;

		// params run from off + 248 to off + 327, which ends the 328 bytes.
		for (int i = 0; i < 20; ++i)
			this.params[i] = ByteUtils.readInt(data, pos + i * 4);
	}
}
