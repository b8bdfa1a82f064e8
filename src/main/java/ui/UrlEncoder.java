package ui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/**
 * Form-style URL encoding. A space becomes '+', and every other character not in the table becomes
 * %XX for each byte in the chosen charset.
 */
public final class UrlEncoder {
	private static boolean[] safeChars;
	private static String encoding = "";

	static {
		safeChars = new boolean[256];
		for (int i = 'a'; i <= 'z'; i++) {
			safeChars[i] = true;
		}
		for (int i = 'A'; i <= 'Z'; i++) {
			safeChars[i] = true;
		}
		for (int i = '0'; i <= '9'; i++) {
			safeChars[i] = true;
		}
		// other valid characters
		safeChars[' '] = true;
		safeChars['-'] = true;
		safeChars['_'] = true;
		safeChars['.'] = true;
		safeChars['*'] = true;
		// '=' is also left unescaped and passes through unchanged.
		safeChars['='] = true;

		// The default charset comes from the platform property, or UTF-8 when that is missing or
		// blank.
		encoding = java.lang.System.getProperty("microedition.encoding");
		if (encoding == null || encoding.trim().length() == 0) {
			encoding = UrlEncoder.UTF8;
		}

	}

	private UrlEncoder() {
	}

	/**
	 * URL-encodes a string.
	 * 
	 * @param strToEncode the string to encode (not null)
	 * @param enc         the desired char encoding
	 * @return the encoded string, or <code>strToEncode</code> itself if nothing
	 *         had to be changed
	 */

	public static String encode(String strToEncode, String enc) {
		StringBuffer sb = new StringBuffer(strToEncode.length());
		boolean changed = false;
		// set after a safe character; the next escaped one gets a fresh writer
		boolean lastSafe = false;
		byte[] c;
		ByteArrayOutputStream buf = new ByteArrayOutputStream(10);
		OutputStreamWriter out = null;

		try {
			out = new OutputStreamWriter(buf, enc);
		} catch (final UnsupportedEncodingException uee) {
			// An unsupported charset name falls back to the default.
			enc = encoding;
			try {
				out = new OutputStreamWriter(buf, enc);
			} catch (final UnsupportedEncodingException uee1) {
			}
		}

		for (int i = 0; i < strToEncode.length(); ++i) {
			char cc = strToEncode.charAt(i);
			// Only characters below 256 can be looked up in the table. All others are escaped.
			if ((cc < 256) && safeChars[cc]) {
				if (cc == ' ') {
					cc = '+';
					changed = true;
				}
				sb.append(cc);
				lastSafe = true;
			} else {
				try {
					if (lastSafe) {
						out = new OutputStreamWriter(buf, enc);
						lastSafe = false;
					}
					if (out != null) {
						out.write(cc);
					}
					// A high surrogate is written together with a following low surrogate, so the
					// charset sees the whole code point. For example, U+1F600 gives four UTF-8
					// bytes.
					if (cc >= 0xd800 && cc <= 0xdbff && i + 1 < strToEncode.length()) {
						final char d = strToEncode.charAt(i + 1);

						if (d >= 0xdc00 && d <= 0xdfff) {
							out.write(d);
							++i;
						}
					}
					out.flush();
				} catch (final IOException e) {
					// If a write fails, the character is dropped and its partial bytes discarded.
					buf.reset();
					continue;
				}

				c = buf.toByteArray();

				for (int j = 0; j < c.length; ++j) {
					sb.append('%');
					// toHexDigit returns lowercase, and subtracting 0x20 turns it uppercase. For
					// example, byte 0xE4 gives "%E4".
					char ch = toHexDigit((c[j] >> 4) & 0xF, 16);
					// converting to use uppercase letter as part of
					// the hex value if ch is a letter.
					if (isAlpha(ch)) {
						ch -= 0x20;
					}
					sb.append(ch);
					ch = toHexDigit(c[j] & 0xF, 16);
					if (isAlpha(ch)) {
						ch -= 0x20;
					}
					sb.append(ch);
				}
				// Cleared so the next character's bytes start fresh.
				buf.reset();
				changed = true;
			}
		}

		if (changed) {
			return sb.toString();
		} else {
			// Returns the same instance when nothing needed escaping.
			return strToEncode;
		}
	}

	private static boolean isAlpha(char c) {
		return ((c < 0x5b) && (c > 0x40)) || ((c > 0x60) && (c < 0x7b));
	}

	/**
	 * Digits outside 0..15 give 0. Digits 10..15 map to 'a'..'f'.
	 */
	private static char toHexDigit(int digit, int radix) {
		if ((digit >= 16) || (digit < 0)) {
			return 0;
		}
		if (digit < 10) {
			return (char) (0x30 + digit);
		} else {
			return (char) (0x61 - 10 + digit);
		}
	}

	private static final String UTF8 = "UTF-8";
}
