package server;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;

import app.score.Dialog;
import app.score.ScoreUploader;
import support.Emulator;
import ui.BaseComponent;
import ui.FeedScreen;
import ui.GameCanvas;

/** A user of the community client: keys on the phone, against the stand-in server. */
final class Session {
    /**
     * Raw key codes handed straight to the canvas's keyPressed and keyReleased.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, MENU = -6, BACK = -7;
    static MIDlet midlet;

    private Session() {
    }

    /** The game (started once) up to its main menu, online: sound yes, then 确定 on the network prompt. */
    static void game() throws Exception {
        game(true);
    }

    /** The game (started once) up to its main menu: sound yes, then 确定 (online) or 取消 on the network prompt. */
    static void game(boolean online) throws Exception {
        // The MIDlet starts once per run. Later calls ignore online, so the first caller picks the
        // network mode.
        if (midlet != null) {
            return;
        }
        midlet = StandIn.start("game.GameMidlet");
        // Keeps pressing MENU until a dialog shows, allowing up to 6 seconds after each press.
        do {
            key(MENU);
        } while (!within(6000, () -> Dialog.isShowing()));
        key(online ? MENU : BACK);
        until(() -> game.GameCanvas.getInstance().getState() == 5 && (!online || GameCanvas.currentUser != null));
    }

    /** The game's MIDlet is the one on the screen again (after a test started another MIDlet). */
    static void back() throws Exception {
        // Emulator.current() and the key methods act on Emulator's private midlet field, so that
        // field is switched back as well.
        Field current = Emulator.class.getDeclaredField("midlet");
        current.setAccessible(true);
        current.set(null, midlet);
        MIDletBridge.setCurrentMIDlet(midlet);
        Display.getDisplay(midlet).setCurrent(game.GameCanvas.getInstance());
    }

    /** In the game, menu 8 (community): signed in, on the feed. */
    static CommunityServer open() throws Exception {
        close();
        game();
        ScoreUploader.getInstance().onUploadClick();
        if (Dialog.isShowing()) {
            key(MENU); // 确定: go online
        }
        until(FeedScreen.class);
        return StandIn.server;
    }

    /** 返回游戏, if the community is open. */
    static void close() throws Exception {
        if (midlet != null && GameCanvas.isActive) {
            GameCanvas.closeTextBox();
            Thread.sleep(300);
        }
    }

    /** The signed-in user as the server knows it. */
    static CommunityServer.User me() {
        return StandIn.user(GameCanvas.currentUser.account);
    }

    /** Presses and releases a key as a thumb does: held until the phone has read it. */
    static void key(int code) throws Exception {
        boolean community = Emulator.current() instanceof app.GameCanvas;
        Emulator.keyPressed(code);
        if (community) {
            frames(2);
        } else {
            Thread.sleep(300);
        }
        // Emulator.keyReleased casts the current Displayable to Canvas and would fail on a text
        // entry.
        if (Emulator.current() instanceof Canvas) { // else the key opened a text entry
            Emulator.keyReleased(code);
        }
        Thread.sleep(100);
        idle();
    }

    // waits until the community's engine has begun n more frames
    private static void frames(int n) throws Exception {
        // The wait result is ignored: if no frames come within 3 seconds, this returns anyway.
        final int end = app.GameCanvas.frameCount + n;
        within(3000, () -> app.GameCanvas.frameCount >= end);
    }

    static void keys(int... codes) throws Exception {
        for (int i = 0; i < codes.length; i++) key(codes[i]);
    }

    /** Opens entry i (0 排行 ... 7 设置, 3 x 3 from 动态 in the middle) of the menu popup. */
    static void menu(int i) throws Exception {
        key(MENU);
        // Moves start from 动态 in the middle. Entry 4 needs none, and no entry sits bottom-right.
        // An i above 7 is out of bounds.
        int[][] moves = { { UP, LEFT }, { UP }, { UP, RIGHT }, { LEFT }, {}, { RIGHT }, { DOWN, LEFT }, { DOWN } };
        keys(moves[i]);
        key(FIRE);
    }

    /** Waits until the current screen is of this class and the client is idle. */
    static BaseComponent until(final Class screen) throws Exception {
        until(() -> screen.isInstance(GameCanvas.screens[0]));
        return GameCanvas.screens[0];
    }

    static void until(Callable<Boolean> condition) throws Exception {
        // Fails the test after 10 seconds instead of returning.
        assertTrue("timed out", within(10000, condition));
        idle();
    }

    static boolean within(long ms, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + ms;
        // The condition is checked before the clock, so a condition that is already true passes
        // even with ms 0.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(50);
        }
        return true;
    }

    // no screen switch pending, no background load running, and the screen painted since (lists pick their
    // focused row when painted)
    private static void idle() throws Exception {
        Field busy = GameCanvas.class.getDeclaredField("busy");
        busy.setAccessible(true);
        long end = System.currentTimeMillis() + 10000;
        // Gives up after 10 seconds without failing. busy is private, hence the reflection.
        while (GameCanvas.instance != null && (GameCanvas.instance.pendingValue != -1 || busy.getBoolean(null))
                && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        if (Emulator.current() instanceof app.GameCanvas) {
            frames(1);
            // Waits up to 3 seconds for app.GameCanvas.graphics to change, which is taken as a
            // paint since the key.
            final Object painted = app.GameCanvas.graphics;
            within(3000, () -> app.GameCanvas.graphics != painted);
        }
        Thread.sleep(100);
    }
}
