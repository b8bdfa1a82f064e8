/*
 * Background thread that reads the nickname and phone fields, trims them, passes them to
 * SearchResultScreen.setQuery, then sets pendingValue to 53 and clears the busy state.
 */
package ui;

final class SearchThread extends Thread {
	private AddFriendScreen owner;

	SearchThread(AddFriendScreen owner) {
		this.owner = owner;
	}

	public final void run() {
		// Field text that is null becomes an empty string, so setQuery never receives null.
		String nickName = "";
		if(this.owner.nicknameField.text != null) {
			nickName = this.owner.nicknameField.text.trim();
		}

		if(nickName == null) {
			nickName = "";
		}

		String phoneNum = "";
		if(this.owner.phoneField.text != null) {
			phoneNum = this.owner.phoneField.text.trim();
		}

		SearchResultScreen.setQuery(nickName, phoneNum);
		GameCanvas.instance.pendingValue = 53;
		GameCanvas.clearBusy();
	}
}
