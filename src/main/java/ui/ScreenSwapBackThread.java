/*
 * Reloads the top ranks on a background thread, then swaps the rank screen from the friend list
 * back to a rebuilt top-rank view with the cursor on its first entry.
 */
package ui;

final class ScreenSwapBackThread extends Thread {
	private RankScreen owner;

	ScreenSwapBackThread(RankScreen r) {
		owner = r;
	}

	public final void run() {
		RankScreen.topRanks = null;
		RankScreen.reloadTopRanks(owner);
		owner.children.removeElement(owner.friendRankView);
		owner.children.removeElement(owner.topRankView);
		RankScreen.rebuildTopRankView(owner);
		owner.addComponent(owner.topRankView);
		if (owner.friendRankView != null)
			owner.friendRankView.cursorEnabled = false;
		owner.topRankView.cursorEnabled = true;
		owner.topRankView.selectFirst();
		// Cleared last, so the busy state lasts until the new view is in place.
		GameCanvas.instance.clearBusy();
	}
}
