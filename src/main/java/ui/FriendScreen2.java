/*
 * Friends screen with an add-friend button, a two-tab strip and, below it, either the friend list
 * or the pending-request list. Each list is fetched a page at a time through GameCanvas, cached in
 * a Vector and turned into rows by buildFriendList or buildRequestList. Switching tabs removes the
 * old list from children, rebuilds it from the cache and adds it back; paging, accepting and
 * ignoring instead start a refresher thread after GameCanvas.setBusy. Keys move focus up and down
 * between the button, the tabs and the visible list, and row actions reach onAction through each
 * list's listener.
 */
package ui;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;


public final class FriendScreen2 extends BaseScreen {
	/**
	 * The requested friend page; loadFriends overwrites it with the page GameCanvas reports, so it
	 * equals loadedPage after each fetch. The four request fields below play the same roles for
	 * the request tab.
	 */
	private int currentPage = 1;

	private int pageSize = 10;

	private int totalPages;

	private int loadedPage;

	private int requestPage = 1;

	private int requestPageSize = 10;

	private int requestTotalPages;

	private int requestLoadedPage;

	public ItemList2 friendList;

	public Vector friends;

	public ItemList2 requestList;

	private Vector requests;

	private Button addButton;

	private ItemList2 tabs;

	private int contentY;

	/**
	 * The user targeted by the latest friend-row or request-row action, set before a message, a
	 * confirmation or an accept.
	 */
	public static UserInfo selectedFriend = null;

	public FriendScreen2() {
		titleText = "好友";
		mode = 2;
		// Friends are fetched first because buildFriendList iterates the cached Vector.
		loadFriends();
		// The font must be set before addTabBar, which builds its labels with it.
		font = Theme.smallFont;
		// contentY tracks layout from the top down: clipY + 2 = 30, then 53 after the 21 px button
		// and a 2 px gap, then 78 after the 25 px tab bar, where the lists begin.
		contentY = clipY;
		contentY += 2;
		addButton = new Button("添加好友", Theme.largeFont, Theme.largeFont
				.stringWidth("添加好友"));
		addButton.x = clipX + (clipWidth - addButton.width) / 2;
		addButton.y = contentY;
		addButton.height = 21;
		addButton.selected = false;
		addButton.style = 1;
		addButton.font = Theme.largeFont;
		addComponent(addButton);
		contentY += addButton.height;
		contentY += 2;

		tabs = addTabBar("好友列表", "好友请求", clipX, contentY, clipWidth, 25, 6);
		tabs.cursorEnabled = true;
		tabs.selectFirst();

		contentY += 25;

		buildFriendList();
		addComponent(friendList);
		friendList.cursorEnabled = false;
	}

	private void loadFriends() {
		// The page counts come back in shared GameCanvas fields, so they are read straight after
		// the fetch, before another fetch can replace them.
		friends = GameCanvas.getFriendList(currentPage, pageSize);
		totalPages = GameCanvas.totalPages;
		loadedPage = GameCanvas.currentPage;
		currentPage = loadedPage;
	}

