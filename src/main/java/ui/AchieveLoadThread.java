/*
 * Runs on a background thread for the achievement ranking tab: it fetches a ranking page, rebuilds
 * the rank list, swaps it into the screen with the cursor on its first entry, and then clears the
 * busy state.
 */
package ui;

final class AchieveLoadThread extends Thread {
	private AchievementScreen owner;

	AchieveLoadThread(AchievementScreen s) {
		owner = s;
	}

	public final void run() {
		// The loadData call right after this replaces the list, so the rank page is always rebuilt
		// from freshly fetched data.
		AchievementScreen.achieveRanks = null;
		AchievementScreen.loadData(owner);
		owner.children.removeElement(owner.rankPage);
		AchievementScreen.buildPages(owner);
		if (owner.myPage != null)
			owner.myPage.cursorEnabled = false;
		owner.rankPage.cursorEnabled = true;
		owner.rankPage.selectFirst();	
		owner.addComponent(owner.rankPage);
		GameCanvas.instance.clearBusy();
	}
}
