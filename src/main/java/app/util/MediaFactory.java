/*
 * Reads a named resource from the classpath folder given as the pack into a ByteSource, or gives
 * null when loading is switched off, the resource is absent or reading fails. The switch is
 * static, so it covers every factory and stays off until setEnabled(true).
 */
package app.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

// Resource-pack reader: a pack "/rN" is a folder on the classpath, an entry is "/rN/<name>".
public class MediaFactory {
	private static boolean enabled;
	private String pack;

	public MediaFactory(String pack) {
		this.pack = pack;
	}

	public static void setEnabled(boolean on) {
		enabled = on;
	}

	public ByteSource open(String name) {
		if (!enabled) {
			return null;
		}
		InputStream in = getClass().getResourceAsStream(pack + "/" + name);
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Copies until read returns 0 or -1, collecting the bytes in a growing buffer.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return new ByteSource(name, out.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public ByteSource[] openAll(String[] names) {
		ByteSource[] sources = new ByteSource[names.length];
		for (int i = 0; i < names.length; i++) {
			// Entries that fail to open leave null at their positions.
			sources[i] = open(names[i]);
		}
		return sources;
	}
}
