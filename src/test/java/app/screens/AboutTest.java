/*
 * Opens the sixth main-menu item with five downs, checks the about state 11, and compares the info
 * box's pixels before and after a second of frames to show the text moved. The right soft key must
 * then return to menu state 5.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

import app.geom.Rect;
import game.Play;

/** Job 5: the about text scrolls up by itself; the right soft key goes back to the menu. */
public class AboutTest {

    /**
     * Stops the MIDlet after each test, so the next one starts fresh.
     */
    @After
    public void quit() {
        Play.quit();
    }

    /**
     * Copies the box's pixels from one painted frame, using box.width as the row stride.
     */
    private static int[] text(Rect box) throws Exception {
        Image screen = Play.frame();
        int[] pixels = new int[box.width * box.height];
        screen.getRGB(pixels, 0, box.width, box.x, box.y, box.width, box.height);
        return pixels;
    }

    @Test
    public void textScrollsThenBack() throws Exception {
        Play.toMenu();
        Play.keys(Play.DOWN, 5);
        Play.key(Play.FIRE);
        assertEquals(11, Play.canvas.getState());
        Rect box = InfoScreen.getInstance().background;
        int[] before = text(box);
        Play.frames(1000);
        assertFalse(Arrays.equals(before, text(box)));
        Play.key(Play.SOFT_RIGHT);
        assertEquals(5, Play.canvas.getState());
    }
}
