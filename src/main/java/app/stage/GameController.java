/*
 * Keeps a single, lazily created controller that owns the current stage screen. start resets the
 * state, creates a fresh StageScreen, records the level and sub-level, and enters phase 2. The
 * remaining methods forward show, hide, update, paint and reset to that screen, so calling any of
 * them before start or after releaseScreen dereferences a null screen.
 */
package app.stage;

import app.draw.DrawUtil;
import game.GameCanvas;
import game.ui.OverlayScreen;

import javax.microedition.lcdui.Graphics;

public class GameController {
    public static byte state;
    public StageScreen screen;
    public byte phase;
    public int stage = 1;
    /**
     * Sub-level that BaseScreen.settle combines with the static level to pick the save cell.
     */
    public int index = 1;
    private static GameController instance;

    private GameController() {
        state = 1;
    }

    public static GameController getInstance() {
        if (instance == null) {
            instance = new GameController();
        }
        return instance;
    }

    public void start(int level, int subLevel) {
        state = 1;
        GameCanvas.getInstance().startGame();
        OverlayScreen.hide();
        this.screen = new StageScreen();
        screen.level = (byte) level;
        this.stage = level;
        this.index = subLevel;
        GameCanvas.getInstance().resumeMusicIfPending();
        setPhase((byte) 2);
    }

    public void show() {
        screen.onShow();
    }

    public void hide() {
        screen.onHide();
    }

    public void setPhase(byte newPhase) {
        this.phase = newPhase;
        switch (this.phase) {
            default:
                return;
        }
    }

    public boolean isDone() {
        boolean result = false;
        // Only phase 2 consults the screen; every other phase reports not done.
        switch (this.phase) {
            case 2:
                result = screen.isComplete();
                break;
            default:
                break;
        }
        return result;
    }

    public void paint(Graphics g) {
        // The clip is saved and restored so the overlay cannot change it for later drawing.
        DrawUtil.pushClip(g);
        screen.paintOverlay(g);
        DrawUtil.popClip(g);
    }

    public void paintScreen(Graphics g) {
        screen.paint(g);
    }

    public void update() {
        screen.update();
    }

    public void reset() {
        // The frame counters are zeroed before the screen's own reset runs.
        screen.elapsed = 0;
        screen.frames = 0;
        screen.reset();
    }

    public void releaseScreen() {
        screen = null;
    }
}
