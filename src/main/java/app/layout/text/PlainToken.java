package app.layout.text;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class PlainToken extends TextToken
{
	private String text2;

	public PlainToken(final String text, final String text2)
	{
		super(text);
		this.text2 = text2;
	}

	public int getWidth(final Font f)
	{
		return f.stringWidth(this.text2);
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
		g.drawString(this.text2, x, y, 32 | 4);
	}
}
