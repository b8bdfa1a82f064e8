package game.actor2;

import app.board.FrameSet;
import app.board.Piece;
import app.board.SpriteData;
import game.SpriteCache;

public final class MapCursor {
    // data
    public byte type;
    public short tileX, tileY;
    public int kind, width;

    // view
    private int posX = 0, posY = 0;
    private short layer = 0;

    public void setLayer(int layer) {
        this.layer = (short) layer;
    }

    public void setPosition(int pos) {
        posX = posY = pos;
    }

    public void setPosX(int x) {
        posX = x;
    }

    public void setPosY(int y) {
        posY = y;
    }

    public void setPosYAndX(int posYAndX) {
        posX = posY = posYAndX;
    }

    public int getPosX() {
        return posX;
    }

    public Piece locate() {
        FrameSet image = null;
        SpriteData sheet = null;

        // map graphics
        image = SpriteCache.getImageSet(posX, layer);
        sheet = SpriteCache.getSpriteTable(posY);

        return (image == null || sheet == null) ? null : new Piece(image, sheet);
    }
}
