/*
 * Shows a paged list of recommended games fetched through GameCanvas.getMoreGames. The first entry
 * is drawn with an image and the rest as text rows, each with one selectable download action.
 * Paging state is static and shared across instances, while the list is per instance and is
 * fetched only while it is null. Choosing a download opens the entry's detailsUrl. Choosing a
 * paging row steps pageNumber and starts RecommendReloadThread, which reloads and rebuilds through
 * the two static helpers at the end.
 */
package ui;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/** 精品推荐.
 */
public final class RecommendScreen extends BaseScreen {	
	private static int pageNumber = 1;
	private static int pageLength = 10;
	private static int totalPages;
	private static int loadedPage;
	
	private Image defaultImage = null;
	public ItemList2 recommendView;
	public Vector recommendList;

	public RecommendScreen() {
		mode = 2;
		titleText = "\u901b\u901b";
		// Title and menu items change only when GameCanvas.ownsLoader is false; goBack branches on
		// the same flag.
		if (!GameCanvas.ownsLoader) {
			titleText = "\u7cbe\u54c1\u63a8\u8350";
			menuItems = new String[]{"", "\u8fd4\u56de\u6e38\u620f"};
		}
		loadRecommendList();
		buildRecommendView();
		addComponent(recommendView);
		recommendView.cursorEnabled = true;
		recommendView.selectIndex(0);
	}

	private void buildRecommendView() {
		recommendView = new ItemList();
		recommendView.setWidth(clipWidth);
		recommendView.exitOnEdge = true;
		recommendView.setBounds(clipX, clipY, clipWidth, clipHeight);
		int size = recommendList.size();
		for (int i = 0; i < size; i++) {
			TipRecord tip = (TipRecord) recommendList.elementAt(i);
			// Only the first entry gets an image row, with defaultImage scaled to 40x40;
			// loadRecommendList takes that image from this same first entry.
			if (i == 0) {
				AvatarItem avatarItem = new AvatarItem();
				avatarItem.verticalPad = 6;
				avatarItem.rightPad = 0;
				avatarItem.leftPad = 0;
				avatarItem.gap = 0;
				avatarItem.highlighted = false;
				avatarItem.setAvatar(GeometryUtil.scaleImage(defaultImage, 40, 40));
				avatarItem.width = recommendView.contentWidth;
				OptionList list = new OptionList();
				list.leftPad = 0;
				list.rightPad = 2;
				list.bottomPad = 2;
				list.topPad = 2;
				list.itemGap = 0;
				list.itemFont = Theme.smallFont;
				list.clipEnabled = false;
				avatarItem.layoutText(list);
				GeometryUtil.wrapText(list, tip.name, list.contentWidth, 0x59a9de);
				list.appendFontText("\u6709" + tip.playerCount + "\u4eba\u5728\u73a9", 0, Theme.smallFont);
				list.appendRightText("\u4e0b\u8f7d", 0xff4500);
				// The download label is the row's only selectable sub-item, so sub-index 0 in
				// onAction means download.
				list.selectableItems.addElement(list.items.lastElement());
				list.cursorEnabled = false;
				list.selectIndex(0);
				// The text area is laid out again after it is filled and again after the row joins
				// the view.
				avatarItem.layoutText(list);
				recommendView.appendItem(avatarItem);
				avatarItem.layoutText(list);
			} else {
				TextAreaListItem item = new TextAreaListItem();
				item.verticalPad = 6;
				item.leftPad = 0;
				item.width = recommendView.contentWidth;
				OptionList list = new OptionList();
				list.rightPad = 2;
				list.topPad = 6;
				list.bottomPad = 6;
				list.itemGap = 0;
				list.itemFont = Theme.smallFont;
				list.clipEnabled = false;
				item.setTextArea(list);
				GeometryUtil.wrapText(list, tip.name, list.contentWidth, 0x59a9de);
				list.appendFontText("\u6709" + tip.playerCount + "\u4eba\u5728\u73a9", 0, Theme.smallFont);
				list.appendRightText("\u4e0b\u8f7d", 0xff4500);
				list.selectableItems.addElement(list.items.lastElement());
				list.cursorEnabled = false;
				list.selectIndex(0);
				item.setTextArea(list);
				recommendView.appendItem(item);
				item.x = clipX;
				item.setTextArea(list);
			}
		}
		// An empty result gets one placeholder row instead of a paging row.
		if (recommendList.size() == 0) {
			recommendView.appendItem(
				GeometryUtil.createEmptyItem(recommendView.contentWidth, (byte) (width / 40))
			);
		} else {
			GeometryUtil.paginate(recommendView, width, totalPages, loadedPage);
		}
	}
	
