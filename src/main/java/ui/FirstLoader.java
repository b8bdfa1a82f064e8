/*
 * Background thread that reloads the owner's friends and swaps the friend list into the screen in
 * place of both lists. It moves the cursor to the friend list, selects its first entry and clears
 * the busy state.
 */
package ui;

final class FirstLoader extends Thread {
  private FeedScreen owner;

  FirstLoader(FeedScreen owner) { this.owner = owner; }

  public final void run() {
    this.owner.friends = null;
    FeedScreen.loadFriends(this.owner);
    this.owner.children.removeElement(this.owner.playerList);
    this.owner.children.removeElement(this.owner.friendList);
    FeedScreen.rebuildFriendList(this.owner);
    this.owner.addComponent(this.owner.friendList);
    if (this.owner.playerList != null) this.owner.playerList.cursorEnabled = false;
    this.owner.friendList.cursorEnabled = true;
    this.owner.friendList.selectFirst();
    GameCanvas.clearBusy();
  }
}
