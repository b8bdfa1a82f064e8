/*
 * Shows two paged leaderboards under a two-tab bar. The overall list and its paging state are
 * static and are fetched in the constructor; the friends list is per instance and is fetched only
 * when its tab is chosen while it is still null. Each list is rebuilt from its Vector into rows of
 * rank, name, time and score, with a challenge action on other users' rows and a paging row from
 * GeometryUtil.paginate. Page changes adjust a page number and start a worker thread
 * (ScreenSwapBackThread or ScreenSwapThread) under GameCanvas.setBusy; the static helpers at the
 * bottom give those threads loading and rebuilding. handleKey passes focus between the tab bar and
 * the active list.
 */
package ui;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/** 排行榜.
 */
public final class RankScreen extends BaseScreen {
	/**
	 * Friends paging: pageNumber is the page to ask for, while totalPages and loadedPage are
	 * copied from GameCanvas after each fetch.
	 */
	private int pageNumber = 1;
	private int pageLength = 10;
	private int totalPages;
	private int loadedPage;
	
	/**
	 * Overall paging is static, so the page reached carries over to a newly created RankScreen.
	 */
	public static int topPageNumber = 1;
	private static int topPageLength = 10;
	public static int topTotalPages;
	public static int topLoadedPage;
	
	/**
	 * Handed on as LevelSelectScreen.savedLevelId when a challenge starts.
	 */
	public static String rankKey;
	
	public Vector friendRanks;	
	public static Vector topRanks;
	public ItemList2 topRankView, friendRankView;
	private ItemList2 tabMenu;
	public static UserInfo selectedRank;

	public static String screenTitle;

	/**
	 * Starts at the screen top and is moved down by tabHeight after the tab bar is added, so both
	 * lists begin below the tabs.
	 */
	private int listY = 0;
	private int tabHeight = 25;

	public RankScreen() {
		super();
		titleText = screenTitle;
		mode = 3;
		
		clipY = y;
		// Fetched synchronously before any view is built, because buildTopRankView reads topRanks
		// and topTotalPages.
		loadTopRanks();
		font = Theme.smallFont;
		listY = y;
		//int x, int y, int width, int height, int index
		tabMenu = addTabBar("\u603b\u6392\u540d", "\u597d\u53cb\u6392\u540d", x, listY, width, tabHeight, 0);
		tabMenu.listener = this;
		tabMenu.cursorEnabled = true;
		tabMenu.selectFirst();
		listY += tabHeight;
		buildTopRankView();
		addComponent(topRankView);
		topRankView.listener = this;
		topRankView.cursorEnabled = false;
	}

	private void buildFriendRankView() {
		friendRankView = new ItemList();
		friendRankView.setWidth(clipWidth);
		friendRankView.exitOnEdge = true;
		friendRankView.cursorEnabled = false;
		friendRankView.listener = this;
		// The height leaves room for the tab bar plus another 28 pixels (25 + 3).
		friendRankView.setBounds(clipX, listY, clipWidth, height - tabHeight - 25 - 3);
		int size = friendRanks.size();
		for (int i = 0; i < size; i++) {
			UserInfo user = (UserInfo) friendRanks.elementAt(i);
			TextAreaListItem item = new TextAreaListItem();
			System.out.println("++++++++++++============" + friendRanks.size());

			// Row width is taken from topRankView, so the overall view must already exist; the
			// constructor builds it before any friends list can be built.
			item.width = topRankView.contentWidth;
			OptionList list = new OptionList();
			list.rightPad = 5;
			list.bottomPad = 2;
			list.topPad = 2;
			list.itemFont = Theme.smallFont;
			list.clipEnabled = false;
			item.setTextArea(list);
			// A null or empty name is replaced with a fixed label in the UserInfo object itself,
			// so the change persists in friendRanks.
			if (user.userName==null||user.userName.length()==0)
			{
				user.userName="\u6e38\u5ba2";
			}
			list.appendStyledText(user.rank + "." + user.userName, 0);
			list.appendRight(GeometryUtil.formatTime(user.completeDate), 0);
			list.appendStyledText("  \u5206\u6570:" + user.score, 0);
			// Only rows of other users get the coloured challenge action, and it is the row's sole
			// selectable sub-item; onAction relies on this when it checks for size 0 and index 0.
			if (!user.account.equals(GameCanvas.currentUser.account))
			{
				list.appendRightText("\u53d1\u8d77\u6311\u6218", 0x59a9de);
				list.selectableItems.addElement(list.items.lastElement());
			}
			item.setTextArea(list);
			friendRankView.appendItem(item);
			item.setTextArea(list);
		}
		// An empty page gets one placeholder row and no paging row.
		if (size == 0) {
			friendRankView.appendItem(GeometryUtil.createEmptyItem(friendRankView.contentWidth, (byte) (width / 40)));
		} else {
			// The paging row is built from this list's totalPages and loadedPage, not from the
			// overall list's static values.
			GeometryUtil.paginate(friendRankView, width, totalPages, loadedPage);
		}
	}

