/*
 * A short-lived actor that either stays where it was spawned or tracks a target actor 15 pixels
 * ahead of it, plays its animation, and flags itself removed after reaching the last frame a set
 * number of times, once by default. Its applyState always selects the cell given by variant and
 * mirrors it by direction.
 */
package game.actor2;

import app.geom.Rect;

public class Follower extends Actor {
	private byte variant;
	private short countdown = 1;
	private Actor target;
	private boolean started;

	private Follower(int spriteId, int variant) {
		this.info.setSpriteId(spriteId);
		this.variant = (byte) variant;
		this.attachView();
		// Applied directly, so the cell and transform are set before the collision area is taken
		// from the current frame.
		this.applyStateAndDirection((byte) 1, this.getDirection());
		this.applyCurrentFrameBounds();
		this.started = false;
	}

	public static Follower spawn(int spriteId, int variant, byte dir, int x, int y) {
		Follower follower = new Follower(spriteId, variant);
		follower.setDirection(dir);
		follower.setPosition(x, y);
		return follower;
	}

	public void restart(byte dir, int x, int y) {
		this.setPosition(x, y);
		this.applyStateAndDirection((byte) 1, dir);
		this.started = false;
		// Clears the removal flag so the same instance can be reused after it finished.
		this.setRemoved(false);
	}

	public static Follower spawnFollowing(int spriteId, int variant, byte dir, Actor target) {
		Follower follower = new Follower(spriteId, variant);
		follower.setDirection(dir);
		follower.target = target;
		follower.snapToTarget();
		return follower;
	}

	// Keeps the follower 15 pixels in front of the target, 3 below its top.
	private void snapToTarget() {
		if (this.target != null) {
			Rect bounds = this.target.getBounds();
			if (this.target.getDirection() == 3) {
				// Example: a target at x 100 facing 3 puts the follower at 115, otherwise at 85; y
				// is the target's bounds top plus 3.
				this.setPosition(this.target.getPosX() + 15, bounds.y + 3);
			} else {
				this.setPosition(this.target.getPosX() - 15, bounds.y + 3);
			}
		}

	}

	public void setCountdown(int count) {
		// Zero is rejected; a negative count never reaches zero in update, so the follower is then
		// never removed there.
		if (count == 0) {
			throw new IllegalArgumentException();
		} else {
			this.countdown = (short) count;
		}
	}

	protected void applyState(byte state, byte dir) {
		this.view.selectCell(this.variant);
		this.setFacingTransform(dir);
	}

	public void update() {
		if (!this.isRemoved()) {
			this.setStateChanged(false);
			this.snapToTarget();
			if (this.view.isLastFrame()) {
				// Counts each update spent on the last frame; removal happens when the count
				// reaches zero.
				if (this.countdown > 0) {
					--this.countdown;
				}

				if (this.countdown == 0) {
					this.setRemoved(true);
				}
			}

			// The first update shows the initial frame without advancing it.
			if (this.started) {
				if (!this.isStateChanged()) {
					this.view.advanceFrame();
				}
			} else {
				this.started = true;
			}

		}
	}
}
