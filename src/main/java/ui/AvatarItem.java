/*
 * Lays out one row with an image at the left and an OptionList to its right, both centred
 * vertically in the row. Row height follows the taller of the list's content and the image, plus
 * verticalPad above and below. layoutText reads the image width, so setAvatar must come first;
 * painting and pointer presses also expect the list to be set.
 */
package ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AvatarItem extends BaseItem {
	/**
	 * Horizontal layout runs leftPad, image, gap, text, rightPad.
	 */
	public int leftPad;
	public int gap;
	public int rightPad;
	public int verticalPad;
	public Image avatar;
	public OptionList textBox;
	public boolean highlighted;

	public AvatarItem() {
		this.leftPad = 9;
		this.gap = 9;
		this.rightPad = 4;
		this.verticalPad = 3;
	}

	public AvatarItem(int y, int width) {
		this.leftPad = 9;
		this.gap = 9;
		this.rightPad = 4;
		this.verticalPad = 3;
		this.y = y;
		this.width = width;
	}

	public final void setAvatar(Image img) {
		this.avatar = img;
		this.updateHeight();
	}

	/**
	 * The list is stored before the height is recomputed, so its content counts. With leftPad 9,
	 * image width 35 and gap 9 the text starts at x 53, and a row width of 240 leaves 240 - 53 - 4
	 * = 183 for it.
	 */
	public final void layoutText(OptionList list) {
		this.textBox = list;
		this.updateHeight();
		int newX = this.leftPad + this.avatar.getWidth() + this.gap;
		list.setHeight(this.height);
		list.setBounds(newX, this.y + (this.height - list.areaHeight >> 1), this.width - newX - this.rightPad, this.height);
	}

	/**
	 * For content height 20, image height 35 and padding 3 the row is 35 + 3 + 3 = 41 tall; a
	 * missing list or image counts as 0.
	 */
	private void updateHeight() {
		int newHeight;
		if(this.textBox != null) {
			newHeight = this.textBox.contentHeight;
		} else {
			newHeight = 0;
		}

		int imgHeight = this.avatar != null?this.avatar.getHeight():0;
		if(newHeight > imgHeight) {
			this.height = newHeight + this.verticalPad + this.verticalPad;
		} else {
			this.height = imgHeight + this.verticalPad + this.verticalPad;
		}

	}

	public final void paintText(Graphics g) {
		if(this.highlighted) {
			// The highlight frame extends 2 pixels beyond the image on every side.
			app.draw.DrawUtil.drawFilledRect(g, this.leftPad - 2, this.y + (this.height - this.avatar.getHeight() >> 1) - 2, this.avatar.getWidth() + 4, this.avatar.getHeight() + 4, 0xFF000000 | 10000536);
		}

		super.paintText(g);
		g.drawImage(this.avatar, this.leftPad, this.y + (this.height - this.avatar.getHeight() >> 1), 0);
		// Recentred on every paint from the current y, so moving the row moves its text.
		this.textBox.originY = this.y + (this.height - this.textBox.areaHeight >> 1);
		this.textBox.paint(g);
	}

	public final void onPointerPressed() {
		this.textBox.onPointerPressed();
	}

	public final void onPointerReleased() {
		if(this.textBox != null) {
			this.textBox.onPointerReleased();
		}

	}
}
