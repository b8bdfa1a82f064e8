/*
 * Base item with text and a rectangle: a position, a size and a color. It can paint its text and
 * test whether the pointer is inside its bounds.
 */
package ui;

import app.geom.Rect;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;


public class BaseItem extends BaseComponent {
	public int color;
	public String text;
	public int x;
	public int y;
	public int width;
	public int height;
	public byte state;
	public ItemList2 focusHost;

	public BaseItem() {
		// 0x1ff01 marks the color as unset, and paintColored then keeps the current graphics
		// color.
		color = 0x1ff01;
		state = 0;
		// Only this constructor sets a default x of 5; the text-only constructor leaves x at 0.
		x = 5;
	}

	public BaseItem(String t) {
		color = 0x1ff01;
		state = 0;
		text = t;
	}

	public BaseItem(int c, String t, Font f) {
		color = 0x1ff01;
		state = 0;
		color = c;
		font = f;
		text = t;
		// The size comes from the font, so f must not be null. For example, text 40 pixels wide in
		// a 14-pixel-high font gives a 40 by 14 item.
		width = f.stringWidth(text);
		height = f.getHeight();
	}

	public void render(Graphics g) {
		paintBackground(g);
	}

	public void paintColored(Graphics g) {
		if (color != 0x1ff01)
			g.setColor(color);
		paintText(g);
	}

	public void paintText(Graphics g) {
		if (font != null)
			g.setFont(font);
		if (text != null)
			g.drawString(text, x, y, 0);
	}

	/**
	 * Always draws the text in white, whatever the item's color is.
	 */
	public final void paintBackground(Graphics g) {
		g.setColor(0xffffff);
		paintText(g);
	}

	public void paint(Graphics g) {
		paintColored(g);
	}

	public void paintFill(Graphics g, int fillColor) {
		g.setColor(fillColor);
		g.fillRect(x, y, width, height);
	}

	public final boolean contains(int clickX, int clickY) {
		return Rect.isInside(clickX, clickY, x, y, width, height);
	}

	public boolean allowsMoveUp() {
		return true;
	}

	public boolean allowsMoveDown() {
		return true;
	}

	public void onPointerReleased() {
		// Sends action 1 to the listener only when the release point is inside the item's bounds.
		if (Rect.isInside(app.GameCanvas.pointerX, app.GameCanvas.pointerY, x, y,
				width, height)) {
			System.out.println("**********baseItem has pressed*********************");
			if (listener != null)
				listener.onAction(this, 1);
		}
	}

	public void onPointerPressed() {
	}

	public final boolean isPressed() {
		return Rect.isInside(app.GameCanvas.pointerX, app.GameCanvas.pointerY, x,
				y, width, height);
	}
}
