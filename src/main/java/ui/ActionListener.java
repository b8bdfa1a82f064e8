/*
 * Callback that receives the source object and an int code of an action.
 */
package ui;

public interface ActionListener {
	void onAction(Object source, int code);
}
