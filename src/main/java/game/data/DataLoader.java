/*
 * Reads fixed-layout binary record files and keeps the enemy records in a static table. Each file
 * is read whole into memory as one 2-byte count followed by that many records. Each record is
 * decoded by a fresh object from the template's newRecord, whose read method consumes exactly one
 * record's bytes. loadEnemies must run before getEnemy can find anything, since it alone fills the
 * shared enemies table.
 */
package game.data;

import app.util.ByteSource;
import app.util.MediaFactory;
import app.util.StringTable;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class DataLoader {

    /**
     * Filled only by loadEnemies and read by getEnemy, keyed by each record's recordId.
     */
    private static StringTable enemies = new StringTable();

    /**
     * Puts every record in the file into table; any exception is printed and swallowed, so records
     * read before a failure stay in the table and the caller is not told.
     */
    public static void loadRecords(String path, String name, StringTable table, Record template) {
        try {
            ByteSource src = new MediaFactory(path).open(name);
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(src.getBytes()));
            // The count is a signed short, so a negative value reads no records.
            short count = dis.readShort();
            for (int i = 0; i < count; i++) {
                // A new object per record, because each one is stored in the table and must not be
                // reused.
                Record r = template.newRecord();
                r.read(dis);
                table.put(r.recordId, r);
            }
            dis.close();
            dis = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-reads and decodes the whole file on every call, stopping at the first record whose
     * recordId equals id; returns null if none matches or if reading fails.
     */
    public static Record findRecord(String path, String name, Record template, int id) {
        Record r = null;
        try {
            ByteSource src = new MediaFactory(path).open(name);
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(src.getBytes()));
            short count = dis.readShort();
            for (int i = 0; i < count; i++) {
                r = template.newRecord();
                r.read(dis);
                if (r.recordId == id) {
                    return r;
                }
            }
            dis.close();
            dis = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static final void loadEnemies() {
        loadRecords("/r15", "enemyData.std", enemies, new EnemyRecord());
    }

    public static EnemyRecord getEnemy(int enemyId) {
        return (EnemyRecord) enemies.get(enemyId);
    }
}
