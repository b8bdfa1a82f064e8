package app.layout.text;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

abstract class TextToken
{
	// number of characters after a backslash that form a token's key
	private static int SPACING;

	private String text;

	public TextToken(final String text)
	{
		this.text = text;
	}

	public static void setSpacing(final int a)
	{
		TextToken.SPACING = a;
	}

	public static int getSpacing()
	{
		return TextToken.SPACING;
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
		TextToken.SPACING = 3;
	}
}
