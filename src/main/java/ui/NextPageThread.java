/*
 * Background thread that refreshes the owner's downloads, swaps the friend list out for a newly
 * built download list with the cursor, and finally clears the busy state.
 */
package ui;

final class NextPageThread extends Thread {
	private FriendScreen owner;

	NextPageThread(FriendScreen owner) {
		this.owner = owner;
	}

	public final void run() {
		FriendScreen.refreshDownloads(this.owner);
		this.owner.children.removeElement(this.owner.friendList);
		// The download list may not exist yet, so it is removed only when present.
		if(this.owner.downloadList != null) {
			this.owner.children.removeElement(this.owner.downloadList);
		}

		this.owner.buildDownloadList();
		this.owner.addComponent(this.owner.downloadList);
		this.owner.downloadList.cursorEnabled = true;
		if(this.owner.friendList != null) {
			this.owner.friendList.cursorEnabled = false;
		}

		this.owner.downloadList.selectFirst();
		// Busy state clears only after the new list is built, added and has a selection.
		GameCanvas.clearBusy();
	}
}
