package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;

import app.geom.Rect;
import app.util.Measure;
import game.Play;
import game.PlayerData;
import game.actor.AnimatedActor;
import game.actor.BaseActor;
import support.Emulator;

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
        // These are first-start values after the sound prompt is answered yes.
        assertTrue(PlayerData.soundOn);
        assertEquals(60, PlayerData.musicVolume);
        Play.key(Play.FIRE); // vibration off
        assertFalse(PlayerData.soundOn);
        Play.key(Play.DOWN);
        Play.key(Play.FIRE); // music off
        assertEquals(0, PlayerData.musicVolume);
        // Turning the music back on gives 48, not the earlier 60.
        Play.key(Play.FIRE); // music on, at volume level 3 of 5
        assertEquals(48, PlayerData.musicVolume);
        Play.key(Play.SOFT_RIGHT);
        Play.keys(Play.DOWN, 3); // 5 exit
        Play.key(Play.FIRE);
        // In the exit confirm the right soft key is "yes", which quits and saves.
        Play.key(Play.SOFT_RIGHT); // "yes"
        assertFalse(Play.running());
        byte[] option = Measure.load("option");
        // Byte 0 holds the music volume, byte 1 the vibration switch (0 is off).
        assertEquals(48, option[0]);
        assertEquals(0, option[1]);

        // Forced to true so the check below proves the value was read back from the record, not
        // left over in the static.
        PlayerData.soundOn = true;
        Play.start();
        assertFalse(PlayerData.soundOn);
        assertEquals(48, PlayerData.musicVolume);
    }

    @Test
    public void theVibrationButtonAnswersATapWhileVibrationIsOff() throws Exception {
        Play.toMenu();
        Play.keys(Play.DOWN, 3);
        Play.key(Play.FIRE);
        Play.key(Play.FIRE); // vibration off
        Play.key(Play.SOFT_RIGHT);
        Play.key(Play.FIRE); // the options again
        // Both fields are private, so they are read through reflection.
        Field buttons = OptionsScreen.class.getDeclaredField("buttons");
        Field bounds = BaseActor.class.getDeclaredField("bounds");
        buttons.setAccessible(true);
        bounds.setAccessible(true);
        // Index 2 is the button drawn while vibration is off.
        AnimatedActor off = ((AnimatedActor[]) buttons.get(OptionsScreen.getInstance()))[2]; // the one shown
        Rect r = (Rect) bounds.get(off);
        // Two taps are needed, each followed by a second of frames.
        for (int i = 0; i < 2; i++) { // a tap selects the button, the next one presses it
            Emulator.pointerPressed(r.x + r.width / 2, r.y + r.height / 2);
            Emulator.pointerReleased(r.x + r.width / 2, r.y + r.height / 2);
            Play.frames(1000);
        }
        assertTrue(PlayerData.soundOn);
    }
}
