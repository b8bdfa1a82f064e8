/*
 * Shared fonts and layout numbers, plus two hit tests that check whether the last pointer position
 * in app.GameCanvas lies in a 25-pixel strip along the bottom edge.
 */
package ui;

import javax.microedition.lcdui.Font;

import app.geom.Rect;

public final class Theme {
	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final Font mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static final Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	public static final Font defaultFont = Font.getDefaultFont();
	public static final Font boldSmallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	public static final Font largeMenuFont = mediumFont;
	public static final Font smallMenuFont = smallFont;
	public static int lineHeight = 25;
	public static int gap = 2;
	public static int padding = 2;

	// pointer released on the left soft-key area ("菜单", key code 99)
	public static boolean onLeftSoftKey() {
		// The left box starts at x 0 and is 20 pixels wider than 菜单 in the small font.
		return Rect.isInside(app.GameCanvas.pressX, app.GameCanvas.pressY, 0, app.GameCanvas.height - 25,
				smallFont.stringWidth("菜单") + 20, 25);
	}

	// pointer released on the right soft-key area ("返回", key code 98)
	public static boolean onRightSoftKey() {
		// Sized from the longer label 返回游戏 plus 10 and right-aligned: if the text is 48 wide, the
		// box spans 58 pixels ending at the right edge.
		int w = smallFont.stringWidth("返回游戏") + 10;
		return Rect.isInside(app.GameCanvas.pressX, app.GameCanvas.pressY, app.GameCanvas.width - w,
				app.GameCanvas.height - 25, w, 25);
	}
}
