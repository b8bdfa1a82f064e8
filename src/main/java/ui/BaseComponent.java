/*
 * Base for UI components. It holds a font, a listener and the action codes sent on key and pointer
 * input. Input is turned into a code and passed to the listener through fire.
 */
package ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;


public class BaseComponent {
	public Font font;
	public boolean enabled;
	private boolean visible;
	public int okCode, backCode, cancelCode, softCode;
	private int defaultCode;
	public boolean keyReady;
	public ActionListener listener;

	public BaseComponent() {
		visible = true;
		// These are the default action codes. A subclass or caller can change them, and resetCodes
		// sets all four public codes to -1.
		okCode = 1;
		backCode = 2;
		cancelCode = -2;
		softCode = -3;
		defaultCode = -2;
		keyReady = true;
		enabled = true;
	}

	public void paint(Graphics g) {
		if (font != null)
			g.setFont(font);
	}

	public void handleKey() {
		dispatchKey();
	}

	public void onPointerPressed() {
	}

	public void onPointerReleased() {
		if (Theme.onLeftSoftKey())
			fire(false, cancelCode);
		else if (Theme.onRightSoftKey())
			fire(false, softCode);
	}

	public void fire(boolean popupOnly, int code) {
		// A code of -1 is never delivered, so resetCodes silences these events. A popupOnly call
		// fires only while the component is not visible.
		if ((!visible || !popupOnly) && listener != null && code != -1)
			listener.onAction(this, code);
	}

	public final void dispatchKey() {
		int key = app.GameCanvas.pressedCode;
		// When keyReady is false, the game action is used instead of the raw key code.
		if (!keyReady)
			key = app.GameCanvas.pressedAction;
		switch (key) {
		case Canvas.FIRE:
			fire(false, defaultCode);
			break;

		// Raw code 98 sends softCode and raw code 99 sends cancelCode. Any other key sends
		// nothing.
		case 98:
			fire(false, softCode);
			break;

		case 99:
			fire(false, cancelCode);
			break;
		}
	}

	public final void resetCodes() {
		okCode = backCode = cancelCode = softCode = -1;
	}

	public boolean isPressed() {
		return false;
	}
}
