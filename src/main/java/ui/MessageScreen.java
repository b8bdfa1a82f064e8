/*
 * Shows the player's messages and system messages under two tabs, with a "发消息" button above the
 * tab bar. A page of personal messages is fetched into static vectors and the data is reconciled
 * with a locally stored id map. That map marks rows with status 1 and is cleared when such a
 * message is opened or deleted. Each tab switch rebuilds a list component from the cached vectors.
 * Paging, "查看更多" and refreshes after deletion go through a busy indicator and worker threads.
 * Those threads reach this screen's private state through the package-private static helpers at
 * the end. Choosing a row hands the record to MessageDetailScreen or MessageComposeScreen and sets
 * GameCanvas.instance.pendingValue to switch screens.
 */
package ui;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public final class MessageScreen extends BaseScreen {

    /**
     * The paging state of the personal list is static, so the requested page survives new
     * instances of the screen; pageNum is overwritten with the page the server actually returned.
     */
    private static int pageNum = 1, pageSize = 10;
    private static int totalPages, loadedPage;

    /**
     * System-message paging lives per instance, unlike the static personal-message paging.
     */
    private int currentPage;
    private int itemsPerPage;

    /**
     * Page counts captured after the last system-message fetch; they are passed to paginate only
     * in the showingAll mode.
     */
    private int sysTotalPages, sysLoadedPage;
    private ItemList2 tabBar;
    public ItemList2 messageList;
    public ItemList2 sysMessageList;
    /**
     * Personal messages for the loaded page; list row i corresponds to element i because rows are
     * appended in vector order.
     */
    public static Vector messages;
    /**
     * sysMsgs holds the latest system messages and allSysMsgs the paged full set; showingAll
     * decides which one is built and indexed.
     */
    public static Vector sysMsgs;
    public static Vector allSysMsgs;
    /**
     * The record last chosen in onAction, which is reset at each call; handleDelete operates on it
     * after confirmation.
     */
    public static RankRecord selectedMsg = null;

    /**
     * False shows the latest system messages plus a "查看更多" row; true shows the full paged set.
     */
    private boolean showingAll;

    private Button sendButton;

    /**
     * Maps a msgId to the Integer id of its local record; removeMsgIndex unboxes the entry, so it
     * must exist for any id passed there.
     */
    private static Hashtable msgIndex;

    /**
     * Vertical cursor for stacking the components; once the constructor's layout is done it marks
     * the top of the message lists.
     */
    private int nextY;

    public MessageScreen() {
        currentPage = 1;
        showingAll = false;
        this.itemsPerPage = 10;
        this.mode = 2;
        titleText = "消息";
        // Messages are fetched synchronously before the UI is built, because buildMyList reads the
        // static messages vector.
        loadMessages();
        this.font = Theme.smallFont;

        // The layout from top to bottom is a 2 px gap, the 21 px send button, another 2 px gap,
        // then the 25 px tab bar, so the lists start 50 px below clipY.
        this.nextY = this.clipY;
        this.nextY += 2;
        this.sendButton = new Button("发消息", Theme.defaultFont,
                Theme.defaultFont.stringWidth("发消息"));
        this.sendButton.style = 1;
        this.sendButton.x = this.clipX + (this.clipWidth - this.sendButton.width) / 2;
        this.sendButton.y = this.nextY;
        this.sendButton.height = 21;
        this.sendButton.selected = false;
        this.addComponent(this.sendButton);
        this.nextY += this.sendButton.height;
        this.nextY += 2;
        this.tabBar = this.addTabBar("我的消息", "系统消息", this.clipX, this.nextY,
                this.clipWidth, 25, 6);
        this.nextY += 25;
        this.buildMyList();
        // Only the personal list is created here; sysMessageList stays null until the second tab
        // is chosen.
        this.addComponent(this.messageList);
        this.messageList.cursorEnabled = false;

    }

    /**
     * Rebuilds messageList from the cached messages vector without fetching. Each row shows the
     * sender, a formatted time, the content cut to the row width, and selectable "查看" and "删除"
     * links.
     */
    public final void buildMyList() {
        this.messageList = new ItemList();
        this.messageList.setWidth(this.clipWidth);
        this.messageList.exitOnEdge = true;
        this.messageList.cursorEnabled = false;
        this.messageList.listener = this;
        for (int i = 0; i < messages.size(); ++i) {
            RankRecord record = (RankRecord) messages.elementAt(i);
            TextAreaListItem item;
            OptionList textArea;
            // 已读消息带图标
            if (record.status == 1) {
                item = new TextAreaListItem();
                item.width = this.messageList.contentWidth;
                (textArea = new OptionList()).rightPad = 5;
                textArea.bottomPad = 2;
                textArea.topPad = 2;
                textArea.itemFont = Theme.smallFont;
                textArea.clipEnabled = false;
                item.setTextArea(textArea);
                textArea.appendStyledText(record.sender, 0);
                textArea.placeInline(new ImageItem(0, GameCanvas.unreadIcon));
                textArea.appendRightText(GeometryUtil.formatTime(record.date), 0);
                textArea.appendStyledText(GeometryUtil.ellipsize(record.content,
                        textArea.contentWidth,
                        textArea.itemFont), 0);
                // The newest element of items is added to selectableItems, and its position there
                // is what onAction reads back as textArea.selectedIndex.
                BaseItem viewItem = textArea.appendStyledText("查看", 5876190);
                textArea.selectableItems.addElement(textArea.items.lastElement());
                BaseItem deleteItem = new BaseItem(5876190, "删除", textArea.itemFont);
                textArea.placeInline(deleteItem);
                // Places "删除" 10 px to the right of "查看" on the same line.
                deleteItem.x = viewItem.x + viewItem.width + 10;
                textArea.selectableItems.addElement(textArea.items.lastElement());
                textArea.cursorEnabled = false;
            } else {
                item = new TextAreaListItem();
                item.width = this.messageList.contentWidth;
                (textArea = new OptionList()).rightPad = 5;
                textArea.bottomPad = 2;
                textArea.topPad = 2;
                textArea.itemFont = Theme.smallFont;
                textArea.clipEnabled = false;
                item.setTextArea(textArea);
                textArea.appendStyledText(record.sender, 0);
                textArea.appendRightText(GeometryUtil.formatTime(record.date), 0);
                textArea.appendStyledText(GeometryUtil.ellipsize(record.content,
                        textArea.contentWidth,
                        textArea.itemFont), 0);
                BaseItem viewItem = textArea.appendStyledText("查看", 5876190);
                textArea.selectableItems.addElement(textArea.items.lastElement());
                BaseItem deleteItem = new BaseItem(5876190, "删除", textArea.itemFont);
                textArea.placeInline(deleteItem);
                deleteItem.x = viewItem.x + viewItem.width + 10;
                textArea.selectableItems.addElement(textArea.items.lastElement());
                textArea.cursorEnabled = false;
            }
            textArea.selectIndex(0);
            item.setTextArea(textArea);
            this.messageList.appendItem(item);
            item.setTextArea(textArea);
        }

        // An empty page gets a placeholder row padded by width / 40; a non-empty page gets pager
        // controls from paginate.
        if (messages.size() == 0) {
            this.messageList.appendItem(GeometryUtil.createEmptyItem(this.messageList.contentWidth,
                    (byte) (width / 40)));
        } else {
            GeometryUtil.paginate(this.messageList, this.width, totalPages, loadedPage);
        }
        // The height clipHeight + 25 - nextY puts the list's bottom edge at clipHeight + 25. With
        // clipY 25 and clipHeight 280, nextY is 75, the height is 230, and the list ends at 305,
        // the clip bottom.
        this.messageList.setBounds(this.clipX, this.nextY, this.clipWidth, this.clipHeight + 25 - nextY);
        this.messageList.cursorEnabled = false;
    }

    /**
     * Builds sysMessageList from allSysMsgs or sysMsgs depending on showingAll. Each row is
     * labelled "系统" and shows its date as stored, without the formatTime call used for personal
     * messages.
     */
    private void buildSysList() {
        this.sysMessageList = new ItemList();
        this.sysMessageList.setWidth(this.clipWidth);
        this.sysMessageList.exitOnEdge = true;
        this.sysMessageList.cursorEnabled = false;
        this.sysMessageList.listener = this;
        Vector source = this.showingAll ? allSysMsgs : sysMsgs;
        int size = source.size();

        for (int i = 0; i < size; ++i) {
            RankRecord record = (RankRecord) source.elementAt(i);
            TextAreaListItem item;
            (item = new TextAreaListItem()).width = this.sysMessageList.contentWidth;
            OptionList textArea;
            (textArea = new OptionList()).rightPad = 5;
            textArea.bottomPad = 2;
            textArea.topPad = 2;
            textArea.itemFont = Theme.smallFont;
            textArea.clipEnabled = false;
            item.setTextArea(textArea);
            textArea.appendStyledText("系统", 0);
            textArea.appendRightText(record.date, 0);
            textArea.appendStyledText(
                    GeometryUtil.ellipsize(record.content, textArea.contentWidth, textArea.itemFont),
                    0);
            textArea.cursorEnabled = false;
            textArea.selectIndex(0);
            item.setTextArea(textArea);
            this.sysMessageList.appendItem(item);
            item.setTextArea(textArea);
        }

        // In full mode the rows are paged with the system page counts. In latest mode there is no
        // pager; a placeholder with a hint is shown if nothing is new, and a "查看更多" row always
        // follows.
        if (this.showingAll) {
            if (allSysMsgs.size() == 0) {
                this.sysMessageList.appendItem(
                        GeometryUtil.createEmptyItem(this.sysMessageList.contentWidth, (byte) (width / 40)));
            } else {
                GeometryUtil.paginate(this.sysMessageList, this.width, this.sysTotalPages,
                        this.sysLoadedPage);
            }
        } else {
            if (sysMsgs.size() == 0) {
                this.sysMessageList.appendItem(
                        GeometryUtil.createEmptyItem(this.sysMessageList.contentWidth, (byte) (width / 40),
                                "没有最新的系统消息，请点击查看更多"));
            }

            // 查看更多
            TextAreaListItem moreItem;
            (moreItem = new TextAreaListItem()).state = 1;
            moreItem.width = this.sysMessageList.contentWidth;

            OptionList moreArea;
            (moreArea = new OptionList()).rightPad = (byte) (width / 40);
            moreArea.bottomPad = 2;
            moreArea.topPad = 2;
            moreArea.itemFont = Theme.smallFont;
            moreArea.clipEnabled = false;
            moreItem.setTextArea(moreArea);
            moreArea.appendText("");
            moreArea.appendInlineText("查看更多", 5876190);
            moreArea.selectableItems.addElement(moreArea.items.lastElement());
            moreItem.setTextArea(moreArea);
            this.sysMessageList.appendItem(moreItem);
            moreItem.setTextArea(moreArea);
        }

        this.sysMessageList.setBounds(this.clipX, this.nextY, this.clipWidth, this.clipHeight + 25 - nextY);
        this.sysMessageList.cursorEnabled = false;
    }

    /**
     * Fetches the page pageNum of pageSize personal messages, then reads the page totals from
     * GameCanvas statics set by that fetch.
     */
    private static void loadMessages() {
        messages = GameCanvas.getMessages(pageNum, pageSize);
        totalPages = GameCanvas.totalPages;
        pageNum = loadedPage = GameCanvas.currentPage;
        Vector loaded = messages;
        app.GameCanvas.statusText = "handleMsgs...1";
        System.out.println("......handleMsgs..........1");
        msgIndex = GeometryUtil.loadMessageMap();
        System.out.println("......handleMsgs..........2:" + msgIndex.size());
        int size = loaded.size();

        // Reconciles with the local map. A record whose status is 1 has its id saved locally, and
        // a record whose id is already stored gets status 1, so the mark persists across reloads
        // until removeMsgIndex deletes it.
        for (int i = 0; i < size; ++i) {
            RankRecord record;
            if ((record = (RankRecord) loaded.elementAt(i)).status == 1) {
                System.out.println("write...1:" + record.msgId);
                GeometryUtil.saveMessage(record.msgId);
                System.out.println("write...2");
            } else if (msgIndex.containsKey(record.msgId)) {
                record.status = 1;
            }
        }

        // The map is reloaded so ids saved in the loop are in msgIndex.
        msgIndex = GeometryUtil.loadMessageMap();
        app.GameCanvas.statusText = "handleMsgs...2";
    }

    /**
     * Focus moves between three regions: the send button, the tab bar and the visible list. DOWN
     * and UP step between them, and other keys go to the focused component.
     */
    public final void handleKey() {
        super.handleKey();
        if (this.sendButton.selected) {
            if (app.GameCanvas.pressedAction == Canvas.DOWN) {
                this.sendButton.selected = false;
                this.tabBar.cursorEnabled = true;
            } else {
                this.sendButton.handleKey();
            }

        } else {
            if (this.tabBar.cursorEnabled) {
                if (app.GameCanvas.pressedAction == Canvas.UP) {
                    // 上键,选中发消息
                    this.tabBar.cursorEnabled = false;
                    this.sendButton.selected = true;
                    return;
                }

                if (app.GameCanvas.pressedAction == Canvas.DOWN) {
                    if (this.tabBar.selectedIndex == 0) {
                        this.tabBar.cursorEnabled = false;
                        this.messageList.cursorEnabled = true;
                        this.messageList.selectFirst();
                    } else if (this.tabBar.selectedIndex == 1) {
                        this.tabBar.cursorEnabled = false;
                        this.sysMessageList.cursorEnabled = true;
                        this.sysMessageList.selectFirst();
                    }
                } else if (app.GameCanvas.pressedAction == Canvas.LEFT || app.GameCanvas.pressedAction == Canvas.RIGHT) {
                    this.tabBar.handleKey();
                    return;
                }
            } else {
                TextAreaListItem selectedItem;
                if (this.messageList != null && this.messageList.cursorEnabled) {
                    // 我的消息列表被选中
                    if (app.GameCanvas.pressedAction == Canvas.UP && this.messageList.selectedIndex == 0
                            || this.messageList.items.size() == 0) {
                        this.tabBar.cursorEnabled = true;
                        this.messageList.cursorEnabled = false;
                        selectedItem = (TextAreaListItem) this.messageList.getSelectedItem();
                        selectedItem.textArea.cursorEnabled = false;
                        this.messageList.selectedIndex = -1;
                        this.messageList.scrollIntoView();
                    } else {
                        this.messageList.handleKey();
                    }
                } else if (this.sysMessageList != null && this.sysMessageList.cursorEnabled) {
                    // 系统消息列表被选中
                    if (app.GameCanvas.pressedAction == Canvas.UP && this.sysMessageList.selectedIndex == 0
                            || this.sysMessageList.items.size() == 0) {
                        this.tabBar.cursorEnabled = true;
                        this.sysMessageList.cursorEnabled = false;
                        selectedItem = (TextAreaListItem) this.sysMessageList.getSelectedItem();
                        selectedItem.textArea.cursorEnabled = false;
                        this.sysMessageList.selectedIndex = -1;
                        this.sysMessageList.scrollIntoView();
                    } else {
                        this.sysMessageList.handleKey();
                    }
                }
            }

        }
    }

    /**
     * Dispatches on the component that fired. For message rows it also dispatches on the row state
     * (0 for a message, 1 for pager or "查看更多") and on which inline link is selected.
     */
    public final void onAction(Object source, int action) {
        super.onAction(source, action);
        selectedMsg = null;
        BaseItem selected;
        if (source == this.messageList) {
            selected = this.messageList.getSelectedItem();
            switch (selected.state) {
                case 0:
                    // 点击的是消息
                    TextAreaListItem msgItem = (TextAreaListItem) this.messageList.getSelectedItem();
                    // The list index is used directly as the vector index, which holds because
                    // rows are appended in vector order before any pager row.
                    selectedMsg = (RankRecord) messages.elementAt(this.messageList.selectedIndex);
                    // For a status-1 message, link 0 and link 2 first remove its local record and
                    // set status 0, so the mark is cleared once acted on. Link 0 opens the detail
                    // view (pendingValue 16) and link 2 opens composing (pendingValue 17); any
                    // other link asks to delete.
                    if (selectedMsg.status == 1) {
                        if (msgItem.textArea.selectedIndex == 0) {
                            // 查看
                            removeMsgIndex(selectedMsg.msgId);
                            selectedMsg.status = 0;

                            MessageDetailScreen.messageRecord = selectedMsg;
                            MessageDetailScreen.pendingCommand = 6;
                            MessageDetailScreen.viewMode = 0;
                            GameCanvas.instance.pendingValue = 16;
                        } else if (msgItem.textArea.selectedIndex == 2) {
                            removeMsgIndex(selectedMsg.msgId);
                            selectedMsg.status = 0;

                            MessageComposeScreen.messageType = 17;
                            MessageComposeScreen.returnScreenId = 6;
                            GameCanvas.instance.pendingValue = 17;
                        } else {
                            // 删除
                            confirmDelete();
                        }
                    } else {
                        // For other messages, link 0 opens the detail view and link 1 asks to
                        // delete.
                        if (msgItem.textArea.selectedIndex == 0) {
                            // 查看
                            MessageDetailScreen.messageRecord = selectedMsg;
                            MessageDetailScreen.pendingCommand = 6;
                            MessageDetailScreen.viewMode = 0;

                            GameCanvas.instance.pendingValue = 16;
                        } else if (msgItem.textArea.selectedIndex == 1) {
                            // 删除
                            confirmDelete();
                        }
                    }
                    break;
                case 1:
                    TextAreaListItem pagerItem = (TextAreaListItem) selected;
                    BaseItem pagerButton;
                    if ((pagerButton = (BaseItem) pagerItem.textArea.selectableItems.elementAt(
                            pagerItem.textArea.selectedIndex)).text.equals("上一页")) {
                        System.out.println("...prePage");
                        pageNum -= 1;
                        this.reloadMessagePage();
                    } else {
                        System.out.println("...nextPage");
                        pageNum += 1;
                        this.reloadMessagePage();
                    }
                    break;
                default:
                    break;
            }

        } else if (source == this.sysMessageList) {
            selected = this.sysMessageList.getSelectedItem();
            switch (selected.state) {
                case 0:
                    if (selected instanceof TextAreaListItem) {
                        this.sysMessageList.getSelectedItem();
                        // Indexes whichever vector the list was built from, so showingAll must not
                        // change between building and selecting.
                        if (this.showingAll) {
                            selectedMsg = (RankRecord) allSysMsgs.elementAt(
                                    this.sysMessageList.selectedIndex);
                        } else {
                            selectedMsg = (RankRecord) sysMsgs.elementAt(
                                    this.sysMessageList.selectedIndex);
                        }

                        MessageDetailScreen.messageRecord = selectedMsg;
                        MessageDetailScreen.pendingCommand = 6;
                        MessageDetailScreen.viewMode = 1;
                        GameCanvas.instance.pendingValue = 16;
                    }
                    break;
                case 1:
                    TextAreaListItem pagerItem = (TextAreaListItem) selected;
                    BaseItem pagerButton;
                    if ((pagerButton = (BaseItem) pagerItem.textArea.selectableItems.elementAt(
                            pagerItem.textArea.selectedIndex)).text.equals("上一页")) {
                        System.out.println("...prePage");
                        // "上一页" and "下一页" change currentPage, while "查看更多" only switches to full
                        // mode and keeps currentPage.
                        currentPage -= 1;
                        this.reloadSysPage();
                    } else if (pagerButton.text.equals("下一页")) {
                        System.out.println("...nextPage");
                        currentPage += 1;
                        this.reloadSysPage();
                    } else if (pagerButton.text.equals("查看更多")) {
                        this.showingAll = true;
                        this.reloadSysPage();
                    }
                    break;
                default:
                    return;
            }

        } else if (source == this.tabBar) {
            // Tab 0 rebuilds the personal list from the cached vector. Both lists are removed
            // first so exactly one is a child at a time.
            if (this.tabBar.selectedIndex == 0) {
                this.children.removeElement(this.messageList);
                this.children.removeElement(this.sysMessageList);
                // 重新加载列表
                buildMyList();
                this.children.addElement(this.messageList);
                this.messageList.cursorEnabled = false;
                if (this.sysMessageList != null) {
                    this.sysMessageList.cursorEnabled = false;
                }
            } else if (this.tabBar.selectedIndex == 1) {
                // The first visit to tab 1 fetches system messages on a worker thread; later
                // visits rebuild from the cached sysMsgs.
                if (sysMsgs == null) {
                    this.reloadSysPage();
                } else {
                    this.children.removeElement(this.messageList);
                    this.children.removeElement(this.sysMessageList);
                    this.buildSysList();
                    this.children.addElement(this.sysMessageList);
                    this.sysMessageList.cursorEnabled = false;
                    this.messageList.cursorEnabled = false;
                }
            }
        } else if (source == this.sendButton) {
            // 发消息
            System.out.println("sendMsgBtn perss");
            // The send button sets pendingValue 5.
            GameCanvas.instance.pendingValue = 5;
        }

    }

    /**
     * Each reload shows the busy indicator before starting the worker thread; the thread receives
     * this screen.
     */
    private void reloadMessagePage() {
        GameCanvas.setBusy();
        new SysMessageRefreshThread(this).start();
    }

    private void reloadSysPage() {
        GameCanvas.setBusy();
        new SysMessageReloadThread(this).start();
    }

    /**
     * Looks up the local record id for msgId, deletes that record and reloads the map; the cast
     * and unboxing require msgId to be present.
     */
    private static void removeMsgIndex(String msgId) {
        int id = ((Integer) msgIndex.get(msgId)).intValue();
        GeometryUtil.deleteMessageById(id);
        msgIndex = GeometryUtil.loadMessageMap();
    }

    /**
     * The confirmation dialog is placed in the overlay slot GameCanvas.screens[1], with this
     * screen passed to its constructor.
     */
    private void confirmDelete() {
        SysMessageCommandListener dialog = new SysMessageCommandListener(this);
        dialog.showMessage("确认删除?");
        GameCanvas.screens[1] = dialog;
    }

    /**
     * Removes only the first record whose msgId equals record.msgId; does nothing when no page has
     * been loaded.
     */
    public static void removeMessage(RankRecord record) {
        if (messages == null) {
            return;
        }

        int size = messages.size();

        for (int i = 0; i < size; ++i) {
            String msgId = ((RankRecord) messages.elementAt(i)).msgId;
            if (record.msgId.equals(msgId)) {
                messages.removeElementAt(i);
                return;
            }
        }

    }

    public final void onPointerPressed() {
        super.onPointerPressed();
    }

    public final void onPointerReleased() {
        super.onPointerReleased();
    }

    public final void goBack() {
        // Sets pendingValue 0.
        GameCanvas.instance.pendingValue = 0;
    }

    /**
     * Refetches personal messages; the screen argument is not used.
     */
    static void reloadMessages(MessageScreen screen) {
        loadMessages();
    }

    static boolean isShowingAll(MessageScreen screen) {
        return screen.showingAll;
    }

    /**
     * Fetches the current system page into the vector for the current mode. It then stores the
     * totals and resyncs currentPage to the page returned, so an out-of-range request follows the
     * server's page.
     */
    static void refreshSysMessages(MessageScreen screen) {
        if (screen.showingAll) {
            allSysMsgs = GameCanvas.getSysMessages(screen.currentPage,
                    screen.itemsPerPage, screen.showingAll);
        } else {
            sysMsgs = GameCanvas.getSysMessages(screen.currentPage, screen.itemsPerPage,
                    screen.showingAll);
        }

        screen.sysTotalPages = GameCanvas.totalPages;
        screen.sysLoadedPage = GameCanvas.currentPage;
        screen.currentPage = screen.sysLoadedPage;
    }

    static void rebuildSysList(MessageScreen screen) {
        screen.buildSysList();
    }

    /**
     * Works on the static selectedMsg chosen in onAction rather than on record. The local entry is
     * removed only for status-1 messages, and only after GameCanvas.deleteMessage reports success.
     */
    static void handleDelete(MessageScreen screen, RankRecord record) {
        if (selectedMsg.status == 1) {
            if (GameCanvas.deleteMessage(selectedMsg.msgId)) {
                removeMsgIndex(selectedMsg.msgId);
                messages.removeElement(selectedMsg);
                screen.messageList.removeSelected();
            }
        } else if (GameCanvas.deleteMessage(selectedMsg.msgId)) {
            messages.removeElement(selectedMsg);
            screen.messageList.removeSelected();
        }

        // When the last row of a page is deleted, the page is fetched again so the list is not
        // left empty.
        if (messages.size() == 0) {
            screen.reloadMessagePage();
        }

    }
}
