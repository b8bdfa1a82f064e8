/*
 * A Form that collects text for the canvas. setMode shows one field for the given mode, remembers
 * the displayable that was current and takes over the display. Either command returns to that
 * displayable, and OK first passes the mode to owner.onAction.
 */
package ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

// LCDUI text entry; modes 1 nickname, 3 phone, 6 nickname search, 11/13/14 message content
public final class TextBoxScreen extends Form implements CommandListener {
	public GameCanvas owner;
	/**
	 * Prefills the message field for modes 11, 13 and 14; when it is null the field starts empty.
	 */
	public static String lastText;
	private byte mode;
	private TextField textField = new TextField("", "", 16, TextField.ANY);
	private TextField messageField = new TextField("内容:", "", 200, TextField.ANY);
	private Command okCommand = new Command("确定", Command.OK, 1);
	private Displayable back;

	public TextBoxScreen(GameCanvas o) {
		super("");
		owner = o;
		addCommand(okCommand);
		addCommand(new Command("返回", Command.BACK, 1));
		setCommandListener(this);
	}

	public final TextField getTextField() {
		return textField;
	}

	public final TextField getMessageField() {
		return messageField;
	}

	public final void setMode(byte m) {
		mode = m;
		// Clears the form so only the field for the new mode is shown, even when setMode is called
		// again.
		deleteAll();
		if (m == 11 || m == 13 || m == 14) {
			messageField.setString(lastText == null ? "" : lastText);
			append(messageField);
		} else {
			textField.setString("");
			textField.setLabel(m == 3 ? "手机号码:" : "昵称:");
			textField.setConstraints(m == 3 ? TextField.PHONENUMBER : TextField.ANY);
			append(textField);
		}
		// Captured before setCurrent(this); reading it afterwards would return this form, and the
		// back step would go nowhere.
		back = Display.getDisplay(GameCanvas.midlet).getCurrent();
		Display.getDisplay(GameCanvas.midlet).setCurrent(this);
	}

	public final void commandAction(Command c, Displayable d) {
		// The mode is the action code, so owner can tell which entry was confirmed.
		if (c == okCommand)
			owner.onAction(this, mode);
		Display.getDisplay(GameCanvas.midlet).setCurrent(back);
	}
}
