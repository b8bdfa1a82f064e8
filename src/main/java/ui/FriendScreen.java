/*
 * Shows the profile of the user held in selectedFriend: a header row with name, city and an
 * add-friend button, a two-tab bar, and below it a paged list for whichever tab is selected. Data
 * comes from GameCanvas requests, and paging totals are read from GameCanvas.totalPages and
 * currentPage straight after each call. Page changes are handed to background threads, and the
 * static helpers at the end reload data for a given screen. Keyboard focus belongs to one part at
 * a time, tracked by the cursorEnabled flags of the header list, the tabs and the two lists.
 */
package ui;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;


public final class FriendScreen extends BaseScreen {
	/**
	 * Page to request next; each load overwrites it with the page the server reported.
	 */
	private int friendPage = 1;
	private int friendPageSize = 10;
	/**
	 * Paging totals from the last friend load, passed to paginate when the list is built.
	 */
	private int friendTotalPages;
	private int friendLoadedPage;
	private int downloadPage = 1;
	private int downloadPageSize = 10;
	private int downloadTotalPages;
	private int downloadLoadedPage;
	/**
	 * Must be set before the screen is built; the header, both loaders and the add-friend action
	 * read it.
	 */
	public static UserInfo selectedFriend;
	/**
	 * Chooses where goBack returns to.
	 */
	public static String screenTitle;
	public ItemList2 friendList;
	/**
	 * TextHolder entries shown on the first tab.
	 */
	private Vector friendItems;
	/**
	 * TipRecord entries for the second tab; null until the first load, which onAction uses to tell
	 * whether loading is still needed.
	 */
	private Vector downloadItems;
	public ItemList2 downloadList;
	private AvatarItem addFriendItem;
	private ItemList2 tabs;
	/**
	 * Running y where the next part is placed; it grows as the header and tabs are laid out, and
	 * both lists start here.
	 */
	private int listTop;
	/**
	 * Filled by refreshDownloads and drawn scaled to 35 by 35 on the first download row.
	 */
	private Image defaultAvatar = null;

	public FriendScreen() {
		this.mode = 1;
		this.listTop = this.clipY;
		this.buildHeader();
		this.addComponent(this.addFriendItem);
		// A header at y 20 with height 41 puts the tabs at 20 + 41 + 1 + 2 = 64 and the lists at
		// 64 + 25 = 89.
		this.listTop = this.addFriendItem.y + this.addFriendItem.height;
		this.listTop += 1;
		this.font = Theme.smallFont;
		this.listTop += 2;
		this.tabs = this.addTabBar("TA的动态", "TA的游戏", this.clipX, this.listTop, this.clipWidth, 25, 6);
		this.tabs.cursorEnabled = true;
		this.tabs.selectFirst();
		this.listTop += 25;
		// Data must be loaded before the list is built, because building iterates friendItems.
		this.loadFriends();
		this.buildFriendList();
		this.addComponent(this.friendList);
		this.friendList.cursorEnabled = false;
	}

	private void buildHeader() {
		this.addFriendItem = new AvatarItem(this.clipY, this.clipWidth);
		this.addFriendItem.setAvatar(GameCanvas.avatarIcon);
		OptionList list = new OptionList();
		list.itemFont = Theme.mediumFont;
		// Matches the text width layoutText will give the list: row width minus image, both side
		// paddings and gap.
		list.setWidth(this.addFriendItem.width - this.addFriendItem.avatar.getWidth() - this.addFriendItem.leftPad - this.addFriendItem.rightPad - this.addFriendItem.gap);
		list.topPad = 5;
		list.appendStyledText(selectedFriend.userName, 5876190);
		System.out.println(new StringBuffer().append("++++").append(selectedFriend.city).toString());
		list.appendStyledText(selectedFriend.city, 0);
		BaseItem btn = new BaseItem(16748288, "加好友", list.itemFont);
		list.placeRight(btn);
		// Only the button is registered as selectable, so any action the header list sends comes
		// from it.
		list.selectableItems.addElement(list.items.lastElement());
		list.cursorEnabled = false;
		this.addFriendItem.layoutText(list);
		// Routes the header list's actions to onAction with that list as the sender.
		this.addFriendItem.textBox.listener = this;
	}

	private void loadFriends() {
		this.friendItems = GameCanvas.getUserMovements(selectedFriend.account, this.friendPage, this.friendPageSize);
		// Paging totals are read from shared canvas statics right after the request.
		this.friendTotalPages = GameCanvas.totalPages;
		this.friendLoadedPage = GameCanvas.currentPage;
		this.friendPage = this.friendLoadedPage;
	}

