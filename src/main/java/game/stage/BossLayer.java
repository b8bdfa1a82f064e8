/*
 * A layer that shows one animated sprite: load gets it from the bank, update steps its frame, and
 * render paints it.
 */
package game.stage;

import app.board.Piece;
import game.SpriteCache;
import javax.microedition.lcdui.Graphics;

public class BossLayer extends Layer {
    /**
     * This stays null until load runs, so load must come before render or update.
     */
    private Piece sprite;

    @Override
    public void render(Graphics g) {
        this.sprite.paintAll(g);
    }

    @Override
    public void load() {
        SpriteCache.loadBank("/r9", new int[]{900013}, null, false);
        this.sprite = SpriteCache.getSprite(900013);
    }

    @Override
    public void update() {
        this.sprite.advanceFrame();
    }
}
