/*
 * Runs a MicroEmulator MIDlet headless inside the test JVM and drives it by reflection. init
 * builds the emulator once and records it in the static common, start launches a named MIDlet
 * class through it, and the MIDlet it returns stays in the static midlet field. current, paint and
 * the key and pointer helpers all read midlet, so they need start to have run first. current waits
 * for the display's queued events before it reads the screen, and the event helpers then call the
 * Canvas methods directly on the caller's thread.
 */
package support;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** MicroEmulator 2.0.4 in-process and headless (240x320 device, memory RMS), for tests. */
public final class Emulator {
    /**
     * Set only by the first init; it is the repeat-call guard and the target of the reflective
     * startMidlet call.
     */
    private static Common common;
    /**
     * Overwritten by each start, so current and the event helpers always act on the most recently
     * started MIDlet.
     */
    private static MIDlet midlet;
    /** The last URL a MIDlet handed to platformRequest. */
    public static volatile String lastPlatformRequest;

    private Emulator() {
    }

    /** Makes Image, Font and RecordStore usable. Safe to call more than once. */
    public static synchronized void init() {
        if (common != null) {
            return;
        }
        // The context supplies a display component with no window, plus J2SE input, display and
        // fonts; resources load through this class's class loader.
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return displayComponent; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }
            public InputStream getResourceAsStream(String name) { return Emulator.class.getResourceAsStream(name); }
            // Returns false, which in MIDP means the MIDlet need not exit for the request, so
            // tests can assert on the URL while the MIDlet keeps running.
            public boolean platformRequest(String url) { lastPlatformRequest = url; return false; }
        };
        common = new Common(context);
        List args = new ArrayList();
        // In-memory record stores, the system class loader for MIDlet classes, and a resizable
        // 240x320 device.
        String[] params = { "--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320" };
        for (int i = 0; i < params.length; i++) {
            args.add(params[i]);
        }
        common.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        // Comes after initParams, which applies the --rms choice given above.
        MIDletBridge.getRecordStoreManager().init(MIDletBridge.getMicroEmulator());
    }

    /** Creates the MIDlet class by name, runs its startApp() and returns it. */
    public static MIDlet start(String className) throws Exception {
        init();
        // startMidlet is private in Common, so it is reached by reflection and passed a null
        // MIDletAccess.
        Method startMidlet = Common.class.getDeclaredMethod("startMidlet", Class.class, org.microemu.MIDletAccess.class);
        startMidlet.setAccessible(true);
        // Any exception thrown while starting the MIDlet reaches the caller wrapped in an
        // InvocationTargetException.
        MIDletContext context = (MIDletContext) startMidlet.invoke(common, Class.forName(className), null);
        midlet = context.getMIDlet();
        return midlet;
    }

    /** The started MIDlet's current Displayable, once the emulator's pending events (setCurrent...) have run. */
    public static Displayable current() throws InterruptedException {
        Display display = Display.getDisplay(midlet);
        // A Runnable queued with callSerially runs after the events already queued, so once it has
        // run, earlier setCurrent calls have taken effect.
        final Object done = new Object();
        final boolean[] ran = new boolean[1];
        // The lock is taken before queueing, so the runnable cannot notify between the ran check
        // and wait; ran covers a runnable that ran at once on this thread.
        synchronized (done) {
            display.callSerially(new Runnable() {
                public void run() {
                    synchronized (done) {
                        ran[0] = true;
                        done.notify();
                    }
                }
            });
            if (!ran[0]) {
                // Waits at most 5 seconds; after a timeout it reads whatever Displayable is
                // current and raises no error.
                done.wait(5000);
            }
        }
        return display.getCurrent();
    }

    public static void keyPressed(int keyCode) throws Exception {
        call("keyPressed", keyCode, 0, 1);
    }

    public static void keyReleased(int keyCode) throws Exception {
        call("keyReleased", keyCode, 0, 1);
    }

    public static void pointerPressed(int x, int y) throws Exception {
        call("pointerPressed", x, y, 2);
    }

    public static void pointerReleased(int x, int y) throws Exception {
        call("pointerReleased", x, y, 2);
    }

    /** Paints the current Canvas into a new off-screen Image of its size (read pixels with getRGB). */
    public static Image paint() throws Exception {
        // Throws ClassCastException if the current Displayable is not a Canvas, for example a
        // Form.
        Canvas canvas = (Canvas) current();
        Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        Method paint = find(canvas.getClass(), "paint", new Class[] { Graphics.class });
        paint.invoke(canvas, new Object[] { image.getGraphics() });
        return image;
    }

    // calls the current Canvas's event method directly, in this thread
    private static void call(String name, int a, int b, int argc) throws Exception {
        Canvas canvas = (Canvas) current();
        if (argc == 1) {
            // argc picks the overload: 1 looks up method(int) and ignores b, and any other value
            // looks up method(int, int).
            find(canvas.getClass(), name, new Class[] { int.class }).invoke(canvas, new Object[] { Integer.valueOf(a) });
        } else {
            find(canvas.getClass(), name, new Class[] { int.class, int.class })
                    .invoke(canvas, new Object[] { Integer.valueOf(a), Integer.valueOf(b) });
        }
    }

    private static Method find(Class type, String name, Class[] params) throws NoSuchMethodException {
        // getDeclaredMethod sees only a class's own methods, so the loop climbs superclasses; the
        // first match wins, so a subclass override is chosen over the Canvas method.
        for (Class c = type; c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name, params);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException(name);
    }
}