	/**
	 * Branches are tested in the order header, tabs, friend list, download list, so only the first
	 * part with its cursor enabled handles the key.
	 */
	public final void handleKey() {
		super.handleKey();
		if(this.addFriendItem.textBox.cursorEnabled) {
			switch(app.GameCanvas.pressedCode) {
			// Moving down rebuilds the header item from scratch, dropping its selection state,
			// swaps it into children and passes focus to the tabs.
			case Canvas.DOWN:
				this.tabs.cursorEnabled = true;
				this.children.removeElement(this.addFriendItem);
				this.addFriendItem = null;
				this.buildHeader();
				this.addComponent(this.addFriendItem);
				this.addFriendItem.textBox.cursorEnabled = false;
				return;
			case Canvas.FIRE:
				this.addFriendItem.textBox.handleKey();
			}
		} else if(this.tabs.cursorEnabled) {
			// The tabs handle the key first; up then returns focus to the header button, and down
			// enters the selected tab's list at its first row.
			this.tabs.handleKey();
			switch(app.GameCanvas.pressedAction) {
			case Canvas.UP:
				this.addFriendItem.textBox.cursorEnabled = true;
				this.addFriendItem.textBox.selectFirst();
				this.tabs.cursorEnabled = false;
				break;
			case Canvas.DOWN:
				if(this.tabs.selectedIndex == 0) {
					this.tabs.cursorEnabled = false;
					this.friendList.cursorEnabled = true;
					this.friendList.selectFirst();
					return;
				}

				if(this.tabs.selectedIndex == 1) {
					this.tabs.cursorEnabled = false;
					this.downloadList.cursorEnabled = true;
					this.downloadList.selectFirst();
				}
			}
		} else if(this.friendList != null && this.friendList.cursorEnabled) {
			// Up on the first row hands focus back to the tabs and clears the row selection with
			// -1.
			if(app.GameCanvas.pressedAction == Canvas.UP && this.friendList.selectedIndex == 0) {
				this.tabs.cursorEnabled = true;
				this.friendList.cursorEnabled = false;
				this.friendList.selectIndex(-1);
			} else {
				this.friendList.handleKey();
			}
		} else if(this.downloadList != null && this.downloadList.cursorEnabled) {
			// Up on the first row, or on an empty list, returns focus to the tabs, switching off
			// the row's inner cursor and scrolling to the cleared selection.
			if(app.GameCanvas.pressedAction == Canvas.UP && (this.downloadList.selectedIndex == 0 || this.downloadList.items.size() == 0)) {
				this.tabs.cursorEnabled = true;
				this.downloadList.cursorEnabled = false;
				AvatarItem item = (AvatarItem) this.downloadList.getSelectedItem();
				item.textBox.cursorEnabled = false;
				this.downloadList.selectedIndex = -1;
				this.downloadList.scrollIntoView();
				return;
			}

			this.downloadList.handleKey();
		}

	}

