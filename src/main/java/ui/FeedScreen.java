/*
 * Shows two paged activity feeds, one for players and one for friends, under a header with the
 * current user's avatar, name and location, with a two-tab bar to switch between them. The
 * constructor fetches the first player page synchronously and then builds the header, the tab bar
 * and the player list. Friends are fetched only when the friend tab is first chosen, on a loader
 * thread; the static helpers at the end let other package code reload and rebuild either list.
 * handleKey gives each key to the first of header, tab bar, player list or friend list whose
 * cursorEnabled is set. The page counters are static, so they outlive any one screen instance.
 */
package ui;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class FeedScreen extends BaseScreen {
	 public AvatarItem headerPanel;
	   public ItemList2 playerList;
	   public ItemList2 friendList;
	   private ItemList2 tabSwitcher;
	   public Vector players;
	   public Vector friends;
	   /**
	    * Player page to request next; after each fetch it is overwritten with the page the server
	    * reports.
	    */
	   private static int currentPage = 1;
	   private static int pageSize = 10;
	   /**
	    * Total and server-reported page of the last player fetch, both passed to paginate to build
	    * the navigation row.
	    */
	   private static int totalPages;
	   private static int serverPage;
	   /**
	    * Friend-feed counterparts of the player paging fields, updated only by loadFriends.
	    */
	   private static int friendPage = 1;
	   private static int friendPageSize = 10;
	   private static int friendTotalPages;
	   private static int friendServerPage;
	   
	   /**
	    * Running y position used while laying out components top to bottom.
	    */
	   private int contentY;
	    public FeedScreen() {
	        super();
	        this.mode = 1;
	        try {
	            this.contentY = this.clipY;
	            this.buildHeader();
	            this.addComponent(this.headerPanel);
	            // Content starts one pixel below the header, leaving room for the divider line
	            // that paint draws there.
	            this.contentY = this.headerPanel.y + this.headerPanel.height;
	            ++this.contentY;
	            int tabTop = this.contentY;
	            this.contentY = 0;
	            this.menuItems = new String[2];
	            this.menuItems[0] = "菜单";
	            this.menuItems[1] = "返回游戏";
	            // The players vector must be filled before buildPlayerList iterates it. Any
	            // exception during construction is only printed, which leaves the screen partly
	            // built.
	            this.loadPlayers();
	            this.contentY = tabTop;
	            this.font = Theme.mediumFont;
	            // The tab bar is 25 pixels tall, so contentY moves down by 25 and the list starts
	            // right under it.
	            this.tabSwitcher = this.addTabBar("玩家动态", "好友动态", this.clipX, this.contentY, this.clipWidth, 25, 6);
	            this.contentY += 25;
	            this.buildPlayerList();
	            this.addComponent(this.playerList);
	            // Initial focus is on the tab bar with its first tab (players) selected, and the
	            // header and list have no cursor.
	            this.headerPanel.textBox.cursorEnabled = false;
	            this.playerList.cursorEnabled = false;
	            this.tabSwitcher.cursorEnabled = true;
	            this.tabSwitcher.selectFirst();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }

	    
	    /**
	     * Called again from handleKey to rebuild the header, which clears any selection inside it.
	     */
	    public final void buildHeader() {
	        this.headerPanel = new AvatarItem(this.clipY, this.clipWidth);
	        this.headerPanel.setAvatar(GeometryUtil.scaleImage(GameCanvas.avatarIcon, 35, 35));
	        OptionList userText = new OptionList();
	        userText.itemFont = Theme.mediumFont;
	        userText.topPad = 5;
	        userText.appendStyledText(GameCanvas.currentUser.userName, 0);
	        userText.appendInlineText("(修改)", 5876190);
	        // The edit label is registered as selectable so the header cursor can land on it, and
	        // activating it reaches onAction through the listener set below.
	        userText.selectableItems.addElement(userText.items.lastElement());
	        userText.appendStyledText(new StringBuffer(String.valueOf(GameCanvas.currentUser.province)).append(GameCanvas.currentUser.city).toString(), 0);
	        this.headerPanel.layoutText(userText);
	        this.headerPanel.textBox.listener = this;
	    }
	    private void buildPlayerList() {
	        this.playerList = new ItemList();
	        this.playerList.setWidth(this.clipWidth);
	        this.playerList.exitOnEdge = true;
	        this.playerList.cursorEnabled = false;
	        this.playerList.listener = this;
	        // The list height runs to 25 pixels past the clip bottom. For example, clipHeight 280
	        // with contentY 80 gives 225.
	        this.playerList.setBounds(this.clipX, this.contentY, this.clipWidth, this.clipHeight + 25 - this.contentY);
	        for(int i = 0; i < this.players.size(); ++i) {
	            TextHolder entry = (TextHolder)this.players.elementAt(i);
	            TextAreaListItem listItem = new TextAreaListItem();
	            listItem.width = this.playerList.contentWidth;
	            OptionList optionList = new OptionList();
	            optionList.itemFont = Theme.smallFont;
	            listItem.setTextArea(optionList);
	            optionList.clipEnabled = false;
	            optionList.bottomPad = 2;
	            optionList.topPad = 2;
	            // Each entry's text is word-wrapped into its own small-font option list with
	            // 2-pixel padding above and below.
	            GeometryUtil.wrapText(optionList, entry.text, optionList.contentWidth, 0);
	            listItem.setTextArea(optionList);
	            this.playerList.appendItem(listItem);
	            listItem.setTextArea(optionList);
	        }

	        if(this.players.size() == 0) {
	            // With no entries a single placeholder item is shown. Its byte argument is
	            // width/40, so a 240-pixel-wide screen passes 6.
	            BaseItem emptyItem = GeometryUtil.createEmptyItem(this.playerList.contentWidth, ((byte)(this.width / 40)));
	            this.playerList.appendItem(emptyItem);
	        } else {
	            // Page navigation items are added only when there is at least one entry.
	            GeometryUtil.paginate(this.playerList, this.width, FeedScreen.totalPages, FeedScreen.serverPage);
	        }
	    }
	    
	    private void buildFriendList() {
	        this.friendList = new ItemList();
	        this.friendList.setWidth(this.clipWidth);
	        this.friendList.exitOnEdge = true;
	        this.friendList.cursorEnabled = false;
	        this.friendList.listener = this;
	        // Same geometry as the player list, because both lists fill the same slot under the
	        // tab bar.
	        this.friendList.setBounds(this.clipX, this.contentY, this.clipWidth, this.clipHeight + 25 - this.contentY);
	        for(int i = 0; i < this.friends.size(); ++i) {
	            TextHolder entry = (TextHolder)this.friends.elementAt(i);
	            TextAreaListItem listItem = new TextAreaListItem();
	            listItem.width = this.friendList.contentWidth;
	            OptionList optionList = new OptionList();
	            optionList.itemFont = Theme.smallFont;
	            listItem.setTextArea(optionList);
	            optionList.clipEnabled = false;
	            optionList.bottomPad = 2;
	            optionList.topPad = 2;
	            GeometryUtil.wrapText(optionList, entry.text, optionList.contentWidth, 0);
	            listItem.setTextArea(optionList);
	            this.friendList.appendItem(listItem);
	            listItem.setTextArea(optionList);
	        }

	        if(this.friends.size() == 0) {
	            BaseItem emptyItem = GeometryUtil.createEmptyItem(this.friendList.contentWidth, ((byte)(this.width / 40)));
	            this.friendList.appendItem(emptyItem);
	        } else {
	            GeometryUtil.paginate(this.friendList, this.width, FeedScreen.friendTotalPages, FeedScreen.friendServerPage);
	        }
	    }
	    
	    private void loadPlayers() {
	        this.players = new Vector();
	        // The fetch replaces the vector. GameCanvas.totalPages and currentPage are read right
	        // after it, because the friend fetch writes the same fields.
	        this.players = GameCanvas.getGameMovements(FeedScreen.currentPage, FeedScreen.pageSize);
	        FeedScreen.totalPages = GameCanvas.totalPages;
	        int page = GameCanvas.currentPage;
	        FeedScreen.serverPage = page;
	        // The requested page is replaced by the server's page, so an out-of-range request such
	        // as page 0 is corrected to whatever the server returned.
	        FeedScreen.currentPage = page;
	    }
	    private void startPlayerLoad() {
	        // Marks the canvas busy and starts the loader thread. It returns at once, so the list
	        // is not rebuilt here.
	        GameCanvas.instance.setBusy();
	        SecondLoader loader = new SecondLoader(this);
	        loader.start();
	    }
	    private void startFriendLoad() {
	       GameCanvas.instance.setBusy();
	        FirstLoader loader = new FirstLoader(this);
	        loader.start();
	    }
	    /**
	     * Header and list branches test pressedCode, while the tab bar branch tests pressedAction
	     * after the tab bar has handled the key itself.
	     */
	    public final void handleKey() {
	        super.handleKey();
	        if(this.headerPanel.textBox.cursorEnabled) {
	            // Moving down from the header hands focus to the tab bar and rebuilds the header
	            // from scratch, which resets its internal selection.
	            if(app.GameCanvas.pressedCode == Canvas.DOWN) {
	                this.tabSwitcher.cursorEnabled = true;
	                this.children.removeElement(this.headerPanel);
	                this.headerPanel = null;
	                this.buildHeader();
	                this.addComponent(this.headerPanel);
	                this.headerPanel.textBox.cursorEnabled = false;
	                return;
	            }

	            if(app.GameCanvas.pressedCode == Canvas.FIRE) {
	                this.headerPanel.textBox.handleKey();
	                return;
	            }

	            return;
	        }

	        if(this.tabSwitcher.cursorEnabled) {
	            this.tabSwitcher.handleKey();
	            switch(app.GameCanvas.pressedAction) {
	                // UP leaves the tab bar for the header and selects its first selectable item.
	                case Canvas.UP: {
	                    this.tabSwitcher.cursorEnabled = false;
	                    this.headerPanel.textBox.cursorEnabled = true;
	                    this.headerPanel.textBox.selectIndex(0);
	                    return;
	                }
	                case Canvas.DOWN: {
	                    this.tabSwitcher.cursorEnabled = false;
	                    // DOWN enters the list matching the selected tab and highlights its first
	                    // row.
	                    if(this.tabSwitcher.selectedIndex == 0) {
	                        this.playerList.cursorEnabled = true;
	                        this.playerList.selectIndex(0);
	                        return;
	                    }

	                    if(this.tabSwitcher.selectedIndex != 1) {
	                        return;
	                    }

	                    this.friendList.cursorEnabled = true;
	                    this.friendList.selectIndex(0);
	                }
	            }

	            return;
	        }

	        ItemList2 playerItems = this.playerList;
	        if(playerItems.cursorEnabled) {
	            // UP on the first row returns focus to the tab bar and clears the row selection
	            // with -1. Any other key goes to the list.
	            if(app.GameCanvas.pressedCode == Canvas.UP && playerItems.selectedIndex == 0) {
	                this.playerList.cursorEnabled = false;
	                this.tabSwitcher.cursorEnabled = true;
	                this.playerList.selectIndex(-1);
	                return;
	            }

	            this.playerList.handleKey();
	            return;
	        }

	        ItemList2 friendItems = this.friendList;
	        // friendList stays null until the friend tab has been built once, hence the null
	        // check.
	        if(friendItems != null && friendItems.cursorEnabled) {
	            if(app.GameCanvas.pressedCode == Canvas.UP && friendItems.selectedIndex == 0) {
	                this.friendList.cursorEnabled = false;
	                this.tabSwitcher.cursorEnabled = true;
	                this.friendList.selectIndex(-1);
	                return;
	            }

	            this.friendList.handleKey();
	        }
	    }
	    /**
	     * Handles header activation, tab changes and pagination rows. The list checks run after
	     * the tab check regardless of its outcome.
	     */
	    public final void onAction(Object source, int action) {
	        super.onAction(source, action);
	        if(source == this.headerPanel.textBox) {
	            // Activating the edit label switches the shared text box to mode 1.
	            GameCanvas.getTextBox().setMode(((byte)1));
	        }
	        else if(source == this.tabSwitcher) {
	            if(this.tabSwitcher.selectedIndex == 0) {
	                // Both lists are removed before the player list is rebuilt from the players
	                // already held, without a new fetch.
	                this.children.removeElement(this.friendList);
	                this.children.removeElement(this.playerList);
	                this.buildPlayerList();
	                this.children.addElement(this.playerList);
	                if(this.friendList != null) {
	                    this.friendList.cursorEnabled = false;
	                }

	                this.playerList.cursorEnabled = false;
	                this.playerList.selectIndex(-1);
	            }
	            else if(this.tabSwitcher.selectedIndex == 1) {
	                // The first visit to the friend tab only starts an asynchronous load. Later
	                // visits rebuild the list from the cached friends vector.
	                if(this.friends == null) {
	                    this.startFriendLoad();
	                }
	                else {
	                    this.children.removeElement(this.friendList);
	                    this.children.removeElement(this.playerList);
	                    this.buildFriendList();
	                    this.children.addElement(this.friendList);
	                    this.friendList.cursorEnabled = false;
	                    if(this.playerList != null) {
	                        this.playerList.cursorEnabled = false;
	                    }

	                    this.friendList.selectIndex(-1);
	                }
	            }
	        }
	        if(source == this.playerList) {
	            BaseItem selected = this.playerList.getSelectedItem();
	            // Only items in state 1 that are text-area items act as pagination rows. The
	            // option text picks the direction: the previous-page label steps back one page,
	            // and any other option steps forward before a reload starts.
	            switch(selected.state) {
	                case 1: {
	                    if(!(selected instanceof TextAreaListItem)) {
	                        break;
	                    }

	                    Object option = ((TextAreaListItem)selected).textArea.selectableItems.elementAt(((TextAreaListItem)selected).textArea.selectedIndex);
	                    if(((BaseItem)option).text.equals("上一页")) {
	                        --FeedScreen.currentPage;
	                        this.startPlayerLoad();
	                    }
	                    else {
	                        ++FeedScreen.currentPage;
	                        this.startPlayerLoad();
	                    }
	                }
	            }
	        }
	        else {
	            if(source != this.friendList) {
	                return;
	            }

	            BaseItem selected = this.friendList.getSelectedItem();
	            switch(selected.state) {
	                case 1: {
	                    if(!(selected instanceof TextAreaListItem)) {
	                        return;
	                    }

	                    // Same pagination rule as the player list, applied to friendPage.
	                    Object option = ((TextAreaListItem)selected).textArea.selectableItems.elementAt(((TextAreaListItem)selected).textArea.selectedIndex);
	                    if(((BaseItem)option).text.equals("上一页")) {
	                        --FeedScreen.friendPage;
	                        this.startFriendLoad();
	                    }
	                    else {
	                        ++FeedScreen.friendPage;
	                        this.startFriendLoad();
	                    }
	                }
	            }
	        }
	    }
	    
	    public final void paint(Graphics g) {
	        super.paint(g);
	        g.setFont(Theme.smallFont);
	        g.setColor(0xB5B5B5);
	        // One-pixel grey divider in the gap left between the header and the tab bar.
	        g.fillRect(0, this.headerPanel.y + this.headerPanel.height, this.width, 1);
	    }

	    public final void goBack() {
	        GameCanvas.closeTextBox();
	    }

	    public final void onPointerPressed() {
	        super.onPointerPressed();
	    }

	    public final void onPointerReleased() {
	        super.onPointerReleased();
	    }

	
	    // Package-level helpers that reload and rebuild the lists.
	    static void reloadPlayerPage(FeedScreen screen) {
	        // Synchronous player fetch for package code; callers must rebuild the list afterwards
	        // to show the result.
	        screen.loadPlayers();
	    }

	    static void rebuildPlayerList(FeedScreen screen) {
	        screen.buildPlayerList();
	    }

	    /**
	     * Mirrors loadPlayers with the friend counters. friendTotalPages is copied from the shared
	     * GameCanvas.totalPages immediately after the fetch, before a player fetch can overwrite
	     * it.
	     */
	    static void loadFriends(FeedScreen screen) {
	        screen.friends = new Vector();
	        screen.friends = GameCanvas.getFriendMovements(FeedScreen.friendPage, FeedScreen.friendPageSize);
	        FeedScreen.friendTotalPages = GameCanvas.totalPages;
	        int page = GameCanvas.currentPage;
	        FeedScreen.friendServerPage = page;
	        FeedScreen.friendPage = page;
	    }

	    static void rebuildFriendList(FeedScreen screen) {
	        // Builds a new friend list only; the caller must still add it to the screen's
	        // children.
	        screen.buildFriendList();
	    }
}
