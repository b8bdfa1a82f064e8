/*
 * Shows eight menu entries as a three-column grid of buttons inside a centred panel. The
 * constructor lays the buttons out once and relabels the soft keys of the screen in
 * GameCanvas.screens[0]. Arrow keys move the selection around the grid. Choosing an enabled entry
 * stores a code in GameCanvas.instance.pendingValue. The menu closes itself by clearing
 * GameCanvas.screens[1] on key code 99, on a tap on the bottom-left soft key, or after an enabled
 * entry is chosen, and each of these paths resets the labels of screens[0] through
 * updateMenuLabels.
 */
package ui;

import app.geom.Rect;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuScreen extends BaseScreen {

    /**
     * Array position is the entry's identity: index i also selects modulesEnabled[i] and the
     * pendingValue branch in onAction, so reordering labels changes both.
     */
    private static String[] itemLabels = {"排行", "成就", "挑战", "好友", "动态", "消息", "逛逛", "设置"};
    /**
     * Static, so each new instance replaces the previous instance's buttons.
     */
    private static Button[] menuButtons;
    private ItemList2 menuList;
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private int padTop;
    private int padSide;
    /**
     * Running y cursor for the button rows; once the constructor finishes it is also the list's
     * height and content height.
     */
    private int rowY;

    /**
     * Shared by all instances and built on first paint at that instance's size, so later screens
     * of another size reuse the first image.
     */
    private static Image background = null;

    public MainMenuScreen() {
        this.padTop = 12;
        this.padSide = 4;
        this.rowY = 0;
        ((BaseScreen) GameCanvas.screens[0]).menuItems = new String[]{"返回", ""};

        try {
            Thread.sleep(100L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The clip rectangle is then set to exactly the area chosen by layout.
        layout((byte) 5);
        this.clipX = this.x;
        this.clipY = this.y;
        this.clipWidth = this.width;
        this.clipHeight = this.height;
        // panelY is still 0 at this point, so rowY starts at padTop, 12, and the button y values
        // begin at 12.
        this.rowY = this.panelY + padTop;
        // Panel is 115 px tall and 5/6 of the width, centred in the clip area; for a 240 x 320
        // area at the origin that gives panelWidth 200, panelX 20, panelY 102.
        this.panelHeight = 115;
        this.panelWidth = width * 5 / 6;
        this.panelX = clipX + (width - this.panelWidth) / 2;
        this.panelY = clipY + (clipHeight - this.panelHeight) / 2;
        this.menuList = new ItemList2();
        this.menuList.solidHighlight = false;
        menuButtons = new Button[8];
        // GameCanvas.width above 200 selects the larger menu font.
        Font font = app.GameCanvas.width > 200 ? Theme.largeMenuFont : Theme.smallMenuFont;

        for (int i = 0; i < menuButtons.length; ++i) {
            menuButtons[i] = new Button(itemLabels[i], font, font.stringWidth(itemLabels[i]));
            menuButtons[i].style = 2;
            menuButtons[i].height = 21;
            // Disabled buttons are still added and drawn, but onAction ignores them.
            menuButtons[i].active = GameCanvas.modulesEnabled[i];
            this.menuList.addItem(menuButtons[i]);
        }

        // 每行三个按钮
        int columnWidth = (this.panelWidth - (padSide << 1) - 9 - 9 - 12 - 12) / 3;

        // columnWidth subtracts both side paddings plus 42 px of margins, then splits the rest in
        // three. With panelWidth 200 that is (200 - 8 - 42) / 3 = 50, so columns sit at x 9, 71
        // and 133, that is 9 plus column times (50 + 12).
        for (int i = 0; i < menuButtons.length; ++i) {
            BaseItem item = menuButtons[i];
            item.x = 9 + i % 3 * (columnWidth + 12);
            item.width = columnWidth;
            // A new row starts at every third button, moving down by the previous button's height
            // plus a 4 px gap. With 21 px buttons the rows are at y 12, 37 and 62, and index 6 and
            // 7 share the last row.
            if (i % 3 == 0 && i > 0) {
                this.rowY += 4 + menuButtons[i - 1].height;
            }

            item.y = this.rowY;
        }

        // Adds the last row's height plus gap; button 2 stands in for it because every button is
        // 21 px. Here rowY goes from 62 to 87.
        this.rowY += 4 + menuButtons[2].height;
        // The list begins padSide and padTop inside the panel, and its height equals the
        // accumulated rowY, 87 in the example.
        this.menuList.setBounds(this.panelX + this.padSide, this.panelY + this.padTop, this.panelWidth - (this.padSide << 1), this.rowY);
        this.menuList.contentHeight = this.rowY;
        // Index 4 is the middle of the second row, so the cursor starts at the grid centre.
        this.menuList.selectIndex(4);
        this.addComponent(this.menuList);
    }

    public final void paintFrame(Graphics g) {
        if (background == null) {
            background = GeometryUtil.createBackground(0, 5000, width, height);
        }

        g.setClip(x, y, width, height);
        // Anchor 20 is Graphics.TOP | Graphics.LEFT.
        g.drawImage(background, x, y, 20);
        g.setColor(12703200);
        g.fillRect(panelX, panelY, panelWidth, panelHeight);
        GeometryUtil.drawRoundBorder(g, 3052756, 3, panelX, panelY, panelWidth, panelHeight);
        g.setColor(0);
    }

    /**
     * Sets the soft-key labels of the screen left underneath when this overlay closes: a
     * FeedScreen gets "返回游戏" as its second label, any other screen gets "上一级".
     */
    private static void updateMenuLabels() {
        BaseScreen parent = (BaseScreen) GameCanvas.screens[0];
        if (GameCanvas.screens[0] instanceof FeedScreen) {
            parent.menuItems = new String[]{"菜单", "返回游戏"};
        } else {
            parent.menuItems = new String[]{"菜单", "上一级"};
        }
    }

    public final void handleKey() {
        super.handleKey();
        // Key code 99 closes the overlay without choosing anything.
        if (app.GameCanvas.pressedCode == 99) {
            GameCanvas.screens[1] = null;
            updateMenuLabels();
        } else {
            // The grid has indices 0-2, 3-5 and 6-7. UP moves back a row only from row two or
            // three. LEFT stops at the first column (0, 3, 6). RIGHT stops at 2, 5 and the last
            // item 7. Any other key returns without effect.
            switch(app.GameCanvas.pressedCode) {
                case Canvas.UP:
                    if (this.menuList.selectedIndex >= 3) {
                        this.menuList.selectIndex(this.menuList.selectedIndex - 3);
                    }
                    break;
                case Canvas.LEFT:
                    if (this.menuList.selectedIndex != 0 && this.menuList.selectedIndex != 3 && this.menuList.selectedIndex != 6) {
                        this.menuList.selectIndex(this.menuList.selectedIndex - 1);
                    }
                    break;
                case Canvas.RIGHT:
                    if (this.menuList.selectedIndex != 2 && this.menuList.selectedIndex != 5 && this.menuList.selectedIndex != 7) {
                        this.menuList.selectIndex(this.menuList.selectedIndex + 1);
                    }
                    break;
                case Canvas.DOWN:
                    // Index 5 has no item below it (there is no 8), so DOWN goes to 7 instead;
                    // from 6 and 7 DOWN does nothing.
                    if (this.menuList.selectedIndex == 5) {
                        this.menuList.selectIndex(7);
                        return;
                    }

                    if (this.menuList.selectedIndex < 6) {
                        this.menuList.selectIndex(this.menuList.selectedIndex + 3);
                    }
                    break;
                case Canvas.FIRE:
                    // FIRE is handed to the list so it can act on the current selection.
                    this.menuList.handleKey();
                    break;
                default:
                    return;
            }

        }
    }

    public final void onAction(Object source, int action) {
        if (source == this.menuList) {
            Button selected = (Button) this.menuList.getSelectedItem();
            // Only buttons enabled through modulesEnabled close the menu or set a target.
            if (selected.active) {
                GameCanvas.screens[1] = null;
                // The mapping is not plain index + 1: index 3 sets 5, index 4 sets 0, and every
                // other index i sets i + 1 (for example index 5 sets 6).
                switch(this.menuList.selectedIndex + 1) {
                    case 1:
                        GameCanvas.instance.pendingValue = 1;
                        break;
                    case 2:
                        GameCanvas.instance.pendingValue = 2;
                        break;
                    case 3:
                        GameCanvas.instance.pendingValue = 3;
                        break;
                    case 4:
                        GameCanvas.instance.pendingValue = 5;
                        break;
                    case 5:
                        GameCanvas.instance.pendingValue = 0;
                        break;
                    case 6:
                        GameCanvas.instance.pendingValue = 6;
                        break;
                    case 7:
                        GameCanvas.instance.pendingValue = 7;
                        break;
                    case 8:
                        GameCanvas.instance.pendingValue = 8;
                        break;
                }

                updateMenuLabels();
            }
        }

    }

    public final void paint(Graphics g) {
        super.paint(g);
    }

    public final void onPointerPressed() {
        super.onPointerPressed();
    }

    public final void onPointerReleased() {
        super.onPointerReleased();
    }

    public final void handleSoftKeys() {
        // A press counts when it falls in a strip 25 px high at the bottom-left, as wide as the
        // "菜单" label in the small font plus 20 px.
        if (Rect.isInside(app.GameCanvas.pressX, app.GameCanvas.pressY, 0, app.GameCanvas.height - 25, Theme.smallFont.stringWidth("菜单") + 20, 25)) {
            GameCanvas.screens[1] = null;
            updateMenuLabels();
        }
    }
}
