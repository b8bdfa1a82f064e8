/*
 * Builds a challenge screen with a start button, two stat labels taken from the user's challenger
 * record, a two-tab bar, and below the bar one of two paged lists of ChallengeInfo rows: the arena
 * list or the results list. Keyboard focus moves between the button, the tab bar and the visible
 * list. handleKey passes it along by switching the button's selected flag and the cursorEnabled
 * flags. The constructor, and a delete that empties a page, fetch the arena page synchronously;
 * page turns and the results list are fetched on background threads after the canvas is marked
 * busy. onAction acts on a list selection according to the row's state and to which inline option
 * in the row is chosen.
 */
package ui;


import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public final class ChallengeScreen extends BaseScreen {

    /**
     * The 1-based arena page to request. After each load it is overwritten with the page actually
     * returned, so that later one-page steps start from the page being shown.
     */
    private int pageIndex = 1;

    private int pageSize = 10;

    /**
     * Page count and current page as reported after the last arena fetch; buildMainList passes
     * both to paginate.
     */
    private int totalPages;

    private int loadedPage;

    /**
     * Same paging state as above, kept separately for the results list so each tab remembers its
     * own page.
     */
    private int secondPageIndex = 1;

    private int secondPageSize = 10;

    private int secondTotalPages;

    private int secondLoadedPage;

    /**
     * The arena rows, in the same order as the rows of mainList; onAction looks up a challenge
     * with elementAt(mainList.selectedIndex), so the two must be changed together.
     */
    private Vector challenges;

    /**
     * Stays null until the results tab is first loaded by reloadSecondList.
     */
    private Vector otherChallenges;

    private String winRate = "";

    private String winPoints = "";

    public ItemList2 mainList;

    public ItemList2 secondList;

    private Button startButton;

    private ItemList2 tabBar;

    /**
     * Running vertical layout position. At the end of the constructor it marks the top of the list
     * area, which both list builders use for their bounds.
     */
    private int cursorY;

    public ChallengeScreen() {
        this.titleText = "挑战";
        this.mode = 2;

        // Only elements 2 and 3 of the returned record are used, as win rate and honour points.
        String[] stats = GameCanvas.getUserChallenger();
        this.winRate = stats[2];
        this.winPoints = stats[3];

        // Must run before buildMainList, which iterates the fetched challenges.
        this.loadChallenges();

        this.font = Theme.smallFont;
        this.cursorY = clipY;

        this.cursorY += 2;
        String text = "发起挑战";
        // Passing the plain text width overrides the padded width the two-argument constructor
        // would give, and the height is then forced to 21.
        this.startButton = new Button(text, Theme.mediumFont, Theme.mediumFont.stringWidth(text));
        this.startButton.style = 1;
        this.startButton.x = clipX + (clipWidth - startButton.width) / 2;
        this.startButton.y = cursorY;
        this.startButton.height = 21;
        this.startButton.selected = false;
        this.addComponent(startButton);
        this.cursorY += startButton.height;

        this.cursorY += 2;

        // Layout so far: 2 pixels of gap, the 21-pixel button, 2 more, then this stat row. With
        // clipY=20 and a 14-pixel stat row, the list area starts at 20+2+21+2+14+2+25=86.
        BaseItem stat1 = new BaseItem(0, new StringBuffer("胜率:").append(winRate).toString(), Theme.smallFont);
        BaseItem stat2 = new BaseItem(0, new StringBuffer("荣誉点数:").append(winPoints).toString(), Theme.smallFont);
        stat1.x = clipX + 6;
        stat1.y = cursorY;
        // Right-aligns the second stat 6 pixels inside the clip edge, mirroring the first stat's
        // left inset.
        stat2.x = clipX + clipWidth - stat2.width - 6;
        stat2.y = cursorY;
        this.addComponent(stat1);
        this.addComponent(stat2);

        this.cursorY += stat1.height;

        this.cursorY += 2;

        tabBar = addTabBar("竞技场", "查看战果", clipX, this.cursorY, clipWidth, 25, 6);
        // Focus starts on the tab bar with its first tab chosen; the button and the list begin
        // unfocused.
        this.tabBar.cursorEnabled = true;
        this.tabBar.selectFirst();

        this.cursorY += 25;

        buildMainList();
        this.addComponent(mainList);

        startButton.selected = false;
        mainList.cursorEnabled = false;
    }


    private void loadChallenges() {
        challenges = GameCanvas.getChallengerArena(pageIndex, pageSize);

        // Read straight after the fetch, because both lists take their page counts from the same
        // GameCanvas fields.
        totalPages = GameCanvas.totalPages;
        loadedPage = GameCanvas.currentPage;
        pageIndex = loadedPage;
    }

    public void handleKey() {
        // Only one focus region handles a key per call. The button branch tests pressedCode, while
        // the tab bar and list branches test pressedAction.
        super.handleKey();

        if (this.startButton.selected) {
            switch (app.GameCanvas.pressedCode) {
                case Canvas.DOWN:
                    this.startButton.selected = false;
                    this.tabBar.cursorEnabled = true;
                    break;
                case Canvas.FIRE:
                    this.startButton.handleKey();
                    break;
            }
        } else if (this.tabBar.cursorEnabled) {
            // The tab bar processes the key itself first. UP then moves focus to the button, and
            // DOWN moves it into the list that belongs to the selected tab, starting at its first
            // row.
            this.tabBar.handleKey();
            switch (app.GameCanvas.pressedAction) {
                case Canvas.UP:
                    this.startButton.selected = true;
                    this.tabBar.cursorEnabled = false;
                    break;
                case Canvas.DOWN:
                    if (this.tabBar.selectedIndex == 0) {
                        this.startButton.selected = false;
                        this.tabBar.cursorEnabled = false;
                        this.mainList.cursorEnabled = true;
                        this.mainList.selectFirst();
                    } else if (this.tabBar.selectedIndex == 1) {
                        this.startButton.selected = false;
                        this.tabBar.cursorEnabled = false;
                        this.secondList.cursorEnabled = true;
                        this.secondList.selectFirst();
                    }
                    break;
            }
        } else if ((this.mainList != null) && (this.mainList.cursorEnabled)) {
            if (app.GameCanvas.pressedAction == Canvas.UP) {
                // UP on the first row, or on an empty list, returns focus to the tab bar. The
                // row's inner option cursor is switched off and the list selection is cleared to
                // -1 before returning, so the list does not also handle the UP key.
                if (this.mainList.selectedIndex == 0 || this.mainList.items.size() == 0) {
                    this.tabBar.cursorEnabled = true;
                    this.mainList.cursorEnabled = false;
                    TextAreaListItem item = (TextAreaListItem) this.mainList.getSelectedItem();
                    item.textArea.cursorEnabled = false;
                    this.mainList.selectedIndex = -1;
                    this.mainList.scrollIntoView();
                    return;
                }
            }
            this.mainList.handleKey();
        } else if ((this.secondList != null) && (this.secondList.cursorEnabled)) {
            if (app.GameCanvas.pressedAction == Canvas.UP) {
                if (this.secondList.selectedIndex == 0 || this.secondList.items.size() == 0) {
                    this.tabBar.cursorEnabled = true;
                    this.secondList.cursorEnabled = false;
                    TextAreaListItem item = (TextAreaListItem) this.secondList.getSelectedItem();
                    item.textArea.cursorEnabled = false;
                    this.secondList.selectedIndex = -1;
                    this.secondList.scrollIntoView();
                    return;
                }
            }
            this.secondList.handleKey();
        }
    }

    public void onAction(Object source, int event) {
        // Base handling runs first; each branch below then reacts only to its own source.
        super.onAction(source, event);
        if (source == this.startButton) {
            // Starting a challenge only records 1 as the canvas's pending value and stops.
            GameCanvas.instance.pendingValue = 1;
            return;
        }
        if (source == this.tabBar) {
            // The first tab rebuilds the arena list from the challenges already held, without
            // fetching again. Both lists are removed so that only one appears in children.
            if (this.tabBar.selectedIndex == 0) {
                children.removeElement(this.secondList);

                children.removeElement(mainList);
                buildMainList();
                children.addElement(mainList);

                this.mainList.cursorEnabled = false;
                if (this.secondList != null)
                    this.secondList.cursorEnabled = false;
            } else if (this.tabBar.selectedIndex == 1) {
                // On later visits the results list is rebuilt from the cached otherChallenges and
                // left with no row selected.
                if (this.secondList == null) {
                    // results are loaded in the background on first use
                    GameCanvas.instance.setBusy();
                    new RefreshThread(this).start();
                } else {
                    children.removeElement(this.mainList);

                    children.removeElement(this.secondList);
                    buildSecondList();
                    children.addElement(this.secondList);

                    if (this.mainList != null)
                        this.mainList.cursorEnabled = false;
                    this.secondList.cursorEnabled = false;
                    this.secondList.selectIndex(-1);
                }
            }
        } else if (source == this.mainList) {
            // State 0 rows are challenge entries whose inner options match the order built in
            // buildMainList: option 0 plays, accepts or joins, and option 1 deletes, refuses or
            // views.
            BaseItem selected = this.mainList.getSelectedItem();
            switch (selected.state) {
                case 0: {
                    TextAreaListItem textAreaItem = (TextAreaListItem) this.mainList.getSelectedItem();
                    ChallengeInfo challenge = (ChallengeInfo) this.challenges.elementAt(this.mainList.selectedIndex);
                    if (textAreaItem.textArea.selectedIndex == 0) {
                        // Types 5 and 0 take the same path: the challenger and leaderboard ids are
                        // recorded in GameCanvas before the level with that leaderboard id is
                        // started.
                        if (challenge.challengerType == 5) {
                            GameCanvas.challengerId = challenge.challengerId;
                            GameCanvas.closeTextBox();
                            GameCanvas.leaderboardId = challenge.leaderboardId;
                            System.out.println("....................levelId:" + challenge.leaderboardId);
                            GameCanvas.listener.startLevel(challenge.leaderboardId);
                        } else if (challenge.challengerType == 0) {
                            GameCanvas.challengerId = challenge.challengerId;
                            GameCanvas.closeTextBox();
                            GameCanvas.leaderboardId = challenge.leaderboardId;
                            System.out.println("....................levelId:" + challenge.leaderboardId);
                            GameCanvas.listener.startLevel(challenge.leaderboardId);
                        }
                        return;
                    }
                    if (textAreaItem.textArea.selectedIndex == 1) {
                        System.out.println("...............xiang xi ye............");
                        if (challenge.challengerType == 5) {
                            System.out.println("this is  challengerType55555555555555555");
                            // A type 5 row shows its detail by handing the challenge to
                            // RankScreen2 and recording 112 as the pending value.
                            RankScreen2.challenge = challenge;
                            GameCanvas.instance.pendingValue = 112;
                            return;
                        }
                        if (challenge.challengerType == 0) {
                            // The row is removed from the vector and from the list at the same
                            // index, so the two stay in step. If this empties the page, the
                            // previous page is loaded, never going below page 1: deleting the last
                            // row on page 3 loads page 2.
                            GameCanvas.deleteChallenger(challenge.challengerId);
                            this.challenges.removeElementAt(this.mainList.selectedIndex);
                            this.mainList.removeSelected();

                            if (this.challenges.size() == 0) {
                                if (this.pageIndex > 1)
                                    this.pageIndex--;
                                loadChallenges();
                                children.removeElement(this.mainList);
                                buildMainList();
                                this.addComponent(this.mainList);
                                this.mainList.selectIndex(0);
                                this.mainList.cursorEnabled = true;
                            }
                        }
                        return;
                    }
                    return;
                }
                case 1: {
                	// A state 1 row holds page links. The previous-page label steps back one page
                	// and any other link steps forward, and the new page is then loaded in the
                	// background.
                	TextAreaListItem textAreaItem = (TextAreaListItem) selected;
                	OptionList links = textAreaItem.textArea;
                    BaseItem link = (BaseItem) links.selectableItems.elementAt(links.selectedIndex);
                    if (link.text.equals("上一页")) {
                        System.out.println("...prePage");
                        this.pageIndex -= 1;
                        goToPage();
                        return;
                    } 
                    System.out.println("...nextPage");
                    this.pageIndex += 1;
                    goToPage();
                    return;
                }
                
            }
        } else if (source == this.secondList) {
            BaseItem selected = this.secondList.getSelectedItem();
            switch (selected.state) {
                case 0: {
                    this.secondList.getSelectedItem();
                    // In the results list only type 5 rows react, by opening the same detail view;
                    // rows of other types do nothing.
                    ChallengeInfo challenge = (ChallengeInfo) this.otherChallenges.elementAt(this.secondList.selectedIndex);
                    if (challenge.challengerType == 5) {
                        RankScreen2.challenge = challenge;
                        GameCanvas.instance.pendingValue = 112;
                    }
                    break;
                }
                case 1: {
                	TextAreaListItem textAreaItem = (TextAreaListItem) selected;
                	OptionList links = textAreaItem.textArea;
                    BaseItem link = (BaseItem) links.selectableItems.elementAt(links.selectedIndex);
                    if (link.text.equals("上一页")) {
                        System.out.println("...prePage");
                        // Results paging adjusts secondPageIndex and then refreshes on a
                        // background thread, just as the first visit to the tab does.
                        this.secondPageIndex -= 1;
                        GameCanvas.instance.setBusy();
                        new RefreshThread(this).start();
                        return;
                    } 
                    System.out.println("...nextPage");
                    this.secondPageIndex += 1;
                    GameCanvas.instance.setBusy();
                    new RefreshThread(this).start();
                    return;
                }
            }
        }
    }

    public void buildMainList() {
        // A new list is built on every call, so the caller must take the old instance out of
        // children and add the returned one.
        mainList = new ItemList();
        mainList.setWidth(this.clipWidth);
        mainList.exitOnEdge = true;
        mainList.cursorEnabled = false;
        mainList.listener = this;
        for (int i = 0; i < this.challenges.size(); i++) {
            ChallengeInfo challenge = (ChallengeInfo) this.challenges.elementAt(i);
            TextAreaListItem item = new TextAreaListItem();
            item.width = this.mainList.contentWidth;
            OptionList textArea = new OptionList();
            textArea.rightPad = 5;
            textArea.bottomPad = 2;
            textArea.topPad = 2;
            textArea.itemFont = Theme.smallFont;
            textArea.clipEnabled = false;
            item.setTextArea(textArea);

            // Each row is the challenge text wrapped to the option area's width, followed by the
            // action options for the challenge type. Types other than 0 and 5 get no options.
            GeometryUtil.wrapText(textArea, challenge.content, textArea.contentWidth, 0);
            String playText = "", quitText = "";
            System.out.println("challenge.challengerUid" + challenge.challengerUid);
            System.out.println("GameCommunity.user.UID" + GameCanvas.currentUser.account);
            switch (challenge.challengerType) {
                case 0:
                    // own challenges can be continued or deleted, others accepted or refused
                    if (challenge.challengerUid.equals(GameCanvas.currentUser.account)) {
                        playText = "继续";
                        quitText = "删除";
                    } else {
                        playText = "应战";
                        quitText = "拒绝";
                    }
                    // The first option is appended on a new line and the second is placed inline
                    // after it, with extra horizontal offsets of 6 and 10 pixels. Both are then
                    // added to selectableItems in that order, which fixes the option indexes that
                    // onAction tests.
                    BaseItem playItem = new BaseItem(5876190, playText, textArea.itemFont);
                    BaseItem quitItem = new BaseItem(5876190, quitText, textArea.itemFont);
                    textArea.appendItem(playItem);
                    playItem.x += 6;
                    textArea.placeInline(quitItem);
                    quitItem.x += 10;
                    textArea.selectableItems.addElement(playItem);
                    textArea.selectableItems.addElement(quitItem);
                    break;
                case 5:
                    playText = "参加";
                    quitText = "查看";
                    BaseItem joinItem = new BaseItem(5876190, playText, textArea.itemFont);
                    BaseItem resultItem = new BaseItem(5876190, quitText, textArea.itemFont);
                    textArea.appendItem(joinItem);
                    joinItem.x += 6;
                    textArea.placeInline(resultItem);
                    resultItem.x += 10;
                    textArea.selectableItems.addElement(joinItem);
                    textArea.selectableItems.addElement(resultItem);
                    break;
            }

            textArea.cursorEnabled = false;
            // Each row's inner option cursor starts off, with its first option preselected.
            textArea.selectIndex(0);
            item.setTextArea(textArea);

            this.mainList.appendItem(item);
            item.setTextArea(textArea);
        }
        // An empty page gets a single placeholder item whose second argument is width/40, so a
        // width of 240 gives 6. A non-empty page gets pagination from the counts of the last
        // fetch.
        if (this.challenges.size() == 0) {
            BaseItem holder = GeometryUtil.createEmptyItem(this.mainList.contentWidth, (byte) (this.width / 40));
            mainList.appendItem(holder);
        } else {
            GeometryUtil.paginate(this.mainList, this.width, this.totalPages, this.loadedPage);
        }

        // The list fills the area from cursorY downward.
        this.mainList.setBounds(this.clipX, this.cursorY, this.clipWidth, this.clipHeight + 25 - this.cursorY);
        this.mainList.cursorEnabled = false;
    }

    public void buildSecondList() {
        this.secondList = new ItemList();
        this.secondList.setWidth(this.clipWidth);
        this.secondList.exitOnEdge = true;
        this.secondList.cursorEnabled = false;
        this.secondList.listener = this;
        for (int i = 0; i < this.otherChallenges.size(); i++) {
            ChallengeInfo challenge = (ChallengeInfo) this.otherChallenges.elementAt(i);
            TextAreaListItem item = new TextAreaListItem();
            item.width = this.mainList.contentWidth;
            OptionList textArea = new OptionList();
            textArea.rightPad = 5;
            textArea.bottomPad = 2;
            textArea.topPad = 2;
            textArea.itemFont = Theme.smallFont;
            textArea.clipEnabled = false;
            item.setTextArea(textArea);

            GeometryUtil.wrapText(textArea, challenge.content, textArea.contentWidth, 0);
            String playText = "";
            // A results row offers only one view option, and only for type 5 challenges.
            if (challenge.challengerType == 5) {
                playText = "查看";
                BaseItem joinItem = new BaseItem(5876190, playText, textArea.itemFont);
                joinItem.x += 6;
                textArea.appendItem(joinItem);
                textArea.selectableItems.addElement(joinItem);
            }
          
            textArea.cursorEnabled = false;
            textArea.selectIndex(0);
            item.setTextArea(textArea);

            this.secondList.appendItem(item);
            item.setTextArea(textArea);

            this.secondList.listener = this;
        }
        if (this.otherChallenges.size() == 0) {
            BaseItem holder = GeometryUtil.createEmptyItem(this.secondList.contentWidth, (byte) (this.width / 40));
            this.secondList.appendItem(holder);
        } else {
            GeometryUtil.paginate(this.secondList, this.width, this.secondTotalPages, this.secondLoadedPage);
        }

        this.secondList.setBounds(this.clipX, this.cursorY, this.clipWidth, this.clipHeight + 25 - this.cursorY);
        this.secondList.cursorEnabled = false;
    }

    private void goToPage() {
        // The canvas is marked busy before the reload thread starts, so the screen shows the wait
        // state while the page is fetched.
        GameCanvas.instance.setBusy();
        new PageReloader(ChallengeScreen.this).start();
    }

    public void goBack() {
        // Leaving the screen records 0 as the canvas's pending value.
        GameCanvas.instance.pendingValue = 0;
    }

    /**
     * Static helper that refreshes the arena data of the given screen, without rebuilding its
     * list.
     */
    static void reloadMainList(ChallengeScreen owner) {
        owner.loadChallenges();
    }

    static void reloadSecondList(ChallengeScreen owner) {
        // Fetches a results page and records its counts, correcting secondPageIndex to the page
        // actually returned.
        owner.otherChallenges = GameCanvas.getChallengerResults(owner.secondPageIndex, owner.secondPageSize);

        owner.secondTotalPages = GameCanvas.totalPages;
        owner.secondLoadedPage = GameCanvas.currentPage;
        owner.secondPageIndex = owner.secondLoadedPage;
    }
}
