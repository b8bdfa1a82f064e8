package ui;

import java.util.Vector;

import javax.microedition.lcdui.Font;

import app.layout.text.TextLayout;

// rich text box: coloured text items; only the links added to selectableItems are selectable
public final class OptionList extends ItemList2 {
	public OptionList() {
		solidHighlight = false;
		// Nothing is selectable until links are added here. createWrapped adds none.
		selectableItems = new Vector();
	}

	public static OptionList createWrapped(String text, int width, Font f) {
		OptionList list = new OptionList();
		list.itemFont = f;
		String[] lines = TextLayout.wrapPlain(text, width, f, 0);
		for (int i = 0; i < lines.length; i++)
			list.appendStyledText(lines[i], 0);
		return list;
	}
}
