package app.draw;

import com.nokia.mid.ui.FullCanvas;

import app.keypad.JoystickTracker;
import app.keypad.KeyMap;
import app.keypad.KeyState;
import app.keypad.TouchKeyState;
import app.keypad.TouchKeypad;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Base canvas with a threaded game loop and frame timing.
 * Key events go to the key state; pointer events are routed to the
 * control panel, the side menu or the touch key state.
 */
public abstract class BaseCanvas extends FullCanvas implements Runnable {

    public static int targetFrameMs = 80;
    /**
     * Computed once at class load from the starting 80 ms: 1000 / 80 = 12, plus 1 gives 13. Later
     * changes to targetFrameMs do not update it.
     */
    public static final byte framesPerSecond = (byte)((1000 / targetFrameMs) + 1);

    // ── State ──
    protected volatile Thread loopThread;
    protected long frameElapsed;  // elapsed time of last frame

    // ── Input handlers ──
    public static KeyState stateManager;
    public static TouchKeyState touchState;
    public static JoystickTracker controls;
    public static TouchKeypad sideMenu;

    public static int menuKeyCode;
    public static Graphics currentGraphics;

    /**
     * Control panel and side menu are bound to the key state, so it must be created first. The
     * factories run inside this constructor, before a subclass's own field initializers.
     */
    public BaseCanvas() {
        ScreenSize.setScreenSize(240, 320);
        ScreenSize.resetLayoutMode();
        init();
        stateManager = createStateManager();
        touchState = createTouchState();
        controls = createControlPanel(stateManager);
        sideMenu = createSideMenu(stateManager);
        DrawUtil.initFonts();
    }

    // ── Factory methods ──
    // Subclasses can override these to plug in different input handlers.

    /** Create the key state, bound to the two soft keys. */
    protected KeyState createStateManager() {
        // With swapSoftKeys set, -7 becomes the menu key and -6 is passed as the other soft key.
        menuKeyCode = -6;
        int softRightCode = -7;
        if (ScreenSize.swapSoftKeys) {
            int swap = menuKeyCode;
            menuKeyCode = softRightCode;
            softRightCode = swap;
        }
        KeyMap keyMap = KeyMap.createNumericKeyMap(menuKeyCode, softRightCode, 0);
        return KeyState.createKeyState(this, keyMap);
    }

    /** Create the touch key state that receives pointer events outside the panels. */
    protected TouchKeyState createTouchState() {
        return KeyState.createTouchKeyState(this, KeyMap.createDefaultKeyMap());
    }

    /** Create the control panel. */
    protected JoystickTracker createControlPanel(KeyState keyState) {
        return new JoystickTracker(keyState);
    }

    /** Create the side menu. */
    protected TouchKeypad createSideMenu(KeyState keyState) {
        return new TouchKeypad(keyState);
    }

    // ── Game Loop ──

    public void startLoop() {
        loopThread = null;
        loopThread = new Thread(this);
        loopThread.start();
    }

    /**
     * Runs until loopThread points at another thread or is null, so startLoop ends an earlier loop
     * after its current frame.
     */
    public void run() {
        Thread currentThread = Thread.currentThread();
        while (currentThread == loopThread) {
            try {
                long startTime = System.currentTimeMillis();
                onUpdate();
                repaint();
                serviceRepaints();
                long elapsedTime = System.currentTimeMillis();
                // Example: 30 ms of update and paint leaves a 50 ms wait to reach targetFrameMs.
                frameElapsed = elapsedTime - startTime;
                long sleepDuration = targetFrameMs - frameElapsed;
                // This check keeps the wait timeout above zero, since wait(0) would block until
                // notified. A notify on this canvas ends the wait early. Overrun frames only
                // yield.
                if (frameElapsed < targetFrameMs) {
                        synchronized (this) {
                            this.wait(sleepDuration);
                        }
                } else {
                    Thread.yield();
                }
            } catch (Exception e) {
                // An exception ends only the current frame; the loop goes on.
                e.printStackTrace();
            }
        }
    }



    protected void paint(Graphics g) {
        currentGraphics = g;
        // Key states advance once per painted frame, before drawFrame, so drawing sees this
        // frame's input.
        stateManager.advanceFrame();
        touchState.advanceFrame();
        drawFrame(g);
    }

    // ── Event Dispatch ──

    protected void keyPressed(int code) {
        stateManager.onKeyPressed(code);
    }

    protected void keyReleased(int code) {
        stateManager.onKeyReleased(code);
    }

    protected void pointerPressed(int x, int y) {
        handlePointerPressed(x, y, 0);
    }

    protected void pointerReleased(int x, int y) {
        handlePointerReleased(x, y, 0);
    }

    protected void pointerDragged(int x, int y) {
        handlePointerDragged(x, y, 0);
    }

    /**
     * Each pointer event goes to exactly one handler, tried in order: control panel, side menu,
     * then touch key state. Single-pointer events use pointer id 0.
     */
    protected void handlePointerPressed(int x, int y, int pointerId) {
        if (controls.isTapInside(x, y, pointerId))
            controls.onPointerPressed(x, y, pointerId);
        else if (sideMenu.isTouchOnPanel(x, y))
            sideMenu.onTouchPressed(x, y);
        else
            touchState.onPressAt(x, y);
    }

    protected void handlePointerReleased(int x, int y, int pointerId) {
        if (controls.isDraggingInside(x, y, pointerId))
            controls.onPointerReleased(x, y, pointerId);
        else if (sideMenu.isTouchOnPanel(x, y))
            sideMenu.onTouchReleased(x, y);
        else
            touchState.onReleaseAt(x, y);
    }

    protected void handlePointerDragged(int x, int y, int pointerId) {
        if (controls.canStartPress(x, y, pointerId))
            controls.onPointerDragged(x, y, pointerId);
        else if (sideMenu.isTouchOnPanel(x, y))
            sideMenu.onTouchHeld(x, y);
        else
            touchState.onHoldAt(x, y);
    }

    // ── Abstract Hooks ──

    /** Called each frame before rendering. Override to update game state. */
    protected void onUpdate() {}

    public abstract void tickGame();

    public abstract void reloadAssets();

    /** Draw the current frame — override this for rendering. */
    protected abstract void drawFrame(Graphics g);

    private void init() {}

    // ── Helpers ──

    public static InputStream loadResource(String path) {
        // A path without a leading "/" resolves relative to the java/lang package. Returns null
        // when the resource is absent.
        return new Object().getClass().getResourceAsStream(path);
    }
}
