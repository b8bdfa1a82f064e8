package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import app.util.Measure;
import game.Play;
import game.PlayerData;

/** Job 3: the vibration and music switches, kept in RMS "option" when the game quits and loaded on the next start. */
public class OptionsScreenTest {

    @After
    public void quit() {
        Play.quit();
    }

    @Test
    public void switchesAreKeptAcrossARestart() throws Exception {
        Play.toMenu();
        Play.keys(Play.DOWN, 3);
        Play.key(Play.FIRE);
        assertEquals(9, Play.canvas.getState());
        assertTrue(PlayerData.soundOn);
        assertEquals(60, PlayerData.musicVolume);
        Play.key(Play.FIRE); // vibration off
        assertFalse(PlayerData.soundOn);
        Play.key(Play.DOWN);
        Play.key(Play.FIRE); // music off
        assertEquals(0, PlayerData.musicVolume);
        Play.key(Play.FIRE); // music on, at volume level 3 of 5
        assertEquals(48, PlayerData.musicVolume);
        Play.key(Play.SOFT_RIGHT);
        Play.keys(Play.DOWN, 3); // 5 exit
        Play.key(Play.FIRE);
        Play.key(Play.SOFT_RIGHT); // "yes"
        assertFalse(Play.running());
        byte[] option = Measure.load("option");
        assertEquals(48, option[0]);
        assertEquals(0, option[1]);

        PlayerData.soundOn = true;
        Play.start();
        assertFalse(PlayerData.soundOn);
        assertEquals(48, PlayerData.musicVolume);
    }
}
