/*
 * Confirm dialog that, on choice 1, hands its stored screen to MessageScreen.handleDelete.
 */
package ui;

final class SysMessageCommandListener extends ConfirmDialog {
	private MessageScreen sysMessageScreen;
	
	SysMessageCommandListener(MessageScreen messageScreen) {
		sysMessageScreen = messageScreen;
	}

	public final void onChoice() {
		if (result == 1) {
			// selectedMsg is read when the choice arrives, not when the dialog is built.
			MessageScreen.handleDelete(sysMessageScreen, MessageScreen.selectedMsg); 			
		}
	}
}
