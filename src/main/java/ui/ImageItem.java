/*
 * Item that shows one image, sized at construction to the image's width and height.
 */
package ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageItem extends BaseItem {
	private Image image;

	public ImageItem(int c, Image img) {
		color = c;
		image = img;
		width = img.getWidth();
		height = img.getHeight();
	}

	public final void paintText(Graphics g) {
		// Anchor 0 places the image's top-left corner at the item's x, y.
		g.drawImage(image, x, y, 0);
	}
}
