/*
 * Computes MD5 digests of strings or byte arrays and formats them as lower-case hex. digest pads
 * the message, then runs 64 steps per 64-byte block over four running words. XmlReader.encodeSign
 * reuses utf8, digest and toHex.
 */
package ui;

import java.io.UnsupportedEncodingException;

// MD5 (RFC 1321)
public final class Md5Util {
	private static final int[] S = { 7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21 };
	private static final int[] K = new int[64];

	static {
		for (int i = 0; i < 64; i++)
			K[i] = (int) (long) (Math.abs(Math.sin(i + 1)) * 4294967296.0);
	}

	// lower-case hex of the MD5 of the UTF-8 bytes
	public static String md5(String s) {
		return toHex(digest(utf8(s)));
	}

	static byte[] utf8(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform default encoding when UTF-8 is not supported.
			return s.getBytes();
		}
	}

	static String toHex(byte[] b) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			// The & 15 masks off the sign extension of negative bytes.
			sb.append("0123456789abcdef".charAt((b[i] >> 4) & 15));
			sb.append("0123456789abcdef".charAt(b[i] & 15));
		}
		return sb.toString();
	}

	static byte[] digest(byte[] msg) {
		// Counts blocks for the message, the 0x80 byte and the 8-byte length: 55 bytes fit in one
		// block, 56 need two.
		int n = ((msg.length + 8) >>> 6) + 1;
		byte[] p = new byte[n << 6];
		System.arraycopy(msg, 0, p, 0, msg.length);
		p[msg.length] = (byte) 0x80;
		long bits = (long) msg.length << 3;
		for (int i = 0; i < 8; i++)
			p[p.length - 8 + i] = (byte) (bits >>> (8 * i));
		int a0 = 0x67452301, b0 = 0xefcdab89, c0 = 0x98badcfe, d0 = 0x10325476;
		int[] w = new int[16];
		for (int blk = 0; blk < n; blk++) {
			for (int i = 0; i < 16; i++) {
				int o = (blk << 6) + (i << 2);
				// Message words are read little-endian.
				w[i] = (p[o] & 255) | (p[o + 1] & 255) << 8 | (p[o + 2] & 255) << 16 | (p[o + 3] & 255) << 24;
			}
			int a = a0, b = b0, c = c0, d = d0;
			for (int i = 0; i < 64; i++) {
				int f, g;
				if (i < 16) {
					f = (b & c) | (~b & d);
					g = i;
				} else if (i < 32) {
					f = (d & b) | (~d & c);
					g = (5 * i + 1) & 15;
				} else if (i < 48) {
					f = b ^ c ^ d;
					g = (3 * i + 5) & 15;
				} else {
					f = c ^ (b | ~d);
					g = (7 * i) & 15;
				}
				int t = d;
				d = c;
				c = b;
				int x = a + f + K[i] + w[g];
				// The shift comes from row i / 16 of S and column i mod 4; i 17 gives S[5], which
				// is 9.
				int s = S[(i >> 4 << 2) | (i & 3)];
				b = b + (x << s | x >>> (32 - s));
				a = t;
			}
			a0 += a;
			b0 += b;
			c0 += c;
			d0 += d;
		}
		byte[] out = new byte[16];
		int[] h = { a0, b0, c0, d0 };
		for (int i = 0; i < 16; i++)
			out[i] = (byte) (h[i >> 2] >>> ((i & 3) << 3));
		return out;
	}
}
