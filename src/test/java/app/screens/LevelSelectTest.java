package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.After;
import org.junit.Test;

import app.stage.GameController;
import game.Play;
import support.Emulator;

/** Job 8: "start" opens the chapter slider (3 chapters), then its level grid (18 levels, 9 a page) with the lock notice. */
public class LevelSelectTest {

    @After
    public void quit() {
        Play.quit();
    }

    private static void move(int key) throws Exception {
        Play.key(key);
        // Each move waits out the slide or scroll before the next key or check.
        Play.frames(800); // the slide or page scroll
    }

    private static int pixel(int x, int y) throws Exception {
        return Play.pixel(Play.frame(), x, y);
    }

    @Test
    public void chaptersLevelGridLockNoticeAndLevelStart() throws Exception {
        Play.toMenu();
        Play.key(Play.FIRE);
        Play.waitState(41);
        SlideMenu chapters = SlideMenu.getInstance();
        move(Play.RIGHT);
        move(Play.RIGHT);
        // The third right, on chapter 3, stays at index 2.
        move(Play.RIGHT);
        assertEquals(2, chapters.index);
        move(Play.LEFT);
        move(Play.LEFT);
        assertEquals(0, chapters.index);

        Play.key(Play.FIRE);
        assertEquals(1, chapters.state);
        // Samples the spot where the lock notice appears at (5,150), and the previous-page arrow
        // at (15,155).
        int notice = pixel(5, 150);
        int page = pixel(15, 155);
        Play.key(Play.RIGHT);
        Play.key(Play.FIRE); // level 2 is locked: "关卡尚未开启！"
        assertNotEquals(notice, pixel(5, 150));
        // A second FIRE closes the notice again.
        Play.key(Play.FIRE);
        assertEquals(notice, pixel(5, 150));
        move(Play.RIGHT);
        move(Play.RIGHT); // level 10, on page 2: its previous-page arrow
        assertNotEquals(page, pixel(15, 155));
        move(Play.LEFT);
        assertEquals(page, pixel(15, 155));
        Play.key(Play.SOFT_RIGHT);
        // The right soft key leaves the grid for the chapter slider.
        assertEquals(0, chapters.state);

        Play.key(Play.FIRE);
        // This FIRE is sent without key()'s eight frames. waitState then runs frames until the
        // level starts.
        Emulator.keyPressed(Play.FIRE); // level 1-1 is open: the grid hands over to the level (state 8)
        Emulator.keyReleased(Play.FIRE);
        Play.waitState(8);
        // Stage 1, index 1 is level 1-1.
        assertEquals(1, GameController.getInstance().stage);
        assertEquals(1, GameController.getInstance().index);
    }
}
