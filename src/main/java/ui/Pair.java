/*
 * Mutable pair of key and value strings, both null until set.
 */
package ui;

public final class Pair {
	private String key;
	private String value;

	public final void setKey(String k) {
		key = k;
	}

	public final void setValue(String v) {
		value = v;
	}

	public final String getKey() {
		return key;
	}

	public final String getValue() {
		return value;
	}
}
