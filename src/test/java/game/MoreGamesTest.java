package game;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/** Job 7: menu item 6 "more games" asks the phone to open the game channel, then quits. */
public class MoreGamesTest {

    @After
    public void quit() {
        Play.quit();
    }

    @Test
    public void opensTheChannelThenQuits() throws Exception {
        Play.toMenu();
        // With the network off, the items run 1, 9, 6, so two downs reach "more games".
        Play.keys(Play.DOWN, 2);
        Play.key(Play.FIRE);
        // The channel request must come before notifyDestroyed.
        assertEquals("[platformRequest http://portal.example/gamecms/go/jpgd?cpId=CP_ID&contentID=CONTENT_ID, notifyDestroyed]",
                Play.calls.toString());
    }
}
