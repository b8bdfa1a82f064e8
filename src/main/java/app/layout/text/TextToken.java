package app.layout.text;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

abstract class TextToken
{
	// number of characters after a backslash that form a token's key
	private static int KEY_LENGTH;

	private String text;

	public TextToken(final String text)
	{
		this.text = text;
	}

	public static void setKeyLength(final int length)
	{
		TextToken.KEY_LENGTH = length;
	}

	public static int getKeyLength()
	{
		return TextToken.KEY_LENGTH;
	}

	public String getText()
	{
		return this.text;
	}

	public abstract int getWidth(final Font p0);

	public abstract int getHeight(final Font p0);

	public abstract boolean countsAsChar();

	public abstract void draw(final Graphics p0, final TextCursor p1, final int p2, final int p3);

	static
	{
		TextToken.KEY_LENGTH = 3;
	}
}
