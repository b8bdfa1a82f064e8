/*
 * Confirm dialog that, on result 1, removes the owner screen's selected request; any other result
 * does nothing.
 */
package ui;

final class IgnoreConfirm extends ConfirmDialog {
	private FriendScreen2 owner;

	IgnoreConfirm(FriendScreen2 owner) {
		this.owner = owner;
	}

	public final void onChoice() {
		switch (result) {
		case 1:
			FriendScreen2.removeRequest(owner, FriendScreen2.selectedFriend);
			
			break;
		}
	}
}
