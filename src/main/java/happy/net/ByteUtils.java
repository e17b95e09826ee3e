/*
 * Converts ints and longs to and from little-endian bytes for the package's fixed-size packet
 * structs. A read past the array end gives 0, and a write that would not fit gives false, instead
 * of throwing.
 */
package happy.net;

public class ByteUtils
{
	private static String structClassName = "com.happy88.Struct";

	/**
	 * Byte at off is least significant: bytes 01 02 00 00 give 0x0201 = 513. An out-of-range read
	 * gives 0, which looks the same as a stored zero.
	 */
	static int readInt(byte[] data, int off)
	{
		if (off + 3 < data.length)
		{
			int value = 0xff & data[off + 3];
			value = (0xff & data[off + 2]) | value << 8;
			value = (0xff & data[off + 1]) | value << 8;
			value = (0xff & data[off + 0]) | value << 8;
			return value;
		}
		else
		{
			return 0;
		}
	}

	/**
	 * Writes the bytes in the order readInt reads them. If the four bytes don't fit, data is left
	 * untouched and the result is false.
	 */
	static boolean writeInt(int value, byte[] data, int off)
	{
		if (off + 3 >= data.length)
			return false;
		data[off + 3] = (byte) ((-16777216 & value) >> 24);
		data[off + 2] = (byte) ((0xff0000 & value) >> 16);
		data[off + 1] = (byte) ((65280 & value) >> 8);
		data[off] = (byte) (255 & value);
		return true;
	}

	/**
	 * Any non-null src passes this check, so all of src is copied to off, and arraycopy throws if
	 * it does not fit; a null src gives false.
	 */
	static boolean copyBytes(byte[] src, byte[] dest, int off)
	{
		if (src != null && (src.length + off >= dest.length || dest.length - off > 0))
		{
			System.arraycopy(src, 0, dest, off, src.length);
			return true;
		}
		return false;
	}

	/**
	 * Reads eight bytes with the lowest at off, like readInt. The first shift acts on zero and
	 * changes nothing.
	 */
	static long readLong(byte[] data, int off)
	{
		if (off + 7 < data.length)
		{
			long value = 0;
			value <<= 8;
			value |= (0x0ff & data[off + 7]);
			value <<= 8;
			value |= (0x0ff & data[off + 6]);
			value <<= 8;
			value |= (0x0ff & data[off + 5]);
			value <<= 8;
			value |= (0x0ff & data[off + 4]);
			value <<= 8;
			value |= (0x0ff & data[off + 3]);
			value <<= 8;
			value |= (0x0ff & data[off + 2]);
			value <<= 8;
			value |= (0x0ff & data[off + 1]);
			value <<= 8;
			value |= (0x0ff & data[off + 0]);

			return value;
		}
		else
		{
			return 0;
		}
	}
}
