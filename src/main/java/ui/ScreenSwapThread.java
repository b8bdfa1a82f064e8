package ui;

/**
 * Reloads the friend rankings of a RankScreen on a background thread. It rebuilds the friend view
 * in place of both views, disables the top view's cursor, and then clears the busy state.
 */
final class ScreenSwapThread extends Thread {
	private RankScreen owner;

	ScreenSwapThread(RankScreen r) {
		owner = r;
	}

	public final void run() {
		boolean paging = owner.friendRanks != null; // a page of the shown friend view, not the tab's first load
		owner.friendRanks = null;
		RankScreen.loadFriendRanks(owner);
		owner.children.removeElement(owner.topRankView);
		owner.children.removeElement(owner.friendRankView);
		RankScreen.rebuildFriendRankView(owner);
		owner.addComponent(owner.friendRankView);
		if (owner.topRankView != null)
			owner.topRankView.cursorEnabled = false;
		owner.friendRankView.cursorEnabled = paging;
		if (paging)
			owner.friendRankView.selectFirst();
		GameCanvas.instance.clearBusy();
	}
}
