/*
 * Parses XML from a Reader one event at a time with a one-character lookahead; next returns a
 * start tag, end tag, text or end of document and fills the name, text and attributes read by the
 * getters. A tag closed with "/>" yields its start event, then a generated end event on the
 * following call. depth counts open elements, so text is returned only inside the root. Attributes
 * are stored as alternating name and value strings and are cleared on each call.
 */
package ui;

import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

// small pull reader of the server's XML, XmlPull event codes; <?..?>, <!..> and text outside the root are skipped
public final class XmlReader {
	public static final int END_DOCUMENT = 1;
	public static final int START_TAG = 2;
	public static final int END_TAG = 3;
	public static final int TEXT = 4;
	private Reader in;
	/**
	 * -2 means no character is buffered; -1 is the Reader's end of input.
	 */
	private int peek = -2;
	private int type;
	private String name;
	private String text;
	private Vector attrs = new Vector();
	private int depth;
	private boolean emptyTag;

	public XmlReader(Reader r) {
		in = r;
	}

	private int peekChar() throws IOException {
		if (peek == -2)
			peek = in.read();
		return peek;
	}

	private int read() throws IOException {
		int c = peekChar();
		peek = -2;
		return c;
	}

	private void skipSpace() throws IOException {
		while (peekChar() != -1 && peekChar() <= ' ')
			read();
	}

	// reads up to (not including) one of the stop characters, decoding entities
	private String readUntil(String stops) throws IOException {
		StringBuffer sb = new StringBuffer();
		for (int c = peekChar(); c != -1 && stops.indexOf(c) < 0; c = peekChar()) {
			read();
			if (c == '&') {
				StringBuffer e = new StringBuffer();
				// The entity name runs up to its ';'.
				while ((c = read()) != ';' && c != -1)
					e.append((char) c);
				String s = e.toString();
				if (s.startsWith("#x"))
					c = Integer.parseInt(s.substring(2), 16);
				else if (s.startsWith("#"))
					c = Integer.parseInt(s.substring(1));
				else
					c = "lt".equals(s) ? '<' : "gt".equals(s) ? '>' : "quot".equals(s) ? '"' : "apos".equals(s) ? '\'' : '&';
			}
			sb.append((char) c);
		}
		return sb.toString();
	}

	public int next() throws IOException {
		attrs.removeAllElements();
		text = null;
		// Second half of an empty tag: reports its end without reading input.
		if (emptyTag) {
			emptyTag = false;
			depth--;
			return type = END_TAG;
		}
		while (true) {
			if (peekChar() == -1)
				return type = END_DOCUMENT;
			if (peekChar() != '<') {
				text = readUntil("<");
				if (depth > 0)
					return type = TEXT;
				// Text at depth 0, outside the root, is dropped and scanning continues.
				continue;
			}
			read();
			int c = read();
			if (c == '!' && peekChar() == '-') {
				// Comment body: reads on until a '>' preceded by two '-' characters, tracked in a
				// and b.
				for (int a = 0, b = 0; c != -1 && !(c == '>' && a == '-' && b == '-'); c = read()) {
					a = b;
					b = c;
				}
			} else if (c == '?' || c == '!') {
				readUntil(">");
				// Consumes the closing '>'.
				read();
			} else if (c == '/') {
				name = readUntil(">").trim();
				read();
				depth--;
				return type = END_TAG;
			} else {
				// Pushes the first name character back so readUntil includes it.
				peek = c;
				name = readUntil(" \t\r\n/>");
				while (true) {
					skipSpace();
					c = read();
					if (c == '>' || c == -1)
						break;
					if (c == '/') {
						// A '/' before '>' marks an empty tag; the next pass reads the '>'.
						emptyTag = true;
						continue;
					}
					peek = c;
					attrs.addElement(readUntil(" \t\r\n=").trim());
					skipSpace();
					// Consumes the '=' between name and value.
					read();
					skipSpace();
					// The value ends at the same quote character that opened it, single or double.
					int q = read();
					attrs.addElement(readUntil(String.valueOf((char) q)));
					read();
				}
				depth++;
				return type = START_TAG;
			}
		}
	}

	public int getEventType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getText() {
		return text;
	}

	public int getAttributeCount() {
		// Each attribute takes two entries; outside a start tag the count is -1.
		return type == START_TAG ? attrs.size() / 2 : -1;
	}

	public String getAttributeValue(String attr) {
		for (int i = 0; i < attrs.size(); i += 2)
			if (attr.equals(attrs.elementAt(i)))
				return (String) attrs.elementAt(i + 1);
		return null;
	}

	// OpenFeint-style request signing step: hex HMAC-MD5 of data under key
	public static String encodeSign(String data, String key) {
		byte[] k = Md5Util.utf8(key);
		// A key longer than the 64-byte block is hashed to 16 bytes first; shorter keys are
		// zero-padded by the loop below.
		if (k.length > 64)
			k = Md5Util.digest(k);
		byte[] d = Md5Util.utf8(data);
		byte[] inner = new byte[64 + d.length];
		byte[] outer = new byte[64 + 16];
		for (int i = 0; i < 64; i++) {
			int b = i < k.length ? k[i] : 0;
			// Pads are the key XORed with 0x36 and 0x5c; the result is the hex of MD5(outer pad +
			// MD5(inner pad + data)).
			inner[i] = (byte) (b ^ 0x36);
			outer[i] = (byte) (b ^ 0x5c);
		}
		System.arraycopy(d, 0, inner, 64, d.length);
		System.arraycopy(Md5Util.digest(inner), 0, outer, 64, 16);
		return Md5Util.toHex(Md5Util.digest(outer));
	}
}
