/*
 * Holds a rectangle's position, size and a type byte, filled from a binary stream.
 */
package game.entity;

import java.io.DataInputStream;

public class Bounds {

    public short x;
    public short y;
    public short width;
    public short height;
    public byte type;

    public Bounds() {
    }

    /**
     * Reads four big-endian shorts, then one byte (nine bytes), so the stream must keep this field
     * order; an early end throws after earlier fields are set.
     */
    public void load(DataInputStream dis) throws Exception {
        x = dis.readShort();
        y = dis.readShort();
        width = dis.readShort();
        height = dis.readShort();
        type = dis.readByte();
    }
}
