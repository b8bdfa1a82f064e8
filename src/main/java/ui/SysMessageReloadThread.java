package ui;

final class SysMessageReloadThread extends Thread {
	private MessageScreen sysMessageScreen;

	SysMessageReloadThread(MessageScreen messageScreen) {
		sysMessageScreen = messageScreen;
	}
	
	public final void run() {
		if(MessageScreen.isSearching(sysMessageScreen))
		{
			MessageScreen.searchResults=null;
		}else
		{
			MessageScreen.sysMsgs = null;
			
		}
		System.out.println("this is reloadSysMsg");
		MessageScreen.refreshMessages(sysMessageScreen);
		System.out.println("this is reloadSysMsg");
		sysMessageScreen.children.removeElement(sysMessageScreen.sysMsgList);
		sysMessageScreen.children.removeElement(sysMessageScreen.myMsgList);
		MessageScreen.rebuildSysList(sysMessageScreen);		
		sysMessageScreen.addComponent(sysMessageScreen.myMsgList);		
		if (sysMessageScreen.sysMsgList != null) {
			sysMessageScreen.sysMsgList.cursorEnabled = false;
		}
		sysMessageScreen.myMsgList.cursorEnabled = true;
		sysMessageScreen.myMsgList.selectFirst();
		GameCanvas.clearBusy();
	}
}
