package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import support.Emulator;

/** The level locks the level grid shows (job 8): a new game opens 1-1 only; clearing a chapter's last level opens the next chapter. */
public class PlayerDataTest {

    private static int open() {
        int count = 0;
        for (int chapter = 1; chapter <= 3; chapter++) {
            // Element 0 of the chapter stats is counted as that chapter's open levels.
            count += PlayerData.getCellStats(chapter)[0];
        }
        return count;
    }

    @Test
    public void newGameOpensOneLevelAndChaptersFollowOn() {
        Emulator.init();
        try {
            RecordStore.deleteRecordStore("playerData");
        } catch (Exception absent) {
            // nothing saved yet
        }
        PlayerData.loadPlayerData();
        assertEquals(1, open());
        assertTrue(PlayerData.getCell(1, 1).unlocked);
        // Clearing level 18, chapter 1's last, opens 2-1.
        PlayerData.unlockNextCell(1, 18);
        assertTrue(PlayerData.getCell(2, 1).unlocked);
        // Nothing opens here, so the count stays 2 (1-1 and 2-1).
        PlayerData.unlockNextCell(3, 18); // the last level has no next
        assertEquals(2, open());
    }

    @Test
    public void resetDropsTheTotalScoreAndDoneEvents() {
        Emulator.init();
        PlayerData.loadPlayerData();
        PlayerData.setScore(10001, 500);
        PlayerData.markRecorded(101);
        PlayerData.savePlayerData();
        // The reset comes after a save. Both values must read 0 afterwards.
        PlayerData.resetPlayerData();
        assertEquals(0, PlayerData.getScore(10001));
        assertEquals(0, PlayerData.isRecorded(101));
    }
}
