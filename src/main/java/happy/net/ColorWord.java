package happy.net;

import java.util.Arrays;

/**
 * 彩色字
 * 
 */
class ColorWord
{
	public static int SIZE = 40;

	public int result = 0;
	public int index = 0;
	public int fromUserIdx = 0;
	public int toUserIdx = 0;
	public int num = 0;
	public byte[] reserve = new byte[20];

	/**
	 * Layout is five little-endian ints in bytes 0–19, then 20 reserve bytes in bytes 20–39, which
	 * gives SIZE 40.
	 */
	public void decode(byte[] data, int off, int len)
	{
		this.result = ByteUtils.readInt(data, off + 0);
		this.index = ByteUtils.readInt(data, off + 4);
		this.fromUserIdx = ByteUtils.readInt(data, off + 8);
		this.toUserIdx = ByteUtils.readInt(data, off + 12);
		this.num = ByteUtils.readInt(data, off + 16);
		System.arraycopy(data, off + 20, this.reserve, 0, this.reserve.length);
	}

	/**
	 * Same layout as decode. A reserve longer than 20 bytes makes copyBytes throw.
	 */
	public byte[] encode()
	{
		byte[] data = new byte[SIZE];
		ByteUtils.writeInt(this.result, data, 0);
		ByteUtils.writeInt(this.index, data, 4);
		ByteUtils.writeInt(this.fromUserIdx, data, 8);
		ByteUtils.writeInt(this.toUserIdx, data, 12);
		ByteUtils.writeInt(this.num, data, 16);
		ByteUtils.copyBytes(this.reserve, data, 20);
		return data;
	}

	@Override
	public String toString()
	{
		// The labels differ from the field names; anything parsing this text depends on them.
		return "AVColorWord [nResult=" + result + ", nIndex=" + index + ", nFromUseridx=" + fromUserIdx + ", nToUseridx=" + toUserIdx + ", nNum="
				+ num + ", szReserve=" + Arrays.toString(reserve) + "]";
	}

}
