/*
 * Extends ItemList2 for rows that hold their own inner option list, the AvatarItem and
 * TextAreaListItem kinds. Before the base class moves the row selection, the current row's inner
 * cursor is switched off and given a first selection if it had none. Afterwards the new row's
 * inner cursor is switched on, and left or right step its inner selection, clamped to range. Other
 * rows only move up or down by one, and pointer events first clear the current row's inner
 * selection.
 */
package ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ItemList extends ItemList2 {
	public final void handleKey() {
		if(getSelectedItem() instanceof AvatarItem) {
			AvatarItem item = (AvatarItem) getSelectedItem();
			if(item != null) {
				item.textBox.cursorEnabled = false;
				if(item.textBox.selectedIndex < 0) {
					item.textBox.selectFirst();
				}
			}
			super.handleKey();
			if(getSelectedItem() instanceof AvatarItem) {
				item = (AvatarItem) getSelectedItem();
				if(item != null) {
					item.textBox.cursorEnabled = true;
					if(app.GameCanvas.pressedCode == Canvas.LEFT) {
						item.textBox.selectedIndex--;
						item.textBox.clampSelection();
						return;
					}
					if (app.GameCanvas.pressedCode == Canvas.RIGHT) {
						item.textBox.selectedIndex++;
						item.textBox.clampSelection();
						return;
					}
				}
			}
		} else if(getSelectedItem() instanceof TextAreaListItem) {
			TextAreaListItem item = (TextAreaListItem) getSelectedItem();
			if(item != null) {
				item.textArea.cursorEnabled = false;
				if(item.textArea.selectedIndex < 0) {
					item.textArea.selectFirst();
				}
			}
			super.handleKey();

			if(getSelectedItem() instanceof TextAreaListItem) {
				item = (TextAreaListItem) getSelectedItem();
				if(item != null) {
					item.textArea.cursorEnabled = true;
					if(app.GameCanvas.pressedCode == Canvas.LEFT) {
						item.textArea.selectedIndex--;
						item.textArea.clampSelection();
						return;
					}
					if (app.GameCanvas.pressedCode == Canvas.RIGHT) {
						item.textArea.selectedIndex++;
						item.textArea.clampSelection();
						return;
					}
				}
			}
		} else if(app.GameCanvas.pressedCode == Canvas.DOWN) {
			selectIndex(selectedIndex+1);
		} else if(app.GameCanvas.pressedCode == Canvas.UP) {
			selectIndex(selectedIndex-1);
		}
	}

	public final void onPointerPressed() {
		resetSelection();
		super.onPointerPressed();
	}

	public final void onPointerReleased() {
		resetSelection();
		super.onPointerReleased();
	}

	/**
	 * Sets the selected row's inner selection to -1; other row kinds and an empty selection are
	 * left alone.
	 */
	private void resetSelection() {
		BaseItem current = getSelectedItem();
		if(current == null) {
			return;
		}
		if(current instanceof TextAreaListItem) {
			TextAreaListItem item = (TextAreaListItem) current;
			item.textArea.selectIndex(-1);
		} else if(current instanceof AvatarItem) {
			AvatarItem item = (AvatarItem) current;
			item.textBox.selectIndex(-1);
		}
	}

	public final void paintItem(BaseItem item, Graphics g) {
		g.setFont(this.itemFont);
		// Solid mode paints the active row's background and a separator under each row but the
		// last, restoring the previous colour; with three rows, lines appear under rows 0 and 1.
		if(this.solidHighlight) {
			if(activeItem == item) {
				item.paintBackground(g);
			} else {
				item.paintText(g);
			}

			// separator line below every item except the last one
			if(items.size() == 0 || items.indexOf(item) != items.size() - 1) {
				int oldColor = g.getColor();
				g.setColor(12703200);
				g.drawLine(leftPad, item.y + item.height, viewWidth, item.y + item.height);
				g.setColor(oldColor);
			}
		} else {
			// Otherwise the active row is rendered and the others painted in colour, with no
			// separators.
			if(activeItem == item) {
				item.render(g);
			} else {
				item.paintColored(g);
			}
		}
	}
}
