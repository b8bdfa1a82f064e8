/*
 * Shows two tabs of achievement data: the player's own achievements, which are split once into
 * unlocked and locked lists, and a paged ranking of users. The ranking is fetched by
 * AchieveLoadThread, which runs loadData and then buildPages. Key handling moves focus among three
 * areas: the tab bar, the achievement page and the rank page. Exactly one area should have its
 * cursor enabled at a time. Paging state lives in static fields, so it is shared across screen
 * instances and kept between visits.
 */
package ui;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;


public final class AchievementScreen extends BaseScreen {
	/**
	 * This is the page that gets requested. loadData overwrites it with the page number GameCanvas
	 * reports back.
	 */
	private static int page = 1;
	private static int pageSize = 10;
	private static int totalPages, loadedPage;
	public static Vector achieveRanks;
	public static Vector unlockedList;
	public static Vector lockedList;
	public ItemList2 myPage;
	public ItemList2 rankPage;
	private ItemList2 tabBar;
	private int startY = 0;
	private int tabHeight = 25;

	public AchievementScreen() {
		mode = 3;
		clipY = y;

		// The split happens only when a cached list is missing, so an achievement's later change
		// of state shows up only after both lists are cleared.
		if (lockedList == null || unlockedList == null) {
			Vector all = GameCanvas.getAchievements();
			int count = all.size();
			lockedList = new Vector();
			unlockedList = new Vector();
			for (int i = 0; i < count; i++) {
				Achievement a = (Achievement) all.elementAt(i);
				if (!a.unlocked)
					lockedList.addElement(a);
				else
					unlockedList.addElement(a);
			}
		}

		font = Theme.smallFont;
		// Both pages start at startY, which is moved below the tab bar at the start of the page
		// area.
		startY = y;
		tabBar = addTabBar("我的成就", "成就排行", x, startY, width, tabHeight, 0);
		tabBar.listener = this;
		// Focus starts on the tab bar, while the page below is built with its cursor off.
		tabBar.cursorEnabled = true;
		tabBar.selectFirst();
		startY += tabHeight;
		buildMyPage();
		addComponent(myPage);
		myPage.listener = this;
		myPage.cursorEnabled = false;
		myPage.selectFirst();
	}

	/**
	 * Builds one entry per UserInfo in achieveRanks, in the same order, so an entry's index
	 * matches its user's index in achieveRanks. onAction relies on this to pick the friend.
	 */
	private void buildRankPage() {
		rankPage = new ItemList();
		rankPage.listener = this;
		rankPage.setWidth(clipWidth);
		rankPage.cursorEnabled = false;
		rankPage.setBounds(clipX, startY, clipWidth, height - tabHeight - 25
				- 3);
		rankPage.listener = this;

		int count = achieveRanks.size();
		for (int i = 0; i < count; i++) {
			UserInfo u = (UserInfo) achieveRanks.elementAt(i);
			TextAreaListItem item = new TextAreaListItem();
			item.verticalPad = 6;
			item.width = rankPage.contentWidth;
			OptionList ta = new OptionList();
			// The padding scales with screen width; for example, 240 pixels gives 6.
			ta.rightPad = (byte) (width / 40);
			ta.bottomPad = 6;
			ta.topPad = 6;
			ta.itemGap = 3;
			ta.itemFont = Theme.smallFont;
			ta.clipEnabled = false;
			item.setTextArea(ta);

			BaseItem ti = ta.appendStyledText(u.userName, 0);
			ti.font = Theme.boldSmallFont;
			System.out.println(u.userName);
			ta.placeRight(new ImageItem(0, GameCanvas.achievementIcon));

			ta.appendText(new StringBuffer("已获得").append(u.achieveCount)
					.append("个成就").toString());

			ta.appendRightText(new StringBuffer().append(u.gameFeint).toString(), 0);

			item.setTextArea(ta);
			rankPage.appendItem(item);
			item.setTextArea(ta);
			ta.cursorEnabled = false;
			ta.selectIndex(0);
		}
		// An empty result gets a single placeholder item. Otherwise paging controls are added
		// using the totalPages and loadedPage values stored by loadData.
		if (count == 0) {
			rankPage.appendItem(GeometryUtil.createEmptyItem(rankPage.contentWidth,
					(byte) (width / 40)));
		} else {
			GeometryUtil.paginate(rankPage, width, totalPages, loadedPage);
		}
	}

