/*
 * Maps a 40-byte record of five little-endian ints followed by 20 raw bytes. decode reads it at
 * any offset of a larger buffer, and encode builds a new array for it.
 */
package happy.net;

import java.util.Arrays;

/**
 * 彩色字
 * 
 */
class ColorWord
{
	/**
	 * 5 ints × 4 bytes + 20 extra bytes = 40.
	 */
	public static int SIZE = 40;

	public int result = 0;
	public int count = 0;
	public int roomId = 0;
	public int targetId = 0;
	public int value = 0;
	public byte[] extra = new byte[20];

	public void decode(byte[] data, int off, int len)
	{
		this.result = ByteUtils.readInt(data, off + 0);
		this.count = ByteUtils.readInt(data, off + 4);
		this.roomId = ByteUtils.readInt(data, off + 8);
		this.targetId = ByteUtils.readInt(data, off + 12);
		this.value = ByteUtils.readInt(data, off + 16);
		// Unlike the int reads, this copy throws if data holds fewer than off + 40 bytes.
		System.arraycopy(data, off + 20, this.extra, 0, this.extra.length);
	}

	public byte[] encode()
	{
		byte[] data = new byte[SIZE];
		ByteUtils.writeInt(this.result, data, 0);
		ByteUtils.writeInt(this.count, data, 4);
		ByteUtils.writeInt(this.roomId, data, 8);
		ByteUtils.writeInt(this.targetId, data, 12);
		ByteUtils.writeInt(this.value, data, 16);
		ByteUtils.copyBytes(this.extra, data, 20);
		return data;
	}

	@Override
	public String toString()
	{
		// Labels differ from field names: count prints as nIndex, roomId as nFromUseridx, targetId
		// as nToUseridx and value as nNum.
		return "AVColorWord [nResult=" + result + ", nIndex=" + count + ", nFromUseridx=" + roomId + ", nToUseridx=" + targetId + ", nNum="
				+ value + ", szReserve=" + Arrays.toString(extra) + "]";
	}

}
