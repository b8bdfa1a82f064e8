/*
 * Builds a form of two labelled input rows and a search button, and responds when the form reports
 * an action. The selected row decides the response: the first two rows switch the shared text box
 * into different modes, while the button row marks the canvas busy and starts a SearchThread with
 * this screen.
 */
package ui;

public final class AddFriendScreen extends BaseScreen {
	private ItemList2 form;
	public LabelField phoneField;
	public LabelField nicknameField;
	private Button searchButton;

	public AddFriendScreen() {
		this.mode = 2;
		this.titleText = "添加好友";
		this.form = new ItemList2();
		this.form.setBounds(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
		this.form.solidHighlight = false;
		this.form.topPad = 6;
		this.form.itemGap = 8;
		this.font = Theme.smallFont;
		// Labels get four fifths of the form's content width, so a content width of 200 gives 160.
		int labelWidth = this.form.contentWidth * 4 / 5;
		this.phoneField = new LabelField("手机号码:", this.font, labelWidth);
		// The value area is as wide as an eleven-digit sample in the current font.
		this.phoneField.setValueWidth(this.font.stringWidth("12332123432"));
		this.nicknameField = new LabelField("昵称:", this.font, labelWidth);
		this.nicknameField.setValueX(this.phoneField.valueX);
		this.nicknameField.setValueWidth(this.font.stringWidth("啊啊啊啊啊啊啊啊"));
		this.searchButton = new Button("搜索", this.font);
		this.form.appendItem(this.phoneField);
		this.form.appendItem(this.nicknameField);
		this.form.appendItem(this.searchButton);
		this.form.centerItem(this.searchButton);
		this.form.selectIndex(0);
		this.addComponent(this.form);
	}

	public final void onAction(Object sender, int action) {
		super.onAction(sender, action);
		if(sender == this.form) {
			switch(this.form.selectedIndex) {
			case 0:
				GameCanvas.getTextBox().setMode((byte) 3);
				break;
			case 1:
				GameCanvas.getTextBox().setMode((byte) 6);
				break;
			case 2:
				GameCanvas.setBusy();
				(new SearchThread(this)).start();
			}
		}

	}

	public final void handleKey() {
		super.handleKey();
		this.form.handleKey();
	}

	public final void goBack() {
		// Only records the canvas's next pending value; nothing else changes here.
		GameCanvas.instance.pendingValue = 5;
	}
}
