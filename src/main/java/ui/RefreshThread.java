/*
 * Runs on its own thread: it reloads the owner's second list, takes both lists out of the owner's
 * children, rebuilds and re-adds only the second list, turns both cursors off with no row
 * selected, then clears the canvas's busy state.
 */
package ui;

// loads a page of ChallengeScreen's 查看战果 tab
final class RefreshThread extends Thread {
	private ChallengeScreen owner;

	RefreshThread(ChallengeScreen owner) {
		this.owner = owner;
	}

	public void run() {
		ChallengeScreen.reloadSecondList(owner);

		owner.children.removeElement(owner.mainList);

		owner.children.removeElement(owner.secondList);

		owner.buildSecondList();
		owner.addComponent(owner.secondList);

		if (owner.mainList != null)
			owner.mainList.cursorEnabled = false;
		owner.secondList.cursorEnabled = false;
		owner.secondList.selectIndex(-1);

		GameCanvas.clearBusy();
	}
}
