/*
 * Plays level 1-1 through Level's helpers to a win and to a loss, and checks the result state,
 * stars, score and the unlock of level 1-2. The win test then quits and clears the unlock in
 * memory before starting again, so the unlock seen afterwards must come from saved data. The loss
 * test walks onto the spikes until no lives are left, then restarts from the result panel.
 */
package game.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import app.score.Dialog;
import app.stage.GameController;
import app.stage.SaveRecord;
import game.Game;
import game.Play;
import game.PlayerData;

/** Job 10: a win gives the stars of the lives left, the result panel, the next level open and saved in RMS; three deaths lose. */
public class ResultTest {

    /**
     * Runs even when an assertion fails, so the next test does not inherit a running game.
     */
    @After
    public void quit() {
        Play.quit();
    }

    @Test
    public void winOpensTheNextLevelAndTheSaveKeepsIt() throws Exception {
        Level.enter(false);
        Level.answer();
        Level.win();
        assertEquals("result panel", 3, Game.getInstance().state);
        SaveRecord won = PlayerData.getCell(1, 1);
        assertEquals(1456 + 3 * 317, won.score); // Portal: 317 a life left
        assertEquals(3, won.stars);
        assertTrue(PlayerData.getCell(1, 2).unlocked);
        assertTrue("score upload prompt", Dialog.isShowing());
        Play.key(Play.SOFT_RIGHT);
        Play.keys(Play.RIGHT, 2);
        Play.key(Play.SOFT_LEFT); // next level
        assertEquals(2, GameController.getInstance().index);
        assertEquals(1, Game.getInstance().state);
        assertEquals("map1_2's wall", 1, Game.getInstance().map.getTileIndex(1, 13));

        Play.quit();
        PlayerData.getCell(1, 2).unlocked = false; // only the record store may bring it back
        // After the restart, the test waits for menu states 4 and then 5 before checking what was
        // read back.
        Play.start();
        Play.frames(2000);
        Play.key(Play.SOFT_LEFT);
        Play.waitState(4);
        Play.key(Play.SOFT_RIGHT);
        Play.waitState(5);
        assertTrue(PlayerData.getCell(1, 2).unlocked);
        assertEquals(3, PlayerData.getCell(1, 1).stars);
        // Only 1-1 has been won, so the total under key 10001 must equal that one level's score.
        assertEquals("the running total", won.score, PlayerData.getScore(10001));
    }

    @Test
    public void threeDeathsOnTheSpikesLoseAndRestart() throws Exception {
        Level.enter(false);
        Level.answer();
        // Each pass walks onto the spikes and holds UP, so lives go 3, 2, 1; after the third death
        // state 3 must show with no stars and 1-2 still locked.
        for (int lives = 3; lives > 0; lives--) {
            assertEquals(lives, Level.player().lives);
            Level.go(232, 384);
            Level.hold(Play.UP, 30);
            Play.frames(1500); // the respawn
        }
        assertEquals(3, Game.getInstance().state);
        assertEquals(0, PlayerData.getCell(1, 1).stars);
        assertFalse(PlayerData.getCell(1, 2).unlocked);
        Play.key(Play.SOFT_RIGHT); // no upload
        Play.key(Play.SOFT_LEFT); // restart, confirmed
        Play.key(Play.SOFT_LEFT);
        Level.intro();
        assertEquals(2, Game.getInstance().state);
        // The restart gives back all 3 lives.
        assertEquals(3, Level.player().lives);
    }
}
