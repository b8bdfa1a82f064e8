/*
 * Rebuilds MessageScreen's own message list on a separate thread. It clears the static messages
 * cache and reloads, then removes both lists from children and adds the fresh messageList. Finally
 * it focuses messageList's first row, turns sysMessageList's cursor off if that list exists, and
 * clears the busy state.
 */
package ui;

final class SysMessageRefreshThread extends Thread {
	private MessageScreen sysMessageScreen;
	
	SysMessageRefreshThread(MessageScreen messageScreen) {
		sysMessageScreen = messageScreen;
	}
	
	public final void run() {
		MessageScreen.messages = null;
		MessageScreen.reloadMessages(sysMessageScreen);
		sysMessageScreen.children.removeElement(sysMessageScreen.messageList);
		sysMessageScreen.children.removeElement(sysMessageScreen.sysMessageList);
		sysMessageScreen.buildMyList();
		sysMessageScreen.addComponent(sysMessageScreen.messageList);
		if (sysMessageScreen.sysMessageList != null) {
			sysMessageScreen.sysMessageList.cursorEnabled = false;
		}
		sysMessageScreen.messageList.cursorEnabled = true;
		sysMessageScreen.messageList.selectFirst();
		GameCanvas.clearBusy();
	}	
}
