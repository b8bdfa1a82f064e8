/*
 * Background thread that refreshes the owner's friend data, replaces whichever list was shown with
 * a rebuilt friend list, then clears the busy state.
 */
package ui;

final class FriendListRefresher extends Thread {
	private FriendScreen2 owner;

	FriendListRefresher(FriendScreen2 owner) {
		this.owner = owner;
	}

	public final void run() {
		FriendScreen2.refreshFriends(owner);

		// switch over to using friend instead of request lists
		owner.children.removeElement(owner.friendList);
		owner.children.removeElement(owner.requestList);

		owner.buildFriendList();
		owner.addComponent(owner.friendList);
		owner.friendList.cursorEnabled = true;

		// The request list may never have been built, so it is disabled only when present.
		if (owner.requestList != null) {
			owner.requestList.cursorEnabled = false;
		}

		owner.friendList.selectFirst();

		GameCanvas.clearBusy();
	}
}
