package happy.util;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/** Inflates the zlib (RFC 1950) streams of the room server, such as the user list (641). */
public class ZipUtil
{
	/** The inflated bytes; a stream that is not zlib or breaks off gives what was inflated before. */
	public static byte[] decompress(byte[] data)
	{
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 4);
		byte[] chunk = new byte[4096];
		try
		{
			while (!inflater.finished())
			{
				int n = inflater.inflate(chunk);
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary()))
					break;
				out.write(chunk, 0, n);
			}
		}
		catch (DataFormatException e)
		{
			e.printStackTrace();
		}
		inflater.end();
		return out.toByteArray();
	}
}
