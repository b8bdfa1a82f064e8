/*
 * Holds static helpers for range tests, string splitting, measuring and cleaning, image loading,
 * cropping, scaling and backdrops, text and border drawing, URL parsing, and rows for empty or
 * paged lists. Only the msgIndex record store keeps state between calls, and each method that uses
 * it opens and closes it on its own.
 */
package ui;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import app.layout.text.TextLayout;

public final class GeometryUtil {
	// lo <= v <= hi
	public static boolean inRange(int v, int lo, int hi) {
		return v >= lo && v <= hi;
	}

	// the item's vertical span meets [viewTop, viewTop + viewH)
	public static boolean overlaps(int viewTop, int viewH, int itemY, int itemH) {
		// The span is half-open: with viewTop 0 and viewH 100, an item at y 100 does not overlap.
		return itemY < viewTop + viewH && itemY + itemH > viewTop;
	}

	/**
	 * An interruption is swallowed, so the sleep can end early.
	 */
	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	public static void log(String s) {
		System.out.println(s);
	}

	public static String[] split(String s, String delim) {
		Vector parts = new Vector();
		int from = 0;
		// Empty pieces are kept: "a,,b" split on "," gives "a", "", "b", and a trailing delimiter
		// adds a final "".
		for (int i; (i = s.indexOf(delim, from)) >= 0; from = i + delim.length())
			parts.addElement(s.substring(from, i));
		parts.addElement(s.substring(from));
		String[] out = new String[parts.size()];
		parts.copyInto(out);
		return out;
	}

	// display length: non-ASCII characters count 2
	public static int charLength(String s) {
		int n = 0;
		for (int i = 0; i < s.length(); i++)
			n += s.charAt(i) < 128 ? 1 : 2;
		return n;
	}

	// characters that break the query string or the XML
	public static boolean containsSpecialChars(String s) {
		for (int i = 0; i < s.length(); i++)
			if ("&=<>\"'%#+\\".indexOf(s.charAt(i)) >= 0)
				return true;
		return false;
	}

	// message text on one line
	public static String sanitize(String s) {
		return s.replace('\r', ' ').replace('\n', ' ').trim();
	}

	public static Image loadImage(String res) {
		try {
			return Image.createImage(res);
		} catch (java.io.IOException e) {
			// A missing resource becomes an unchecked exception carrying the resource name.
			throw new RuntimeException(res);
		}
	}

	public static Image crop(Image src, int x, int y, int w, int h) {
		return Image.createImage(src, x, y, w, h, Sprite.TRANS_NONE);
	}

	public static Image scaleImage(Image src, int w, int h) {
		int sw = src.getWidth(), sh = src.getHeight();
		int[] in = new int[sw * sh];
		src.getRGB(in, 0, sw, 0, 0, sw, sh);
		int[] out = new int[w * h];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				out[y * w + x] = in[(y * sh / h) * sw + x * sw / w];
		return Image.createRGBImage(out, w, h, true);
	}

	// translucent backdrop; level is the opacity in 1/10000
	public static Image createBackground(int rgb, int level, int w, int h) {
		int[] px = new int[w * h];
		// Level 5000 gives alpha 5000*255/10000 = 127 over the low 24 bits of rgb.
		int argb = (level * 255 / 10000) << 24 | rgb & 0xffffff;
		for (int i = 0; i < px.length; i++)
			px[i] = argb;
		return Image.createRGBImage(px, w, h, true);
	}

	public static void drawCenteredText(Graphics g, String text, int cx, int cy) {
		// Anchors at the top, half a font height above cy, so the text is centred vertically on
		// cy.
		g.drawString(text, cx, cy - (g.getFont().getHeight() >> 1), Graphics.TOP | Graphics.HCENTER);
	}

	public static void drawRoundBorder(Graphics g, int color, int thickness, int x, int y, int w, int h) {
		g.setColor(color);
		for (int i = 0; i < thickness; i++)
			g.drawRoundRect(x + i, y + i, w - 1 - 2 * i, h - 1 - 2 * i, 8, 8);
	}

	// {host, path} of an http:// URL, for the X-Online-Host proxy request
	public static String[] parseImageUrl(String url) {
		if (url == null || !url.startsWith("http://"))
			return null;
		int slash = url.indexOf('/', 7);
		if (slash < 0)
			return new String[] { url.substring(7), "/" };
		return new String[] { url.substring(7, slash), url.substring(slash) };
	}

