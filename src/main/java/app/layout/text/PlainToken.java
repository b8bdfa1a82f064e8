/*
 * Token that stands for fixed text, measured as that text in the font and counted as one
 * character.
 */
package app.layout.text;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class PlainToken extends TextToken
{
	private String text;

	public PlainToken(final String key, final String text)
	{
		super(key);
		this.text = text;
	}

	public int getWidth(final Font f)
	{
		return f.stringWidth(this.text);
	}

	public int getHeight(final Font f)
	{
		return f.getHeight();
	}

	public boolean countsAsChar()
	{
		return true;
	}

	public void draw(final Graphics g, final TextCursor cursor, final int x, final int y)
	{
		// Bottom-left anchor, because TextCursor passes the line's bottom as y.
		g.drawString(this.text, x, y, 32 | 4);
	}
}
