/*
 * Holds one named resource's bytes in memory and turns them into streams, images, frame sets or
 * media players. The palette path rewrites the PNG's PLTE chunk before decoding and recomputes
 * that chunk's CRC with a lookup table built on first use. Passing release true drops the held
 * bytes after decoding, so the entry cannot be converted or streamed again afterwards.
 */
package app.util;

import app.board.FrameSet;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// One entry of a resource pack, held in memory.
public class ByteSource {
	/**
	 * Shared CRC-32 lookup table, built on the first crc call and kept for all instances.
	 */
	private static int[] crcTable;
	private String name;
	private byte[] data;

	ByteSource(String name, byte[] data) {
		this.name = name;
		this.data = data;
	}

	public byte[] getBytes() {
		return data;
	}

	public InputStream openStream() {
		return new ByteArrayInputStream(data);
	}

	public FrameSet toFrameSet() {
		return new FrameSet(new Image[] { toImage(false) }, false);
	}

	// A .plte palette is the raw data of a PNG PLTE chunk (RGB triplets); it replaces the PNG's own PLTE chunk.
	public FrameSet toFrameSet(ByteSource palette, boolean release) {
		byte[] png = withPalette(data, palette.getBytes());
		if (release) {
			data = null;
		}
		return new FrameSet(new Image[] { Image.createImage(png, 0, png.length) }, false);
	}

	public Image toImage(boolean release) {
		Image image = Image.createImage(data, 0, data.length);
		if (release) {
			data = null;
		}
		return image;
	}

	public Player createPlayer() {
		// The player type is chosen only by extension: a name ending ".mid" plays as MIDI,
		// anything else as WAV.
		return createPlayer(name.endsWith(".mid") ? "audio/midi" : "audio/x-wav");
	}

	public Player createMidiPlayer() {
		return createPlayer("audio/midi");
	}

	private Player createPlayer(String type) {
		try {
			// Any failure to create the player is printed and turned into a null return, so
			// callers must check for null.
			return Manager.createPlayer(openStream(), type);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Walks chunks from offset 8, past the PNG signature; each chunk is 4 bytes of length, 4 of
	 * type, the data and 4 of CRC, hence the step of 12 + len. If no PLTE chunk is found the input
	 * array is returned unchanged.
	 */
	private static byte[] withPalette(byte[] png, byte[] plte) {
		int pos = 8;
		while (pos + 8 <= png.length) {
			int len = readInt(png, pos);
			if (png[pos + 4] == 'P' && png[pos + 5] == 'L' && png[pos + 6] == 'T' && png[pos + 7] == 'E') {
				int tail = pos + 12 + len;
				// Output size is the bytes before the chunk, 12 bytes of chunk framing, the new
				// palette and everything after the old chunk; replacing a 30-byte palette with 48
				// bytes grows the PNG by 18.
				byte[] out = new byte[pos + 12 + plte.length + png.length - tail];
				System.arraycopy(png, 0, out, 0, pos);
				writeInt(out, pos, plte.length);
				System.arraycopy(png, pos + 4, out, pos + 4, 4);
				System.arraycopy(plte, 0, out, pos + 8, plte.length);
				// The CRC covers the chunk type and the new data, not the length field.
				writeInt(out, pos + 8 + plte.length, crc(out, pos + 4, 4 + plte.length));
				System.arraycopy(png, tail, out, pos + 12 + plte.length, png.length - tail);
				return out;
			}
			pos += 12 + len;
		}
		return png;
	}

	private static int readInt(byte[] b, int i) {
		return ((b[i] & 0xFF) << 24) | ((b[i + 1] & 0xFF) << 16) | ((b[i + 2] & 0xFF) << 8) | (b[i + 3] & 0xFF);
	}

	private static void writeInt(byte[] b, int i, int v) {
		b[i] = (byte) (v >>> 24);
		b[i + 1] = (byte) (v >>> 16);
		b[i + 2] = (byte) (v >>> 8);
		b[i + 3] = (byte) v;
	}

	// CRC-32 of a PNG chunk (type + data)
	private static int crc(byte[] b, int off, int len) {
		if (crcTable == null) {
			crcTable = new int[256];
			for (int n = 0; n < 256; n++) {
				int c = n;
				for (int k = 0; k < 8; k++) {
					// Reflected CRC-32 polynomial; each table entry is byte n shifted through
					// eight bits.
					c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
				}
				crcTable[n] = c;
			}
		}
		int c = 0xFFFFFFFF;
		for (int i = off; i < off + len; i++) {
			c = crcTable[(c ^ b[i]) & 0xFF] ^ (c >>> 8);
		}
		// The register starts at all ones and is inverted at the end.
		return ~c;
	}
}
