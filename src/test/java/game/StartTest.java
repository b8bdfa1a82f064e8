package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

import app.score.Dialog;

/** Job 1: logo and sound prompt (state 32), the network prompt over the loading bar (state 4), the main menu (5). */
public class StartTest {

    @After
    public void quit() {
        Play.quit();
    }

    @Test
    public void logoSoundPromptLoadingBarThenMainMenu() throws Exception {
        // Starts without toMenu, so the sound prompt is still up.
        Play.start();
        assertEquals(32, Play.canvas.getState());
        Play.frames(2000);
        // Two seconds past the splash, the state is still 32 because the prompt waits for an
        // answer.
        assertEquals("waits for the sound answer", 32, Play.canvas.getState());
        Play.key(Play.SOFT_RIGHT); // sound: no
        Play.waitState(4);
        // Answering "no" to sound sets the music volume to 0.
        assertEquals(0, PlayerData.musicVolume);
        assertTrue(Dialog.isShowing());
        Play.key(Play.SOFT_RIGHT); // network: no
        assertFalse(Dialog.isShowing());
        Image loading = Play.frame();
        // A pixel inside the loading bar, which is drawn in this colour.
        assertEquals("loading bar", 0xe4d4b0, Play.pixel(loading, 61, 268));
        Play.waitState(5);
    }
}
