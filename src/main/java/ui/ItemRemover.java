/*
 * Confirmation dialog that, when result is 1 and GameCanvas.deleteFriend returns true for the
 * selected friend, removes that friend from the owner's vector and list.
 */
package ui;

final class ItemRemover extends ConfirmDialog {
	private FriendScreen2 owner;

	ItemRemover(FriendScreen2 owner) {
		this.owner = owner;
	}

	public final void onChoice() {
		if(this.result == 1 && GameCanvas.deleteFriend(FriendScreen2.selectedFriend.account)) {
			// The vector entry is removed first, while the list's selected index still points at
			// the same friend.
			this.owner.friends.removeElementAt(this.owner.friendList.selectedIndex);
			this.owner.friendList.removeSelected();
			if(this.owner.friends.size() == 0) {
				// An emptied list starts a FriendListRefresher on the owner.
				new FriendListRefresher(this.owner).start();
			}
		}

	}
}
