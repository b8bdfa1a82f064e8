/*
 * Writes a SaveRecord to a byte stream and reads it into a fresh record.
 */
package app.stage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class SaveRecordTest {

    @Test
    public void keepsTheBestScoreAndUnlockAcrossAWriteAndRead() throws Exception {
        SaveRecord saved = new SaveRecord();
        saved.level = 1002;
        saved.bestScore = 300;
        saved.score = 450;
        saved.stars = 2;
        saved.unlocked = true;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        saved.write(new DataOutputStream(bytes));

        SaveRecord loaded = new SaveRecord();
        loaded.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(1002, loaded.level);
        // Expects 450, the larger of bestScore 300 and score 450 set before writing, so write and
        // read must carry the better score rather than the stale 300.
        assertEquals(450, loaded.bestScore);
        assertEquals(2, loaded.stars);
        assertTrue(loaded.unlocked);
    }
}
