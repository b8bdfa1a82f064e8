/*
 * Background thread that reloads search data, replaces the owner's result list with a rebuilt one,
 * gives it the cursor on its first row and clears the busy state.
 */
package ui;

final class ResultRefreshThread extends Thread {
	private SearchResultScreen owner;

	ResultRefreshThread(SearchResultScreen owner) {
		this.owner = owner;
	}

	public final void run() {
		SearchResultScreen.reloadData(this.owner);
		this.owner.children.removeElement(this.owner.resultList);
		SearchResultScreen.rebuildList(this.owner);
		this.owner.addComponent(this.owner.resultList);
		this.owner.resultList.cursorEnabled = true;
		this.owner.resultList.selectFirst();
		GameCanvas.clearBusy();
	}
}
