package ui.story;

// Moves a point from a start to an end in straight steps of a growing size.
public class Tween {
	private int speed;
	private int accel;
	private int step;
	private int x0, y0, x1, y1;
	private int travelled;
	private int length;
	private int x, y;

	// step size in pixels along the longer axis, and its growth per step
	public void setTiming(int speed, int accel) {
		this.speed = speed;
		this.accel = accel;
	}

	public void setRange(int x0, int y0, int x1, int y1) {
		this.x0 = x0;
		this.y0 = y0;
		this.x1 = x1;
		this.y1 = y1;
		this.x = x0;
		this.y = y0;
		this.travelled = 0;
		// The step size starts again at speed on every new range. Call setTiming before setRange
		// for the new timing to apply to this move.
		this.step = speed;
		int dx = Math.abs(x1 - x0);
		int dy = Math.abs(y1 - y0);
		// Progress is measured along the longer axis. From (0,0) to (100,40) the length is 100.
		this.length = dx > dy ? dx : dy;
	}

	// jumps to (x, y) and stays there
	public void setTarget(int x, int y) {
		setRange(x, y, x, y);
	}

	// advances one step; true once the end is reached
	public boolean advance() {
		// A zero-length range is finished from the start, so the divisions below never see length
		// 0.
		if (!isFinished()) {
			travelled += step;
			step += accel;
			if (travelled >= length) {
				travelled = length;
			}
			// Example: from (0,0) to (100,40) with speed 10, after the first step travelled is 10,
			// so x is 10 and y is 40*10/100 = 4.
			x = x0 + (x1 - x0) * travelled / length;
			y = y0 + (y1 - y0) * travelled / length;
		}
		return isFinished();
	}

	public boolean isFinished() {
		return travelled >= length;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
