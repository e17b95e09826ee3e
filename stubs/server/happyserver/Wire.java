/*
 * Stand-in for the app's servers (not part of the app): the framing the client's sockets use.
 * Every packet is a 16-byte header of four little-endian ints (total length, command, unix time,
 * sequence) and a body; fixed text fields are zero-padded bytes.
 */
package happyserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import java.util.zip.Deflater;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

final class Wire {
    static final int HEADER = 16;
    static final int MAX = 10 * 1024 * 1024;
    static final Charset GB = Charset.forName("GB2312");

    private Wire() {
    }

    /** Reads one whole packet (header included), or null at end of stream. */
    static byte[] read(InputStream in) throws IOException {
        DataInputStream din = new DataInputStream(in);
        byte[] head = new byte[HEADER];
        while (true) {
            try {
                din.readFully(head);
            } catch (java.io.EOFException e) {
                return null;
            }
            int len = readInt(head, 0);
            if (len < HEADER) continue;
            if (len >= MAX) return null;
            byte[] p = new byte[len];
            System.arraycopy(head, 0, p, 0, HEADER);
            din.readFully(p, HEADER, len - HEADER);
            return p;
        }
    }

    static byte[] packet(int cmd, int seq, byte[]... parts) {
        int len = HEADER;
        for (byte[] b : parts) len += b.length;
        byte[] p = new byte[len];
        writeInt(p, 0, len);
        writeInt(p, 4, cmd);
        writeInt(p, 8, (int) (System.currentTimeMillis() / 1000));
        writeInt(p, 12, seq);
        int off = HEADER;
        for (byte[] b : parts) {
            System.arraycopy(b, 0, p, off, b.length);
            off += b.length;
        }
        return p;
    }

    static void send(OutputStream out, byte[] p) throws IOException {
        synchronized (out) {
            out.write(p);
            out.flush();
        }
    }

    static int cmd(byte[] p) {
        return readInt(p, 4);
    }

    static int readInt(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
    }

    static void writeInt(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        b[off + 2] = (byte) (v >> 16);
        b[off + 3] = (byte) (v >> 24);
    }

    static byte[] ints(int... v) {
        byte[] b = new byte[v.length * 4];
        for (int i = 0; i < v.length; i++) writeInt(b, i * 4, v[i]);
        return b;
    }

    /** Zero-trimmed text of a fixed field. */
    static String text(byte[] b, int off, int len) {
        if (off + len > b.length) len = Math.max(0, b.length - off);
        int end = off;
        while (end < off + len && b[end] != 0) end++;
        return new String(b, off, end - off, GB).trim();
    }

    static void putText(byte[] b, int off, int len, String s) {
        byte[] t = s.getBytes(GB);
        System.arraycopy(t, 0, b, off, Math.min(len, t.length));
    }

    static byte[] slice(byte[] b, int off, int len) {
        byte[] r = new byte[Math.max(0, Math.min(len, b.length - off))];
        System.arraycopy(b, off, r, 0, r.length);
        return r;
    }

    static byte[] zip(byte[] data) {
        Deflater d = new Deflater();
        d.setInput(data);
        d.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) out.write(buf, 0, d.deflate(buf));
        d.end();
        return out.toByteArray();
    }

    private static final String DIGITS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
    private static final int HANZI = 94 * 94;
    private static final BigInteger TOKENS = BigInteger.valueOf(HANZI + 95), BYTES = BigInteger.valueOf(256),
            BASE = BigInteger.valueOf(64);

    /**
     * The client's text codec (util/CodecUtil) for names inside XML and fixed fields: GB2312
     * double-byte characters and printable ASCII as tokens (else plain bytes), as one number under
     * a leading 1, written in base 64 behind '.' (tokens) or '~' (bytes).
     */
    static String enc(String s) {
        byte[] b = s.getBytes(GB);
        if (b.length == 0) return "";
        int[] t = new int[b.length];
        int n = 0;
        for (int i = 0; i < b.length && n >= 0; i++) {
            int c = b[i] & 0xff;
            if (c >= 0xa1 && c <= 0xfe && i + 1 < b.length && (b[i + 1] & 0xff) >= 0xa1 && (b[i + 1] & 0xff) <= 0xfe)
                t[n++] = (c - 0xa1) * 94 + (b[++i] & 0xff) - 0xa1;
            else if (c >= 0x20 && c < 0x7f) t[n++] = HANZI + c - 0x20;
            else n = -1;
        }
        BigInteger num = BigInteger.ONE, radix = n < 0 ? BYTES : TOKENS;
        for (int i = (n < 0 ? b.length : n) - 1; i >= 0; i--)
            num = num.multiply(radix).add(BigInteger.valueOf(n < 0 ? b[i] & 0xff : t[i]));
        StringBuilder out = new StringBuilder(n < 0 ? "~" : ".");
        for (; num.signum() > 0; num = num.divide(BASE)) out.append(DIGITS.charAt(num.mod(BASE).intValue()));
        return out.toString();
    }

    static String dec(String s) {
        s = s.trim();
        if (s.isEmpty() || s.charAt(0) != '.' && s.charAt(0) != '~') return s;
        BigInteger num = BigInteger.ZERO;
        for (int i = s.length() - 1; i > 0; i--) num = num.multiply(BASE).add(BigInteger.valueOf(DIGITS.indexOf(s.charAt(i))));
        boolean tokens = s.charAt(0) == '.';
        BigInteger radix = tokens ? TOKENS : BYTES;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (; num.compareTo(BigInteger.ONE) > 0; num = num.divide(radix)) {
            int v = num.mod(radix).intValue();
            if (!tokens) out.write(v);
            else if (v >= HANZI) out.write(v - HANZI + 0x20);
            else {
                out.write(v / 94 + 0xa1);
                out.write(v % 94 + 0xa1);
            }
        }
        return new String(out.toByteArray(), GB);
    }

    /** The client's Des2Code: DES/ECB/PKCS5Padding with the shared key, upper-case hex; null if it isn't that. */
    static String des(String hex) {
        try {
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec("happy88!".getBytes(StandardCharsets.UTF_8))));
            return new String(c.doFinal(HexFormat.of().parseHex(hex.trim().toLowerCase())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Text of the first element named tag, or "". */
    static String tag(String xml, String tag) {
        int a = xml.indexOf("<" + tag + ">");
        if (a < 0) return "";
        int b = xml.indexOf("</" + tag + ">", a);
        return b < 0 ? "" : xml.substring(a + tag.length() + 2, b);
    }
}
