/*
 * Implements MD5 by hand. encode pads the UTF-8 bytes, runs each 64-byte block through 64 rounds
 * folded into four state words, and prints the bytes of those words, low byte first, as hex.
 */
package QQ;

/**
 * MD5 of the password as 32 lowercase hex digits (the PS field sent with M5=1).
 * CLDC has no MessageDigest, so the digest is computed here.
 */
public class PasswordEncoder {
    private static final int[] SHIFT = {7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21};
    private static final int[] K = new int[64];

    static {
        for (int i = 0; i < 64; i++) {
            // The standard MD5 table: the floor of |sin(i+1)| times 2^32. The cast through long
            // makes values above 2^31 wrap to negative ints.
            K[i] = (int) (long) (Math.abs(Math.sin(i + 1)) * 4294967296.0);
        }
    }

    public static String encode(String password) {
        byte[] data = Log.toBytes(password);
        // padding: 0x80, zeros, then the bit length (little-endian) in the last 8 bytes
        int blocks = (data.length + 8) / 64 + 1;
        byte[] msg = new byte[blocks * 64];
        System.arraycopy(data, 0, msg, 0, data.length);
        msg[data.length] = (byte) 0x80;
        long bits = (long) data.length * 8;
        for (int i = 0; i < 8; i++) {
            msg[msg.length - 8 + i] = (byte) (bits >>> (8 * i));
        }
        int[] h = {0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476};
        int[] x = new int[16];
        for (int b = 0; b < blocks; b++) {
            for (int i = 0; i < 16; i++) {
                int p = b * 64 + i * 4;
                // Message words are read little-endian, four bytes each.
                x[i] = (msg[p] & 0xff) | (msg[p + 1] & 0xff) << 8 | (msg[p + 2] & 0xff) << 16 | (msg[p + 3] & 0xff) << 24;
            }
            int a = h[0], bb = h[1], c = h[2], d = h[3];
            for (int i = 0; i < 64; i++) {
                int f, g;
                if (i < 16) {
                    f = (bb & c) | (~bb & d);
                    g = i;
                } else if (i < 32) {
                    f = (d & bb) | (~d & c);
                    g = (5 * i + 1) % 16;
                } else if (i < 48) {
                    f = bb ^ c ^ d;
                    g = (3 * i + 5) % 16;
                } else {
                    f = c ^ (bb | ~d);
                    g = (7 * i) % 16;
                }
                int t = d;
                d = c;
                c = bb;
                int sum = a + f + K[i] + x[g];
                // Each group of 16 rounds cycles through its own four shifts. Round 17 is group 1,
                // position 1, so it uses SHIFT[5] = 9.
                int s = SHIFT[(i / 16) * 4 + i % 4];
                bb = bb + ((sum << s) | (sum >>> (32 - s)));
                a = t;
            }
            h[0] += a;
            h[1] += bb;
            h[2] += c;
            h[3] += d;
        }
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < 16; i++) {
            // Digest bytes come from h[0] to h[3], each word low byte first.
            int v = (h[i / 4] >>> (8 * (i % 4))) & 0xff;
            hex.append("0123456789abcdef".charAt(v >> 4)).append("0123456789abcdef".charAt(v & 15));
        }
        return hex.toString();
    }
}
