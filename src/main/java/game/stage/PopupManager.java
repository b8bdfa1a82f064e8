package game.stage;

import javax.microedition.lcdui.Graphics;

public class PopupManager {
    private static PopupManager instance;
    private PopupText[] textPool;
    private PopupText[] iconPool;

    private PopupManager() {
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
        int length = this.textPool.length;
        while (true) {
            length--;
            if (length < 0) {
                break;
            } else {
                this.textPool[length].update();
            }
        }
        int iconLength = this.iconPool.length;
        while (true) {
            iconLength--;
            if (iconLength >= 0) {
                this.iconPool[iconLength].update();
            } else {
                return;
            }
        }
    }

    public void render(Graphics graphics) {
        int length = this.textPool.length;
        while (true) {
            length--;
            if (length < 0) {
                break;
            } else {
                this.textPool[length].draw(graphics);
            }
        }
        int iconLength = this.iconPool.length;
        while (true) {
            iconLength--;
            if (iconLength >= 0) {
                this.iconPool[iconLength].draw(graphics);
            } else {
                return;
            }
        }
    }
}
