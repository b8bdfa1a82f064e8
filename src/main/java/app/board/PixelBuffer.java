/*
 * Decodes an image into an in-memory ARGB pixel array and draws rectangular regions of it with
 * Graphics.drawRGB, honouring horizontal and vertical anchor bits. Instances come only from the
 * static factories, which fill the arrays through readImage.
 */
package app.board;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PixelBuffer {
	private int width, height;
	private byte[] alpha;
	private int[] pixels;
	private int opacity;
	
	private PixelBuffer() {}
	
	/**
	 * Decodes length bytes from offset with Image.createImage, then copies the pixels out.
	 */
	public static PixelBuffer loadFromBytes(byte[] bytes, int offset, int length) throws IOException {
		Image image = Image.createImage(bytes, offset, length);
		return PixelBuffer.fromImage(image);
	}
	
	public static PixelBuffer fromImage(Image image) {
		PixelBuffer buffer = new PixelBuffer();
		buffer.readImage(image);
		return buffer;
	}
	
	private void readImage(Image image) {
		this.width = image.getWidth();
		this.height = image.getHeight();
		
		// read all pixels
		int size = this.width * this.height;
		this.pixels = new int[size];
		this.alpha = new byte[size];
		// Rows are read with scanlength equal to width, so pixel (px, py) lands at index px +
		// width*py.
		image.getRGB(this.pixels, 0, this.width, 0, 0, this.width, this.height);
		
		for (int i=0; i<size; i++) {
			// The cast stores alpha values above 127 as negative bytes.
			this.alpha[i] = (byte) ColorUtil.getAlpha(this.pixels[i]);
		}
		this.opacity = 255;
	}
	
	public int getWidth() {return this.width;}
	public int getHeight() {return this.height;}
	
	public void draw(Graphics graphics, 
			int x, int y, 
			int width, int height, 
			int destX, int destY, 
			int anchor) {
		// (x, y) is the top-left of the source region, and the region must lie inside the buffer.
		int startIndex = x + this.width * y;
		
		// Anchors shift the destination to a top-left corner: with HCENTER and width 10, destX
		// moves left by 5.
		if ((anchor & Graphics.LEFT) == 0) {
			if ((anchor & Graphics.HCENTER) != 0) {
				destX -= width >> 1;
			} else if ((anchor & Graphics.RIGHT) != 0) {
				destX -= width;
			}
		}
		if ((anchor & Graphics.TOP) == 0) {
			if ((anchor & Graphics.VCENTER) != 0) {
				destY -= height >> 1;
			} else if ((anchor & Graphics.BOTTOM) != 0) {
				destY -= height;
			}
		}
		// processAlpha true blends the stored alpha with what is already drawn.
		graphics.drawRGB(this.pixels, startIndex, 
				this.width, // scanlength 
				destX, destY,
				width, height, true);
	}
}
