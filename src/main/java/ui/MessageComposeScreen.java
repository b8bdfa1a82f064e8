/*
 * Builds a compose form from the static messageType, recipient and returnScreenId, which the
 * constructor reads, so callers set them first. The form is a label line, then a list holding a
 * text block followed by a send button and a back button on one row. onAction acts on the list's
 * selected index: 0 passes the current text to the shared text box in a mode picked by
 * messageType, 1 validates and sends, 2 returns. handleKey moves focus between the three entries
 * by hand. Sending, going back and goBack all leave by setting pendingValue to returnScreenId.
 */
package ui;

import javax.microedition.lcdui.Canvas;

/** 发送消息.
 */
public final class MessageComposeScreen extends BaseScreen {
	public static int messageType;
	public static int returnScreenId;
	private ItemList2 composeMenu;
	
	public static UserInfo recipient;
	public TextBlock contentField;
	private Button sendButton;
	private Button backButton;
	
	
	public MessageComposeScreen() {
		super();
		titleText = "\u53d1\u6d88\u606f";
		mode = 2;
		font = Theme.smallFont;
		
		int labelY = clipY + 6;
		String labelText = "";
		// Only types 9 and 17 get label text, and any other type leaves it empty; type 9 reads
		// recipient.userName, so recipient must be set for that type.
		if (messageType == 9) {
			labelText = "TO" + recipient.userName + ":";
		} else if (messageType == 17) {
			labelText = "\u56de\u590d:";
		}
		BaseItem labelTarget = new BaseItem(labelText);
		labelTarget.color = 0;
		labelTarget.x = clipX + 6;
		labelTarget.y = labelY;
		labelTarget.height = font.getHeight();
		labelTarget.font = font;
		labelTarget.width = font.stringWidth(labelTarget.text);
		addComponent(labelTarget);
		int blockTop = labelY + font.getHeight();
		int blockY = blockTop + 6;
		composeMenu = new ItemList2();
		composeMenu.itemGap = 6;
		composeMenu.leftPad = 6;
		composeMenu.solidHighlight = false;
		// The list fills the clip area below the label: clipHeight - blockY + clipY is the
		// distance from blockY down to the clip bottom.
		composeMenu.setBounds(clipX, blockY, clipWidth, clipHeight - blockY + clipY);
		composeMenu.setWidth(width);
		composeMenu.exitOnEdge = true;		
		
		// Width is the list's content width minus left padding on both sides (6 << 1 = 12 pixels);
		// height is half the clip height.
		contentField = new TextBlock(composeMenu.contentWidth - (composeMenu.leftPad << 1), (clipHeight >> 1));
		contentField.x = clipX;
		contentField.y = blockY;
		composeMenu.appendItem(contentField);
		sendButton = new Button("\u53d1\u9001", font);		 
		composeMenu.appendItem(sendButton);		
		backButton = new Button("\u8fd4\u56de", font);
		// The back button shares the send button's row and becomes list index 2, which onAction
		// and handleKey treat as back.
		composeMenu.placeInline(backButton);
		// Centres the pair with a 20-pixel gap: with clipWidth 200 and both buttons 40 wide, (200
		// - 100) / 2 = 50, so send starts at clipX + 50 and back at clipX + 110.
		sendButton.x = (clipWidth - (sendButton.width + 20 + backButton.width)) / 2 + clipX;
		backButton.x = sendButton.x + sendButton.width + 20;
		composeMenu.selectIndex(0);		
		addComponent(composeMenu);		
	}

	public void onAction(Object child, int action) {
		super.onAction(child, action);
		if (child == composeMenu) {
			if (composeMenu.selectedIndex == 0) {
				// The text block is not edited in place; the shared text box is seeded with its
				// current text and opened in mode 11 or 13.
				TextBoxScreen.lastText = contentField.text;
				if (messageType == 9) {
					GameCanvas.getTextBox().setMode((byte) 11);
				} 
				if (messageType == 17) {
					GameCanvas.getTextBox().setMode((byte) 13);
				}
			} else if (composeMenu.selectedIndex == 1) {
				// active is cleared just before sending and is not set back in this class, so
				// further presses on the same screen do nothing.
				if (!sendButton.active) return;
				// Null, empty or whitespace-only text shows a message and sends nothing.
				if (contentField.text == null || "".equals(contentField.text.trim())) {
					GameCanvas.showMessage("\u4e0d\u80fd\u4e3a\u7a7a!");
					return;
				}
				// Text flagged by containsSpecialChars is rejected outright; text that passes is
				// still run through sanitize before sending.
				if (GeometryUtil.containsSpecialChars(contentField.text)) {
					GameCanvas.showMessage("\u542b\u6709\u7279\u6b8a\u5b57\u7b26");
					return;
				}
				if (messageType == 9) {
					app.GameCanvas.statusText = "sending...begin";
					sendButton.active = false;
					GameCanvas.sendMessage(recipient.account, GeometryUtil.sanitize(contentField.text));
					app.GameCanvas.statusText = "sending...end";
					GameCanvas.instance.pendingValue = returnScreenId;
				} else if (messageType == 17) {
					app.GameCanvas.statusText = "sending...begin";
					sendButton.active = false;
					// A reply goes to the sender of MessageScreen.selectedMsg rather than to
					// recipient, so that message must be selected for type 17.
					GameCanvas.sendMessage(MessageScreen.selectedMsg.senderId, GeometryUtil.sanitize(contentField.text));
					app.GameCanvas.statusText = "sending...end";
					GameCanvas.instance.pendingValue = returnScreenId;
				}
			} else if (composeMenu.selectedIndex == 2) {
				GameCanvas.instance.pendingValue = returnScreenId;
			}
		}
	}
	
	public void handleKey() {
		super.handleKey();
		if (composeMenu.cursorEnabled) {
			// Send and back sit on one row, so this code handles UP (back to the text block) and
			// LEFT/RIGHT (between the buttons) itself and passes only FIRE to the list.
			if (composeMenu.selectedIndex == 1) {
				switch (app.GameCanvas.pressedAction) {
				case Canvas.UP:
					composeMenu.selectIndex(0);
					return;
				case Canvas.RIGHT:
					composeMenu.selectIndex(2);
					return;
				case Canvas.FIRE:
					composeMenu.handleKey();
					break;
				}
			} else if (composeMenu.selectedIndex == 2) {
				switch (app.GameCanvas.pressedAction) {
				case Canvas.UP:
					composeMenu.selectIndex(0);
					return;
				case Canvas.LEFT:
					composeMenu.selectIndex(1);
					return;
				case Canvas.FIRE:
					composeMenu.handleKey();
					break;
				}
			} else {
				// On the text block every key goes to the list, and the cursor is forced back on
				// afterwards.
				composeMenu.handleKey();
				composeMenu.cursorEnabled = true;
			}
		}
	}
	
	public void goBack() {
		GameCanvas.instance.pendingValue = returnScreenId;
	}

}
