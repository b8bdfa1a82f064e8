package app.layout.text;

import app.geom.Rect;

public class Placement {
	private Rect box = new Rect();
	private TextLine anchor;
	private int x;
	private int y;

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

	public int getX() {
		return x;
	}

	// Cases 1-9 place x against the box's vertical extent, cases 10-18 place y against its horizontal extent.
	public void align(byte alignment) {
		switch (alignment) {
		case 1:
			x = box.y;
			break;
		case 2:
			x = box.y + box.height / 2;
			break;
		case 3:
			x = box.y + box.height;
			break;
		case 4:
			x = -anchor.getTotalHeight() / 2;
			break;
		case 5:
			x = box.getCenterY() - anchor.getTotalHeight() / 2;
			break;
		case 6:
			x = box.y + box.height - anchor.getTotalHeight() / 2;
			break;
		case 7:
			x = -anchor.getTotalHeight();
			break;
		case 8:
			x = box.getCenterY() - anchor.getTotalHeight();
			break;
		case 9: {
			int totalHeight = anchor.getTotalHeight();
			x = (box.y + box.height) - totalHeight;
			break;
		}
		case 10:
			y = box.x;
			break;
		case 11:
			y = box.x + box.width / 2;
			break;
		case 12:
			y = box.x + box.width;
			break;
		case 13:
			y = -anchor.getMaxWidth() / 2;
			break;
		case 14:
			y = box.getCenterX() - anchor.getMaxWidth() / 2;
			break;
		case 15:
			y = (box.x + box.width) - anchor.getMaxWidth() / 2;
			break;
		case 16:
			y = -anchor.getMaxWidth();
			break;
		case 17:
			y = box.getCenterX() - anchor.getMaxWidth();
			break;
		case 18: {
			int maxWidth = anchor.getMaxWidth();
			y = (box.x + box.width) - maxWidth;
			break;
		}
		}
	}

	public void move(int delta, boolean clamp) {
		x += delta;
		if (clamp) {
			if (delta > 0) {
				if (!atStart()) {
					align((byte) 1);
				}
			} else if (delta < 0 && !atEnd()) {
				align((byte) 9);
			}
		}
	}

	public boolean beforeStart() {
		int totalHeight = anchor.getTotalHeight();
		if (x + totalHeight < box.y) {
			return true;
		}
		return false;
	}

	public boolean atStart() {
		if (x < box.y) {
			return true;
		}
		return false;
	}

	public boolean atEnd() {
		int totalHeight = anchor.getTotalHeight();
		if (x + totalHeight > box.y + box.height) {
			return true;
		}
		return false;
	}
}
