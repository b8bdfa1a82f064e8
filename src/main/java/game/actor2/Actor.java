/*
 * Base for moving game actors built on Entity. It keeps position, state, direction, velocity and
 * acceleration, and copies every position change into the view offset and a GridMover cursor that
 * supplies the collision area. A move either shifts the position directly or first asks the mover
 * to clip the step against the shared static world map, with an optional single five-pixel nudge
 * afterwards. Scripted commands arrive as Tile records: startCommand reads a command's data, then
 * updateCommand is called each tick until it reports done. Static helpers update, cull and draw
 * whole Vectors of actors against the shared visibleArea.
 */
package game.actor2;

import app.draw.DrawUtil;
import app.geom.Rect;
import app.math.MathUtil;
import game.Game;
import game.PathMapView;
import game.entity.Bounds;
import game.path.PathFollower;
import game.ui.GridMover;
import game.ui.Tile;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public abstract class Actor extends Entity {
	/**
	 * Map shared by every actor for tile lookups, clipping and screen conversion; it must be
	 * assigned before any method that reads it runs.
	 */
	public static PathMapView world;
	/**
	 * Starts at -1 so that the first request for any other state reaches applyState.
	 */
	private byte state = -1;
	public byte direction;
	/**
	 * Collision and cursor model; applyPosX and applyPosY keep it in step with posX and posY.
	 */
	protected GridMover motion = new GridMover();
	private short prevX;
	private short prevY;
	/**
	 * Raised by setPosX only when the position really changes; nothing in this class clears it.
	 */
	public boolean xChanged;
	public boolean yChanged;
	private boolean stateChanged;
	private short velocityX;
	private short velocityY;
	protected short prevVelocityY;
	private short accelX;
	private short accelY;
	private byte mode;
	/**
	 * Shared culling rectangle, written by setVisibleArea and tested by updateVisible for every
	 * actor.
	 */
	public static Rect visibleArea = new Rect();
	protected boolean visible;

	/**
	 * Reused result of getBounds and getBoundsForCollision; each call overwrites it, so a caller
	 * that needs two rectangles at once must copy the first.
	 */
	private Rect boundsBuffer = new Rect();
	protected boolean enabled = true;

	public int getCenterX() {
		return motion.getCenterX();
	}

	public int getCenterY() {
		return motion.getCenterY();
	}

	protected void advanceViewFrame() {
		if (this.view != null) {
			this.view.advanceFrame();
		}

	}

	public void setState(byte newState) {
		this.setStateAndDirection(newState, this.direction);
	}

	public void setDirection(byte newDirection) {
		this.setStateAndDirection(this.state, newDirection);
	}

	/**
	 * Updates the view for a new state and direction.
	 */
	protected abstract void applyState(byte state, byte direction);

	public void setStateAndDirection(byte newState, byte newDirection) {
		// Skips the work when neither value changes, so applyState and the stateChanged flag are
		// touched only on a real change.
		if (this.state != newState || this.direction != newDirection) {
			this.applyStateAndDirection(newState, newDirection);
		}

	}

	protected void applyStateAndDirection(byte newState, byte newDirection) {
		// applyState runs before the fields are stored, so a subclass can still read the old state
		// and direction there.
		this.applyState(newState, newDirection);
		this.setStateChanged(true);
		this.direction = newDirection;
		this.state = newState;
	}

	protected void setStateChanged(boolean value) {
		this.stateChanged = value;
	}

	protected boolean isStateChanged() {
		return this.stateChanged;
	}

	public void setVelocity(int x, int y) {
		this.setVelocityX(x);
		this.setVelocityY(y);
	}

	public void setVelocityX(int value) {
		this.velocityX = (short) value;
	}

	public void setVelocityY(int value) {
		// Each call keeps the outgoing vertical velocity, including the per-tick updates made by
		// stepMoveY.
		this.prevVelocityY = this.velocityY;
		this.velocityY = (short) value;
	}

	public final int getVelocityX() {
		return this.velocityX;
	}

	public final int getVelocityY() {
		return this.velocityY;
	}

	public void setAccelX(int value) {
		this.accelX = (short) value;
	}

	public void setAccelY(int value) {
		this.accelY = (short) value;
	}

	public final int getAccelX() {
		return this.accelX;
	}

	public final int getAccelY() {
		return this.accelY;
	}

	public void setMode(byte newMode) {
		switch (newMode) {
		// Mode 1 falls through: it stops all motion, then is stored like any other mode.
		case 1:
			this.setVelocity(0, 0);
			this.accelX = 0;
			this.accelY = 0;
		default:
			this.mode = newMode;
		}
	}

	// ---------------------------------------------
	// Position / movement helpers
	// Horizontal and vertical movement with an
	// optional single corrective nudge when the
	// movement was clipped by the map.
	// ---------------------------------------------

	// Move horizontally, clipped by the map.
	// If movement was clipped and nudge is set, probe beside the leading edge at the
	// top and bottom and try a single corrective vertical adjust.
	public boolean moveXWithCollision(int dx, int mode, boolean nudge) {
		// A zero step does nothing and reports false without consulting the map.
		if (dx == 0) {
			return false;
		}
		// delegate resolution to mode helper
		int resolved = resolveXByMode(mode, dx);
		boolean moved = this.moveX(resolved);
		// A resolved step different from the requested one means the map clipped the move.
		boolean blocked = resolved != dx;
		if (blocked & nudge) {
			Rect bb = getBoundsForCollision();
			int top = bb.y;
			int bottom = bb.y + bb.height;
			Rect probe = new Rect();
			boolean topFree = false;
			boolean bottomFree = false;
			int tileTop = 0;
			int tileBottom = 0;
			if (dx > 0) {
				// probe at right edge + 1
				probe.setBounds(bb.x + bb.width + 1, top, 1, 1);
				tileTop = GridMover.findTileValue(probe, world, getTerrainMask());
				// A tile value of 0 from findTileValue counts as free space beside the blocked
				// edge.
				topFree = tileTop == 0;
				probe.y = bottom;
				tileBottom = GridMover.findTileValue(probe, world, getTerrainMask());
				bottomFree = tileBottom == 0;
			} else {
				// probe at left edge - 1
				probe.setBounds(bb.x - 1, top, 1, 1);
				tileTop = GridMover.findTileValue(probe, world, getTerrainMask());
				topFree = tileTop == 0;
				probe.y = bottom;
				tileBottom = GridMover.findTileValue(probe, world, getTerrainMask());
				bottomFree = tileBottom == 0;
			}
			// simple corrective small vertical nudge; do not recurse
			if (bottomFree) {
				// The bottom corner wins over the top one. The nudge runs in mode 1 with nudge
				// off, so it cannot start a nudge of its own.
				this.moveYWithCollision(5, 1, false);
			} else if (topFree) {
				this.moveYWithCollision(-5, 1, false);
			}
		}
		// True when the step was clipped, whether or not a nudge followed, or when moveX reports a
		// move.
		return blocked || moved;
	}

	public boolean tryMoveX(int dx, int mode) {
		// Nudging variant, used by scripted moves that request collision.
		return moveXWithCollision(dx, mode, true);
	}

	protected boolean tryMoveY(int amount, int mode) {
		return moveYWithCollision(amount, mode, true);
	}

	// Move vertically, clipped by the map.
	// If movement was clipped and nudge is set, probe above/below the leading edge at the
	// left and right and try a single corrective horizontal adjust.
	public boolean moveYWithCollision(int amount, int mode, boolean nudge) {
		// A zero amount does nothing and reports false.
		if (amount == 0) {
			return false;
		}
		int resolved = resolveYByMode(mode, amount);
		this.moveY(resolved);
		// The result is only whether the map clipped the step; stepMoveY relies on it to end a
		// vertical move early.
		boolean clipped = resolved != amount;
		if (clipped & nudge) {
			Rect bb = getBoundsForCollision();
			int left = bb.x;
			int right = bb.x + bb.width;
			Rect probe = new Rect();
			boolean leftFree = false;
			boolean rightFree = false;
			int tile = 0;
			if (amount > 0) {
				// check left and right below the bottom edge
				probe.setBounds(left, bb.y + bb.height + 1, 1, 1);
				tile = GridMover.findTileValue(probe, world, getTerrainMask());
				leftFree = tile == 0;
				probe.x = right;
				tile = GridMover.findTileValue(probe, world, getTerrainMask());
				rightFree = tile == 0;
			} else {
				// Moving up: probe one pixel above the top edge, at the left corner and then at
				// the right.
				probe.setBounds(left, bb.y - 1, 1, 1);
				tile = GridMover.findTileValue(probe, world, getTerrainMask());
				leftFree = tile == 0;
				probe.x = right;
				tile = GridMover.findTileValue(probe, world, getTerrainMask());
				rightFree = tile == 0;
			}
			// simple corrective small horizontal nudge; do not recurse
			if (rightFree) {
				// The right side is tried first; nudges run with nudge off, so they never chain.
				this.moveXWithCollision(5, 1, false);
			} else if (leftFree) {
				this.moveXWithCollision(-5, 1, false);
			}
		}
		return clipped;
	}

	// Resolve horizontal movement given a mode (1 or 2); other modes give 0.
	protected int resolveXByMode(int mode, int amount) {
		// Any mode other than 1 or 2 resolves to 0, so the actor does not move at all.
		int resolved = 0;
		switch (mode) {
		case 1:
			resolved = this.resolveX(amount);
			break;
		case 2:
			resolved = this.resolveXFixedMask(amount);
			break;
		}
		return resolved;
	}

	// Resolve vertical movement given a mode (1 to 3); other modes give 0.
	protected int resolveYByMode(int mode, int amount) {
		// Mode 1 adds bit 32 to the downward value, mode 2 uses the fixed value 6, mode 3 the
		// plain terrain mask; other modes resolve to 0.
		int resolved = 0;
		switch (mode) {
		case 1:
			resolved = this.resolveYAlt(amount);
			break;
		case 2:
			resolved = this.resolveYFixedMask(amount);
			break;
		case 3:
			resolved = this.resolveYDefault(amount);
			break;
		}
		return resolved;
	}

	// Generic horizontal resolver used by all X resolvers:
	// lets GridMover clip the movement against the map.
	protected int resolveXWith(int amount, int leftMask, int rightMask) {
		// A zero amount passes through unchanged; a positive one goes to moveRight with rightMask,
		// a negative one to moveLeft with leftMask.
		int resolved = amount;
		if (amount > 0) {
			resolved = this.motion.moveRight(amount, world, rightMask);
		} else if (amount < 0) {
			resolved = this.motion.moveLeft(amount, world, leftMask);
		}
		return resolved;
	}

	// Generic vertical resolver used by all Y resolvers.
	protected int resolveYWith(int amount, int upMask, int downMask) {
		// A zero amount returns unchanged without touching the mover.
		int resolved = amount;
		if (amount > 0) {
			// moving down: use downward mask
			resolved = this.motion.moveDown(amount, world, downMask);
		} else if (amount < 0) {
			// moving up: use upward mask
			resolved = this.motion.moveUp(amount, world, upMask);
		}
		return resolved;
	}

	protected int resolveX(int amount) {
		int mask = this.getTerrainMask();
		return this.resolveXWith(amount, mask, mask);
	}

	protected int resolveXFixedMask(int amount) {
		// Ignores any getTerrainMask override and always passes 6.
		int mask = 6;
		return this.resolveXWith(amount, mask, mask);
	}

	protected int resolveYFixedMask(int amount) {
		int mask = 6;
		return this.resolveYWith(amount, mask, mask);
	}

	// Vertical resolver whose downward value has bit 32 set.
	protected int resolveYAlt(int amount) {
		int up = this.getTerrainMask();
		// Only downward moves include the extra bit; upward moves use the plain mask.
		int down = this.getTerrainMask() | 32;
		return this.resolveYWith(amount, up, down);
	}

	// Default vertical resolver
	protected int resolveYDefault(int amount) {
		int mask = this.getTerrainMask();
		return this.resolveYWith(amount, mask, mask);
	}

	// Terrain mask passed to the mover for collision checks; overridable per actor.
	protected int getTerrainMask() {
		// Used by the mask-based resolvers and by the nudge probes in both move methods.
		return 70;
	}

	public void setPosX(int x) {
		// An equal value is ignored, so prevX, the view, the cursor and xChanged are untouched.
		if (this.getPosX() != x) {
			this.applyPosX(x);
			this.xChanged = true;
		}

	}

	public void setPosY(int y) {
		if (this.getPosY() != y) {
			this.applyPosY(y);
			this.yChanged = true;
		}

	}

	protected void applyPosX(int x) {
		// Stored as shorts, so values outside the short range wrap. The view offset and the mover
		// cursor are updated as well, so drawing and collision follow the same point.
		this.prevX = (short) this.getPosX();
		this.posX = (short) x;
		if (this.view != null) {
			this.view.setOffsetX(x);
		}

		this.motion.setCursorX(x);
	}

	protected void applyPosY(int y) {
		this.prevY = (short) this.getPosY();
		this.posY = (short) y;
		if (this.view != null) {
			this.view.setOffsetY(y);
		}

		this.motion.setCursorY(y);
	}

	protected void applyPos(int x, int y) {
		this.applyPosX(x);
		this.applyPosY(y);
	}

	public void requestState(byte newState) {
		// The change happens only while the view shows its last frame; a request made earlier is
		// not kept for later. The view must not be null here.
		if (this.view.isLastFrame()) {
			this.setState(newState);
		}

	}

	public void setCell(int cellX, int cellY) {
		// Places the actor at the cell's horizontal centre and at the top of the row below it.
		this.applyPos(cellToX(cellX), cellToY(cellY));
	}

	public static int cellToX(int cell) {
		// Example: if toPixelX(3) is 48 and the tile width is 16, the result is 48 + 8 = 56.
		return world.toPixelX(cell) + (world.getTileWidth() >> 1);
	}

	public static int cellToY(int cell) {
		return world.toPixelY(cell + 1);
	}

	public final short getPrevX() {
		return this.prevX;
	}

	public final short getPrevY() {
		return this.prevY;
	}

	// Copies the area and widens it by 32 on each side and 16 above and below.
	public static final void setVisibleArea(Rect area) {
		// Example: an area at (0, 0), 240 by 320, becomes (-32, -16), 304 by 352, so actors just
		// past the screen edge still count as visible.
		visibleArea.setRect(area);
		visibleArea.x -= 32;
		visibleArea.width += 64;
		visibleArea.y -= 16;
		visibleArea.height += 32;
	}

	public void updateVisible() {
		// Tests the mover's current area, not the drawn sprite.
		this.visible = this.getBounds().intersects(visibleArea);
	}

	public boolean isVisible() {
		return this.visible;
	}

	public int getScreenX() {
		return Actor.world.getViewport().toScreenX(this.getPosX());
	}

	public int getScreenY() {
		return Actor.world.getViewport().toScreenY(this.getPosY());
	}

	public int getTileX() {
		return world.toCellX(this.getPosX());
	}

	public int getTileY() {
		return world.toCellY(this.getPosY());
	}

	public void moveBy(int dx, int dy) {
		this.moveX(dx);
		this.moveY(dy);
	}

	public boolean moveX(int dx) {
		// Shifts without any map check; a zero step changes nothing.
		if (dx != 0) {
			this.setPosX(this.getPosX() + dx);
		}

		return false;
	}

	public void moveY(int dy) {
		if (dy != 0) {
			this.setPosY(this.getPosY() + dy);
		}

	}

	public byte getDirection() {
		return this.direction;
	}

	public byte getState() {
		return this.state;
	}

	public void faceTowards(Entity other) {
		// Equal x counts as being to the right, giving direction 3.
		this.setDirection((byte) (this.getPosX() >= other.getPosX() ? 3 : 4));
	}

	public static byte oppositeDirection(byte dir) {
		// Swaps 3 with 4 and 1 with 2; any other value maps to 0.
		byte result = 0;
		if (dir == 3) {
			result = 4;
		} else if (dir == 4) {
			result = 3;
		} else if (dir == 1) {
			result = 2;
		} else if (dir == 2) {
			result = 1;
		}

		return result;
	}

	public Rect getBoundsForCollision() {
		this.boundsBuffer.setRect(this.motion.getCurrentArea());
		return this.boundsBuffer;
	}

	public Rect getBounds() {
		this.boundsBuffer.setRect(this.motion.getCurrentArea());
		return this.boundsBuffer;
	}

	protected void fillBounds(Rect out, Rect source) {
		// A null source leaves out unchanged. Otherwise the local box is transformed by the view's
		// cell value before it is moved to the actor's position.
		if (source != null) {
			out.setRect(source);
			if (this.view != null) {
				out.transform(this.view.getCellValue());
			}

			out.translate(this.getPosX(), this.getPosY());
		}

	}

	public boolean overlaps(Rect area) {
		// Tests the mover's live area directly, without going through the shared buffer.
		return area.intersects(this.motion.getCurrentArea());
	}

	protected static boolean overlaps(Actor actor, Rect area) {
		return area.intersects(actor.motion.getCurrentArea());
	}

	protected boolean collidesWith(Actor other) {
		return this.motion.overlaps(other.motion);
	}

	protected int lookupTile(int mask) {
		return this.motion.findCurrentTileValue(world, mask);
	}

	protected void setFacingTransform(byte dir) {
		byte transform = Sprite.TRANS_NONE;
		// Directions 4 and 6 mirror the sprite, and the mover receives the same transform value.
		if (dir == 4 || dir == 6) {
			transform = Sprite.TRANS_MIRROR;
		}

		this.view.setCellValue(transform);
		this.motion.setSpacing(transform);
	}

	public void draw(Graphics g) {
		// Removed or disabled actors, and those without a view, draw nothing. The position is
		// converted to screen space through the viewport.
		if (!this.isRemoved()) {
			if (this.enabled) {
				if (this.view != null) {
					int x = this.getScreenX();
					int y = this.getScreenY();
					this.view.paint(g, x, y);
				}
			}
		}
	}

	public void drawDebug(Graphics g) {
		this.drawBounds(g);
		this.drawLabel(g);
		this.drawCursor(g);
	}

	protected void drawLabel(Graphics g) {
		Rect bounds = this.getBounds();
		int screenX = Actor.world.getViewport().toScreenX(bounds.x);
		int screenY = Actor.world.getViewport().toScreenY(bounds.y);
		int centerX = screenX + (bounds.width >> 1);
		int centerY = screenY + (bounds.height >> 1);
		// The label is the info id, centred on the bounds in screen space.
		String label = "" + this.info.id;
		int color = 0x00ff00;
		DrawUtil.drawStringShadow(g, label, centerX, centerY, color, 0, 65);
	}

	protected void drawBounds(Graphics g) {
		g.setColor(16776960);
		Rect bounds = this.getBounds();
		Actor.world.getViewport().paint(g, bounds);
	}

	protected void drawCursor(Graphics g) {
		int x = this.getScreenX();
		int y = this.getScreenY();
		g.setColor(255);
		DrawUtil.drawCrosshair(g, x, y, 4, 4);
	}

	// Uses a frame's box (the current frame for -1), one pixel shorter, as the collision area.
	protected void applyFrameBounds(int frame) {
		// -1 selects the view's current tile index; the box height is then cut by one pixel before
		// it becomes the collision area.
		int index = frame == -1 ? this.view.getTileIndex() : frame;
		Rect box = this.view.tiles.getPartRect(index, 0);
		box.height--;
		this.motion.setBoundsFrom(box);
	}

	// Uses the current frame's box as the collision area.
	protected void applyCurrentFrameBounds() {
		int frame = this.view.getTileIndex();
		// Takes the frame's bounds rectangle unchanged, unlike applyFrameBounds, which uses part 0
		// and trims the height.
		Rect box = this.view.tiles.getBoundsRect(frame);
		this.motion.setBoundsFrom(box);
	}

	/**
	 * Does nothing in this class; checkHazards calls it, so subclasses override it to react to
	 * damage.
	 */
	public void takeDamage(int damage) {
	}

	public void setEnabled(boolean value) {
		this.enabled = value;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public static void updateAndRemove(Vector actors) {
		// Walks from the end so that removeElementAt only shifts elements already visited.
		// Visibility is refreshed before each update.
		int index = actors.size();

		while (--index >= 0) {
			Actor actor = (Actor) actors.elementAt(index);
			actor.updateVisible();
			actor.update();
			if (actor.isRemoved()) {
				actors.removeElementAt(index);
			}
		}

	}

	/**
	 * The same pass without removal; removed actors stay in the Vector.
	 */
	public static void updateAll(Vector actors) {
		int index = actors.size();

		while (--index >= 0) {
			Actor actor = (Actor) actors.elementAt(index);
			actor.updateVisible();
			actor.update();
		}

	}

	public static void updateVisibleAndRemove(Vector actors) {
		int index = actors.size();

		while (--index >= 0) {
			Actor actor = (Actor) actors.elementAt(index);
			actor.updateVisible();
			// Off-screen actors skip update but are still removed if they are already flagged.
			if (actor.isVisible()) {
				actor.update();
			}

			if (actor.isRemoved()) {
				actors.removeElementAt(index);
			}
		}

	}

	public static void drawEach(Graphics g, Vector actors) {
		int count = actors.size();
		int index = 0;

		// Front to back in Vector order, so later actors paint over earlier ones.
		while (index < count) {
			Actor actor = (Actor) actors.elementAt(index);
			actor.draw(g);
			++index;
		}

	}

	public static void drawVisible(Graphics g, Vector actors) {
		int count = actors.size();
		int index = 0;

		while (index < count) {
			Actor actor = (Actor) actors.elementAt(index);
			if (actor.isVisible()) {
				actor.draw(g);
			}

			++index;
		}

	}

	public static void drawDebugReverse(Graphics g, Vector actors) {
		// Back to front, so the overlays of earlier actors end up on top.
		int index = actors.size() - 1;

		while (index >= 0) {
			Actor actor = (Actor) actors.elementAt(index);
			actor.drawDebug(g);
			--index;
		}

	}

	public void onEnter() {
	}

	public void initFromTemplate(int id) {
		// Template fields are read as they stand: width and height give the cell, type the
		// direction, and y is passed to fireTrigger.
		Bounds info = Game.world.getBounds(id);
		this.setCell(info.width, info.height);
		this.setDirection(info.type);
		// Mode 1 also zeroes velocity and acceleration.
		this.setMode((byte) 1);
		Game.world.fireTrigger(info.y);
	}

	protected void applyAction(Tile tile) {
		byte newState = (byte) tile.data[0];
		byte currentState = this.getState();
		// A state of 0 in data[0] keeps the current state.
		if (newState == 0) {
			newState = currentState;
		}

		byte newDirection = (byte) tile.data[1];
		byte currentDirection = this.getDirection();
		// -1 keeps the direction; -2 flips it through oppositeDirection.
		if (newDirection == -1) {
			newDirection = currentDirection;
		} else if (newDirection == -2) {
			newDirection = oppositeDirection(currentDirection);
		}

		this.setStateAndDirection(newState, newDirection);
		// Resets the counter that isActionDone uses for timed actions.
		this.frameCount = 0;
	}

	protected boolean isActionDone(Tile tile) {
		// data[2] of -1 waits for the last animation frame, 0 finishes at once, and a positive
		// value counts calls. Example: with 3, the calls return false, false, then true.
		int duration = tile.data[2];
		if (duration == -1) {
			if (this.view.isLastFrame()) {
				return true;
			}
		} else {
			if (duration == 0) {
				return true;
			}

			++this.frameCount;
			if (this.frameCount >= duration) {
				return true;
			}
		}

		return false;
	}

	protected void applyDirectionCommand(Tile tile) {
		int newDirection = tile.data[0];
		this.setDirection((byte) newDirection);
	}

	protected void applyMoveX(Tile tile) {
		int current = this.getPosX();
		// Data layout: [0] goal, [1] step, [2] step change, [3] absolute flag, [4] collision flag;
		// [5] is written here for continueMoveX.
		int goal = tile.data[0];
		boolean forward = goal >= current;
		tile.data[5] = Tile.booleanToInt(forward);
		int step = tile.data[1];
		int stepChange = tile.data[2];
		boolean absolute = Tile.intToBoolean(tile.data[3]);
		// With the absolute flag set, both values are re-signed to head towards the goal. Example:
		// position 100, goal 40, step 4, change 1 gives velocity -4 and acceleration -1.
		if (absolute) {
			step = MathUtil.abs(step);
			stepChange = MathUtil.abs(stepChange);
			if (!forward) {
				step = -step;
				stepChange = -stepChange;
			}
		}

		this.setVelocityX(step);
		this.setAccelX(stepChange);
	}

	protected boolean continueMoveX(Tile tile) {
		int goal = tile.data[0];
		boolean withCollision = Tile.intToBoolean(tile.data[4]);
		boolean forward = Tile.intToBoolean(tile.data[5]);
		return this.stepMoveX(goal, withCollision, forward);
	}

	protected boolean stepMoveX(int goal, boolean withCollision, boolean forward) {
		// Moves first, then clamps to the goal once it is reached or passed, and keeps the
		// accelerated velocity for the next tick. Example: position 50, goal 40, velocity -4,
		// acceleration -1 gives 46, then 41, then 35, which is clamped to 40 and reported done.
		int step = this.getVelocityX();
		int stepChange = this.getAccelX();
		if (withCollision) {
			// Clipping does not end the move here, unlike in stepMoveY.
			this.tryMoveX(step, 1);
		} else {
			this.moveX(step);
		}

		step += stepChange;
		int pos = this.getPosX();
		boolean reached = false;
		if (forward) {
			if (pos >= goal) {
				pos = goal;
				reached = true;
			}
		} else if (pos <= goal) {
			pos = goal;
			reached = true;
		}

		this.setPosX(pos);
		this.setVelocityX(step);
		return reached;
	}

	protected void applyMoveY(Tile tile) {
		int current = this.getPosY();
		int goal = tile.data[0];
		boolean forward = goal >= current;
		tile.data[5] = Tile.booleanToInt(forward);
		int step = tile.data[1];
		int stepChange = tile.data[2];
		boolean absolute = Tile.intToBoolean(tile.data[3]);
		if (absolute) {
			step = MathUtil.abs(step);
			stepChange = MathUtil.abs(stepChange);
			if (!forward) {
				step = -step;
				stepChange = -stepChange;
			}
		}

		this.setVelocityY(step);
		this.setAccelY(stepChange);
	}

	protected boolean continueMoveY(Tile tile) {
		int goal = tile.data[0];
		boolean withCollision = Tile.intToBoolean(tile.data[4]);
		boolean forward = Tile.intToBoolean(tile.data[5]);
		return this.stepMoveY(goal, withCollision, forward);
	}

	protected boolean stepMoveY(int goal, boolean withCollision, boolean forward) {
		int step = this.getVelocityY();
		int stepChange = this.getAccelY();
		if (withCollision) {
			// A clipped step ends the command at once, before velocity is updated or the position
			// is clamped.
			if (this.tryMoveY(step, 1)) {
				return true;
			}
		} else {
			this.moveY(step);
		}

		step += stepChange;
		int pos = this.getPosY();
		boolean reached = false;
		if (forward) {
			if (pos >= goal) {
				pos = goal;
				reached = true;
			}
		} else if (pos <= goal) {
			pos = goal;
			reached = true;
		}

		this.setPosY(pos);
		this.setVelocityY(step);
		return reached;
	}

	public void startCommand(Tile tile) {
		// Kinds 130, 131, 132 and 134 set up an action, an X move, a Y move or a direction change;
		// other kinds do nothing.
		switch (tile.kind) {
		case 130:
			this.applyAction(tile);
			break;
		case 131:
			this.applyMoveX(tile);
			break;
		case 132:
			this.applyMoveY(tile);
			break;
		case 134:
			this.applyDirectionCommand(tile);
			break;
		default:
			break;
		}
	}

	// Returns true once the command has finished.
	public boolean updateCommand(Tile tile) {
		boolean done;
		// Kind 134 and any unknown kind finish on the first call.
		switch (tile.kind) {
		case 130:
			done = this.isActionDone(tile);
			break;
		case 131:
			done = this.continueMoveX(tile);
			break;
		case 132:
			done = this.continueMoveY(tile);
			break;
		default:
			done = true;
			break;
		}
		return done;
	}

	public boolean isInterruptible() {
		return true;
	}

	public void clearWaiting() {
		this.waiting = false;
	}

	public boolean canMove() {
		return true;
	}

	public boolean canAct() {
		return true;
	}

	protected void checkHazards() {
		int y = this.getPosY();
		int viewHeight = Actor.world.getViewHeight();
		// Falling to 24 pixels or more below the view height removes the actor.
		if (y >= viewHeight + 24) {
			this.setRemoved(true);
		} else {
			if (this.canBeHit()) {
				// A tile value of 8 deals one damage and 16 removes the actor; other values have
				// no effect.
				int tile = this.lookupTile(24);
				switch (tile) {
				case 8:
					this.takeDamage(1);
					break;
				case 16:
					this.setRemoved(true);
				}
			}

		}
	}

	public boolean canBeHit() {
		return true;
	}

	/**
	 * Counter for timed actions: applyAction resets it and isActionDone advances it.
	 */
	protected short frameCount;
	protected boolean waiting = false;
	protected boolean timerActive;
	protected int timer;

	public void startTimer(int ticks) {
		this.timerActive = true;
		this.timer = ticks;
	}

	public void stopTimer() {
		this.timerActive = false;
		this.timer = 0;
		// Restores visibility, so blinking never leaves the view hidden.
		if (this.view != null) {
			this.view.setVisible(true);
		}

	}

	// Counts the timer down, optionally blinking the view, and stops it below zero.
	protected void tickTimer(boolean blink) {
		if (this.timerActive) {
			if (blink) {
				// Even counts show the view and odd ones hide it. Example: startTimer(2) shows,
				// hides, then shows over three ticks, and stops when the count falls to -1.
				boolean shown = this.timer % 2 == 0;
				if (this.view != null) {
					this.view.setVisible(shown);
				}
			}

			--this.timer;
			if (this.timer < 0) {
				this.stopTimer();
			}
		}

	}

	protected byte applyTerrainFlags(PathFollower follower, byte stopState, byte moveState, int x, int y) {
		// Flags are tested in priority order: 16 applies the stop state and keeps the direction;
		// 1, 2, 4 and 8 apply the move state with directions 3, 4, 1 and 2; 32 applies the move
		// state and keeps the direction. The raw flags are returned to the caller.
		byte flags = follower.step(x, y);
		if ((flags & 16) != 0) {
			this.setStateAndDirection(stopState, this.direction);
		} else if ((flags & 1) != 0) {
			this.setStateAndDirection(moveState, (byte) 3);
		} else if ((flags & 2) != 0) {
			this.setStateAndDirection(moveState, (byte) 4);
		} else if ((flags & 4) != 0) {
			this.setStateAndDirection(moveState, (byte) 1);
		} else if ((flags & 8) != 0) {
			this.setStateAndDirection(moveState, (byte) 2);
		} else if ((flags & 32) != 0) {
			this.setStateAndDirection(moveState, this.direction);
		}

		return flags;
	}

}
