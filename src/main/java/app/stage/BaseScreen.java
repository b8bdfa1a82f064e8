/*
 * Base for stage screens: the empty hooks are meant to be overridden, while this class rates and
 * records results. settle turns current out of total into a percentage, looks up stars in the
 * thresholds row for the shared static level, writes score, stars, rank and time into the player's
 * save cell, and hands control back to the controller. start, updateFrame and paintFrame play an
 * intro sprite once, tracked by a static flag shared by every instance.
 */
package app.stage;

import app.board.Piece;
import app.draw.BaseCanvas;
import app.draw.ScreenSize;
import app.util.Options;
import game.Game;
import game.GameCanvas;
import game.GameInfo;
import game.PlayerData;
import game.SpriteCache;

import javax.microedition.lcdui.Graphics;

public class BaseScreen {
    /**
     * Shared by every screen and used as the row index into thresholds, so it must be between 0
     * and 3.
     */
    public static byte level;
    public boolean bonus;
    protected int frames;
    /**
     * Counted in frames; settle divides it by frames per second to store whole seconds.
     */
    protected int elapsed;
    public boolean complete;
    public int total;
    public int current;
    private Piece animation;
    private static boolean active;
    /**
     * One row of ascending percentages per level. Row 0 is empty, so indexOf returns 6 and every
     * result on level 0 rates 3 stars.
     */
    private static final int[][] thresholds;
    public boolean ready;

    public BaseScreen() {
        this.ready = false;
    }

    protected boolean isReady() {
        return true;
    }

    public boolean isComplete() {
        return false;
    }

    public void reset() {
    }

    public void paintOverlay(Graphics g) {
    }

    public void update() {
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void onTouch() {
    }

    public void paint(Graphics g) {
    }

    protected void paintExtra(Graphics g) {
    }

    public static int starsFor(int percent) {
        // Example for level 1: 70 is below 80 but not below 60, giving 1; 85 gives 2; 130 first
        // falls below 140 at index 4 and is capped to 3.
        int result = indexOf(percent);
        if (result > 3) {
            result = 3;
        }
        return result;
    }

    private static int indexOf(int percent) {
        for (int i = 0; i < thresholds[level].length; ++i) {
            if (percent < thresholds[level][i]) {
                return i;
            }
        }
        return 6;
    }

    public void settle(boolean won) {
        SaveRecord save = PlayerData.getCell(level, GameController.getInstance().index);
        // Computed before current is raised to 1, so the rating uses the raw value. total must be
        // non-zero.
        int percent = current * 100 / total;
        if (current < 1) {
            current = 1;
        }
        save.score = won ? current : 0;
        save.stars = won ? (byte) starsFor(percent) : 0;
        if (won) {
            // Rank 3 needs both the bonus flag and a full 3-star rating; any other win ranks 2.
            if (bonus && save.stars == 3) {
                save.rank = 3;
            } else {
                save.rank = 2;
            }
        } else {
            save.rank = 0;
        }
        save.seconds = elapsed / BaseCanvas.framesPerSecond;
        save.cleared = bonus;
        if (won) {
            switch (GameInfo.state) {
                case 8:
                case 3: {
                    // In game states 3 and 8 with sound off, the canvas moves to state 100 and the
                    // method returns before finish, so the next cell is not unlocked here.
                    if (!Options.getInstance().sound().isOn()) {
                        GameCanvas.getInstance().setState((byte) 100);
                        return;
                    }
                    break;
                }
            }
            finish();
        } else {
            switchTo(false);
        }
    }

    public void finish() {
        PlayerData.unlockNextCell(level, GameController.getInstance().index);
        switchTo(true);
    }

    protected void start() {
        if (this.animation == null) {
            // Fetched once and reused; later calls to start only rewind it to cell 0.
            this.animation = SpriteCache.getSprite(5002003);
        }
        this.animation.selectCell(0);
        active = true;
    }

    protected boolean updateFrame() {
        if (this.animation != null && active) {
            // On the last frame the flag is cleared and cell 1 is selected, but the frame still
            // advances and true is returned for this tick.
            if (this.animation.isLastFrame()) {
                active = false;
                this.animation.selectCell(1);
            }
            // Fires on each update that finds the sprite at frame 6.
            if (this.animation.getFrame() == 6) {
                Game.playSound("begin.wav", 1);
            }
            this.animation.advanceFrame();
            return true;
        }
        return active;
    }

    protected void paintFrame(Graphics g) {
        if (this.animation != null && active) {
            this.animation.paint(g, ScreenSize.halfWidth, ScreenSize.halfHeight);
        }
    }

    private void switchTo(boolean won) {
        // Wins and losses both move the controller to phase 3 and the game to state 3.
        GameController.getInstance().setPhase((byte) 3);
        Game.getInstance().setState((byte) 3);
    }

    static {
        thresholds = new int[][]{new int[0], {60, 80, 100, 120, 140, 160}, {60, 80, 100, 120, 140, 160}, {60, 80, 100, 120, 140, 160}};
    }
}
