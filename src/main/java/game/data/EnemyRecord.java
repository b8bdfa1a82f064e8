package game.data;

import java.io.DataInputStream;

public class EnemyRecord extends Record {
    public short attack;
    public short chaseSpeed;
    public short speed;
    public short width;
    public short height;
    public short scoreValue;
    public short dropRate;
    public short animId;
    public int maxHp;
    public int exp;
    public short range;
    public short delay;

    @Override // game.data.Record
    public void read(DataInputStream is) throws Exception {
        this.recordId = is.readShort();
        this.attack = is.readShort();
        this.speed = is.readShort();
        this.chaseSpeed = is.readShort();
        this.width = is.readShort();
        this.height = is.readShort();
        this.scoreValue = is.readShort();
        this.dropRate = is.readShort();
        this.animId = is.readShort();
        this.maxHp = is.readInt();
        this.exp = is.readInt();
        this.range = is.readShort();
        this.delay = is.readShort();
        this.delay = (short) (this.delay - 1);
    }

    @Override // game.data.Record
    public Record newRecord() {
        return new EnemyRecord();
    }
}