	public final void onAction(Object sender, int code) {
		super.onAction(sender, code);
		TipRecord tipRecord;
		// The header list's only selectable entry is the button, so this is an add-friend request
		// for the shown user.
		if(sender == this.addFriendItem.textBox) {
			System.out.println("addFriendButton press");
			GameCanvas.addFriend(selectedFriend.account);
			System.out.println("addFriendButton press");
		} else if(sender == this.tabs) {
			// Tab 0 rebuilds the friend list from the loaded items and puts it in place of either
			// list.
			if(this.tabs.selectedIndex == 0) {
				this.children.removeElement(this.downloadList);
				this.children.removeElement(this.friendList);
				this.buildFriendList();
				this.children.addElement(this.friendList);
				this.friendList.cursorEnabled = false;
				if(this.downloadList != null) {
					this.downloadList.cursorEnabled = false;
					return;
				}
			} else if(this.tabs.selectedIndex == 1) {
				// The first visit to tab 1 only starts the background load and returns, leaving
				// the current list on screen.
				if(this.downloadItems == null) {
					this.loadNextPage();
					return;
				}

				this.children.removeElement(this.friendList);
				this.children.removeElement(this.downloadList);
				this.buildDownloadList();
				this.children.addElement(this.downloadList);
				this.friendList.cursorEnabled = false;
				this.downloadList.cursorEnabled = true;
			}
		} else {
			String url;
			if(sender == this.friendList) {
				BaseItem selected = this.friendList.getSelectedItem();
				// State 1 marks a paging row; the label of its selected link decides whether the
				// page goes down or up before a reload starts.
				switch(selected.state) {
				case 1:
					TextAreaListItem row = (TextAreaListItem) selected;
					BaseItem link = (BaseItem) row.textArea.selectableItems.elementAt(row.textArea.selectedIndex);
					if(link.text.equals("上一页")) {
						System.out.println("...prePage");
						this.friendPage--;
						this.loadPrevPage();
					} else {
						System.out.println("...nextPage");
						this.friendPage++;
						this.loadPrevPage();
					}
				default:
				}
			} else if(sender == this.downloadList) {
				BaseItem selected = this.downloadList.getSelectedItem();
				switch(selected.state) {
				case 0:
					AvatarItem firstRow;
					// The first download row is an AvatarItem and the rest are TextAreaListItems,
					// as built in buildDownloadList; in either, inner selection 0 opens the
					// record's detailsUrl. The row index indexes downloadItems directly because
					// rows are appended in record order.
					if(this.downloadList.selectedIndex == 0) {
						firstRow = (AvatarItem) this.downloadList.getSelectedItem();
						if(firstRow.textBox.selectedIndex == 0) {
							tipRecord = (TipRecord) this.downloadItems.elementAt(this.downloadList.selectedIndex);
							url = tipRecord.detailsUrl;
							GeometryUtil.openUrl(GameCanvas.midlet, url);
							return;
						}
					} else {
						TextAreaListItem row = (TextAreaListItem) this.downloadList.getSelectedItem();
						if(row.textArea.selectedIndex == 0) {
							tipRecord = (TipRecord) this.downloadItems.elementAt(this.downloadList.selectedIndex);
							url = tipRecord.detailsUrl;
							GeometryUtil.openUrl(GameCanvas.midlet, url);
						}
					}
					break;
				// Paging row for downloads: the label picks the direction, and the download loader
				// runs in both cases.
				case 1:
					TextAreaListItem pager = (TextAreaListItem) selected;
					BaseItem link = (BaseItem) pager.textArea.selectableItems.elementAt(pager.textArea.selectedIndex);
					if(link.text.equals("上一页")) {
						System.out.println("...prePage");
						this.downloadPage--;
						this.loadNextPage();
					} else {
						System.out.println("...nextPage");
						this.downloadPage++;
						this.loadNextPage();
					}
				}
			}
		}

	}

	/**
	 * Builds a fresh ItemList from friendItems each time, one wrapped-text row per entry, followed
	 * by either a placeholder row or paging controls.
	 */
	public final void buildFriendList() {
		this.friendList = new ItemList();
		this.friendList.setWidth(this.clipWidth);
		this.friendList.exitOnEdge = true;
		this.friendList.cursorEnabled = false;
		this.friendList.listener = this;

		int i;
		for(i = 0; i < this.friendItems.size(); ++i) {
			TextHolder textHolder = (TextHolder) this.friendItems.elementAt(i);
			TextAreaListItem item = new TextAreaListItem();
			System.out.println(new StringBuffer().append("---------------").append(textHolder.text).toString());
			item.width = this.friendList.contentWidth;
			OptionList list = new OptionList();
			list.rightPad = 5;
			list.bottomPad = 2;
			list.topPad = 2;
			list.itemFont = Theme.smallFont;
			list.clipEnabled = false;
			item.setTextArea(list);
			GeometryUtil.wrapText(list, textHolder.text, list.contentWidth, 0);
			list.cursorEnabled = false;
			list.selectIndex(0);
			item.setTextArea(list);
			this.friendList.appendItem(item);
			item.setTextArea(list);
		}

		if(this.friendItems.size() == 0) {
			// The placeholder size is width / 40 as a byte, for example 6 for a width of 240.
			this.friendList.appendItem(GeometryUtil.createEmptyItem(this.friendList.contentWidth, (byte) (this.width / 40)));
		} else {
			GeometryUtil.paginate(this.friendList, this.width, this.friendTotalPages, this.friendLoadedPage);
		}

		// For clipHeight 280 and listTop 89 the list is 280 + 25 - 89 = 216 tall.
		this.friendList.setBounds(this.clipX, this.listTop, this.clipWidth, this.clipHeight + 25 - this.listTop);
		this.friendList.cursorEnabled = false;
	}

