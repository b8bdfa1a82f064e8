package game.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import game.Game;
import game.Play;
import game.PlayerData;
import game.actor2.Actor;
import game.ui.Tile;
import game.ui.OverlayScreen;

/**
 * Job 12: 1-1's spawn fires trigger set 5 (type 51), which runs /r29/11.sse through net.ScriptVm: a talk line, a camera
 * pan, the player turning, a movie page, then 1-1 again with the first-level tutorial (game.ui.OverlayScreen).
 */
public class ScriptTest {

    @After
    public void quit() {
        Play.quit();
    }

    @Test
    public void levelScriptAndTutorialRun() throws Exception {
        Level.enter(true);
        assertEquals(6, Level.tile().kind); // talk(200)
        assertEquals("前面有怪物，小心！", Game.getInstance().texts.getLine(200, 0));
        Play.key(Play.FIRE);
        int panned = 0;
        boolean turned = false;
        // The pan and the turn are both passing states, so the loop records the largest x and
        // whether direction 3 was ever seen. It stops at the movie state or after 200 frames.
        for (int i = 0; i < 200 && Game.getInstance().state != 4; i++) {
            panned = Math.max(panned, Game.getInstance().map.getViewport().getX());
            turned |= Level.player().getDirection() == 3;
            Play.frame();
        }
        assertEquals("movie", 4, Game.getInstance().state);
        // The map is 320 px wide, so the camera stops where the view's right edge meets the map's.
        // 80 is that stop.
        assertEquals(80, panned); // focusToPoint(240, 0): the view's right edge
        assertTrue("objSetDir", turned);
        Play.frames(300);
        int page = Play.pixel(Play.frame(), 120, 160);
        assertNotEquals(0, page); // the movie page's gradient
        for (int i = 0; i < 200 && Game.getInstance().state != 1; i++) {
            Play.frame();
        }
        assertEquals("1-1 again", 1, Game.getInstance().state);

        Level.intro();
        // The current tile can be null between tiles. FIRE is pressed only on talk tiles (kind 6)
        // until the kind 81 frame appears.
        for (int i = 0; i < 200 && (Level.tile() == null || Level.tile().kind != 81); i++) {
            if (Level.tile() != null && Level.tile().kind == 6) {
                Play.key(Play.FIRE); // the tutorial's first lines
            }
            Play.frame();
        }
        assertEquals(81, Level.tile().kind); // a tutorial frame around a HUD part, the rest shaded
        // Two pixels left of the framed part, so the pixel falls in the shaded area.
        int x = OverlayScreen.bounds.x - 2;
        int shaded = Play.pixel(Play.frame(), x, 200);
        Level.answer();
        int plain = Play.pixel(Play.frame(), x, 200);
        // Only the green channel is compared, since shading makes it darker than after the
        // tutorial is dismissed.
        assertTrue("shaded", (shaded & 0xff00) < (plain & 0xff00));
        // Because 1101 is recorded, /r29/11.sse ends at once on a later run.
        assertEquals(1, PlayerData.isRecorded(101));
        assertEquals(1, PlayerData.isRecorded(1101));
        assertEquals(2, Game.getInstance().state);

        Level.go(24, 176);
        Actor player = Level.player();
        int y = player.getPosY();
        // Accelerating by 2 from rest covers 20 px in four or five frames (2 + 4 + 6 + 8 = 20),
        // well within the 10-frame cap.
        Tile move = new Tile(132); // move down to y + 20 with collision, from rest, 2 faster each frame
        move.data = new int[] { y + 20, 0, 2, 1, 1, 0 };
        player.startCommand(move);
        for (int i = 0; i < 10 && !player.updateCommand(move); i++) {
            Play.frame();
        }
        assertEquals(y + 20, player.getPosY());
    }
}
