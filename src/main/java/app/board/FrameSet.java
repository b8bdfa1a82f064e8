/*
 * Holds the frames of an animation either as platform Images or as PixelBuffers, chosen by the
 * constructor used, plus a flag saying whether playback wraps around.
 */
package app.board;

import javax.microedition.lcdui.Image;

public class FrameSet {
	private Image[] images;
	/**
	 * Only the array that matches useSprites is set and the other stays null, so callers should
	 * check isSpriteBased before using getImage or getSprite.
	 */
	private PixelBuffer[] sprites;
	private boolean cyclic;
	private boolean useSprites;

	public FrameSet(Image[] images, boolean cyclic) {
		this.images = images;
		this.cyclic = cyclic;
		this.useSprites = false;
	}
	public FrameSet(PixelBuffer[] sprite_imgs, boolean cyclic) {
		this.sprites = sprite_imgs;
		this.cyclic = cyclic;
		this.useSprites = true;
	}
	
	public boolean isCyclic() {return this.cyclic;}
	public boolean isSpriteBased() {return this.useSprites;}
	
	/**
	 * Size comes from whichever array is in use, so these work for both kinds.
	 */
	public int getFrameWidth(int index) {
		if (this.useSprites) {return sprites[index].getWidth();}
		return this.images[index].getWidth();
	}
	public int getFrameHeight(int index) {
		if (this.useSprites) {return sprites[index].getHeight();}
		return this.images[index].getHeight();
	}
	public int getFirstHeight() {return this.getFrameHeight(0);}
	public int getFirstWidth() {return this.getFrameWidth(0);}
	
	public Image getFirstImage() {return this.images[0];}
	public Image getImage(int index) {return this.images[index];}
	
	public PixelBuffer getFirstSprite() {return this.sprites[0];}
	public PixelBuffer getSprite(int index) {return this.sprites[index];}
}