	/**
	 * Builds a fresh ItemList from downloadItems: the first record gets an AvatarItem with the
	 * default image, later ones a TextAreaListItem. Each row holds the wrapped name, an empty
	 * line, and a download button placed to the right and registered as selectable.
	 */
	public final void buildDownloadList() {
		this.downloadList = new ItemList();
		this.downloadList.setWidth(this.clipWidth);
		this.downloadList.exitOnEdge = true;
		this.downloadList.cursorEnabled = false;
		this.downloadList.listener = this;

		int i;
		for(i = 0; i < this.downloadItems.size(); ++i) {
			TipRecord tipRecord = (TipRecord) this.downloadItems.elementAt(i);
			System.out.println("this is listBind_TA_Game");
			if(i == 0) {
				AvatarItem item = new AvatarItem();
				item.verticalPad = 6;
				item.leftPad = 0;
				item.rightPad = 0;
				item.highlighted = false;
				item.gap = 0;
				// Relies on defaultAvatar, which refreshDownloads fills once a non-empty page
				// arrives.
				item.setAvatar(GeometryUtil.scaleImage(this.defaultAvatar, 35, 35));
				item.width = this.downloadList.contentWidth;
				OptionList list = new OptionList();
				list.leftPad = 0;
				list.rightPad = 5;
				list.bottomPad = 2;
				list.topPad = 2;
				list.itemGap = 0;
				list.itemFont = Theme.smallFont;
				list.clipEnabled = false;
				item.layoutText(list);
				GeometryUtil.wrapText(list, tipRecord.name, list.contentWidth, 5876190);
				BaseItem downloadButton = new BaseItem(16580608, "下载", list.itemFont);
				list.appendText("");
				list.placeRight(downloadButton);
				list.selectableItems.addElement(list.items.lastElement());
				list.cursorEnabled = false;
				list.selectIndex(0);
				item.layoutText(list);
				this.downloadList.appendItem(item);
				item.layoutText(list);
			} else {
				TextAreaListItem item = new TextAreaListItem();
				item.verticalPad = 6;
				item.leftPad = 0;
				System.out.println("this is listBind_TA_Game");
				item.width = this.downloadList.contentWidth;
				OptionList list = new OptionList();
				list.rightPad = 5;
				list.bottomPad = 6;
				list.topPad = 6;
				list.itemGap = 0;
				list.itemFont = Theme.smallFont;
				list.clipEnabled = false;
				item.setTextArea(list);
				GeometryUtil.wrapText(list, tipRecord.name, list.contentWidth, 5876190);
				BaseItem downloadButton = new BaseItem(16580608, "下载", list.itemFont);
				list.appendText("");
				list.placeRight(downloadButton);
				list.selectableItems.addElement(list.items.lastElement());
				list.cursorEnabled = false;
				list.selectIndex(0);
				item.setTextArea(list);
				this.downloadList.appendItem(item);
				item.setTextArea(list);
			}
		}

		if(this.downloadItems.size() == 0) {
			this.downloadList.appendItem(GeometryUtil.createEmptyItem(this.downloadList.contentWidth, (byte) (this.width / 40)));
		} else {
			GeometryUtil.paginate(this.downloadList, this.width, this.downloadTotalPages, this.downloadLoadedPage);
		}

		this.downloadList.setBounds(this.clipX, this.listTop, this.clipWidth, this.clipHeight + 25 - this.listTop);
		this.downloadList.cursorEnabled = false;
	}

	private void loadPrevPage() {
		GameCanvas.setBusy();
		(new PrevPageThread(this)).start();
	}

	private void loadNextPage() {
		GameCanvas.setBusy();
		(new NextPageThread(this)).start();
	}

	/**
	 * Titles other than these three leave pendingValue unchanged.
	 */
	public final void goBack() {
		if(screenTitle == "好友首页") {
			GameCanvas.instance.pendingValue = 5;
		} else if (screenTitle == "好友搜索结果") {
			GameCanvas.instance.pendingValue = 53;
		} else if (screenTitle == "成就排行") {
			GameCanvas.instance.pendingValue = 2;
		}
	}

	/**
	 * Static hook that reloads friend data for a given screen without rebuilding its list.
	 */
	static void reloadFriends(FriendScreen fs) {
		fs.loadFriends();
	}

	/**
	 * Loads the current download page into the given screen and updates its paging totals. The
	 * default image is fetched only once, from the first record of the first non-empty page; an
	 * exception or null result falls back to the canvas banner image.
	 */
	static void refreshDownloads(FriendScreen fs) {
		fs.downloadItems = GameCanvas.getUserGames(selectedFriend.account, fs.downloadPage, fs.downloadPageSize);
		fs.downloadTotalPages = GameCanvas.totalPages;
		fs.downloadLoadedPage = GameCanvas.currentPage;
		fs.downloadPage = fs.downloadLoadedPage;
		System.out.println(new StringBuffer().append("!!!!").append(fs.downloadItems.size()).toString());
		if(fs.downloadItems.size() > 0 && fs.defaultAvatar == null) {
			String imgURL = ((TipRecord) fs.downloadItems.elementAt(0)).imageUrl;

			Image bg = null;
			try {
				bg = GameCanvas.getImage(imgURL);
			} catch(Exception e) {
				// falls back to the banner image below
			}

			if(bg != null) {
				fs.defaultAvatar = bg;
			} else {
				fs.defaultAvatar = GameCanvas.spriteBanner;
			}
		}

	}
}
