/*
 * Keeps the player's options, per-level records and scores in static fields and stores them as
 * byte arrays through Measure under the keys "option" and "playerData". Levels are keyed by row *
 * 1000 + column. When no level data is stored, initLevels builds a fresh grid and unlocks the
 * starting cells. Scores and recorded marks share one table that savePlayerData writes after the
 * level records, and loadPlayerData reads back in the same order.
 */
package game;

import app.stage.SaveRecord;
import app.util.Measure;
import app.util.StringTable;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;

import javax.microedition.rms.RecordStore;

public class PlayerData {

    /**
     * Together with soundOn, stored as a single byte followed by a boolean.
     */
    public static byte musicVolume;
    public static boolean soundOn;
    private static StringTable scores = new StringTable();
    private static StringTable levelMap = new StringTable();
    /**
     * Three rows of 18 cells, read with a 1-based row index as rowSizes[row - 1].
     */
    public static final int[] rowSizes = new int[] { 18, 18, 18 };


    private PlayerData() {
        
    }

    public static void loadOptions() {
        try {
            byte[] data = Measure.load("option");
            if (data == null) {
                // Defaults used when nothing has been saved yet.
                musicVolume = 60;
                soundOn = true;
                return;
            }

            ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
            DataInputStream dataIn = new DataInputStream(byteIn);
            musicVolume = dataIn.readByte();
            soundOn = dataIn.readBoolean();
            dataIn.close();
        } catch (Exception e) {
            // Read errors are only printed, so fields read before the failure keep their new
            // values.
            e.printStackTrace();
        }
    }

    public static void saveOptions() {
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(byteOut);

            dataOut.writeByte(musicVolume);
            dataOut.writeBoolean(soundOn);

            Measure.save("option", byteOut.toByteArray());
            dataOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int isRecorded(int key ) {
        // Shares the table used by the score methods, so any key given a score also counts as
        // recorded here.
        if (scores.get(key ) == null) {
            return 0;
        }

        return 1;
    }

    public static void markRecorded(int key ) {
        // Stores a score of 1, so getScore returns 1 for a marked key until setScore replaces it.
        scores.put(key , new Integer(1));
    }

    public static int getScore(int key ) {
        Integer score = (Integer) scores.get(key );

        if (score == null) {
            return 0;
        }

        return score.intValue();
    }

    public static void setScore(int key , int score) {
        scores.put(key , new Integer(score));
    }

    // Combines row and column into a single lookup key.
    private static final int cellKey(int row, int col) {
        // Row 2, column 5 gives 2005; the key stays unique while the column is below 1000, and
        // this grid's keys run from 1001 to 3018.
        return row * 1000 + col;
    }

    public static void loadPlayerData() {
        try {
            byte[] data = Measure.load("playerData");
            if (data == null) {
                initLevels();
                return;
            }

            ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
            DataInputStream dataIn = new DataInputStream(byteIn);
            // Layout: a short record count, that many SaveRecords, then a short score count
            // followed by short key and int score pairs, the order savePlayerData writes.
            short count = dataIn.readShort();

            for (int index = 0; index < count; ++index) {
                SaveRecord record = new SaveRecord();
                record.read(dataIn);
                // levelMap is not cleared first, so a loaded record replaces any existing record
                // with the same level key.
                levelMap.put(record.level, record);
            }

            short markCount = dataIn.readShort();
            for (int index = 0; index < markCount; ++index) {
                setScore(dataIn.readShort(), dataIn.readInt());
            }

            dataIn.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void initLevels() {
        // Builds 3 × 18 = 54 records with keys 1001 to 1018, 2001 to 2018 and 3001 to 3018.
        for (int row = 1; row <= rowSizes.length; ++row) {
            for (int col = 1; col <= rowSizes[(row - 1)]; ++col) {
                int key = cellKey(row, col);
                SaveRecord record = new SaveRecord();
                record.level = (short) key;
                levelMap.put(record.level, record);
            }
        }

        unlockCell(1, 1);
        // When GameInfo.state is 1, the first cells of rows 2 and 3 are also unlocked.
        if (GameInfo.state == 1) {
            unlockCell(2, 1);
            unlockCell(3, 1);
        }
    }

    public static void savePlayerData() {
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(byteOut);

            Enumeration records = levelMap.elements();
            dataOut.writeShort(levelMap.size());

            while (records.hasMoreElements()) {
                ((SaveRecord) records.nextElement()).write(dataOut);
            }

            dataOut.writeShort(scores.size());
            Enumeration scoreKeys = scores.keys();
            while (scoreKeys.hasMoreElements()) {
                int key = ((Integer) scoreKeys.nextElement()).intValue();
                dataOut.writeShort(key);
                // Keys are written as shorts, matching readShort in loadPlayerData.
                dataOut.writeInt(getScore(key));
            }

            Measure.save("playerData", byteOut.toByteArray());
            dataOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void resetPlayerData() {
        try {
            // If the deletion throws, the score clear and the rebuild below are skipped.
            RecordStore.deleteRecordStore("playerData");
            scores.clear();
            // Puts a fresh record over every grid key, replacing the records held in memory.
            initLevels();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static SaveRecord nextCell(int row, int col) {
        // Moves to the next column and wraps to the first cell of the next row: (1, 18) gives (2,
        // 1), and (3, 18) gives null because row 4 has no cells.
        SaveRecord record = getCell(row, col + 1);
        if (record == null) {
            record = getCell(row + 1, 1);
        }

        return record;
    }

    public static void unlockNextCell(int row, int col) {
        SaveRecord record = getCell(row, col + 1);
        if (record == null) {
            record = getCell(row + 1, 1);
        }

        // Past the last cell there is nothing to unlock, so the call does nothing.
        if (record != null) {
            record.unlocked = true;
        }
    }

    public static void unlockCell(int row, int col) {
        SaveRecord record = getCell(row, col);
        if (record != null) {
            record.unlocked = true;
        }
    }

    public static SaveRecord getCell(int row, int col) {
        int key = cellKey(row, col);
        return (SaveRecord) levelMap.get(key);
    }

    public static int[] getCellStats(int row) {
        // Slot 0 counts unlocked cells, slots 1 and 3 both total bestScore, and slot 2 totals
        // stars; a row outside 1 to 3 throws on the rowSizes lookup.
        int[] stats = new int[4];
        for (int col = 1; col <= rowSizes[(row - 1)]; ++col) {
            SaveRecord record = getCell(row, col);
            if (record != null) {
                stats[0] += record.unlocked ? 1 : 0;
                stats[1] += record.bestScore;
                stats[2] += record.stars;
                stats[3] += record.bestScore;
            }
        }

        return stats;
    }
}
