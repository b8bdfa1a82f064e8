/*
 * Holds one shared pair of popup pools, ten text slots and ten icon slots, created lazily by
 * getInstance. Every slot starts removed, so update and render skip it until it is activated.
 * update moves and ages the live slots, and render draws them, text pool first, then icons on top.
 * reset builds new pools, which drops every live popup.
 */
package game.stage;

import javax.microedition.lcdui.Graphics;

public class PopupManager {
    private static PopupManager instance;
    private PopupText[] textPool;
    private PopupText[] iconPool;

    private PopupManager() {
        // Each manager builds its pools once here; reset builds new ones.
        createPools();
    }

    public static PopupManager getInstance() {
        if (instance == null) {
            instance = new PopupManager();
        }
        return instance;
    }

    public void onResume() {
    }

    private void createPools() {
        this.textPool = new PopupText[10];
        for (int i = 0; i < this.textPool.length; i++) {
            this.textPool[i] = new PopupText();
        }
        this.iconPool = new PopupText[10];
        for (int i = 0; i < this.iconPool.length; i++) {
            this.iconPool[i] = new PopupText();
        }
    }

    public void reset() {
        createPools();
    }

    public void update() {
        // Runs through each pool from its last slot to its first; each slot skips itself when
        // removed.
        int textIndex = this.textPool.length;
        while (true) {
            textIndex--;
            if (textIndex < 0) {
                break;
            } else {
                this.textPool[textIndex].update();
            }
        }
        int iconIndex = this.iconPool.length;
        while (true) {
            iconIndex--;
            if (iconIndex >= 0) {
                this.iconPool[iconIndex].update();
            } else {
                return;
            }
        }
    }

    /**
     * Text popups are drawn first, so icon popups appear on top of them.
     */
    public void render(Graphics graphics) {
        int textIndex = this.textPool.length;
        while (true) {
            textIndex--;
            if (textIndex < 0) {
                break;
            } else {
                this.textPool[textIndex].draw(graphics);
            }
        }
        int iconIndex = this.iconPool.length;
        while (true) {
            iconIndex--;
            if (iconIndex >= 0) {
                this.iconPool[iconIndex].draw(graphics);
            } else {
                return;
            }
        }
    }
}
