package happy.net;

/**
 * A packet buffer: data holds the bytes (capacity data.length); the readers fill it with
 * setRange, which sets the filled length and the write position. The callers name the same
 * values in several ways, so each has its aliases here.
 */
public class Packet
{
	public final byte[] data;
	public final byte[] buffer;

	/** Write position: where the next read goes. */
	public int position;
	public int offset;

	/** Filled length. */
	public int len;
	public int length;

	public Packet(int capacity)
	{
		this.data = new byte[capacity];
		this.buffer = this.data;
	}

	/** A copy with the same capacity and filled length. */
	public Packet(Packet other)
	{
		this(other.data.length);
		System.arraycopy(other.data, 0, this.data, 0, other.data.length);
		setRange(0, other.len);
	}

	public void setRange(int start, int count)
	{
		this.len = this.length = count;
		this.position = this.offset = start + count;
	}

	public int length()
	{
		return len;
	}

	public int size()
	{
		return len;
	}

	public int getRealLength()
	{
		return len;
	}

	public int capacity()
	{
		return data.length;
	}

	public int getSize()
	{
		return data.length;
	}

	public byte[] getBytes()
	{
		return data;
	}

	public byte[] getData()
	{
		return data;
	}

	public byte[] bytes()
	{
		return data;
	}
}
