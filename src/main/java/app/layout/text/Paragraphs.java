/*
 * Holds arrays of strings by integer key, lays out every string of one key as wrapped lines, and
 * walks those lines with a page and line cursor. setLines and configure must run before load. load
 * reads the stored array, reflows each string through the measurer using width and height, and
 * resets the cursor. hasNext, next and current then read what load built.
 */
package app.layout.text;

import app.util.StringTable;

public class Paragraphs {
	private StringTable strings = new StringTable();
	private TextLayout measurer;
	private int width;
	private int height;
	private TextLine[][] pages;
	private int pageIndex;
	private int lineIndex;

	public int getPageIndex() {
		return pageIndex;
	}

	public void setLines(int index, String[] lines) {
		strings.put(index, lines);
	}

	public int getLineCount(int index) {
		return ((String[]) strings.get(index)).length;
	}

	public String[] getLines(int index) {
		return (String[]) strings.get(index);
	}

	public String getLine(int index, int line) {
		return getLines(index)[line];
	}

	public void configure(TextLayout measurer, int width, int height) {
		this.measurer = measurer;
		this.width = width;
		this.height = height;
	}

	public void load(int index) {
		int lineCount = getLineCount(index);
		// Each slot holds the lines that one source string reflows into, so slots can differ in
		// length.
		pages = new TextLine[lineCount][];

		for (int i = 0; i < lineCount; i++) {
			TextLine[] lines = paginate(toLineBreaks(getLine(index, i)));
			pages[i] = lines;
		}

		pageIndex = 0;
		lineIndex = 0;
	}

	public static String toLineBreaks(String text) {
		return text.replace('/', '\n');
	}

	protected TextLine[] paginate(String text) {
		TextLine line = measurer.createLine(text, width);
		return measurer.reflow(line, height);
	}

	public boolean hasNext() {
		int pageCount = pages.length;
		int linesInLastPage = pages[pageCount - 1].length;

		if (pageIndex == pageCount - 1 && lineIndex == linesInLastPage - 1) {
			return false;
		}

		return true;
	}

	public void next() {
		int linesInPage = pages[pageIndex].length;
		lineIndex++;

		// Past the last line of a slot, the cursor moves to the first line of the next slot.
		if (lineIndex >= linesInPage) {
			lineIndex = 0;
			pageIndex++;
		}
	}

	public void clear() {
		pages = null;
	}

	public TextLine current() {
		return pages[pageIndex][lineIndex];
	}
}
