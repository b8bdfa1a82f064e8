package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

import app.geom.Rect;
import game.Play;
import support.Emulator;

/** Job 4: help pages: left/right turn pages (page arrows at the sides), up/down scroll a long page (arrows at top/bottom). */
public class HelpPagesTest {
    /**
     * Set by the test before arrows() is called.
     */
    private Rect box;

    @After
    public void quit() {
        Play.quit();
    }

    // the pixels under the previous-page, next-page, scroll-up and scroll-down arrows
    private int[] arrows() throws Exception {
        Image s = Play.frame();
        // The side arrows are sampled 10 px outside the box, 5 px above its middle. The scroll
        // arrows are sampled 5 px above its top and 5 px above its bottom edge.
        int mid = box.y + box.height / 2 - 5;
        return new int[] { Play.pixel(s, box.x - 10, mid), Play.pixel(s, box.x + box.width + 10, mid),
                Play.pixel(s, box.x + box.width / 2, box.y - 5), Play.pixel(s, box.x + box.width / 2, box.y + box.height - 5) };
    }

    @Test
    public void pagesTurnAndALongPageScrolls() throws Exception {
        Play.toMenu();
        Play.keys(Play.DOWN, 4);
        Play.key(Play.FIRE);
        assertEquals(10, Play.canvas.getState());
        // The help screen's box is taken from LevelSelectScreen's background.
        box = LevelSelectScreen.getInstance().background;
        int[] first = arrows();
        Play.key(Play.RIGHT);
        int[] second = arrows();
        // The previous-page arrow only shows from page 2 on. The next-page arrow is still shown
        // there.
        assertNotEquals("previous-page arrow", first[0], second[0]);
        assertEquals("next-page arrow", first[1], second[1]);
        Play.key(Play.RIGHT); // page 3 is longer than the box
        int[] top = arrows();
        // The key is held while 60 frames run, so the long page scrolls all the way. key() would
        // release it at once.
        Emulator.keyPressed(Play.DOWN);
        for (int i = 0; i < 60; i++) {
            Play.frame();
        }
        Emulator.keyReleased(Play.DOWN);
        int[] end = arrows();
        assertNotEquals("scroll-up arrow", top[2], end[2]);
        assertNotEquals("scroll-down arrow", top[3], end[3]);
        // Four more rights than there are pages remain. The pager stops at the last page, where
        // the next-page arrow is gone.
        Play.keys(Play.RIGHT, 4); // stops at the last page
        assertNotEquals("no next page", first[1], arrows()[1]);
        // Six lefts is more than enough to reach page 1 from the last page.
        Play.keys(Play.LEFT, 6);
        assertEquals("back on page 1", first[0], arrows()[0]);
        Play.key(Play.SOFT_RIGHT);
        assertEquals(5, Play.canvas.getState());
    }
}
