/*
 * Rebuilds a ChallengeScreen's main list on its own thread: it reloads the data, swaps out the old
 * list components for a new focused main list, then clears the canvas busy state.
 */
package ui;

final class PageReloader extends Thread {

    private ChallengeScreen owner;

    PageReloader(ChallengeScreen owner) {
        this.owner = owner;
    }

    public void run() {
        ChallengeScreen.reloadMainList(owner);

        owner.children.removeElement(owner.mainList);

        owner.children.removeElement(owner.secondList);

        owner.buildMainList();
        owner.addComponent(owner.mainList);

        owner.mainList.cursorEnabled = true;
        if (owner.secondList != null)
            owner.secondList.cursorEnabled = false;
        owner.mainList.selectFirst();

        // This comes last, so the busy state ends only once the new list is in place.
        GameCanvas.instance.clearBusy();
    }
}
