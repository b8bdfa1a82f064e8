/*
 * Tracks an int value against a limit: reset fills it to the limit, tick subtracts and add adds
 * with no bounds, and isFull is true once the value reaches the limit or passes it.
 */
package app.util;

// A value counted against a limit.
public class Counter {
	private int value;
	private int limit;

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public int getLimit() {
		return limit;
	}

	public void reset() {
		value = limit;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public void tick(int n) {
		value -= n;
	}

	public void add(int n) {
		value += n;
	}

	public boolean isFull() {
		return value >= limit;
	}
}
