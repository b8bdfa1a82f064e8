/*
 * Base for anything placed in the world: a position stored as shorts, an optional view that
 * follows it, a removal flag, and an update hook that subclasses provide.
 */
package game.actor2;

import app.board.Piece;

import javax.microedition.lcdui.Graphics;

public abstract class Entity {
	public MapCursor info = new MapCursor();
	protected short posX;
	protected short posY;
	public Piece view;
	private boolean removed;

	public final void setPosition(int x, int y) {
		this.setPosX(x);
		this.setPosY(y);
	}

	public void setPosX(int x) {
		// Truncated to a short, so values outside that range wrap.
		this.posX = (short) x;
		if (this.view != null) {
			this.view.setOffsetX(x);
		}

	}

	public void setPosY(int y) {
		this.posY = (short) y;
		if (this.view != null) {
			this.view.setOffsetY(y);
		}

	}

	public int getPosX() {
		return this.posX;
	}

	public int getPosY() {
		return this.posY;
	}

	public final boolean isRemoved() {
		return this.removed;
	}

	public void setRemoved(boolean removed) {
		this.removed = removed;
	}

	public abstract void update();

	public void draw(Graphics g) {
		if (this.view != null) {
			// Paints at the raw position; Actor overrides this to use screen coordinates.
			this.view.paint(g, this.posX, this.posY);
		}
	}

	public final void attachView() {
		// Replaces view with what info locates, so info must be set up first, as Follower does
		// with its sprite id.
		this.view = this.info.locate();
	}
}