	public final void handleKey() {
		super.handleKey();

		// Focus zones are checked in order (button, tab strip, then whichever list has its cursor
		// on), and only one zone handles each key; this branch reads pressedCode where the others
		// read pressedAction.
		if (addButton.selected) {
			switch (app.GameCanvas.pressedCode) {
			case Canvas.DOWN:
				addButton.selected = false;
				tabs.cursorEnabled = true;
				break;
			case Canvas.FIRE:
				addButton.handleKey();
				break;

			}
			return;
		}

		if (tabs.cursorEnabled) {
			// The strip handles LEFT/RIGHT itself first; UP then moves to the button and DOWN to
			// the list of the current tab.
			tabs.handleKey();
			switch (app.GameCanvas.pressedAction) {
			case Canvas.UP:
				addButton.selected = true;
				tabs.cursorEnabled = false;
				break;
			case Canvas.DOWN:
				if (tabs.selectedIndex == 0) {
					addButton.selected = false;
					tabs.cursorEnabled = false;
					friendList.cursorEnabled = true;
					friendList.selectFirst();
				} else if (tabs.selectedIndex == 1) {
					addButton.selected = false;
					tabs.cursorEnabled = false;
					requestList.cursorEnabled = true;
					requestList.selectFirst();
				}
				break;
			}
			return;
		}

		if (friendList != null && friendList.cursorEnabled) {
			// A list is left upward from its first row or when it is empty; the row's inner cursor
			// is turned off and selectedIndex is set to -1 so no row stays highlighted.
			if (app.GameCanvas.pressedAction == Canvas.UP
					&& (friendList.selectedIndex == 0 || friendList.items
							.size() == 0)) {
				tabs.cursorEnabled = true;
				friendList.cursorEnabled = false;
				TextAreaListItem selected = (TextAreaListItem) friendList
						.getSelectedItem();
				selected.textArea.cursorEnabled = false;
				friendList.selectedIndex = -1;
				friendList.scrollIntoView();
			} else {
				friendList.handleKey();
			}
		} else if (requestList != null && requestList.cursorEnabled) {
			if (app.GameCanvas.pressedAction == Canvas.UP
					&& (requestList.selectedIndex == 0 || requestList.items
							.size() == 0)) {
				tabs.cursorEnabled = true;
				requestList.cursorEnabled = false;
				TextAreaListItem selected = (TextAreaListItem) requestList
						.getSelectedItem();
				selected.textArea.cursorEnabled = false;
				requestList.selectedIndex = -1;
				requestList.scrollIntoView();
			} else {
				requestList.handleKey();
			}
		}
	}

	// 消息接收事件处理
	public final void onAction(Object target, int type) {
		super.onAction(target, type);
		if (target == addButton) {
			GameCanvas.instance.pendingValue = 52;
		} else if (target == tabs) {
			// The friend tab rebuilds from cached data and never refetches, while the request tab
			// fetches only when requestList is still null. Lists are removed before the rebuilt
			// one is added, so the old instance is not left in children.
			if (tabs.selectedIndex == 0) {
				children.removeElement(requestList);
				children.removeElement(friendList);
				buildFriendList();
				children.addElement(friendList);
				friendList.cursorEnabled = false;

				if (requestList != null) {
					requestList.cursorEnabled = false;
				}
			} else if (tabs.selectedIndex == 1) {
				if (requestList == null) {
					reloadRequestPage();
				} else {
					children.removeElement(friendList);
					children.removeElement(requestList);
					buildRequestList();
					children.addElement(requestList);
					friendList.cursorEnabled = false;
					requestList.cursorEnabled = false;
				}

			}
		} else if (target == friendList) {
			BaseItem item = friendList.getSelectedItem();
			// State 0 rows are friend rows and state 1 rows are pager rows; friend rows were
			// appended in the order of friends, so the list's selectedIndex indexes that Vector.
			switch (item.state) {
			case 0:
				selectedFriend = (UserInfo) friends.elementAt(friendList.selectedIndex);
				TextAreaListItem selected = (TextAreaListItem) friendList
						.getSelectedItem();
				// Inner indices follow the order in which buildFriendList added buttons to
				// selectableItems: 0 message, 1 view, 2 delete.
				if (selected.textArea.selectedIndex == 0) {
					// 发送消息
					MessageComposeScreen.recipient = (UserInfo) friends
							.elementAt(friendList.selectedIndex);
					GameCanvas.instance.pendingValue = 9;
				} else if (selected.textArea.selectedIndex == 1) {
					// 查看
					System.out.println("...............xiang xi ye............");
					FriendScreen.selectedFriend = (UserInfo) friends
							.elementAt(friendList.selectedIndex);
					FriendScreen.screenTitle = "好友首页";
					GameCanvas.instance.pendingValue = 111;
					System.out.println("...............xiang xi ye............");
				} else if (selected.textArea.selectedIndex == 2) {
					// 删除
					selectedFriend = (UserInfo) friends
							.elementAt(friendList.selectedIndex);
					ItemRemover confirm = new ItemRemover(this);
					confirm.showMessage("确认删除?");
					GameCanvas.screens[1] = confirm;
				}
				break;
			case 1:
				selected = (TextAreaListItem) item;
				BaseItem link = (BaseItem) selected.textArea.selectableItems
						.elementAt(selected.textArea.selectedIndex);
				// Any link other than "上一页" counts as the next page; the page number changes
				// before the reload, and the fetch then replaces it with the page it reports.
				if (link.text.equals("上一页")) {
					System.out.println("...prePage");
					currentPage--;
					reloadFriendPage();
				} else {
					System.out.println("...nextPage");
					currentPage++;
					reloadFriendPage();
				}
				break;
			}
		} else if (target == requestList) {
			BaseItem item = requestList.getSelectedItem();
			switch (item.state) {
			case 0:
				selectedFriend = (UserInfo) requests.elementAt(requestList.selectedIndex);
				TextAreaListItem selected = (TextAreaListItem) requestList
						.getSelectedItem();

				// 0 and 1 match the 添加 and 拒绝 buttons from buildRequestList; accepting refetches
				// at once, while ignoring waits for the confirmation dialog.
				if (selected.textArea.selectedIndex == 0) {
					// 添加好友
					GameCanvas.acceptFriend(selectedFriend.account);
					reloadRequestPage();
				} else if (selected.textArea.selectedIndex == 1) {
					// 拒绝请求
					IgnoreConfirm confirm = new IgnoreConfirm(this);
					confirm.showMessage("确认忽略?");
					GameCanvas.screens[1] = confirm;
				}
				break;
			case 1:
				selected = (TextAreaListItem) item;
				BaseItem link = (BaseItem) selected.textArea.selectableItems
						.elementAt(selected.textArea.selectedIndex);
				if (link.text.equals("上一页")) {
					System.out.println("...prePage");
					requestPage--;
					reloadRequestPage();
				} else {
					System.out.println("...nextPage");
					requestPage++;
					reloadRequestPage();
				}
				break;
			}
		}
	}

