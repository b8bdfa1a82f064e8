/*
 * Shows the message in the static messageRecord as wrapped text, with a sender line and a time
 * line inserted above it. When viewMode is 0 it also adds two selectable actions below the text.
 * Selection index 0 opens the compose screen through pendingValue 17 with returnScreenId 16. Any
 * other index installs a DeleteConfirmListener in GameCanvas.screens[1]. deleteMessage changes the
 * local list only after GameCanvas.deleteMessage returns true.
 */
package ui;

/** 信息详情.
 */
public final class MessageDetailScreen extends BaseScreen {
	
	public static RankRecord messageRecord;
	public static int viewMode = 0;
	
	private OptionList detailView;


	public static byte pendingCommand;

	public MessageDetailScreen() {
		super();
		titleText = "\u4fe1\u606f\u8be6\u60c5";
		mode = 2;
		try {
			// Blocks the constructing thread for 600 ms before layout; if the thread is
			// interrupted, the stack trace is printed and construction continues.
			Thread.sleep(600);
		} catch (InterruptedException e) {e.printStackTrace();}
		detailView = OptionList.createWrapped(messageRecord.content, clipWidth * 10 / 11, Theme.smallFont);
		detailView.itemFont = Theme.smallFont;
		if (viewMode == 0) {
			// Both lines are inserted at index 0, so the sender line, inserted second, ends up
			// above the time line.
			detailView.prependItem("\u65f6\u95f4:" + GeometryUtil.formatTime(messageRecord.date), 0);
			detailView.prependItem("\u53d1\u9001\u8005:" + messageRecord.sender, 0);
		} else {
			detailView.prependItem("\u65f6\u95f4:" + GeometryUtil.formatTime(messageRecord.date), 0);
			// For viewMode other than 0 the sender is a fixed label and no actions are added.
			detailView.prependItem("\u53d1\u9001\u8005:\u7cfb\u7edf", 0);
		}
		detailView.setBounds(clipX, clipY, clipWidth, clipHeight);				
		
		if (viewMode == 0) {
			BaseItem replyButton = new BaseItem(0x59a9de, "\u56de\u590d", detailView.itemFont);
			detailView.appendItem(replyButton);
			replyButton.x = clipWidth * 3 / 8;
			// The new item is also added to selectableItems so the cursor can land on it.
			detailView.selectableItems.addElement(detailView.items.lastElement());
		
			BaseItem deleteButton = new BaseItem(0x59a9de, "\u5220\u9664", detailView.itemFont);
			detailView.placeInline(deleteButton);
			// Shifts the second action 10 pixels right of where placeInline put it.
			deleteButton.x += 10;
			detailView.selectableItems.addElement(detailView.items.lastElement());
		}
		
		addComponent(detailView);
		detailView.cursorEnabled = true;
		detailView.selectedIndex = 0;
	}
	
	public void handleKey() {
		super.handleKey();
		if (detailView.cursorEnabled) {
			detailView.cursorEnabled = true;
			detailView.handleKey();
		}
	}
	
	public void onAction(Object child, int action) {
		super.onAction(child, action);
		if (child == detailView) {
			if (detailView.selectedIndex == 0) {
				//reply
				MessageComposeScreen.returnScreenId = 16;
				GameCanvas.instance.pendingValue = 17;
			} else {
				DeleteConfirmListener confirm = new DeleteConfirmListener(this);
				confirm.showMessage("\u786E\u8BA4\u5220\u9664?");				
				GameCanvas.screens[1] = confirm;
			}
		}
	}

	public void goBack() {
		GameCanvas.instance.pendingValue = 6;
	}
	
	static void deleteMessage(MessageDetailScreen screen) {
		// On false nothing changes and the screen stays; on true the record is dropped from
		// MessageScreen and pendingValue 6 leaves the screen.
		if(GameCanvas.deleteMessage(messageRecord.msgId))
		{
			MessageScreen.removeMessage(messageRecord);
			GameCanvas.instance.pendingValue = 6;
		}
	}


}
