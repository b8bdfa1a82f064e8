package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import app.score.Dialog;
import game.Play;

/** Job 2: up/down cycle the main menu (network off: 1 start, 9 ranking, 6 more games, 2, 3, 4, 5) and select opens each. */
public class MainMenuTest {

    @After
    public void quit() {
        Play.quit();
    }

    /**
     * Moves from the current item, selects it, then checks the state that opened.
     */
    private static void open(int moves, int key, int state) throws Exception {
        Play.keys(key, moves);
        Play.key(Play.FIRE);
        assertEquals(state, Play.canvas.getState());
    }

    @Test
    public void upAndDownCycleTheItemsAndSelectOpensEach() throws Exception {
        Play.toMenu();
        // The menu wraps, so one up from the first item lands on the last.
        open(1, Play.UP, 33); // from the first item up to the last, 5 exit: its confirm
        Play.key(Play.FIRE); // "no"
        assertEquals(5, Play.canvas.getState());
        // With the network off, ranking shows a dialog over the menu instead of a screen.
        open(2, Play.DOWN, 5); // down past 1 to 9 ranking: the network prompt
        assertTrue(Dialog.isShowing());
        Play.key(Play.SOFT_RIGHT);
        assertFalse(Dialog.isShowing());
        // Each screen closes back onto its own item, so one more down reaches the next item.
        open(2, Play.DOWN, 9); // 2 options
        Play.key(Play.SOFT_RIGHT);
        open(1, Play.DOWN, 10); // 3 help
        Play.key(Play.SOFT_RIGHT);
        open(1, Play.DOWN, 11); // 4 about
        Play.key(Play.SOFT_RIGHT);
        open(1, Play.DOWN, 33); // 5 exit
        // FIRE in the confirm answers "no" and stays on item 5.
        Play.key(Play.FIRE);
        // State 40 is the chapter loading, which goes on to 41.
        open(1, Play.DOWN, 40); // round to 1 start: the chapters load
        Play.waitState(41);
    }
}
