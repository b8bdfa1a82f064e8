/*
 * Positions a text line, the anchor, inside a box by keeping a vertical offset (top) and a
 * horizontal offset (left). align sets one of them from a numeric code, move scrolls top and can
 * clamp it against the box edges, and the predicates compare the text's vertical span with the
 * box. The anchor must be set before any call that reads its height or width: align codes 4-9 and
 * 13-18, move with clamping, beforeStart and atEnd.
 */
package app.layout.text;

import app.geom.Rect;

public class Placement {
	private Rect box = new Rect();
	private TextLine anchor;
	private int top;
	private int left;

	public void setBox(Rect box) {
		this.box.setRect(box);
	}

	public Rect getBox() {
		return box;
	}

	public void setAnchor(TextLine anchor) {
		this.anchor = anchor;
	}

	public TextLine getAnchor() {
		return anchor;
	}

	public int getTop() {
		return top;
	}

	// Cases 1-9 place the top against the box's vertical extent, cases 10-18 place the left against its horizontal extent.
	public void align(byte alignment) {
		switch (alignment) {
		case 1:
			top = box.y;
			break;
		case 2:
			top = box.y + box.height / 2;
			break;
		case 3:
			top = box.y + box.height;
			break;
		case 4:
			top = -anchor.getTotalHeight() / 2;
			break;
		case 5:
			top = box.getCenterY() - anchor.getTotalHeight() / 2;
			break;
		case 6:
			top = box.y + box.height - anchor.getTotalHeight() / 2;
			break;
		case 7:
			top = -anchor.getTotalHeight();
			break;
		case 8:
			top = box.getCenterY() - anchor.getTotalHeight();
			break;
		case 9: {
			int totalHeight = anchor.getTotalHeight();
			top = (box.y + box.height) - totalHeight;
			break;
		}
		case 10:
			left = box.x;
			break;
		case 11:
			left = box.x + box.width / 2;
			break;
		case 12:
			left = box.x + box.width;
			break;
		case 13:
			left = -anchor.getMaxWidth() / 2;
			break;
		case 14:
			left = box.getCenterX() - anchor.getMaxWidth() / 2;
			break;
		case 15:
			left = (box.x + box.width) - anchor.getMaxWidth() / 2;
			break;
		case 16:
			left = -anchor.getMaxWidth();
			break;
		case 17:
			left = box.getCenterX() - anchor.getMaxWidth();
			break;
		case 18: {
			int maxWidth = anchor.getMaxWidth();
			left = (box.x + box.width) - maxWidth;
			break;
		}
		}
	}

	/**
	 * With clamp, top cannot pass below box.y when moving down nor leave a gap at the bottom when
	 * moving up. Example: box y=10, height=50, text height 100, top=-30, delta=+50 gives top=20;
	 * atStart is false, so top snaps back to 10.
	 */
	public void move(int delta, boolean clamp) {
		top += delta;
		if (clamp) {
			if (delta > 0) {
				if (!atStart()) {
					align((byte) 1);
				}
			} else if (delta < 0 && !atEnd()) {
				// Moving up until the text's bottom is inside the box bottom-aligns it, so its
				// last line rests on the box's bottom edge.
				align((byte) 9);
			}
		}
	}

	/**
	 * True only when the whole text span lies above the box's top edge.
	 */
	public boolean beforeStart() {
		int totalHeight = anchor.getTotalHeight();
		if (top + totalHeight < box.y) {
			return true;
		}
		return false;
	}

	public boolean atStart() {
		if (top < box.y) {
			return true;
		}
		return false;
	}

	public boolean atEnd() {
		int totalHeight = anchor.getTotalHeight();
		if (top + totalHeight > box.y + box.height) {
			return true;
		}
		return false;
	}
}
