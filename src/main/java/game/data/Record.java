/*
 * Base for records that carry an id, are created by newRecord and are filled by read.
 */
package game.data;

import java.io.DataInputStream;

public abstract class Record {
    public short recordId;

    public abstract Record newRecord();

    public abstract void read(DataInputStream dataInputStream) throws Exception;
}