	/**
	 * Builds the achievement page with unlocked cards first, then locked ones. It is rebuilt from
	 * the cached lists every time the first tab is chosen.
	 */
	private void buildMyPage() {
		myPage = new ItemList();
		myPage.setWidth(clipWidth);
		myPage.cursorEnabled = false;
		myPage.setBounds(clipX, startY, clipWidth, height - tabHeight - 25 - 3);
		myPage.listener = this;
		int unlocked = unlockedList.size();
		int locked = lockedList.size();
		for (int i = 0; i < unlocked; i++) {
			Achievement a = (Achievement) unlockedList.elementAt(i);
			AvatarItem card = new AvatarItem();
			card.verticalPad = 6;
			card.highlighted = true;
			card.setAvatar(GameCanvas.unlockedIcon);
			card.width = myPage.contentWidth;

			OptionList content = new OptionList();
			content.rightPad = (byte) (width / 40);
			content.bottomPad = 6;
			content.topPad = 6;
			content.itemFont = Theme.smallFont;
			content.clipEnabled = false;

			card.layoutText(content);
			BaseItem ti = content.appendStyledText(a.title, 0);
			ti.font = Theme.boldSmallFont;
			content.appendItem(new ImageItem(0, GameCanvas.achievementIcon));
			content.appendWrapped(new StringBuffer().append(a.description).toString(), 0);
			// On screens wider than 200 pixels, the feint icon shares the value's line. It is
			// placed just left of the right-aligned value, for example at x 150 when the value is
			// at 170 and the icon is 20 wide. Narrower screens put the icon and the value on
			// separate lines.
			if (width > 200) {
				ti = new ImageItem(0, GameCanvas.feintIcon);
				content.placeInline(ti);
				BaseItem desc = content.appendRightText(String.valueOf(a.feint), 0);
				ti.x = desc.x - ti.width;
			} else {
				content.appendItem(new ImageItem(0, GameCanvas.feintIcon));
				content.appendStyledText(String.valueOf(a.feint), 0);
			}
			content.cursorEnabled = false;
			content.selectIndex(0);
			card.layoutText(content);
			myPage.appendItem(card);
			card.layoutText(content);
		}

		// Locked cards show only the title and the wrapped description, with tighter padding and
		// no feint value.
		for (int i = 0; i < locked; i++) {
			Achievement a = (Achievement) lockedList.elementAt(i);
			AvatarItem card = new AvatarItem();
			card.highlighted = true;
			card.setAvatar(GameCanvas.lockedIcon);
			card.width = myPage.contentWidth;
			OptionList detail = new OptionList();
			detail.rightPad = (byte) (width / 40);
			detail.bottomPad = 2;
			detail.topPad = 2;
			detail.itemFont = Theme.smallFont;
			detail.clipEnabled = false;
			card.layoutText(detail);
			BaseItem ti = detail.appendStyledText(a.title, 0);
			ti.font = Theme.boldSmallFont;
			GeometryUtil.wrapText(detail, a.description, detail.contentWidth, 0);
			card.layoutText(detail);
			myPage.appendItem(card);
			card.layoutText(detail);
			detail.cursorEnabled = false;
			detail.selectIndex(0);
		}
		if (unlocked + locked == 0) {
			BaseItem empty = GeometryUtil.createEmptyItem(myPage.contentWidth,
					(byte) (width / 40));
			myPage.appendItem(empty);
		}
	}

