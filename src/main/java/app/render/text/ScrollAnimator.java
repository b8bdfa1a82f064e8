/*
 * Animates per-character positions in three phases. start sets running and enters phase 1, each
 * tick advances the current phase, and callers read positions through getPosition while it runs.
 */
package app.render.text;

public class ScrollAnimator {
	private byte mode;
	private int length;
	private int step;
	private int widthSum;
	private int target;
	private int offset;
	private int[] widths;
	private int[] positions;
	private int delay;
	private int counter;
	private int speed;
	private boolean running;

	public ScrollAnimator() {
		speed = 3;
		delay = 15;
	}

	private void setMode(byte mode) {
		switch (mode) {
		case 1:
			// Resetting the stagger count and zeroing every position makes the characters enter
			// one at a time from 0.
			step = 0;

			for (int i = 0; i < length; i++) {
				positions[i] = 0;
			}

			break;
		case 2:
			counter = 0;
			break;
		case 3:
			step = 0;
		}

		this.mode = mode;
	}

	// Mode 1 slides characters in, mode 2 holds for the delay, mode 3 slides them out.
	public void tick() {
		if (!running) {
			return;
		}

		switch (mode) {
		case 1:
			// One more character starts moving each tick. With speed 3 and target 10, a character
			// goes to 3, 6 and 9, then is clamped to 10.
			if (step < length) {
				step++;
			}

			for (int i = 0; i < step; i++) {
				if (positions[i] < target) {
					positions[i] += speed;

					if (positions[i] > target) {
						positions[i] = target;
					}
				}
			}

			if (step == length && positions[step - 1] >= target) {
				setMode((byte) 2);
			}

			break;
		case 2:
			counter++;

			if (counter >= delay) {
				setMode((byte) 3);
			}

			break;
		case 3:
			if (step < length) {
				step++;
			}

			for (int i = 0; i < step; i++) {
				positions[i] += speed;
			}

			// offset is subtracted, so the last character must travel that much past target before
			// the run stops.
			if (step == length && positions[step - 1] - offset >= target) {
				stop();
			}
		}
	}

	public int getPosition(int index) {
		return positions[index];
	}

	public int getWidth(int index) {
		return widths[index];
	}

	public void start() {
		running = true;
		setMode((byte) 1);
	}

	public void stop() {
		running = false;
	}

	public boolean isRunning() {
		return running;
	}

	public int getWidthSum() {
		return widthSum;
	}

	public int getTarget() {
		return target;
	}

	public int getLength() {
		return length;
	}
}
