/*
 * Holds the identifiers for a map graphic and builds a Piece from cached assets on request. The
 * image set is looked up by image id and palette, and the sprite table by data id. When either
 * lookup gives null, locate returns null.
 */
package game.actor2;

import app.board.FrameSet;
import app.board.Piece;
import app.board.SpriteData;
import game.SpriteCache;

public final class MapCursor {
    // data
    public byte type;
    public short tileX, id;
    public int kind, width;

    // view
    private int imageId = 0, dataId = 0;
    private short paletteId = 0;

    public void setPaletteId(int paletteId) {
        // Values outside the short range are truncated by this cast.
        this.paletteId = (short) paletteId;
    }

    /**
     * Sets both ids to the same value, just as setImageAndDataId does.
     */
    public void setSpriteId(int id) {
        imageId = dataId = id;
    }

    public void setImageId(int id) {
        imageId = id;
    }

    public void setDataId(int id) {
        dataId = id;
    }

    public void setImageAndDataId(int id) {
        imageId = dataId = id;
    }

    public int getImageId() {
        return imageId;
    }

    public Piece locate() {
        FrameSet image = null;
        SpriteData sheet = null;

        // map graphics
        image = SpriteCache.getImageSet(imageId, paletteId);
        sheet = SpriteCache.getSpriteTable(dataId);

        return (image == null || sheet == null) ? null : new Piece(image, sheet);
    }
}
