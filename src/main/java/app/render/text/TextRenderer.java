package app.render.text;

import app.draw.DrawUtil;
import app.util.Measure;

import javax.microedition.lcdui.Graphics;

public class TextRenderer {
	private ScrollAnimator box;
	private String text;

	public void draw(Graphics g, int offsetX, int offsetY, int alignment) {
		int width = box.getWidthSum();
		int height = box.getTarget();
		int length = box.getLength();
		int xOffset = Measure.alignX(offsetX, width, alignment);
		int yOffset = Measure.alignY(offsetY, height, alignment, g.getFont());
		DrawUtil.pushClip(g);
		g.setClip(xOffset - 2, yOffset - 2, width + 4, height + 4);
		int style = 36;

		for (int i = 0; i < length; i++) {
			int x = xOffset + box.getWidth(i);
			int y = yOffset + box.getPosition(i);
			DrawUtil.drawStyledChar(g, text.charAt(i), x, y, style);
		}

		DrawUtil.popClip(g);
	}
}