	private void buildTopRankView() {
		topRankView = new ItemList();
		topRankView.setWidth(clipWidth);
		topRankView.exitOnEdge = true;
		topRankView.cursorEnabled = false;
		topRankView.listener = this;
		topRankView.setBounds(clipX, listY, clipWidth, 
				height - tabHeight - 25 - 3);
		int size = topRanks.size();
		for (int i = 0; i < size; i++) {
			UserInfo user = (UserInfo) topRanks.elementAt(i);
			TextAreaListItem item = new TextAreaListItem();
			item.width = topRankView.contentWidth;
			OptionList list = new OptionList();
			list.rightPad = 5;
			list.bottomPad = 2;
			list.topPad = 2;
			list.itemFont = Theme.smallFont;
			list.clipEnabled = false;
			item.setTextArea(list);
			if (user.userName==null||user.userName.length()==0)
			{
				user.userName="\u6e38\u5ba2";
			}
			list.appendStyledText(user.rank + "." + user.userName, 0);
			list.appendRight(GeometryUtil.formatTime(user.completeDate), 0);
			list.appendStyledText("  \u5206\u6570:" + user.score, 0);
			if (!user.account.equals(GameCanvas.currentUser.account))
			{
				list.appendRightText("\u53d1\u8d77\u6311\u6218", 0x59a9de);
				list.selectableItems.addElement(list.items.lastElement());
			}
			item.setTextArea(list);
			topRankView.appendItem(item);
			item.setTextArea(list);
		}
		if (size == 0) {
			topRankView.appendItem(GeometryUtil.createEmptyItem(topRankView.contentWidth, (byte) (width / 40)));
		} else {
			GeometryUtil.paginate(topRankView, width, topTotalPages, topLoadedPage);
		}
	}

	private void startTopPageLoad() {
		GameCanvas.setBusy();
		new ScreenSwapBackThread(this).start() ;
	}

	private void startFriendPageLoad() {
		GameCanvas.setBusy();
		new ScreenSwapThread(this).start() ;
	}

	private static void loadTopRanks() {
		// Requests topPageNumber, then overwrites it with GameCanvas.currentPage, so later steps
		// of plus or minus one start from the page reported as loaded.
		topRanks = GameCanvas.getHighScores(topPageNumber, topPageLength);
		topTotalPages = GameCanvas.totalPages;
		topPageNumber = topLoadedPage = GameCanvas.currentPage;
		System.out.println("TOP>SIZE+++++++" + topRanks.size());
	}
	
	public void onAction(Object child, int action) {
		super.onAction(child, action);
		if (child == tabMenu) {
			// Switching tabs removes both views from children and rebuilds the chosen one from its
			// current data, with the cursor off and nothing selected until DOWN moves focus in.
			if (tabMenu.selectedIndex == 0) {
				children.removeElement(friendRankView);
				children.removeElement(topRankView);
				buildTopRankView();
				children.addElement(topRankView);
				if (friendRankView != null) friendRankView.cursorEnabled = false;
				topRankView.cursorEnabled = false;
				topRankView.selectIndex(-1);
			} else if (tabMenu.selectedIndex == 1) {
				// The first visit to the friends tab only starts a load and returns without
				// building or adding a view here.
				if (friendRanks == null) {
					startFriendPageLoad();
					return;
				} else {
					children.removeElement(topRankView);
					children.removeElement(friendRankView);
					buildFriendRankView();
					children.addElement(friendRankView);
					friendRankView.cursorEnabled = false;
					if (topRankView != null) topRankView.cursorEnabled = false;
					friendRankView.selectIndex(-1);
				}
			}
		} else if (child == friendRankView) {
			BaseItem item = friendRankView.getSelectedItem();
			// Item state picks the case: 0 is handled as a rank row, 1 as the paging row.
			switch (item.state) {
			case 0:
				if (item instanceof TextAreaListItem) {
					TextAreaListItem listItem = (TextAreaListItem) item;
					// Proceeds only when the row has the challenge action and it is the selected
					// sub-item; the user's own rows have no sub-items and are skipped.
					if(listItem.textArea.selectableItems.size()==0||listItem.textArea.selectedIndex!=0)
						break;
					// The view index is used as the Vector index; rank rows are appended first and
					// in Vector order, so the two line up.
					UserInfo user = (UserInfo) friendRanks.elementAt(friendRankView.selectedIndex);
					LevelSelectScreen.returnScreenId = 12;
					LevelSelectScreen.opponentUid = user.account;
					LevelSelectScreen.savedLevelId = rankKey;
					// Sets up level selection with return id 12, the opponent account and rankKey,
					// then switches screens through pendingValue 32.
					GameCanvas.instance.pendingValue = 32;
				}
				break;
			case 1:
				if (item instanceof TextAreaListItem) {
					TextAreaListItem listItem = (TextAreaListItem) item;
					// The selected sub-item's text picks the direction: matching the fixed label
					// steps back one page, and anything else steps forward.
					BaseItem button = (BaseItem) listItem.textArea.selectableItems.elementAt(listItem.textArea.selectedIndex);				
					if (button.text.equals("\u4e0a\u4e00\u9875")) {
						pageNumber--;
					} else {
						pageNumber++;
					}
					startFriendPageLoad();
				}
				break;			
			}
		} else if (child == topRankView) {
			BaseItem item = topRankView.getSelectedItem();
			switch (item.state) {
			case 0:
				if (item instanceof TextAreaListItem) {
					TextAreaListItem listItem = (TextAreaListItem) item;
					System.out.println("##################:"+listItem.textArea.selectedIndex);
					if(listItem.textArea.selectableItems.size()==0||listItem.textArea.selectedIndex!=0)
						break;
					UserInfo user = (UserInfo) topRanks.elementAt(topRankView.selectedIndex);
					LevelSelectScreen.returnScreenId = 12;
					LevelSelectScreen.opponentUid = user.account;
					LevelSelectScreen.savedLevelId = rankKey;
					GameCanvas.instance.pendingValue = 32;
				}
				break;
			case 1:
				if (item instanceof TextAreaListItem) {
					TextAreaListItem listItem = (TextAreaListItem) item;
					BaseItem button = (BaseItem) listItem.textArea.selectableItems.elementAt(listItem.textArea.selectedIndex);
					if (button.text.equals("\u4e0a\u4e00\u9875")) {
						topPageNumber--;
					} else {
						topPageNumber++;
					}
					startTopPageLoad();
				}
				break;
			}
		}
	}