	public final void onAction(Object source, int action) {
		super.onAction(source, action);
		// Switching tabs removes both pages before adding one back, so only the chosen page is a
		// child. The cursor stays on the tab bar.
		if (source == tabBar) {
			if (tabBar.selectedIndex == 0) {
				children.removeElement(rankPage);
				children.removeElement(myPage);
				buildMyPage();
				children.addElement(myPage);
				if (rankPage != null) {
					rankPage.cursorEnabled = false;
				}
				myPage.cursorEnabled = false;
				myPage.selectIndex(-1);
				return;
			} else if (achieveRanks == null) {
				children.removeElement(myPage);
				children.removeElement(rankPage);
				reloadAchieves();
				return;
			} else {
				children.removeElement(myPage);
				children.removeElement(rankPage);
				buildRankPage();
				children.addElement(rankPage);
				rankPage.cursorEnabled = false;
				if (myPage != null) {
					myPage.cursorEnabled = false;
				}
				rankPage.selectIndex(-1);
				return;
			}
		}

		if (source == rankPage) {
			BaseItem bi = rankPage.getSelectedItem();
			// An item in state 0 is a user entry and opens that user through FriendScreen. An item
			// in state 1 is a paging control. Its selected inner item decides the direction: the
			// label meaning "previous page" steps back, and any other label steps forward.
			switch (bi.state) {
			default:
				break;

			case 0:
				FriendScreen.selectedFriend = (UserInfo) achieveRanks
						.elementAt(rankPage.selectedIndex);
				FriendScreen.screenTitle = "成就排行";
				GameCanvas.instance.pendingValue = 111;
				break;

			case 1:
				if (bi instanceof TextAreaListItem) {
					TextAreaListItem ta = (TextAreaListItem) bi;
					bi = (BaseItem) ta.textArea.selectableItems
							.elementAt(ta.textArea.selectedIndex);
					if (bi.text.equals("上一页")) {
						page--;
						reloadAchieves();
					} else {
						page++;
						reloadAchieves();
					}
				}
				break;
			}
			return;
		}
	}

	private void reloadAchieves() {
		// The busy state is set before the thread starts, and AchieveLoadThread clears it when it
		// finishes.
		GameCanvas.instance.setBusy();
		Thread t = new AchieveLoadThread(this);
		t.start();
	}

	public final void handleKey() {
		super.handleKey();
		if (tabBar.cursorEnabled) {
			tabBar.handleKey();
			switch (app.GameCanvas.pressedAction) {
			default:
				break;

			// DOWN moves focus from the tab bar into the page that matches the selected tab,
			// starting at its first item.
			case Canvas.DOWN:
				if (tabBar.selectedIndex == 0) {
					tabBar.cursorEnabled = false;
					myPage.cursorEnabled = true;
					myPage.selectFirst();

				} else if (tabBar.selectedIndex == 1) {
					tabBar.cursorEnabled = false;
					rankPage.cursorEnabled = true;
					rankPage.selectFirst();

				}
				break;
			}
			return;
		}

		if (myPage != null && myPage.cursorEnabled) {
			// UP on the first item hands focus back to the tab bar. It also clears the selection,
			// including the inner text box of an AvatarItem. Any other key goes to the page.
			if (app.GameCanvas.pressedAction == Canvas.UP
					&& myPage.selectedIndex == 0) {
				if (myPage.getSelectedItem() instanceof AvatarItem) {
					AvatarItem ti = (AvatarItem) myPage.getSelectedItem();
					ti.textBox.cursorEnabled = false;
					ti.textBox.selectIndex(-1);
				}
				tabBar.cursorEnabled = true;
				myPage.cursorEnabled = false;
				myPage.selectIndex(-1);
			} else {
				myPage.handleKey();
			}
			return;
		}

		if (rankPage != null && rankPage.cursorEnabled) {
			if (app.GameCanvas.pressedAction == Canvas.UP
					&& rankPage.selectedIndex == 0) {
				if (rankPage.getSelectedItem() instanceof AvatarItem) {
					AvatarItem ti = (AvatarItem) rankPage.getSelectedItem();
					ti.textBox.cursorEnabled = false;
					ti.textBox.selectIndex(-1);
				}
				tabBar.cursorEnabled = true;
				rankPage.cursorEnabled = false;
				rankPage.selectIndex(-1);
			} else {
				rankPage.handleKey();
			}
			return;
		}
	}

	public final void goBack() {
		GameCanvas.instance.pendingValue = 0;
	}

	static void loadData(AchievementScreen r) {
		// page and pageSize are sent with each request, and totalPages and currentPage are read
		// back from GameCanvas afterwards.
		achieveRanks = GameCanvas.getAchievementRanks("-1", page, pageSize);
		totalPages = GameCanvas.totalPages;
		page = loadedPage = GameCanvas.currentPage;
	}

	/**
	 * This gives AchieveLoadThread access to the private buildRankPage.
	 */
	static void buildPages(AchievementScreen r) {
		r.buildRankPage();
	}
}
