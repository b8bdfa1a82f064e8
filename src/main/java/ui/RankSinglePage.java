/*
 * Shows one page of high scores for the board named by the static rankKey, rankType and
 * boardTitle, which must be set before construction. loadRows asks GameCanvas for a page of
 * UserInfo rows, then reads the page count and page number back from GameCanvas statics. buildList
 * turns each row into a list entry and adds paging controls. Paging changes currentPage and starts
 * RankSingleThread, which uses the static reloadRows and rebuildList accessors. Choosing another
 * player's challenge option hands the board and that player to LevelSelectScreen.
 */
package ui;

import java.util.Vector;

import javax.microedition.lcdui.Image;

//排行榜
public final class RankSinglePage extends BaseScreen {
	public ItemList2 rankList;
	private Vector rows;
	public static String rankKey;
	public static String rankType;
	private int currentPage;
	private int totalPages;
	public static String boardTitle;
	private int pageSize;
	private int loadedPage;

	public RankSinglePage() {
		pageSize = 10;
		currentPage = 1;

		System.out.println("CM_Rank_Single_Page");
		mode = 2;
		titleText = boardTitle;
		loadRows();
		buildList();
		addComponent(rankList);
		rankList.cursorEnabled = true;
		rankList.selectIndex(0);
	}

	private void loadRows() {
		// getBoardHighScores must leave GameCanvas.totalPages and GameCanvas.currentPage set,
		// since they are read right after; currentPage then takes the loaded number.
		rows = GameCanvas.getBoardHighScores(rankKey, rankType, currentPage, pageSize);
		totalPages = GameCanvas.totalPages;
		loadedPage = GameCanvas.currentPage;
		currentPage = loadedPage;
	}

	private void buildList() {
		rankList = new ItemList();
		rankList.setWidth(clipWidth);
		rankList.exitOnEdge = true;
		rankList.setBounds(clipX, clipY, clipWidth, clipHeight);
		int size = rows.size();

		for (int i = 0; i < size; i++) {
			TextAreaListItem item = null;
			UserInfo entry = (UserInfo) rows.elementAt(i);
			item = new TextAreaListItem();
			item.width = rankList.contentWidth;
			OptionList rowText = null;
			rowText = new OptionList();
			rowText.rightPad = 5;
			rowText.topPad = 2;
			rowText.bottomPad = 2;
			rowText.itemFont = Theme.smallFont;
			rowText.wrapNext = false;
			item.setTextArea(rowText);
			// A missing name is replaced in the UserInfo itself, so the row keeps 游客 when rebuilt.
			if (entry.userName == null || entry.userName.length() == 0)
				entry.userName = "游客";
			rowText.appendStyledText(entry.rank + ". "
					+ entry.userName, 0x000000);
			System.out.println(entry.completeDate);
			rowText.appendRight(GeometryUtil.formatTime(entry.completeDate), 0x000000);
			rowText.appendStyledText("分数:" + entry.score, 0x000000);
			// Only other players' rows get a selectable challenge option; the current user's row
			// has none.
			if (!entry.account.equals(GameCanvas.currentUser.account)) {
				rowText.appendRightText("发起挑战", 0x59a9de);
				rowText.selectableItems.addElement(rowText.items
						.lastElement());
			}
			rowText.cursorEnabled = false;
			rowText.selectIndex(0);
			// setTextArea runs again after the text is added, because the row height is computed
			// from the area's contentHeight.
			item.setTextArea(rowText);
			rankList.appendItem(item);
			item.setTextArea(rowText);
		}
		// With no rows, a placeholder item is shown and no paging controls are added.
		if (rows.size() == 0) {
			BaseItem emptyItem = GeometryUtil.createEmptyItem(rankList.contentWidth, (byte) (width / 40));
			rankList.appendItem(emptyItem);
			return;
		}
		GeometryUtil.paginate(rankList, width, totalPages, loadedPage);
	}

	private void reloadPage() {
		GameCanvas.setBusy();
		RankSingleThread thread = new RankSingleThread(this);
		thread.start();
	}

	public final void handleKey() {
		super.handleKey();
		rankList.cursorEnabled = true;
		rankList.handleKey();
	}

	public final void onAction(Object src, int a) {
		super.onAction(src, a);
		if (src == rankList) {
			BaseItem sel = rankList.getSelectedItem();
			// State 1 is handled as a paging row and state 0 as a score row. On page 3, 上一页 sets
			// currentPage to 2 and any other option sets it to 4 before reloading.
			switch (sel.state) {
			case 1:
				if (!(sel instanceof TextAreaListItem)) {
					break;
				}
				TextAreaListItem item = (TextAreaListItem) sel;
				BaseItem action = (BaseItem) item.textArea.selectableItems
						.elementAt(item.textArea.selectedIndex);
				if (action.text.equals("上一页")) {
					currentPage--;
					reloadPage();
					return;
				} else {
					currentPage++;
					reloadPage();
					return;
				}

			case 0:

				TextAreaListItem row = (TextAreaListItem) rankList
						.getSelectedItem();
				if (row.textArea.selectableItems.size() == 0) {
					break;
				}
				if (row.textArea.selectedIndex != 0) {
					break;
				}
				// Score rows come first in the list, in rows order, so the list index picks the
				// matching UserInfo.
				UserInfo entry = (UserInfo) rows
						.elementAt(rankList.selectedIndex);
				LevelSelectScreen.returnScreenId = 0xb;
				LevelSelectScreen.opponentUid = entry.account;
				LevelSelectScreen.savedLevelId = rankKey;
				GameCanvas.instance.pendingValue = 0x20;
				return;

			default:
				break;
			}
		}
	}

	public final void onPointerReleased() {
		super.onPointerReleased();
	}

	public final void onPointerPressed() {
		super.onPointerPressed();
	}

	public final void goBack() {
		GameCanvas.instance.pendingValue = 1;
	}

	// Accessors used by RankSingleThread
	static void reloadRows(RankSinglePage page) {
		page.loadRows();
	}
	
	static void rebuildList(RankSinglePage page) {
		page.buildList();
	}
}