	public final void buildFriendList() {
		// 初始化一个列表
		friendList = new ItemList();
		// A new list is created on every call, so callers remove the previous one from children
		// first, as onAction does.
		friendList.setWidth(clipWidth);
		friendList.exitOnEdge = true;
		friendList.cursorEnabled = false;
		friendList.listener = this;

		for (int i = 0; i < friends.size(); i++) {
			UserInfo user = (UserInfo) friends.elementAt(i);

			TextAreaListItem listItem = new TextAreaListItem();
			listItem.width = friendList.viewWidth;

			// 好友信息
			OptionList chatListItemTextArea = new OptionList();
			chatListItemTextArea.rightPad = 5;
			chatListItemTextArea.bottomPad = 2;
			chatListItemTextArea.topPad = 2;
			chatListItemTextArea.itemFont = Theme.smallFont;
			chatListItemTextArea.clipEnabled = false;
			listItem.setTextArea(chatListItemTextArea);

			chatListItemTextArea.appendStyledText(
					user.userName, 0x000000);
			// Names at least half the screen width minus 10 px wide (110 px on a 240 px screen)
			// push the address onto its own line; shorter names get it inline at half the list
			// width.
			if (Theme.smallFont.stringWidth(user.userName) >= width / 2 - 10) {
				chatListItemTextArea.appendStyledText(user.province + user.city, 0x000000);
			} else {
				BaseItem addr = chatListItemTextArea
						.appendInlineText(user.province + user.city, 0x000000);
				addr.x = friendList.viewWidth / 2;
			}

			// 操作按钮
			chatListItemTextArea.selectableItems.addElement(chatListItemTextArea
					.appendStyledText("发信息", 0x59A9DE));

			BaseItem button = new BaseItem(0x59A9DE, "查看",
					chatListItemTextArea.itemFont);
			chatListItemTextArea.placeInline(button);
			// Inline buttons are spaced 5 px on screens under 200 px wide and 10 px otherwise;
			// each is added to selectableItems in turn.
			if (width < 200) {
				button.x += 5;
			} else {
				button.x += 10;
			}
			chatListItemTextArea.selectableItems.addElement(chatListItemTextArea.items
					.lastElement());

			BaseItem deleteButton = new BaseItem(0x59A9DE, "删除",
					chatListItemTextArea.itemFont);
			chatListItemTextArea.placeInline(deleteButton);
			if (width < 200) {
				deleteButton.x += 5;
			} else {
				deleteButton.x += 10;
			}
			chatListItemTextArea.selectableItems.addElement(chatListItemTextArea.items
					.lastElement());

			chatListItemTextArea.cursorEnabled = false;
			chatListItemTextArea.selectIndex(0);

			listItem.setTextArea(chatListItemTextArea);
			friendList.appendItem(listItem);

			listItem.setTextArea(chatListItemTextArea);
		}

		// An empty page gets one placeholder row whose size argument is width / 40 (6 on a 240 px
		// screen); otherwise pager controls use the last fetched page counts.
		if (friends.size() == 0) {
			friendList.appendItem(GeometryUtil.createEmptyItem(
					friendList.viewWidth, (byte) (width / 40)));
		} else {
			// 分页
			GeometryUtil.paginate(friendList, width,
					this.totalPages, this.loadedPage);
		}

		// Height is clipHeight + 25 - contentY, so a 320 px screen gets 264 + 25 - 78 = 211 px.
		friendList.setBounds(clipX, contentY, clipWidth, clipHeight + 25
				- contentY);
		friendList.cursorEnabled = false;
	}

