package happy.util;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

/**
 * The text encoding of GB2312 names and texts in the protocol's XML and fixed fields: any bytes
 * become a string of URL- and XML-safe characters and back. Text made of GB2312 double-byte
 * characters and printable ASCII is read as tokens (8836 double-byte values and 95 ASCII
 * values), other bytes as base-256 digits; the digits, under a leading 1 that keeps their count,
 * are written in base 64 behind a mark ('.' for tokens, '~' for bytes). A 20-character name
 * takes at most 47 characters, so it fits a 50-byte field. The encode side is transform(byte[]),
 * escape and encode; the decode side is transform(String), reverse, unescape, unescapeBytes and
 * decode. A string without a mark decodes to its own bytes.
 */
public class CodecUtil
{
	private static final String DIGITS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
	private static final int HANZI = 94 * 94;
	private static final BigInteger TOKENS = BigInteger.valueOf(HANZI + 95);
	private static final BigInteger BYTES = BigInteger.valueOf(256);
	private static final BigInteger BASE = BigInteger.valueOf(64);

	public static byte[] transform(byte[] bytes)
	{
		return encode(bytes);
	}

	public static byte[] transform(String text)
	{
		return decode(text);
	}

	public static byte[] escape(byte[] bytes)
	{
		return encode(bytes);
	}

	public static byte[] unescape(String text)
	{
		return decode(text);
	}

	/** Decodes a NUL-padded field. */
	public static byte[] unescapeBytes(byte[] field)
	{
		return decode(new String(field));
	}

	/** Decodes a NUL-padded field. */
	public static byte[] reverse(byte[] field)
	{
		return decode(new String(field));
	}

	public static byte[] encode(byte[] bytes)
	{
		if (bytes.length == 0)
			return bytes;
		int[] tokens = new int[bytes.length];
		int n = 0;
		for (int i = 0; i < bytes.length && n >= 0; ++i)
		{
			int b = bytes[i] & 0xff;
			if (isHigh(b) && i + 1 < bytes.length && isHigh(bytes[i + 1] & 0xff))
				tokens[n++] = (b - 0xa1) * 94 + (bytes[++i] & 0xff) - 0xa1;
			else if (b >= 0x20 && b < 0x7f)
				tokens[n++] = HANZI + b - 0x20;
			else
				n = -1;
		}
		BigInteger number = BigInteger.ONE;
		BigInteger radix = n < 0 ? BYTES : TOKENS;
		for (int i = (n < 0 ? bytes.length : n) - 1; i >= 0; --i)
			number = number.multiply(radix).add(BigInteger.valueOf(n < 0 ? bytes[i] & 0xff : tokens[i]));
		StringBuilder text = new StringBuilder(n < 0 ? "~" : ".");
		for (BigInteger[] qr; number.signum() > 0; number = qr[0])
			text.append(DIGITS.charAt((qr = number.divideAndRemainder(BASE))[1].intValue()));
		return text.toString().getBytes();
	}

	public static byte[] decode(String text)
	{
		text = text.trim();
		if (text.length() == 0 || (text.charAt(0) != '.' && text.charAt(0) != '~'))
			return text.getBytes();
		BigInteger number = BigInteger.ZERO;
		for (int i = text.length() - 1; i > 0; --i)
			number = number.multiply(BASE).add(BigInteger.valueOf(DIGITS.indexOf(text.charAt(i))));
		boolean tokens = text.charAt(0) == '.';
		BigInteger radix = tokens ? TOKENS : BYTES;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (BigInteger[] qr; number.compareTo(BigInteger.ONE) > 0; number = qr[0])
		{
			int value = (qr = number.divideAndRemainder(radix))[1].intValue();
			if (!tokens)
				out.write(value);
			else if (value >= HANZI)
				out.write(value - HANZI + 0x20);
			else
			{
				out.write(value / 94 + 0xa1);
				out.write(value % 94 + 0xa1);
			}
		}
		return out.toByteArray();
	}

	private static boolean isHigh(int b)
	{
		return b >= 0xa1 && b <= 0xfe;
	}
}