	public void handleKey() {
		super.handleKey();
		// While the tab bar has focus it receives every key; DOWN then moves focus into the
		// selected tab's list at its first row.
		if (tabMenu.cursorEnabled) {
			tabMenu.handleKey();
			switch (app.GameCanvas.pressedAction) {
			case Canvas.DOWN:
				if (tabMenu.selectedIndex == 0) {
					tabMenu.cursorEnabled = false;
					topRankView.cursorEnabled = true;
					topRankView.selectFirst();
				} else if (tabMenu.selectedIndex == 1) {
					tabMenu.cursorEnabled = false;
					friendRankView.cursorEnabled = true;
					friendRankView.selectFirst();
				}
				break;
			}
			return;
		}
		if (topRankView != null && topRankView.cursorEnabled) {
			// UP on the first row clears that row's sub-selection and cursor so nothing stays
			// highlighted, then returns focus to the tab bar.
			if (app.GameCanvas.pressedAction == Canvas.UP && topRankView.selectedIndex == 0) {
				if (topRankView.getSelectedItem() instanceof TextAreaListItem) {
					TextAreaListItem item = (TextAreaListItem)topRankView.getSelectedItem();
					item.textArea.cursorEnabled=false;
					item.textArea.selectIndex(-1);
				}
				tabMenu.cursorEnabled = true;
				topRankView.cursorEnabled = false;
				topRankView.selectIndex(-1);
				return;
			} else {
				topRankView.handleKey();
			}
		} else if (friendRankView != null && friendRankView.cursorEnabled) {
			// Same hand-back to the tab bar as for the overall list, applied to the friends list.
			if (app.GameCanvas.pressedAction == Canvas.UP && friendRankView.selectedIndex == 0) {
				if (friendRankView.getSelectedItem() instanceof TextAreaListItem) {
					TextAreaListItem item = (TextAreaListItem)friendRankView.getSelectedItem();
					item.textArea.cursorEnabled=false;
					item.textArea.selectIndex(-1);
				}				
				tabMenu.cursorEnabled = true;
				friendRankView.cursorEnabled = false;
				friendRankView.selectIndex(-1);
				return;
			} else {
				friendRankView.handleKey();
			}
		}
	}
	
	public void onPointerPressed() {
		super.onPointerPressed();
	}

	public void onPointerReleased() {
		super.onPointerReleased();
	}

	public void goBack() {
		// The return target depends on GameCanvas.rankTypeMode: 1 when it is set, otherwise 0.
		if (GameCanvas.rankTypeMode) {
			GameCanvas.instance.pendingValue = 1;
		} else {
			GameCanvas.instance.pendingValue = 0;
		}
	}

	// Helpers for the page loading threads.
	static void reloadTopRanks(RankScreen screen) {
		// The overall list is static, so this reloads it without reading the screen argument.
		loadTopRanks();
	}

	static void rebuildTopRankView(RankScreen screen) {
		screen.buildTopRankView();
	}

	static void loadFriendRanks(RankScreen screen) {
		// Fetches the requested friends page, then sets pageNumber to the page GameCanvas reports,
		// so paging steps start from the page shown.
		screen.friendRanks = GameCanvas.getFriendScores(screen.pageNumber, screen.pageLength);
		screen.totalPages = GameCanvas.totalPages;
		screen.loadedPage = GameCanvas.currentPage;
		screen.pageNumber = screen.loadedPage;
	}

	static void rebuildFriendRankView(RankScreen screen) {
		screen.buildFriendRankView();
	}
}