	public final void buildRequestList() {
		// 初始化一个列表
		requestList = new ItemList();
		requestList.setWidth(clipWidth);
		requestList.exitOnEdge = true;
		requestList.cursorEnabled = false;
		requestList.listener = this;

		for (int i = 0; i < requests.size(); i++) {
			UserInfo user = (UserInfo) requests.elementAt(i);

			TextAreaListItem listItem = new TextAreaListItem();
			// Row width comes from friendList, so that list must already exist; the constructor
			// builds it first.
			listItem.width = friendList.viewWidth;

			// 好友信息
			OptionList chatListItemTextArea = new OptionList();
			chatListItemTextArea.rightPad = 5;
			chatListItemTextArea.bottomPad = 2;
			chatListItemTextArea.topPad = 2;
			chatListItemTextArea.itemFont = Theme.smallFont;
			chatListItemTextArea.clipEnabled = false;
			listItem.setTextArea(chatListItemTextArea);

			chatListItemTextArea.appendStyledText(
					user.userName, 0x000000);
			// Unlike friend rows, every address here sits inline at half the width, and so does
			// the 拒绝 button.
			BaseItem addr = chatListItemTextArea
					.appendInlineText(user.province + user.city, 0x000000);
			addr.x = friendList.viewWidth / 2;

			// 操作按钮
			chatListItemTextArea.selectableItems.addElement(chatListItemTextArea
					.appendStyledText("添加", 0x59A9DE));

			BaseItem button = new BaseItem(0x59A9DE, "拒绝",
					chatListItemTextArea.itemFont);
			chatListItemTextArea.placeInline(button);
			button.x = requestList.viewWidth / 2;
			chatListItemTextArea.selectableItems.addElement(chatListItemTextArea.items
					.lastElement());

			chatListItemTextArea.cursorEnabled = false;
			chatListItemTextArea.selectIndex(0);

			listItem.setTextArea(chatListItemTextArea);
			requestList.appendItem(listItem);

			listItem.setTextArea(chatListItemTextArea);
		}

		if (requests.size() == 0) {
			requestList.appendItem(GeometryUtil.createEmptyItem(
					requestList.viewWidth, (byte) (width / 40)));
		} else {
			// 分页
			GeometryUtil.paginate(requestList, width,
					this.requestTotalPages, this.requestLoadedPage);
		}

		requestList.setBounds(clipX, contentY, clipWidth, clipHeight + 25
				- contentY);
		requestList.cursorEnabled = false;
	}

	private void reloadFriendPage() {
		// The call returns without waiting for the fetch.
		GameCanvas.setBusy();
		new FriendListRefresher(this).start();
	}

	private void reloadRequestPage() {
		GameCanvas.setBusy();
		new RequestListRefresher(this).start();
	}

	public final void goBack() {
		GameCanvas.instance.pendingValue = 0;
	}

	static void refreshFriends(FriendScreen2 owner) {
		owner.loadFriends();
	}

	/**
	 * This applies the same read-right-after-fetch rule as loadFriends, to the request paging
	 * fields.
	 */
	static void refreshRequests(FriendScreen2 owner) {
		owner.requests = GameCanvas.getFriendApplyList(owner.requestPage,
				owner.requestPageSize);
		owner.requestTotalPages = GameCanvas.totalPages;
		owner.requestLoadedPage = GameCanvas.currentPage;
		owner.requestPage = owner.requestLoadedPage;
	}

	static void removeRequest(FriendScreen2 owner, UserInfo request) {
		// The ignore request goes to GameCanvas first, then a threaded refetch of the current
		// request page starts.
		GameCanvas.ignoreFriend(request.account);
		owner.reloadRequestPage();
	}
}
