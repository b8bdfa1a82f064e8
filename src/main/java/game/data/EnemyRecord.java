/*
 * Decodes one enemy's stats from a stream as eleven 2-byte shorts and two 4-byte ints, 30 bytes
 * per record. newRecord gives DataLoader a fresh instance per record.
 */
package game.data;

import java.io.DataInputStream;

public class EnemyRecord extends Record {
    public short attack;
    public short chaseSpeed;
    public short speed;
    public short sightLeft;
    public short sightRight;
    public short sightUp;
    public short sightDown;
    public short cooldownTicks;
    public int imageSetId;
    public int spriteTableId;
    public short range;
    public short anchorFrame;

    @Override // game.data.Record
    public void read(DataInputStream is) throws Exception {
        this.recordId = is.readShort();
        this.attack = is.readShort();
        // The stream stores speed before chaseSpeed, the reverse of the field order above; this
        // read order must match the file layout.
        this.speed = is.readShort();
        this.chaseSpeed = is.readShort();
        this.sightLeft = is.readShort();
        this.sightRight = is.readShort();
        this.sightUp = is.readShort();
        this.sightDown = is.readShort();
        this.cooldownTicks = is.readShort();
        this.imageSetId = is.readInt();
        this.spriteTableId = is.readInt();
        this.range = is.readShort();
        this.anchorFrame = is.readShort();
        // The stored value is reduced by one, so a stored 1 becomes 0.
        this.anchorFrame = (short) (this.anchorFrame - 1);
    }

    @Override // game.data.Record
    public Record newRecord() {
        return new EnemyRecord();
    }
}
