/*
 * Converts between ints and 8-bit fixed point and gives sine and cosine of whole degrees scaled by
 * 256.
 */
package game.stage;

// int fixed point with 8 fractional bits
public final class FixedMath {
	private static final int SHIFT = 8;

	private FixedMath() {
	}

	public static int toFixed(int value) {
		return value << SHIFT;
	}

	public static int fromFixed(int value) {
		// The arithmetic shift rounds toward negative infinity, so fromFixed(-1) is -1.
		return value >> SHIFT;
	}

	public static int sin(int degrees) {
		// Example: sin(30) is 0.5 * 256 = 128; the cast truncates toward zero.
		return (int) (Math.sin(Math.toRadians(degrees)) * (1 << SHIFT));
	}

	public static int cos(int degrees) {
		return (int) (Math.cos(Math.toRadians(degrees)) * (1 << SHIFT));
	}
}
