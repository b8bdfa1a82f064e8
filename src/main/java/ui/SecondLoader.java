/*
 * Background thread that reloads the owner's player page and swaps the player list into the screen
 * in place of both lists. It moves the cursor to the player list, selects its first entry and
 * clears the busy state.
 */
package ui;

final class SecondLoader extends Thread {
  private FeedScreen owner;

  SecondLoader(FeedScreen owner) { this.owner = owner; }

  public final void run() {
    this.owner.players = null;
    FeedScreen.reloadPlayerPage(this.owner);
    this.owner.children.removeElement(this.owner.playerList);
    this.owner.children.removeElement(this.owner.friendList);
    FeedScreen.rebuildPlayerList(this.owner);
    this.owner.addComponent(this.owner.playerList);
    this.owner.playerList.cursorEnabled = true;
    if (this.owner.friendList != null) this.owner.friendList.cursorEnabled = false;
    this.owner.playerList.selectFirst();
    GameCanvas.clearBusy();
  }
}
