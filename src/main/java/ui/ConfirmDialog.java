/*
 * Builds a modal confirm box. The constructor sets a clip area below a 25-pixel title band, and
 * showMessage fills it with wrapped text above a row holding two buttons. Keys and list actions
 * end in choose, which stores result, closes the dialog slot and calls the overridable onChoice.
 */
package ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// modal OK / Cancel popup shown in GameCanvas.screens[1]; result 1 = OK
public class ConfirmDialog extends BaseScreen {
	public int result;
	private ItemList2 choices;

	public ConfirmDialog() {
		layout((byte) 1);
		font = Theme.smallFont;
		clipX = x;
		clipY = y + 25;
		clipWidth = width;
		clipHeight = height - 25;
	}

	public final void showMessage(String text) {
		ItemList2 textList = OptionList.createWrapped(text, clipWidth - 11, font);
		textList.setBounds(clipX, clipY, clipWidth, clipHeight - 25);
		addComponent(textList);
		choices = new ItemList2();
		choices.solidHighlight = false;
		choices.setBounds(clipX, y + height - 25, clipWidth, 25);
		Button ok = new Button("确定", font);
		Button cancel = new Button("取消", font);
		choices.appendItem(ok);
		choices.placeInline(cancel);
		// Centres the pair with a 20-pixel gap: with a clip width of 200 and button widths of 40
		// and 50, ok.x is 45 and cancel.x is 105.
		ok.x = (clipWidth - ok.width - cancel.width - 20) / 2;
		cancel.x = ok.x + ok.width + 20;
		choices.selectIndex(0);
		addComponent(choices);
	}

	public void onChoice() {
	}

	private void choose(int r) {
		result = r;
		// The slot is cleared before onChoice runs, so the hook sees the dialog already closed.
		GameCanvas.screens[1] = null;
		onChoice();
	}

	public final void onAction(Object source, int code) {
		if (source == choices)
			choose(choices.selectedIndex == 0 ? 1 : 0);
	}

	public final void handleKey() {
		// Key code 98 closes with result 0; Left and Right select a button directly, and other
		// keys go to the list.
		if (app.GameCanvas.pressedCode == 98)
			choose(0);
		else if (app.GameCanvas.pressedCode == Canvas.LEFT || app.GameCanvas.pressedCode == Canvas.RIGHT) // Left / Right: 确定 / 取消
			choices.selectIndex(app.GameCanvas.pressedCode == Canvas.LEFT ? 0 : 1);
		else
			choices.handleKey();
	}

	public final void paintFrame(Graphics g) {
		g.setClip(x, y, width, height);
		g.setColor(16777215);
		g.fillRect(x, y, width, height);
		g.setColor(0);
		g.drawRect(x, y, width - 1, height - 1);
		g.setColor(5876190);
		// A 23-pixel band across the top of the box.
		g.fillRect(x, y, width, 23);
	}
}
