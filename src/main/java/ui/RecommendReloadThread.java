/*
 * Runs after a page change in RecommendScreen: it clears the list so loadList fetches again, swaps
 * in a rebuilt view, focuses the view's first row, and clears the busy state set before start.
 */
package ui;

final class RecommendReloadThread extends Thread {
	private RecommendScreen screen;
	
	RecommendReloadThread(RecommendScreen recommendScreen) {
		screen = recommendScreen;
	}
	
	public final void run() {
		screen.recommendList = null;
		RecommendScreen.loadList(screen);
		screen.children.removeElement(screen.recommendView);
		RecommendScreen.buildView(screen);
		screen.addComponent(screen.recommendView);
		screen.recommendView.cursorEnabled = true;
		screen.recommendView.selectFirst();
		GameCanvas.clearBusy();
	}	
}
