/*
 * Background thread that refreshes the owner's request data, replaces whichever list was shown
 * with a rebuilt request list, then clears the busy state.
 */
package ui;

final class RequestListRefresher extends Thread {
	private FriendScreen2 owner;

	RequestListRefresher(FriendScreen2 owner) {
		this.owner = owner;
	}

	public final void run() {
		FriendScreen2.refreshRequests(owner);

		// switch over to using request instead of friend lists
		owner.children.removeElement(owner.friendList);
		owner.children.removeElement(owner.requestList);

		owner.buildRequestList();
		owner.addComponent(owner.requestList);
		owner.requestList.cursorEnabled = true;

		// The friend list may never have been built, so it is disabled only when present.
		if (owner.friendList != null) {
			owner.friendList.cursorEnabled = false;
		}

		owner.requestList.selectFirst();

		GameCanvas.clearBusy();
	}
}
