/*
 * Lists the players matching the name and phone stored by setQuery, which must be called before
 * the screen is built. Each result row shows the name, province and city, and two selectable
 * links: add friend at inner index 0 and view at index 1. Adding calls GameCanvas.addFriend;
 * viewing hands the user to FriendScreen through its statics and sets the canvas's pending value.
 * Paging rows change searchPage and start a ResultRefreshThread, and the static helpers at the end
 * reload and rebuild for a given screen.
 */
package ui;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;


public final class SearchResultScreen extends BaseScreen {
	/**
	 * Requested page; overwritten with the page the server reported after each load.
	 */
	private int searchPage = 1;
	private int searchPageSize = 10;
	private int totalPages;
	private int loadedPage;
	private static String searchName;
	private static String searchPhone;
	public ItemList2 resultList;
	private Vector results;

	public static void setQuery(String name, String phone) {
		searchName = name;
		searchPhone = phone;
	}

	public SearchResultScreen() {
		this.mode = 2;
		this.titleText = "搜索结果";
		this.loadResults();
		this.buildResultList();
		this.addComponent(this.resultList);
		this.resultList.cursorEnabled = true;
		this.resultList.selectIndex(0);
	}

	private void buildResultList() {
		this.resultList = new ItemList();
		this.resultList.setWidth(this.width);
		this.resultList.exitOnEdge = true;
		this.resultList.setBounds(this.clipX, this.clipY, this.clipWidth, this.clipHeight);

		for(int i = 0; i < this.results.size(); ++i) {
			UserInfo user = (UserInfo) this.results.elementAt(i);
			TextAreaListItem item = new TextAreaListItem();
			item.width = this.resultList.contentWidth;
			OptionList list = new OptionList();
			list.rightPad = 5;
			list.bottomPad = 2;
			list.topPad = 2;
			list.itemFont = Theme.smallFont;
			list.clipEnabled = false;
			item.setTextArea(list);
			list.appendStyledText(user.userName, 0);
			BaseItem location = new BaseItem(0, new StringBuffer().append(user.province).append(user.city).toString(), list.itemFont);
			list.placeInline(location);
			// Location and view link are moved to half the content width after placement, lining
			// them up in a second column; a content width of 230 puts them at x 115.
			location.x = this.resultList.contentWidth / 2;
			// The add-friend link is registered before the view link, so it is inner selection 0
			// and the view link is 1.
			list.selectableItems.addElement(list.appendStyledText("添加好友", 5876190));
			BaseItem view = new BaseItem(5876190, "查看", list.itemFont);
			list.placeInline(view);
			view.x = this.resultList.contentWidth / 2;
			list.selectableItems.addElement(list.items.lastElement());
			list.cursorEnabled = false;
			list.selectIndex(0);
			item.setTextArea(list);
			this.resultList.appendItem(item);
			item.setTextArea(list);
		}

		if(this.results.size() == 0) {
			this.resultList.appendItem(GeometryUtil.createEmptyItem(this.resultList.contentWidth, (byte) (this.width / 40)));
		} else {
			GeometryUtil.paginate(this.resultList, this.width, this.totalPages, this.loadedPage);
		}

	}

	private void reloadResults() {
		GameCanvas.setBusy();
		(new ResultRefreshThread(this)).start();
	}

	private void loadResults() {
		this.results = GameCanvas.findPlayers(searchName, searchPhone, this.searchPage, this.searchPageSize);
		this.totalPages = GameCanvas.totalPages;
		this.loadedPage = GameCanvas.currentPage;
		this.searchPage = this.loadedPage;
	}

	public final void handleKey() {
		super.handleKey();
		if(this.resultList.cursorEnabled) {
			// Up on the first row moves the index to the last row before the list handles the key;
			// with five rows it becomes 4.
			switch(app.GameCanvas.pressedCode) {
			case Canvas.UP:
				if(this.resultList.selectedIndex == 0) {
					this.resultList.selectedIndex = (short) (this.resultList.items.size() - 1);
				}
				break;
			}
		}

		// The list keeps focus on every key, whatever the branch above did.
		this.resultList.cursorEnabled = true;
		this.resultList.handleKey();
	}

	public final void onAction(Object sender, int code) {
		super.onAction(sender, code);
		if(sender == this.resultList) {
			BaseItem selected = this.resultList.getSelectedItem();
			BaseItem baseItem;
			UserInfo userInfo;
			TextAreaListItem r;
			// State 0 rows are results; their row index is also the index into results, since rows
			// are appended in result order.
			switch(selected.state) {
			case 0:
				r = (TextAreaListItem) this.resultList.getSelectedItem();
				if(r.textArea.selectedIndex == 0) {
					userInfo = (UserInfo) this.results.elementAt(this.resultList.selectedIndex);
					GameCanvas.addFriend(userInfo.account);
				} else {
					FriendScreen.selectedFriend = (UserInfo) this.results.elementAt(this.resultList.selectedIndex);
					// FriendScreen.goBack matches this title to choose its own return value.
					FriendScreen.screenTitle = "好友搜索结果";
					GameCanvas.instance.pendingValue = 111;
				}
				break;
			// State 1 is a paging row; the label of its selected link picks the direction before
			// the refresh thread starts.
			case 1:
				r = (TextAreaListItem) selected;
				baseItem = (BaseItem) r.textArea.selectableItems.elementAt(r.textArea.selectedIndex);
				if(baseItem.text.equals("上一页")) {
					--this.searchPage;
					this.reloadResults();
				} else {
					++this.searchPage;
					this.reloadResults();
				}
			}
		}

	}

	public final void goBack() {
		GameCanvas.instance.pendingValue = 52;
	}

	/**
	 * Static hook that reloads the results for a given screen.
	 */
	static void reloadData(SearchResultScreen sr) {
		sr.loadResults();
	}

	static void rebuildList(SearchResultScreen sr) {
		sr.buildResultList();
	}
}
