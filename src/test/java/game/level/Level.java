package game.level;

import java.lang.reflect.Field;
import java.util.Vector;

import game.Game;
import game.Play;
import game.PlayerData;
import game.actor2.Player2;
import game.ui.CellGroup;
import game.ui.Tile;
import net.PacketQueue;
import support.Emulator;

/** Level 1-1 driven through game.GameMidlet as a player does. */
public final class Level {
    private Level() {
    }

    /** The tile the first running packet group waits on, or null when none runs. */
    static Tile tile() throws Exception {
        // The queue is private, so it is read through reflection.
        Field queue = PacketQueue.class.getDeclaredField("queue");
        queue.setAccessible(true);
        Vector groups = (Vector) queue.get(PacketQueue.getInstance());
        return groups.isEmpty() ? null : ((CellGroup) groups.elementAt(0)).getSelectedCell();
    }

    /** Main menu, start, chapter 1, level 1-1, intro closed. A returning player has seen the tutorial and 11.sse. */
    static void enter(boolean firstTime) throws Exception {
        Play.toMenu();
        if (!firstTime) {
            // Marks the tutorial and 11.sse as seen, so neither runs.
            PlayerData.markRecorded(101);
            PlayerData.markRecorded(1101);
        }
        Play.key(Play.FIRE);
        Play.waitState(41);
        Play.key(Play.FIRE);
        // Gives the grid time to open before its FIRE is sent.
        Play.frames(500);
        Emulator.keyPressed(Play.FIRE);
        Emulator.keyReleased(Play.FIRE);
        Play.waitState(8);
        intro();
    }

    /** Closes the level's intro box (the time limit tip) with the left soft key. */
    public static void intro() throws Exception {
        // Waits up to 50 frames for state 1, the intro box.
        for (int i = 0; i < 50 && Game.getInstance().state != 1; i++) {
            Play.frame();
        }
        Play.key(Play.SOFT_LEFT);
    }

    /** Plays the running packet groups out: each talk line and tutorial prompt gets the key it asks for. */
    public static void answer() throws Exception {
        // Ends after 40 frames in a row with no group running, or after 3000 steps. Any running
        // group resets the idle count.
        for (int i = 0, idle = 0; i < 3000 && idle < 40; i++) { // the "ready" countdown comes before the first group
            Tile t = tile();
            idle = t == null ? idle + 1 : 0;
            if (t == null) {
                Play.frame();
            } else if (t.kind == 6) {
                Play.key(Play.FIRE);
            } else if (t.kind == 81) {
                // data[0] is a keypad digit: 4 left, 6 right, 2 up, 8 down. Any other digit gets
                // FIRE.
                int k = t.data[0];
                Play.key(k == 4 ? Play.LEFT : k == 6 ? Play.RIGHT : k == 2 ? Play.UP : k == 8 ? Play.DOWN : Play.FIRE);
            } else {
                Play.frame();
            }
        }
    }

    static Player2 player() {
        return Game.world.player;
    }

    /** Walks to (x, y), x first, holding the direction keys. */
    static void go(int x, int y) throws Exception {
        for (int axis = 0; axis < 2; axis++) {
            for (int i = 0; i < 200; i++) {
                int d = axis == 0 ? x - player().getPosX() : y - player().getPosY();
                // Within 4 px counts as arrived. Each axis gets at most 200 frames.
                if (Math.abs(d) <= 4) {
                    break;
                }
                int key = axis == 0 ? (d > 0 ? Play.RIGHT : Play.LEFT) : (d > 0 ? Play.DOWN : Play.UP);
                // The key is held for exactly one frame per step.
                Emulator.keyPressed(key);
                Play.frame();
                Emulator.keyReleased(key);
            }
        }
        Play.frame();
    }

    static void hold(int key, int frames) throws Exception {
        Emulator.keyPressed(key);
        for (int i = 0; i < frames; i++) {
            Play.frame();
        }
        Emulator.keyReleased(key);
    }

    /** 5: lie in ambush with an empty stomach, spit with a full one. Then waits out the hit-stop. */
    static void fire() throws Exception {
        Play.key(Play.FIRE);
        Play.frames(800);
    }

    /** The way to win 1-1: swallow the magenta monster from ambush, spit it at the exit from beside its swallow point, walk in. */
    public static void win() throws Exception {
        go(24, 176);
        go(176, 176);
        fire();
        Play.frames(1000);
        go(176, 192);
        // Stepping back up leaves the player facing up.
        go(176, 176); // facing up, beside the swallow point
        fire();
        go(176, 30);
        Play.frames(500);
    }
}
