package ui;

final class SysMessageRefreshThread extends Thread {
	private MessageScreen sysMessageScreen;
	
	SysMessageRefreshThread(MessageScreen messageScreen) {
		sysMessageScreen = messageScreen;
	}
	
	public final void run() {
		MessageScreen.messages = null;
		MessageScreen.reloadMessages(sysMessageScreen);
		sysMessageScreen.children.removeElement(sysMessageScreen.sysMsgList);
		sysMessageScreen.children.removeElement(sysMessageScreen.myMsgList);
		sysMessageScreen.buildMyList();
		sysMessageScreen.addComponent(sysMessageScreen.sysMsgList);
		if (sysMessageScreen.myMsgList != null) {
			sysMessageScreen.myMsgList.cursorEnabled = false;
		}
		sysMessageScreen.sysMsgList.cursorEnabled = true;
		sysMessageScreen.sysMsgList.selectFirst();
		GameCanvas.clearBusy();
	}	
}
