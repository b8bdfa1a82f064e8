/*
 * Confirm dialog that passes its stored detail screen to MessageDetailScreen.deleteMessage when
 * the choice is 1.
 */
package ui;

final class DeleteConfirmListener extends ConfirmDialog {
	private MessageDetailScreen detailScreen;		
	
	DeleteConfirmListener(MessageDetailScreen messageDetailScreen) {
		detailScreen = messageDetailScreen;
	}

	public final void onChoice() {
		// Any result other than 1 leaves the message untouched.
		if (result == 1) {
			//ok
			MessageDetailScreen.deleteMessage(detailScreen);
		}				
	}
}
