package happy.net;

class ConfigPacket
{
	public static int SIZE = 328;

	public int version;
	public int type;
	public int flagD;
	public int flagE;
	public int flagF;
	public int flagG;
	public int flagH;
	public int flagK;
	public int flagO;

	public byte[] nameBytes = new byte[50];
	public byte[] descBytes = new byte[50];
	public byte[] extraBytes = new byte[50];
	public byte[] tailBytes = new byte[12];
	public byte[] reserveBytes = new byte[50];

	public int[] valueList = new int[20];

	/**
	 * Offsets: seven ints fill 0–27. Then name 28, desc 78, flagK 128, extra 132, tail 182,
	 * reserve 194, flagO 244, and twenty ints from 248, which ends at 328 = SIZE.
	 */
	public void decode(byte[] data, int off, int len)
	{
		this.version = ByteUtils.readInt(data, off + 0);
		this.type = ByteUtils.readInt(data, off + 4);
		this.flagD = ByteUtils.readInt(data, off + 8);
		this.flagE = ByteUtils.readInt(data, off + 12);
		this.flagF = ByteUtils.readInt(data, off + 16);
		this.flagG = ByteUtils.readInt(data, off + 20);
		this.flagH = ByteUtils.readInt(data, off + 24);

		int pos = off + 28;
		System.arraycopy(data, pos, this.nameBytes, 0, this.nameBytes.length);
		pos += this.nameBytes.length;

		System.arraycopy(data, pos, this.descBytes, 0, this.descBytes.length);
		pos += this.descBytes.length;

		this.flagK = ByteUtils.readInt(data, pos);
		pos += 4;

		System.arraycopy(data, pos, this.extraBytes, 0, this.extraBytes.length);
		pos += this.extraBytes.length;

		System.arraycopy(data, pos, this.tailBytes, 0, this.tailBytes.length);
		pos += this.tailBytes.length;

		System.arraycopy(data, pos, this.reserveBytes, 0, this.reserveBytes.length);
		pos += this.reserveBytes.length;

		this.flagO = ByteUtils.readInt(data, pos);
		pos += 4;

		for (int i = 0; i < 20; ++i)
			this.valueList[i] = ByteUtils.readInt(data, pos + i * 4);
	}
}
