/*
 * Shows one arena challenge in one scrolling list: a header row with the challenge text wrapped to
 * width and a 参加 link, then one row per ranked player on the current page, each an OptionList
 * inside a TextAreaListItem. Selecting the header starts the challenge's level; a paging link
 * moves the static pageNumber and asks for screen 112, which ResetTask's default case builds as a
 * new RankScreen2.
 */
package ui;

import java.util.Vector;

// screen 112: an arena challenge, its players ranked by challenge score, and 参加 to play it
public final class RankScreen2 extends BaseScreen {
	/**
	 * Must be set before construction, because the constructor reads its challengerId and content
	 * with no null check.
	 */
	public static ChallengeInfo challenge;
	/**
	 * Static so the page survives the rebuild of this screen; starting the challenge or going back
	 * resets it to 1.
	 */
	private static int pageNumber = 1;
	private ItemList2 rankList;
	private Vector rows;

	public RankScreen2() {
		titleText = "挑战详情";
		mode = 2;
		rows = GameCanvas.getChallengerSituation(pageNumber, 10, challenge.challengerId);
		// The page requested is replaced by GameCanvas.currentPage once the fetch returns, and
		// later paging steps from that value.
		pageNumber = GameCanvas.currentPage;
		rankList = new ItemList();
		rankList.setWidth(clipWidth);
		rankList.exitOnEdge = false;
		rankList.setBounds(clipX, clipY, clipWidth, clipHeight);
		OptionList header = newRow();
		GeometryUtil.wrapText(header, challenge.content, header.contentWidth, 0);
		header.selectableItems.addElement(header.appendStyledText("参加", 0x59a9de));
		addRow(header);
		for (int i = 0; i < rows.size(); i++) {
			UserInfo user = (UserInfo) rows.elementAt(i);
			OptionList row = newRow();
			row.appendStyledText(user.rank + "." + user.userName, 0);
			row.appendRightText("分数:" + user.score, 0);
			addRow(row);
		}
		if (rows.size() == 0)
			rankList.appendItem(GeometryUtil.createEmptyItem(rankList.contentWidth, (byte) (width / 40)));
		else
			GeometryUtil.paginate(rankList, width, GameCanvas.totalPages, pageNumber);
		addComponent(rankList);
		rankList.cursorEnabled = true;
		rankList.selectIndex(0);
	}

	private OptionList newRow() {
		OptionList row = new OptionList();
		row.rightPad = 5;
		row.topPad = 2;
		row.bottomPad = 2;
		row.itemFont = Theme.smallFont;
		row.clipEnabled = false;
		row.setWidth(rankList.contentWidth - 13);
		return row;
	}

	private void addRow(OptionList row) {
		TextAreaListItem item = new TextAreaListItem();
		item.width = rankList.contentWidth;
		item.setTextArea(row);
		row.cursorEnabled = false;
		row.selectIndex(0);
		rankList.appendItem(item);
		item.setTextArea(row);
	}

	public final void handleKey() {
		super.handleKey();
		rankList.handleKey();
	}

	public final void onAction(Object src, int a) {
		super.onAction(src, a);
		if (src != rankList)
			return;
		TextAreaListItem item = (TextAreaListItem) rankList.getSelectedItem();
		// Index 0 is the header row, so selecting it stores the challenger and leaderboard ids on
		// GameCanvas and then starts the level.
		if (rankList.selectedIndex == 0) {
			pageNumber = 1;
			GameCanvas.challengerId = challenge.challengerId;
			GameCanvas.closeTextBox();
			GameCanvas.leaderboardId = challenge.leaderboardId;
			GameCanvas.listener.startLevel(challenge.leaderboardId);
		} else if (item.state == 1) {
			BaseItem link = (BaseItem) item.textArea.selectableItems.elementAt(item.textArea.selectedIndex);
			// A link whose text is 上一页 steps back one page and any other link steps forward, e.g.
			// page 2 becomes 1 or 3.
			pageNumber += link.text.equals("上一页") ? -1 : 1;
			GameCanvas.instance.pendingValue = 112;
		}
	}

	public final void goBack() {
		pageNumber = 1;
		GameCanvas.instance.pendingValue = 3;
	}
}
