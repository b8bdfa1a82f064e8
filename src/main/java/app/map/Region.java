/*
 * Keeps a rectangle with a world position (x, y) and a screen position (targetX, targetY), and
 * converts between the two by their difference. Each real change of x or y records the previous
 * value and tells every Region in the observers list, which then moves by the same delta scaled by
 * the ratio of the two regions' scale factors. addSample smooths y over its last eight samples,
 * and reset seeds that history so smoothing starts from the reset position.
 */
package app.map;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.geom.Rect;

public class Region {
	protected int x;
	protected int y;
	protected int oldX;
	protected int oldY;
	protected int width;
	protected int height;
	protected int targetX;
	protected int targetY;
	private int[] xHistory = new int[8];
	/**
	 * Eight-slot moving-average buffers; yHistory feeds addSample, and both are filled by reset.
	 */
	private int[] yHistory = new int[8];
	protected int scaleX = 1;
	protected int scaleY = 1;
	private boolean xEnabled = true;
	private boolean yEnabled = true;
	private Rect bounds = new Rect();
	private Rect targetBounds = new Rect();
	private Vector observers = new Vector();

	public Region() {
	}

	/**
	 * bounds takes x and y while they are still 0; getBounds refreshes them on each call.
	 */
	public Region(int targetX, int targetY, int width, int height) {
		setTarget(targetX, targetY);
		setSize(width, height);
		bounds.setBounds(x, y, width, height);
	}

	/**
	 * Returns the same Rect every time, updated in place, so a caller holding it sees later
	 * position changes only after calling again.
	 */
	public Rect getBounds() {
		bounds.x = x;
		bounds.y = y;
		return bounds;
	}

	public Rect getTargetBounds() {
		targetBounds.setBounds(targetX, targetY, width, height);
		return targetBounds;
	}

	/**
	 * Nothing happens for an unchanged value; otherwise oldX keeps the prior x so observers can
	 * compute the delta.
	 */
	public void setX(int x) {
		if (this.x != x) {
			oldX = this.x;
			this.x = x;
			notifyXChanged();
		}
	}

	public void setY(int y) {
		if (this.y != y) {
			oldY = this.y;
			this.y = y;
			notifyYChanged();
		}
	}

	public void setPosition(int x, int y) {
		setX(x);
		setY(y);
	}

	public void moveX(int dx) {
		setX(x + dx);
	}

	public void moveY(int dy) {
		setY(y + dy);
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getOldX() {
		return oldX;
	}

	public int getOldY() {
		return oldY;
	}

	public void setTargetX(int targetX) {
		this.targetX = targetX;
	}

	public void setTargetY(int targetY) {
		this.targetY = targetY;
	}

	public void setTarget(int targetX, int targetY) {
		setTargetX(targetX);
		setTargetY(targetY);
	}

	public int getTargetX() {
		return targetX;
	}

	public int getTargetY() {
		return targetY;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		bounds.setSize(width, height);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Example: x=100, targetX=10, worldX=150 gives screen 60; fromScreenX(60) returns 150.
	 */
	public final int toScreenX(int worldX) {
		return worldX - x + targetX;
	}

	public final int toScreenY(int worldY) {
		return worldY - y + targetY;
	}

	public final int fromScreenX(int screenX) {
		return screenX - targetX + x;
	}

	public final int fromScreenY(int screenY) {
		return screenY - targetY + y;
	}

	/**
	 * Example: after reset with y=40 the buffer holds eight 40s; addSample(80) leaves seven 40s
	 * and one 80, so y becomes 360/8=45.
	 */
	public void addSample(int value) {
		setY(average(yHistory, value));
	}

	// Shifts the new value into the buffer and returns the buffer's mean.
	private int average(int[] buffer, int newValue) {
		int length = buffer.length;

		for (int i = 1; i < length; i++) {
			buffer[i - 1] = buffer[i];
		}

		buffer[length - 1] = newValue;
		int sum = 0;

		for (int i = 0; i < length; i++) {
			sum += buffer[i];
		}

		// Integer division, so the mean truncates toward zero.
		return sum / length;
	}

	private void fillXHistory(int value) {
		for (int i = 0; i < xHistory.length; i++) {
			xHistory[i] = value;
		}
	}

	private void fillYHistory(int value) {
		for (int i = 0; i < yHistory.length; i++) {
			yHistory[i] = value;
		}
	}

	public void reset(int x, int y) {
		setPosition(x, y);
		fillXHistory(x);
		fillYHistory(y);
	}

	public void clearObservers() {
		observers.removeAllElements();
	}

	protected void notifyXChanged() {
		int count = getObserverCount();

		for (int i = 0; i < count; i++) {
			// Every element must be a Region, or the cast throws ClassCastException.
			Region observer = (Region) observers.elementAt(i);
			observer.onXChanged(this);
		}
	}

	protected void notifyYChanged() {
		int count = getObserverCount();

		for (int i = 0; i < count; i++) {
			Region observer = (Region) observers.elementAt(i);
			observer.onYChanged(this);
		}
	}

	public int getObserverCount() {
		return observers.size();
	}

	protected void onXChanged(Region other) {
		if (xEnabled) {
			// Multiplies before dividing to keep precision: another region moving 10 with scale 2
			// moves this one, with scale 1, by 20. moveX notifies this region's own observers in
			// turn, so changes chain.
			moveX((other.getX() - other.getOldX()) * other.getScaleX() / scaleX);
		}
	}

	protected void onYChanged(Region other) {
		if (yEnabled) {
			moveY((other.getY() - other.getOldY()) * other.getScaleY() / scaleY);
		}
	}

	public int getScaleX() {
		return scaleX;
	}

	public int getScaleY() {
		return scaleY;
	}

	public void fillRect(Graphics g, int x, int y, int width, int height) {
		g.fillRect(toScreenX(x), toScreenY(y), width, height);
	}

	/**
	 * A null rect draws nothing; the rect's position is in world coordinates.
	 */
	public void paint(Graphics g, Rect rect) {
		if (rect != null) {
			fillRect(g, rect.x, rect.y, rect.width, rect.height);
		}
	}
}
