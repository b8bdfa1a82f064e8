/*
 * Decodes one sprite record: an id, a name, a scale, a list of shorts and a list of frames that
 * each hold their own count of shorts. The byte counts are signed, so each list can hold at most
 * 127 entries.
 */
package game.data;

import app.draw.BaseCanvas;
import java.io.DataInputStream;

public class SpriteRecord extends Record {
    public String name;
    public int scale;
    public int valueCount;
    public int[] values;
    public int frameCount;
    public int[][] frames;

    public Record newRecord() {
        return new SpriteRecord();
    }

    @Override // game.data.Record
    public void read(DataInputStream is) throws Exception {
        this.recordId = is.readShort();
        this.name = is.readUTF();
        // The stored short is multiplied by the canvas frame rate; for example a stored 2 at 20
        // frames per second gives 40.
        this.scale = is.readShort() * BaseCanvas.framesPerSecond;
        this.valueCount = is.readByte();
        this.values = readShorts(is, this.valueCount);
        this.frameCount = is.readByte();
        // Each frame's inner array gets its length from its own span byte, so the frames may
        // differ in length.
        this.frames = new int[this.frameCount][];
        for (int i = 0; i < this.frameCount; i++) {
            byte span = is.readByte();
            this.frames[i] = readShorts(is, span);
        }
    }

    /**
     * Reads count big-endian signed shorts and widens each into an int; a count of zero gives an
     * empty array.
     */
    public int[] readShorts(DataInputStream is, int count) throws Exception {
        int[] result = new int[count];
        for (int i = 0; i < count; i++) {
            result[i] = is.readShort();
        }
        return result;
    }
}
