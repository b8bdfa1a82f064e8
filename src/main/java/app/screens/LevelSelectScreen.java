/*
 * Shows paged help or education text inside the progress-bar frame, picked by the flag passed to
 * enter. Each page becomes a scroll text. When it fits, it is re-aligned with mode 5 and no
 * up/down arrows appear; when it overflows, the arrows mark hidden text above or below. The left
 * and right menu actors step between pages within range, and paint adds a page counter under the
 * text.
 */
package app.screens;

import app.draw.ScreenSize;
import app.geom.Rect;
import app.layout.text.TextLine;
import game.GameCanvas;
import game.GameInfo;
import game.actor.ActorSet;
import game.actor.Hud;
import javax.microedition.lcdui.Graphics;

public class LevelSelectScreen {
    // ==================== 单例 ====================
    private static LevelSelectScreen instance;
    public Rect background = new Rect();
    private byte page;
    private String[][] pages;
    private boolean isTutorial;
    private TextLine pageSprite;
    private boolean showArrows;

    public static LevelSelectScreen getInstance() {
        if (instance == null) {
            instance = new LevelSelectScreen();
        }
        return instance;
    }

    private LevelSelectScreen() {
        // initialized per enter
    }

    public void enter(boolean isTutorial) {
        this.isTutorial = isTutorial;
        background = GameCanvas.progressBar.getFrameBounds();
        // Leaves room under the text; the page counter is drawn 15 px below this shortened bottom.
        background.height = background.height - 10;
        pages = isTutorial ? GameInfo.helpTexts : GameInfo.educationTexts;
        showPage(0);
    }

    private void showPage(int index) {
        page = (byte) index;
        pageSprite = Hud.createScrollText(Hud.joinLines(pages[page]), background, false);
        Hud.getLayout(pageSprite).finish();
        // Up/down arrows are used only when Hud.isOverflowing reports the page does not fit.
        showArrows = Hud.isOverflowing(pageSprite);
        if (!showArrows) {
            Hud.getPlacement(pageSprite).align((byte) 5);
        }
    }

    /**
     * Page bounds are checked only here; prevPage and nextPage step without checking.
     */
    public void update() {
        Hud.scrollByKeys(pageSprite);
        if (ActorSet.menuLeft.isFinished()) {
            if (page > 0) {
                prevPage();
            }
        } else if (ActorSet.menuRight.isFinished()) {
            int count = pageCount();
            if (page < count - 1) {
                nextPage();
            }
        }
    }

    public void prevPage() {
        showPage(page - 1);
    }

    public void nextPage() {
        showPage(page + 1);
    }

    public void paint(Graphics g) {
        GameCanvas.progressBar.paint(g, true, 9275115);
        // Title sprite 1 for help pages, 6 for education pages, 13 px above the text.
        GameCanvas.getInstance().drawSprite(g, this.isTutorial ? 1 : 6, ScreenSize.halfWidth, background.y - 13);
        Hud.drawScrollText(g, pageSprite, background.x, background.y);

        int count = pageCount();
        drawPageNumber(g, page + 1, count, ScreenSize.halfWidth, background.y + background.height + 15);

        ActorSet.draw(g, (byte) 2);

        if (showArrows) {
            if (Hud.hasTextAbove(pageSprite)) {
                ActorSet.drawMenuSlot(g, (byte) 1, background.x + background.width / 2, background.y);
            }
            if (Hud.hasTextBelow(pageSprite)) {
                ActorSet.drawMenuSlot(g, (byte) 2, background.x + background.width / 2, background.y + background.height);
            }
        }

        // Left and right arrows only where a neighbouring page exists.
        if (count > 1) {
            if (page > 0) {
                ActorSet.drawMenuSlot(g, (byte) 3, background.x, background.y + background.height / 2);
            }
            if (page < count - 1) {
                ActorSet.drawMenuSlot(g, (byte) 4, background.x + background.width, background.y + background.height / 2);
            }
        }
    }

    private int pageCount() {
        return isTutorial ? GameInfo.helpTexts.length : GameInfo.educationTexts.length;
    }

    /**
     * Skipped for one page. Cells are total, separator 10, then the current page, so page 2 of 3
     * gives {3, 10, 2}, drawn with anchor 17 (HCENTER | TOP).
     */
    public void drawPageNumber(Graphics g, int pageNo, int pageCount, int x, int y) {
        if (pageCount == 1) {
            return;
        }
        int[] indices = new int[3];
        indices[0] = pageCount;
        indices[1] = 10;
        indices[2] = pageNo;
        GameCanvas.getInstance().numberFont.paintSequence(g, indices, x, y, 0, 17);
    }

}
