/*
 * Shakes a target region's Y coordinate once per tick while active. start selects mode 1 and a
 * scale but leaves the shaker idle, and startLinear resets the index and activates it.
 */
package app.map;

public class Shaker {
	private Region target;
	private byte mode;
	private int amplitude;
	private int index;
	private int count;
	private boolean active;
	private byte scale;
	/**
	 * The entries sum to zero, so a full run ends at the starting Y; at scale 2 the first two
	 * ticks move it by -18, then +22.
	 */
	private static final byte[] offsets = new byte[] { -9, 11, -7, 7, -5, 5, -6, 4 };

	public void setTarget(Region target) {
		this.target = target;
	}

	public void start(int scale) {
		mode = 1;
		active = false;
		this.scale = (byte) scale;
	}

	public void startLinear() {
		index = 0;
		active = true;
	}

	public void stop() {
		index = 0;
		active = false;
	}

	public boolean isActive() {
		return active;
	}

	public void tick() {
		if (!active) {
			return;
		}

		if (mode == 1) {
			int offset = target.getY() + offsets[index] * scale;
			target.setY(offset);
			index++;

			if (index >= offsets.length) {
				stop();
			}
		} else if (mode == 2) {
			int offset = (index & 1) == 0 ? -amplitude : amplitude;

			// The first step only moves off the start; later steps are doubled so each one swings
			// to the other side.
			if (index > 0) {
				offset *= 2;
			}

			int y = target.getY() + offset;
			target.setY(y);
			index++;

			if (index >= Integer.MAX_VALUE - 10) {
				index = 0;
			}

			if (count > 0 && index >= count) {
				stop();
			}
		}
	}

	public static int getOffsetCount() {
		return offsets.length;
	}
}
