/*
 * Defines an actor of type 7 that is loaded from a data stream and then placed on a tile. readFrom
 * reads the id, tile column and row, sprite id and bonusType. onEnter attaches the view, applies
 * the bounds of frame 0, positions the actor on its cell and sets state 2, which shows cell 0 of
 * the view.
 */
package game.actor2;

import java.io.DataInputStream;

public class PositionPacket extends Actor {
    // data
    private short tileX, tileY;
    public byte bonusType;
    private byte state4;

    // ------------------------------------------------------------
    // construction
    // ------------------------------------------------------------
    public PositionPacket() {
        info.type = 7;
    }

    /**
     * The fields are read in a fixed order (three shorts, an int, then a byte), so the stream must
     * be written in that order.
     */
    public void readFrom(DataInputStream input) throws Exception {
        info.id = input.readShort();
        tileX = input.readShort();
        tileY = input.readShort();
        int spriteId = input.readInt();
        info.setImageAndDataId(spriteId);
        bonusType = input.readByte();
    }

    public void onEnter() {
        attachView();

        applyFrameBounds(0);

        // position
        setCell(tileX, tileY);

        // set state
        setState((byte) 2);
    }

    public void setCell(int tx, int ty) {
        // The horizontal position is shifted 8 pixels left of the cell's x coordinate; the
        // vertical position is not shifted.
        int nx = cellToX(tx) - 8;
        int ny = cellToY(ty);
        applyPos(nx, ny);
    }

    // ------------------------------------------------------------
    // state update
    // ------------------------------------------------------------
    public void applyState(byte state, byte direction) {
        // When there is no view, the state change leaves the display as it is.
        if (view == null) return;

        switch (state) {
            case 2:
                view.selectCell(0);
                break;
        }
    }

    public void update() {
        switch (state4) {
            case 1:
                requestState((byte) 2);
                break;
        }

        // The frame advances on every update as long as a view is attached.
        if (view != null) view.advanceFrame();
    }
}
