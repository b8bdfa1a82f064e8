/*
 * Lists the levels from GameCanvas.getGameLevels, one row each with its title and a right-aligned
 * link, and preselects the row whose boardId equals savedLevelId. Choosing a level row sponsors a
 * challenge on it against opponentUid. Status "0" returns through pendingValue to returnScreenId,
 * any other status shows the challenge message, and a null result does nothing.
 */
package ui;

import java.util.Vector;

// screen 32, 发起挑战: the game's levels; picking one sponsors a challenge against opponentUid on it
public final class LevelSelectScreen extends BaseScreen {
	public static int returnScreenId;
	public static String opponentUid;
	public static String savedLevelId;
	private ItemList2 levelList;
	private Vector levels;

	public LevelSelectScreen() {
		titleText = "发起挑战";
		mode = 2;
		levels = GameCanvas.getGameLevels();
		levelList = new ItemList();
		levelList.setWidth(clipWidth);
		levelList.exitOnEdge = false;
		levelList.setBounds(clipX, clipY, clipWidth, clipHeight);
		int selected = 0;
		for (int i = 0; i < levels.size(); i++) {
			LabelRecord level = (LabelRecord) levels.elementAt(i);
			TextAreaListItem item = new TextAreaListItem();
			item.width = levelList.contentWidth;
			OptionList text = new OptionList();
			text.rightPad = 5;
			text.topPad = 2;
			text.bottomPad = 2;
			text.itemFont = Theme.smallFont;
			text.clipEnabled = false;
			item.setTextArea(text);
			text.appendStyledText(level.title, 0);
			text.appendRightText("发起挑战", 0x59a9de);
			text.selectableItems.addElement(text.items.lastElement());
			text.cursorEnabled = false;
			text.selectIndex(0);
			item.setTextArea(text);
			levelList.appendItem(item);
			// A null savedLevelId matches nothing, and when several rows match, the last one is
			// selected.
			if (level.boardId.equals(savedLevelId))
				selected = i;
		}
		if (levels.size() == 0)
			levelList.appendItem(GeometryUtil.createEmptyItem(levelList.contentWidth, (byte) (width / 40)));
		addComponent(levelList);
		levelList.cursorEnabled = true;
		levelList.selectIndex(selected);
	}

	public final void handleKey() {
		super.handleKey();
		levelList.handleKey();
	}

	public final void onAction(Object src, int a) {
		super.onAction(src, a);
		// Only rows in state 0 act; the "no data" row has state 2, so it is ignored.
		if (src == levelList && levelList.getSelectedItem().state == 0) {
			LabelRecord level = (LabelRecord) levels.elementAt(levelList.selectedIndex);
			ChallengeInfo challenge = GameCanvas.sponsorChallenge(1, "24", opponentUid, level.boardId);
			if (challenge == null)
				return;
			if ("0".equals(challenge.status))
				goBack();
			else
				GameCanvas.showMessage(challenge.message);
		}
	}

	public final void goBack() {
		// Leaves the target screen id for GameCanvas to switch to.
		GameCanvas.instance.pendingValue = returnScreenId;
	}
}
