/*
 * Tab strip built by BaseScreen.addTabBar. It ignores pointer presses and moves selectedIndex on
 * LEFT/RIGHT, using pressedCode when keyReady is set. It then scrolls to the selection, reports
 * the new index to its listener, and paints a blue background under the inherited drawing.
 */
package ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;


final class SelectionPanel extends ItemList2 {
	SelectionPanel(BaseScreen owner) {
	}

	public final void onPointerPressed() {
		// do nothing
	}

	protected final void handleKeyAction() {
		if (activeItem != null) {
			activeItem.handleKey();
		}

		// base logic
		int key = app.GameCanvas.pressedAction;

		if (keyReady) {
			key = app.GameCanvas.pressedCode;
		}

		switch (key) {
		case Canvas.LEFT:
		case Canvas.RIGHT:
			if (key == Canvas.LEFT)
				--selectedIndex;
			else
				++selectedIndex;

			scrollIntoView();
			listener.onAction(this, selectedIndex);
			break;
		}
	}

	public final void paint(Graphics g) {
		g.setColor(0x59A9DE);
		g.fillRect(originX, originY, viewWidth, areaHeight);
		// super class code
		super.paint(g);
	}
}
