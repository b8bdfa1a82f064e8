package game;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

import app.score.Dialog;
import support.Emulator;

/** Runs game.GameMidlet in the headless emulator; the test thread steps its frames (the MIDlet's loop is stopped). */
public final class Play {
    /**
     * Key codes the tests send through the emulator.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    /** platformRequest and notifyDestroyed calls the MIDlet made, in order. */
    public static final Vector calls = new Vector();
    public static GameCanvas canvas;

    private Play() {
    }

    /** Starts the MIDlet as on a fresh phone VM (the script VM's command libraries are VM-wide statics). */
    public static void start() throws Exception {
        // Cleared so that a second start in the same JVM builds the libraries again.
        net.ScriptVm.libs = null;
        Emulator.start("game.GameMidlet");
        canvas = GameCanvas.getInstance();
        // Stops the MIDlet's loop thread. The 200 ms sleep gives it time to end before the test
        // drives frames.
        canvas.tickGame(); // as pauseApp does: the loop thread ends; frame() runs the frames
        Thread.sleep(200);
        final MicroEmulator emulator = MIDletBridge.getMicroEmulator();
        // Wrapped only once. A later start would otherwise wrap the proxy again and record every
        // call twice.
        if (!Proxy.isProxyClass(emulator.getClass())) {
            MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(Play.class.getClassLoader(),
                    new Class[] { MicroEmulator.class }, new InvocationHandler() {
                        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                            if (m.getName().equals("platformRequest")) {
                                calls.addElement("platformRequest " + args[0]);
                            } else if (m.getName().equals("notifyDestroyed")) {
                                calls.addElement("notifyDestroyed");
                            }
                            // Forwards every call, so the real emulator behaviour still happens.
                            return m.invoke(emulator, args);
                        }
                    }));
        }
        // Drops calls left from an earlier test or from the start itself.
        calls.removeAllElements();
    }

    /** A first start: no saved options or progress; the sound prompt answered yes, the network prompt no. */
    public static void toMenu() throws Exception {
        Emulator.init();
        // Removes both stores so the next start behaves like a fresh phone. deleteRecordStore
        // throws when a store is absent.
        String[] stores = { "option", "playerData" };
        for (int i = 0; i < stores.length; i++) {
            try {
                RecordStore.deleteRecordStore(stores[i]);
            } catch (Exception absent) {
                // nothing saved yet
            }
        }
        start();
        // The splash counts real milliseconds, so two seconds of frames are needed.
        frames(2000);
        // The left soft key answers "yes" to the sound prompt.
        key(SOFT_LEFT);
        waitState(4);
        assertTrue("network prompt", Dialog.isShowing());
        key(SOFT_RIGHT);
        waitState(5);
    }

    public static Image frame() throws Exception {
        return Emulator.paint();
    }

    /** Runs frames for the given real time (the splash screen counts milliseconds). */
    public static void frames(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            frame();
            Thread.sleep(20);
        }
    }

    public static void waitState(int state) throws Exception {
        // Fails after 15 s, naming the state that was reached instead.
        long end = System.currentTimeMillis() + 15000;
        while (canvas.getState() != state) {
            assertTrue("state " + state + " not reached, still " + canvas.getState(), System.currentTimeMillis() < end);
            frame();
            Thread.sleep(20);
        }
    }

    /** Presses and releases a key, then runs 8 frames (a soft key's press animation takes a few) while the MIDlet runs. */
    public static void key(int code) throws Exception {
        Emulator.keyPressed(code);
        Emulator.keyReleased(code);
        // Stops early once the MIDlet has quit, so no frames are painted after exit.
        for (int i = 0; i < 8 && running(); i++) {
            frame();
        }
    }

    public static void keys(int code, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            key(code);
        }
    }

    public static int pixel(Image screen, int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops the alpha byte, so colours compare as 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }

    public static boolean running() {
        // Running means the MIDlet exists and the bridge still holds its context.
        return GameMidlet.getInstance() != null && MIDletBridge.getMIDletContext(GameMidlet.getInstance()) != null;
    }

    public static void quit() {
        if (running()) {
            GameMidlet.getInstance().exitApp();
        }
    }
}
