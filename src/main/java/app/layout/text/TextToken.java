/*
 * Base of inline tokens written as a backslash plus a fixed-length key; subclasses report size,
 * whether they count as a character, and draw themselves.
 */
package app.layout.text;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

abstract class TextToken
{
	// number of characters after a backslash that form a token's key
	private static int KEY_LENGTH;

	private String key;

	public TextToken(final String key)
	{
		this.key = key;
	}

	/**
	 * Affects wrapping, measuring and lookup everywhere; set it before wrapping, since TextLine
	 * caches its metrics.
	 */
	public static void setKeyLength(final int length)
	{
		TextToken.KEY_LENGTH = length;
	}

	public static int getKeyLength()
	{
		return TextToken.KEY_LENGTH;
	}

	public String getKey()
	{
		return this.key;
	}

	public abstract int getWidth(final Font font);

	public abstract int getHeight(final Font font);

	public abstract boolean countsAsChar();

	public abstract void draw(final Graphics g, final TextCursor cursor, final int x, final int y);

	static
	{
		TextToken.KEY_LENGTH = 3;
	}
}
