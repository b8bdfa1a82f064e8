/*
 * Enters level 1-1 as a returning player, answers its opening lines and then drives the pause menu
 * with keys. It checks the menu and game states, and compares monster positions across frames to
 * show the level stays frozen while paused. It also hides and reshows the canvas, which must leave
 * the level paused under a dark overlay until the right soft key resumes it. Restart and quit are
 * then taken from the same menu.
 */
package game.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Test;

import app.screens.PauseMenu;
import game.Game;
import game.GameMidlet;
import game.Play;
import game.actor2.Actor;
import support.Emulator;

/** Job 11: the pause menu of a level (continue, options, help, restart, quit) and the pause overlay while the canvas is hidden. */
public class PauseTest {

    /**
     * Runs after each test, even when an assertion fails, so a failed test still quits the game.
     */
    @After
    public void quit() {
        Play.quit();
    }

    /**
     * Reads the first monster in the world list; comparing its x before and after frames tells
     * whether the level is advancing.
     */
    private static int monsterX() {
        return ((Actor) Game.world.monsters.elementAt(0)).getPosX();
    }

    @Test
    public void pauseMenuAndHiddenCanvasOverlay() throws Exception {
        Level.enter(false);
        Level.answer();
        PauseMenu menu = PauseMenu.getInstance();
        Play.key(Play.SOFT_RIGHT);
        assertEquals(21, Game.getInstance().state);
        // Taken as soon as the pause opens, and compared once the submenu trips are done, to show
        // nothing moved meanwhile.
        int frozen = monsterX();
        Play.key(Play.DOWN); // options
        Play.key(Play.SOFT_LEFT);
        assertEquals(20, menu.state);
        Play.key(Play.SOFT_RIGHT);
        Play.key(Play.DOWN); // help
        Play.key(Play.SOFT_LEFT);
        assertEquals(21, menu.state);
        Play.key(Play.SOFT_RIGHT);
        assertEquals(22, menu.state);
        assertEquals("the level waits", frozen, monsterX());
        Play.key(Play.SOFT_RIGHT); // continue
        assertEquals(2, Game.getInstance().state);

        // Showing a Form and then the canvas again hides and reshows the game; Emulator.current()
        // is read after each switch before frames are stepped.
        Display display = Display.getDisplay(GameMidlet.getInstance());
        display.setCurrent(new Form("call"));
        Emulator.current();
        display.setCurrent(Play.canvas);
        Emulator.current();
        frozen = monsterX();
        Play.frames(300);
        assertEquals(frozen, monsterX());
        assertEquals("pause overlay", 0, Play.pixel(Play.frame(), 100, 200));
        Play.key(Play.SOFT_RIGHT);
        Play.frames(300);
        assertNotEquals(frozen, monsterX());
        assertEquals(2, Game.getInstance().state);

        // Moves the player off the start so the restart check can see x come back to 24.
        Level.go(100, 384);
        Play.key(Play.SOFT_RIGHT);
        Play.key(Play.SOFT_LEFT); // restart, confirmed
        Play.key(Play.SOFT_LEFT);
        assertEquals(1, Game.getInstance().state);
        assertEquals(24, Level.player().getPosX());
        Level.intro();
        Play.key(Play.SOFT_RIGHT);
        Play.keys(Play.DOWN, 3); // quit, confirmed: back to the level grid
        Play.key(Play.SOFT_LEFT);
        Play.key(Play.SOFT_LEFT);
        Play.waitState(41);
    }
}
