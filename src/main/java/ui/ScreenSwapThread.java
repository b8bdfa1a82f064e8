package ui;

final class ScreenSwapThread extends Thread {
	private RankScreen owner;

	ScreenSwapThread(RankScreen r) {
		owner = r;
	}

	public final void run() {
		owner.friendRanks = null;
		RankScreen.loadFriendRanks(owner);
		owner.children.removeElement(owner.topRankView);
		owner.children.removeElement(owner.friendRankView);
		RankScreen.rebuildFriendRankView(owner);
		owner.addComponent(owner.friendRankView);
		if (owner.topRankView != null)
			owner.topRankView.cursorEnabled = false;
		owner.friendRankView.cursorEnabled = false;
		GameCanvas.instance.clearBusy();
	}
}
