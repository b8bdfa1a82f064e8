/*
 * Draws the animator's characters one at a time inside a clip box aligned from the given offset,
 * each placed by the animator's per-index horizontal and vertical offsets.
 */
package app.render.text;

import app.draw.DrawUtil;
import app.util.Measure;

import javax.microedition.lcdui.Graphics;

public class TextRenderer {
	private ScrollAnimator animator;
	private String text;

	public void draw(Graphics g, int offsetX, int offsetY, int alignment) {
		int width = animator.getWidthSum();
		int height = animator.getTarget();
		int length = animator.getLength();
		int xOffset = Measure.alignX(offsetX, width, alignment);
		int yOffset = Measure.alignY(offsetY, height, alignment, g.getFont());
		DrawUtil.pushClip(g);
		// The clip extends 2 pixels past the aligned box on every side.
		g.setClip(xOffset - 2, yOffset - 2, width + 4, height + 4);
		// 36 is Graphics.BOTTOM | Graphics.LEFT.
		int anchor = 36;

		for (int i = 0; i < length; i++) {
			int x = xOffset + animator.getWidth(i);
			int y = yOffset + animator.getPosition(i);
			DrawUtil.drawStyledChar(g, text.charAt(i), x, y, anchor);
		}

		DrawUtil.popClip(g);
	}
}
