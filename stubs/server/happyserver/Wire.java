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
import java.nio.charset.Charset;
import java.util.Base64;
import java.util.zip.Deflater;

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

    /** The text codec the client wraps names in (CodecUtil): Base64 of the GB2312 bytes. */
    static String enc(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(GB));
    }

    static String dec(String s) {
        try {
            return new String(Base64.getDecoder().decode(s.trim()), GB);
        } catch (IllegalArgumentException e) {
            return s;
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
