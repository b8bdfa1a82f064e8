/*
 * Reloads and rebuilds a ranking page's list on its own thread, then restores selection and clears
 * the canvas busy state.
 */
package ui;

final class RankSingleThread extends Thread {
    private RankSinglePage page;

    RankSingleThread(RankSinglePage page) {
        this.page = page;
    }

    public final void run() {
        RankSinglePage.reloadRows(page);
        // Detached before the rebuild so re-adding it afterwards doesn't list it twice.
        page.children.removeElement(page.rankList);
        RankSinglePage.rebuildList(page);
        page.addComponent(page.rankList);
        page.rankList.cursorEnabled = true;
        page.rankList.selectFirst();
        GameCanvas.clearBusy();
    }
}