	public static void openUrl(MIDlet m, String url) {
		try {
			m.platformRequest(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// "yyyy-MM-dd HH:mm:ss" -> "MM-dd HH:mm"
	public static String formatTime(String date) {
		if (date == null)
			return "";
		// A string shorter than 16 characters, or without '-' at index 4, is returned unchanged.
		return date.length() >= 16 && date.charAt(4) == '-' ? date.substring(5, 16) : date;
	}

	// first line of text that fits width, "..." when cut
	public static String ellipsize(String text, int width, Font f) {
		if (f.stringWidth(text) <= width)
			return text;
		int n = text.length();
		// Drops characters from the end until the prefix plus "..." fits, so the result can be
		// "..." alone.
		while (n > 0 && f.stringWidth(text.substring(0, n) + "...") > width)
			n--;
		return text.substring(0, n) + "...";
	}

	public static void wrapText(OptionList l, String text, int width, int color) {
		String[] lines = TextLayout.wrapPlain(text, width, l.itemFont, 0);
		for (int i = 0; i < lines.length; i++)
			l.appendStyledText(lines[i], color);
	}

	public static BaseItem createEmptyItem(int width, byte pad) {
		return createEmptyItem(width, pad, "暂无数据");
	}

	// the "no data" row: state 2, a text area holding msg
	public static BaseItem createEmptyItem(int width, byte pad, String msg) {
		TextAreaListItem row = new TextAreaListItem();
		row.state = 2;
		row.width = width;
		row.leftPad = pad;
		OptionList text = new OptionList();
		text.itemFont = Theme.smallFont;
		text.clipEnabled = false;
		row.setTextArea(text);
		wrapText(text, msg, text.contentWidth, 0);
		row.setTextArea(text);
		return row;
	}

	// the pager row (state 1): links "上一页" / "下一页" around "current/total"
	public static void paginate(ItemList2 l, int screenW, int total, int current) {
		// No pager row is added for a single page or none.
		if (total <= 1)
			return;
		TextAreaListItem row = new TextAreaListItem();
		row.state = 1;
		row.width = l.contentWidth;
		OptionList links = new OptionList();
		links.itemFont = Theme.smallFont;
		links.clipEnabled = false;
		row.setTextArea(links);
		String label = "  " + current + "/" + total + "  ";
		// Measures only the links that will be shown, so the visible line is centred.
		int w = links.itemFont.stringWidth((current > 1 ? "上一页" : "") + label + (current < total ? "下一页" : ""));
		// An empty leading text carries the offset: screen 240, content width 220 and line width
		// 100 give x = 60.
		links.appendText("").x = (Math.min(screenW, links.contentWidth) - w) >> 1;
		if (current > 1)
			links.selectableItems.addElement(links.appendInlineText("上一页", 0x59a9de));
		links.appendInlineText(label, 0);
		if (current < total)
			links.selectableItems.addElement(links.appendInlineText("下一页", 0x59a9de));
		links.cursorEnabled = false;
		links.selectIndex(0);
		row.setTextArea(links);
		l.appendItem(row);
		row.setTextArea(links);
	}

	// unread-message store: msgid -> Integer record id
	public static Hashtable loadMessageMap() {
		Hashtable map = new Hashtable();
		try {
			RecordStore rs = RecordStore.openRecordStore("msgIndex", true);
			RecordEnumeration e = rs.enumerateRecords(null, null, false);
			while (e.hasNextElement()) {
				int id = e.nextRecordId();
				// The key is the record bytes decoded as UTF-8, and the value is the record id
				// that deleteMessageById takes.
				map.put(new String(rs.getRecord(id), "UTF-8"), new Integer(id));
			}
			e.destroy();
			rs.closeRecordStore();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return map;
	}

	public static void saveMessage(String msgid) {
		// Skips an id already stored, reading the whole store first to check.
		if (loadMessageMap().containsKey(msgid))
			return;
		try {
			RecordStore rs = RecordStore.openRecordStore("msgIndex", true);
			byte[] b = msgid.getBytes("UTF-8");
			try {
				rs.addRecord(b, 0, b.length);
			} finally {
				rs.closeRecordStore();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void deleteMessageById(int recordId) {
		try {
			RecordStore rs = RecordStore.openRecordStore("msgIndex", true);
			rs.deleteRecord(recordId);
			rs.closeRecordStore();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
