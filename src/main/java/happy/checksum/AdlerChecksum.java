/*
 * Adler-32 style running checksum: the incoming value is split into two 16-bit sums, the bytes
 * b[off..off+len) are folded in, and the sums are packed back as s1 | s2<<16, so each result can
 * seed the next update call.
 */
package happy.checksum;

final class AdlerChecksum {

    long update(long adler, byte[] b, int off, int len) {
        long s1 = adler & 0xffffL;
        long s2 = (adler >> 16) & 0xffffL;
        int k;

        // A null array returns 1, the starting value with s1 = 1 and s2 = 0, whatever adler was
        // passed in.
        if (b == null) {
            return 1L;
        }

        while (len > 0) {
            // Bytes are taken in blocks of at most 5552 (0x15B0), and both sums are reduced mod
            // 65521 after each block.
            k = len < 0x15B0 ? len : 0x15B0;
            len -= k;
            while (k >= 16) {
                //16 sums unrolled
                s1 += (b[off++] & 0xffL);
                s2 += s1;
                s1 += (b[off++] & 0xffL);
                s2 += s1;
                s1 += (b[off++] & 0xffL);
                s2 += s1;
                s1 += (b[off++] & 0xffL);
                s2 += s1;
                s1 += (b[off++] & 0xffL);
                s2 += s1;
                s1 += (b[off++] & 0xffL);
                s2 += s1;
                s1 += (b[off++] & 0xffL);
                s2 += s1;
                s1 += (b[off++] & 0xffL);
                s2 += s1;
                s1 += (b[off++] & 0xffL);
                s2 += s1;
                s1 += (b[off++] & 0xffL);
                s2 += s1;
                s1 += (b[off++] & 0xffL);
                s2 += s1;
                s1 += (b[off++] & 0xffL);
                s2 += s1;
                s1 += (b[off++] & 0xffL);
                s2 += s1;
                s1 += (b[off++] & 0xffL);
                s2 += s1;
                s1 += (b[off++] & 0xffL);
                s2 += s1;
                s1 += (b[off++] & 0xffL);
                s2 += s1;
                k -= 16;
            }
            if (k != 0) {
                do {
                    s1 += (b[off++] & 0xffL);
                    s2 += s1;
                } while (--k != 0);
            }
            // Example: with adler 1 and the single byte 97, s1 becomes 98 and s2 becomes 98,
            // giving 0x00620062.
            s1 %= 65521L;
            s2 %= 65521L;
        }
        return s1 | (s2 << 16);
    }
}
