/*
 * Reloads the system-message list on a separate thread, makes it the only shown and focused list,
 * and then clears the busy state.
 */
package ui;

final class SysMessageReloadThread extends Thread {
	private MessageScreen sysMessageScreen;

	SysMessageReloadThread(MessageScreen messageScreen) {
		sysMessageScreen = messageScreen;
	}
	
	public final void run() {
		// Only the cache for the current view is cleared: allSysMsgs when isShowingAll is true,
		// otherwise sysMsgs, so the refresh that follows starts from null for that view.
		if(MessageScreen.isShowingAll(sysMessageScreen))
		{
			MessageScreen.allSysMsgs=null;
		}else
		{
			MessageScreen.sysMsgs = null;
			
		}
		System.out.println("this is reloadSysMsg");
		MessageScreen.refreshSysMessages(sysMessageScreen);
		System.out.println("this is reloadSysMsg");
		// Both lists are removed before the rebuilt sysMessageList is added, so only it is shown;
		// messageList's cursor is then turned off if that list exists.
		sysMessageScreen.children.removeElement(sysMessageScreen.messageList);
		sysMessageScreen.children.removeElement(sysMessageScreen.sysMessageList);
		MessageScreen.rebuildSysList(sysMessageScreen);		
		sysMessageScreen.addComponent(sysMessageScreen.sysMessageList);		
		if (sysMessageScreen.messageList != null) {
			sysMessageScreen.messageList.cursorEnabled = false;
		}
		sysMessageScreen.sysMessageList.cursorEnabled = true;
		sysMessageScreen.sysMessageList.selectFirst();
		GameCanvas.clearBusy();
	}
}
