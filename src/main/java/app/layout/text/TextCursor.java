/*
 * Reveals a TextLine one character per paint call. Each call advances position, draws the
 * characters up to it, lifts the few just behind it using the offsets table, and draws the one at
 * position in the highlight color. setLine must be called before painting. The draw color is
 * latched whenever a different line is painted.
 */
package app.layout.text;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import app.geom.Rect;
import app.util.Measure;

public class TextCursor
{
	/**
	 * Vertical shifts for the characters behind the cursor; with the default {-1, -2}, the
	 * character two behind is raised 1 pixel and the one just behind 2 pixels.
	 */
	private byte[] offsets;

	private boolean finished;

	private int position;

	private int charCount;

	private byte offsetCount;

	private int color;

	private int highlightColor;

	private TextLine line;

	private TextLine lastLine;

	private int lastColor;

	public TextCursor()
	{
		this.setOffsets(new byte[] { -1, -2 });
	}

	public int getColor()
	{
		return this.color;
	}

	public void setColor(final int color)
	{
		this.color = color;
	}

	public void setOffsets(final byte[] data)
	{
		this.offsets = data;
		if (data != null)
		{
			this.offsetCount = (byte)data.length;
		}
		else
		{
			this.offsetCount = 0;
		}
	}

	public void setLine(final TextLine line)
	{
		this.line = line;
		// Starts at -1 so the first paint shows character 0.
		this.position = -1;
		this.charCount = this.line.getCharCount();
		this.finished = false;
	}

	public TextLine getLine()
	{
		return this.line;
	}

	public void finish()
	{
		// Placed beyond the last character by more than offsetCount, so no character is left in
		// the lifted range.
		this.position = this.charCount + this.offsetCount + 1;
		this.finished = true;
	}

	public boolean isFinished()
	{
		return this.finished;
	}

	public void paint(final Graphics g, final int x, final int y, final int anchor, final Rect r)
	{
		if (!this.finished)
		{
			++this.position;
			// The reveal runs offsetCount steps past the last character so lifted characters
			// settle: with 5 characters and 2 offsets, finish happens on the call that reaches 7.
			if (this.position > this.charCount - 1 + this.offsetCount)
			{
				this.finish();
			}
		}
		this.paintLine(g, this.line, x, y, anchor, r);
	}

	private void paintLine(final Graphics g, final TextLine line, final int x, final int y, final int anchor, final Rect r)
	{
		// The color is read only when the painted line changes, so setColor takes effect on the
		// next new line, not the one in progress.
		if (this.lastLine == null || this.lastLine != line)
		{
			this.lastColor = this.color;
			this.lastLine = line;
		}
		g.setColor(this.lastColor);
		final TextLayout layout = line.getLayout();
		final TokenRegistry registry = layout.getRegistry();
		final Font font = layout.getFont();
		final int spacing = layout.getCharSpacing();
		final int lineSpacing = layout.getLineSpacing();
		final int lineCount = line.getLineCount();
		final int totalHeight = line.getTotalHeight();
		final int startY = Measure.alignY(y, totalHeight, anchor, font);
		final int minPos = this.position - this.offsetCount;
		final int maxPos = this.position - 1;
		int ly = startY;
		int clipTop = Integer.MIN_VALUE;
		int clipBottom = Integer.MAX_VALUE;
		if (r != null)
		{
			clipTop = r.y;
			clipBottom = r.y + r.height;
		}
		int index = -1;
		for (int i = 0; i < lineCount; ++i)
		{
			final String lineText = line.getLineText(i);
			final int lineW = line.getLineWidth(i);
			final int lineH = line.getLineHeight(i);
			// plain characters of lines outside the clip rectangle are skipped
			boolean draw = true;
			if (ly > clipBottom)
			{
				draw = false;
			}
			int lx = Measure.alignX(x, lineW, anchor);
			// ly moves to the line's bottom before drawing, matching the bottom-left anchor used
			// for characters.
			ly += lineH;
			if (ly < clipTop)
			{
				draw = false;
			}
			for (int j = 0; j < lineText.length(); ++j)
			{
				final char ch = lineText.charAt(j);
				TextToken token = null;
				int offset = 0;
				int charW = 0;
				boolean countedAsChar = true;
				if (registry != null && ch == '\\')
				{
					token = registry.lookup(lineText, j + 1);
				}
				if (token != null)
				{
					countedAsChar = token.countsAsChar();
				}
				// Tokens that do not count as characters share the preceding character's index, as
				// in TextLine.measure; characters on clipped lines are still counted so position
				// stays in step.
				if (countedAsChar)
				{
					++index;
				}
				// Everything after the cursor, later lines included, stays hidden.
				if (index > this.position)
				{
					return;
				}
				// the characters just behind the cursor are lifted by the offsets table
				offset = ly;
				if (index >= minPos && index <= maxPos)
				{
					for (int oi = this.offsetCount; oi >= 1; --oi)
					{
						if (index == this.position - oi)
						{
							offset = ly + this.offsets[this.offsetCount - oi];
							break;
						}
					}
				}
				if (token != null)
				{
					charW = token.getWidth(font);
					token.draw(g, this, lx, offset);
					// Skips the key; the loop's own increment skips the backslash.
					j += TextToken.getKeyLength();
				}
				else if (draw)
				{
					final int charAnchor = 32 | 4;
					charW = font.charWidth(ch);
					if (index == this.position)
					{
						final int oc = g.getColor();
						g.setColor(this.highlightColor);
						g.drawChar(ch, lx, offset, charAnchor);
						g.setColor(oc);
					}
					else
					{
						g.drawChar(ch, lx, offset, charAnchor);
					}
				}
				lx += charW + spacing;
			}
			ly += lineSpacing;
		}
	}
}
