package game.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import game.Game;
import game.GameWorld;
import game.PathMapView;
import game.Play;
import game.actor2.Actor;
import game.entity.Bomb;
import game.entity.Entity;
import game.entity.Gun;
import game.entity.PathFollower;

/** Job 9: level 1-1 loads from /r3, the player walks, swallows and spits a monster; the brick, lift, bomb, spawner and pickups run. */
public class PlayTest {

    @After
    public void quit() {
        Play.quit();
    }

    @Test
    public void playerSwallowsAndSpitsWhileTheLevelRuns() throws Exception {
        Level.enter(false);
        Level.answer();
        GameWorld world = Game.world;
        // 320 = 20 tiles x 16 px and 416 = 26 tiles x 16 px.
        assertEquals(320, Game.getInstance().map.getViewWidth()); // map1_1: 20 x 26 tiles
        assertEquals(416, Game.getInstance().map.getViewHeight());
        assertEquals(2, world.monsters.size());
        assertEquals(0x00c000, Play.pixel(Play.frame(), 142, 24)); // the HUD's time bar
        Actor keyMonster = (Actor) world.monsters.elementAt(0);
        int patrol = keyMonster.getPosX();
        // Waits up to 20 frames for the first monster to move, so a patrol that stops briefly
        // still passes.
        for (int i = 0; i < 20 && patrol == keyMonster.getPosX(); i++) {
            Play.frame();
        }
        assertNotEquals("monsters patrol", patrol, keyMonster.getPosX());

        Level.go(80, 272); // the passive monster of row 16 is swallowed as the player walks into it
        assertEquals(1, Level.player().captured.size());
        // The monster count drops from 2 to 1 as the captured list grows to 1.
        assertEquals("the swallowed monster leaves the level", 1, world.monsters.size());

        Gun brick = (Gun) world.gunGroup.elementAt(0);
        assertEquals(1, Game.getInstance().map.getTileIndex(17, 16)); // a wall until hit
        Level.go(200, 272);
        Level.fire(); // spat to the right, at the brick switch
        assertEquals(0, Level.player().captured.size());
        assertEquals(1, brick.getState());
        assertEquals(0, Game.getInstance().map.getTileIndex(17, 16));
        // Column 17 spans x 272 to 287, so x > 280 is only reachable once tile (17, 16) has turned
        // from 1 to 0.
        Level.go(290, 272);
        assertTrue("through the broken brick", Level.player().getPosX() > 280);

        Bomb bomb = (Bomb) world.bombGroup.elementAt(0);
        Level.go(24, 330); // the lift's box fires trigger set 6: the bomb goes off
        assertTrue(bomb.wasHit);

        Level.go(24, 100);
        Level.go(250, 100); // the spawner's box, past the extra-life pickup
        // 4 is the 3 lives a level starts with plus the extra-life pickup.
        assertEquals(4, Level.player().lives);
        Play.frames(300);
        // Whatever was swallowed or spat, the count must be back to 2 after 300 frames.
        assertEquals(2, world.monsters.size());
    }

    @Test
    public void patrolsReachTheFirstNodeAndChasesTakeTheShortestWay() {
        PathFollower skip = new PathFollower(new Entity());
        skip.setTiming(4, 0, PathFollower.FOLLOW_SKIP);
        // With FOLLOW_SKIP, one update is enough to reach node 0.
        skip.setPath(new short[][] { { 0, 0 }, { 16, 0 }, { 32, 0 } }, 1, false); // at node 1, heading for node 0
        skip.update();
        assertEquals(0, skip.currentPoint().x);

        // Tiles are indexed [x][y], 4 columns by 6 rows, with '#' stored as 1. From S at (2, 0) to
        // D at (0, 4), the right-hand way is 8 steps. The way through (1, 1), (1, 2) and (2, 2) is
        // 10 steps, so 9 points means the shorter way was chosen.
        String[] rows = { "#.S.", "..#.", "#...", ".##.", "D...", "...." };
        short[][] tiles = new short[4][6];
        for (int i = 0; i < 24; i++) {
            tiles[i % 4][i / 4] = (short) (rows[i / 4].charAt(i % 4) == '#' ? 1 : 0);
        }
        PathMapView map = new PathMapView(16, 16);
        map.setTileMap(null, tiles);
        assertEquals("8 steps and the start", 9, map.findPath(2, 0, 0, 4, false, false).size());
    }
}
