package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Job 6: menu item 5 asks "确认退出" (state 33): the left key stays, the right key quits through GameMidlet.exitApp. */
public class ExitTest {

    @After
    public void quit() {
        Play.quit();
    }

    @Test
    public void confirmThenQuit() throws Exception {
        Play.toMenu();
        // One up wraps from the first item to item 5, exit.
        Play.key(Play.UP);
        Play.key(Play.FIRE);
        assertEquals(33, Play.canvas.getState());
        // "否" keeps the game running and returns to the menu.
        Play.key(Play.SOFT_LEFT); // "否"
        assertEquals(5, Play.canvas.getState());
        assertTrue(Play.running());
        Play.key(Play.FIRE);
        assertEquals(33, Play.canvas.getState());
        Play.key(Play.SOFT_RIGHT); // "是"
        assertFalse(Play.running());
        // Calls were cleared on start, so the quit's notifyDestroyed is the only call recorded.
        assertEquals("[notifyDestroyed]", Play.calls.toString());
    }
}
