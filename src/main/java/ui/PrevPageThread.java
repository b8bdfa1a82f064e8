/*
 * Background thread that reloads friends, replaces both owner lists with a newly built friend
 * list, turns off the download list's cursor and clears the busy state.
 */
package ui;

final class PrevPageThread extends Thread {
	private FriendScreen owner;

	PrevPageThread(FriendScreen owner) {
		this.owner = owner;
	}

	public final void run() {
		FriendScreen.reloadFriends(this.owner);
		this.owner.children.removeElement(this.owner.friendList);
		this.owner.children.removeElement(this.owner.downloadList);
		this.owner.buildFriendList();
		this.owner.addComponent(this.owner.friendList);
		// The download list may not exist yet, so its cursor is changed only when present.
		if(this.owner.downloadList != null) {
			this.owner.downloadList.cursorEnabled = false;
		}

		GameCanvas.clearBusy();
	}
}
