/*
 * Holds the wrapped lines of a TextLayout and caches each line's width, height and counted
 * characters, plus the widest width, total height and total count. setLines fills this cache and
 * must run before any getter.
 */
package app.layout.text;

import javax.microedition.lcdui.Font;

import app.geom.Size;

public class TextLine
{
	private TextLayout layout;

	private String[] lines;

	private int[] lineWidths;

	private int[] lineHeights;

	private int[] charCounts;

	private int maxWidth;

	private int totalHeight;

	/**
	 * Counted characters over all lines; TextCursor takes it as the length of the reveal.
	 */
	private int charCount;

	private int lineCount;

	public TextLine(final TextLayout layout)
	{
		this.layout = layout;
	}

	public void setLines(final String[] lines)
	{
		this.lineCount = lines.length;
		this.lines = lines;
		this.lineWidths = new int[this.lineCount];
		this.lineHeights = new int[this.lineCount];
		this.charCounts = new int[this.lineCount];
		this.maxWidth = 0;
		this.totalHeight = 0;
		this.charCount = 0;
		final TokenRegistry registry = this.layout.getRegistry();
		final Font font = this.layout.getFont();
		final int spacing = this.layout.getCharSpacing();
		for (int i = 0; i < this.lineCount; ++i)
		{
			final int[] metrics = measure(this.lines[i], font, spacing, registry);
			final int w = metrics[0];
			final int h = metrics[1];
			final int n = metrics[2];
			this.lineWidths[i] = w;
			this.lineHeights[i] = h;
			this.charCounts[i] = n;
			if (w > this.maxWidth)
			{
				this.maxWidth = w;
			}
			this.totalHeight += h;
			this.charCount += n;
		}
		final int lineSpacing = this.layout.getLineSpacing();
		// Spacing goes only between lines: three 12-pixel lines with spacing 2 give 40.
		this.totalHeight += (this.lineCount - 1) * lineSpacing;
	}

	/**
	 * Returns {width, height, countedChars}. Width sums item widths with charSpacing between
	 * items: widths 5 and 6 with spacing 1 give 12. Height starts at the font height and grows to
	 * the tallest token. Tokens that do not count as characters still add width.
	 */
	public static int[] measure(final String text, final Font font, final int charSpacing, final TokenRegistry registry)
	{
		final int len = text.length();
		int totalWidth = 0;
		int maxH = font.getHeight();
		int charCount = 0;
		for (int i = 0; i < len; ++i)
		{
			final char c = text.charAt(i);
			TextToken token = null;
			if (registry != null && c == '\\')
			{
				token = registry.lookup(text, i + 1);
			}
			int skip = 0;
			int w;
			if (token != null)
			{
				w = token.getWidth(font);
				final int h = token.getHeight(font);
				if (token.countsAsChar())
				{
					++charCount;
				}
				if (h > maxH)
				{
					maxH = h;
				}
				skip = TextToken.getKeyLength();
			}
			else
			{
				w = font.charWidth(c);
				++charCount;
			}
			// Skips the key so the backslash and key form one item.
			i += skip;
			totalWidth += w + charSpacing;
		}
		totalWidth -= charSpacing;
		return new int[] { totalWidth, maxH, charCount };
	}

	public Size getSize()
	{
		return new Size(this.maxWidth, this.totalHeight);
	}

	public int getMaxWidth()
	{
		return this.maxWidth;
	}

	public int getLineCount()
	{
		return this.lineCount;
	}

	public int getLineHeight(final int index)
	{
		return this.lineHeights[index];
	}

	public int getCharCount()
	{
		return this.charCount;
	}

	public int getLineWidth(final int index)
	{
		return this.lineWidths[index];
	}

	public String getLineText(final int index)
	{
		return this.lines[index];
	}

	public TextLayout getLayout()
	{
		return this.layout;
	}

	public int getTotalHeight()
	{
		return this.totalHeight;
	}
}
