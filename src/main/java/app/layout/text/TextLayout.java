/*
 * Turns raw text into TextLine objects. createLine greedily wraps a string to a pixel width, using
 * the token-aware wrap when a registry is present. reflow splits an already wrapped TextLine into
 * pages that fit a height. Both wrappers fill a line character by character until the next one
 * would not fit or a newline comes.
 */
package app.layout.text;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public class TextLayout
{
	private TokenRegistry registry;

	private Font font;

	private int charSpacing;

	private int lineSpacing;

	public TextLayout(final TokenRegistry registry, final Font font, final int charSpacing, final int lineSpacing)
	{
		this.registry = registry;
		this.font = font;
		this.charSpacing = charSpacing;
		this.lineSpacing = lineSpacing;
	}

	public TokenRegistry getRegistry()
	{
		return this.registry;
	}

	public Font getFont()
	{
		return this.font;
	}

	public int getCharSpacing()
	{
		return this.charSpacing;
	}

	public int getLineSpacing()
	{
		return this.lineSpacing;
	}

	public TextLine createLine(final String text, final int width)
	{
		final TextLine line = new TextLine(this);
		String[] breakStringArr = null;
		if (this.registry == null)
		{
			breakStringArr = wrapPlain(text, width, this.font, this.charSpacing);
		}
		else
		{
			breakStringArr = wrap(text, width, this.font, this.charSpacing, this.registry);
		}
		line.setLines(breakStringArr);
		return line;
	}

	/**
	 * Each page takes lines while their heights plus the spacing between them stay within
	 * maxHeight; with heights 10, spacing 2 and maxHeight 25, the third line reaches 34 and opens
	 * a new page. A page always gets at least one line, so an overly tall line gets its own page;
	 * an empty source gives an empty array.
	 */
	public TextLine[] reflow(final TextLine source, final int maxHeight)
	{
		final Vector pages = new Vector();
		int lineHeight = 0;
		int pageHeight = 0;
		int lineIndex = 0;
		final TextLayout layout = source.getLayout();
		final int lineSpacing = layout.getLineSpacing();
		final int lineCount = source.getLineCount();
		while (lineIndex < lineCount)
		{
			final Vector page = new Vector();
			while (lineIndex < lineCount)
			{
				lineHeight = source.getLineHeight(lineIndex);
				pageHeight += lineHeight;
				if (pageHeight > maxHeight && page.size() > 0)
				{
					break;
				}
				page.addElement(source.getLineText(lineIndex));
				pageHeight += lineSpacing;
				++lineIndex;
			}
			pages.addElement(page);
			pageHeight = 0;
		}
		final int resultLen = pages.size();
		final TextLine[] result = new TextLine[resultLen];
		for (int i = 0; i < resultLen; ++i)
		{
			final Vector part = (Vector)pages.elementAt(i);
			final int n = part.size();
			final String[] arr = new String[n];
			for (int j = 0; j < n; ++j)
			{
				arr[j] = (String)part.elementAt(j);
			}
			// Pages are measured with the source's layout, not with this one.
			result[i] = new TextLine(layout);
			result[i].setLines(arr);
		}
		return result;
	}

	public static String[] wrapPlain(final String fullText, final int width, final Font font, final int spacing)
	{
		int accW = 0;
		int lineOffset = 0;
		int totalConsumed = 0;
		final int textLen = fullText.length();
		String curLine = null;
		// Only a capacity hint, but it divides by width, so width must not be 0.
		final Vector accumulator = new Vector(font.stringWidth(fullText) / width, 4);
		while (totalConsumed < textLen)
		{
			for (; totalConsumed < textLen; ++totalConsumed)
			{
				final char ch = fullText.charAt(totalConsumed);
				if (ch == '\n')
				{
					break;
				}
				final int charW = font.charWidth(ch);
				// Spacing is added after each fitted character but left out of the test: with
				// width 20, 6-pixel characters and spacing 1, three characters fit (tested at 0,
				// 7, 14) and the fourth breaks.
				if (accW + charW > width)
				{
					break;
				}
				accW += charW + spacing;
			}
			// a line ended for lack of room: the character that did not fit starts the next line
			boolean wrapped = false;
			if (totalConsumed < textLen)
			{
				final char breakChar = fullText.charAt(totalConsumed);
				switch (breakChar)
				{
				case '\n':
				{
					break;
				}
				default:
				{
					wrapped = true;
					break;
				}
				}
			}
			curLine = ((totalConsumed > lineOffset) ? fullText.substring(lineOffset, totalConsumed) : "");
			accumulator.addElement(curLine);
			// Steps over the newline that ended the line; for a wrapped line the decrements below
			// undo this. A trailing newline adds no empty line, a leading one yields an empty
			// first line, and empty text yields no lines.
			++totalConsumed;
			lineOffset = totalConsumed;
			if (wrapped)
			{
				--lineOffset;
				--totalConsumed;
				accW = 0;
			}
			else
			{
				accW = 0;
			}
		}
		return toArray(accumulator);
	}

	public static String[] wrap(final String fullText, final int width, final Font font, final int spacing, final TokenRegistry registry)
	{
		int accW = 0;
		int lineOffset = 0;
		int totalConsumed = 0;
		final int textLen = fullText.length();
		Object curLine = null;
		final Vector accumulator = new Vector(font.stringWidth(fullText) / width, 4);
		while (totalConsumed < textLen)
		{
			for (; totalConsumed < textLen; ++totalConsumed)
			{
				final char curChar = fullText.charAt(totalConsumed);
				if (curChar == '\n')
				{
					break;
				}
				int charW = 0;
				int skip = 0;
				TextToken entry = null;
				// A backslash plus a registered key is measured at the token's width, and the key
				// is skipped only once the token fits, so a token never splits across lines.
				if (curChar == '\\')
				{
					entry = registry.lookup(fullText, totalConsumed + 1);
				}
				if (entry != null)
				{
					charW = entry.getWidth(font);
					skip = TextToken.getKeyLength();
				}
				else
				{
					charW = font.charWidth(curChar);
				}
				if (accW + charW > width)
				{
					break;
				}
				accW += charW + spacing;
				totalConsumed += skip;
			}
			// a line ended for lack of room: the character that did not fit starts the next line
			boolean wrapped = false;
			if (totalConsumed < textLen)
			{
				final char breakChar = fullText.charAt(totalConsumed);
				switch (breakChar)
				{
				case '\n':
				{
					break;
				}
				default:
				{
					wrapped = true;
					break;
				}
				}
			}
			curLine = ((totalConsumed > lineOffset) ? fullText.substring(lineOffset, totalConsumed) : "");
			accumulator.addElement(curLine);
			++totalConsumed;
			lineOffset = totalConsumed;
			if (wrapped)
			{
				--lineOffset;
				--totalConsumed;
				accW = 0;
			}
			else
			{
				accW = 0;
			}
		}
		return toArray(accumulator);
	}

	private static String[] toArray(final Vector vec)
	{
		final int sz = vec.size();
		final String[] arr = new String[sz];
		for (int i = 0; i < sz; ++i)
		{
			arr[i] = (String)vec.elementAt(i);
		}
		return arr;
	}
}