	private void startReloadThread() {
		GameCanvas.setBusy();
		new RecommendReloadThread(this).start();
	}
		
	private void loadRecommendList() {
		// With no current user a login is tried first; the fetch below runs whatever the result.
		if (GameCanvas.currentUser == null) {
			GameCanvas.loginWithRetry();
		}
		// Fetches only while the list is null, which is why RecommendReloadThread nulls it before
		// calling loadList.
		if (recommendList == null) {		
			recommendList = GameCanvas.getMoreGames(pageNumber, pageLength);
			totalPages = GameCanvas.totalPages;
			// pageNumber takes the page GameCanvas reports as current, not the page requested.
			pageNumber = loadedPage = GameCanvas.currentPage;
			
			if (recommendList.size() > 0) {
				TipRecord tip = (TipRecord) recommendList.elementAt(0);			
				String image = tip.imageUrl;
				System.out.println(image);
				Image img = null;
				// If the first entry's image fails to load or returns null,
				// GameCanvas.spriteBanner is used; with an empty list defaultImage stays null.
				try {
					img = GameCanvas.getImage(image);
				} catch (Exception ex) {
				}
				if (img != null) {
					defaultImage = img; 
				} else {
					defaultImage = GameCanvas.spriteBanner;
				}
			}
		}
	}
	
	public void handleKey() {
		super.handleKey();
		// The view is the only component, so it gets focus and every key.
		recommendView.cursorEnabled = true;
		recommendView.handleKey();
	}
	
	public void onAction(Object child, int action) {
		super.onAction(child, action);
		if (child == recommendView) {
			BaseItem item = recommendView.getSelectedItem();
			switch (item.state) {			
			case 0:
				// Row 0 is an AvatarItem and the others are TextAreaListItems; either way the URL
				// opens only when the row's sub-selection is 0, the download action.
				if (recommendView.selectedIndex == 0) {
					AvatarItem av = (AvatarItem) recommendView.getSelectedItem();
					if (av.textBox.selectedIndex != 0) {
						break;
					}				
					// The view index is used as the Vector index, which holds because entry rows
					// are appended first and in order.
					TipRecord tip = (TipRecord) recommendList.elementAt(recommendView.selectedIndex);
					String url = tip.detailsUrl;
					GeometryUtil.openUrl(GameCanvas.midlet, url);
				} else {
					TextAreaListItem myItem = (TextAreaListItem) recommendView.getSelectedItem();
					if (myItem.textArea.selectedIndex != 0) break;					
					TipRecord tip = (TipRecord) recommendList.elementAt(recommendView.selectedIndex);
					String url = tip.detailsUrl;
					GeometryUtil.openUrl(GameCanvas.midlet, url);
				}
				break;			
			case 1:
				TextAreaListItem listItem = (TextAreaListItem) item;	
				BaseItem button = (BaseItem) listItem.textArea.selectableItems.elementAt(listItem.textArea.selectedIndex);
				// Matching the fixed label steps back one page, and anything else steps forward;
				// the reload thread then fetches that page.
				if (button.text.equals("\u4e0a\u4e00\u9875")) {
					pageNumber--;
				} else {
					pageNumber++;
				}
				startReloadThread();
				break;			
			}
		}
	}
	
	public void goBack() {
		// Leaves through pendingValue 0 when GameCanvas.ownsLoader is set, otherwise through
		// GameCanvas.closeTextBox.
		if (GameCanvas.ownsLoader) {
			GameCanvas.instance.pendingValue = 0;
		} else {
			GameCanvas.closeTextBox();
		}
	}

	// Helpers for the reload thread.
	static void loadList(RecommendScreen screen) {
		screen.loadRecommendList();
	}

	static void buildView(RecommendScreen screen) {
		screen.buildRecommendView();
	}
}
