/*
 * Holds one mutable string, shared by reference, starting empty instead of null.
 */
package ui;

public final class TextHolder {
	public String text;

	public TextHolder() {
		text = "";
	}
}
