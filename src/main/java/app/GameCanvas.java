/*
 * Runs a fixed-rate frame loop on a Canvas. run reads the key state that the key callbacks store,
 * works out this frame's held codes and newly pressed codes, lets the current ProgressScreen
 * update, then repaints and sleeps out the rest of a 100 ms frame. The key and pointer callbacks
 * only write public static fields, which run and the screen then read. A press is visible for one
 * frame through pressedAction/pressedCode, and a held key through currentAction/currentCode. paint
 * hands the Graphics to the screen and does nothing until setScreen has supplied one.
 */
package app;

import ui.GeometryUtil;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable {
    public static int rightSoftKey = -6;
    public static int leftSoftKey = -7;
    /**
     * Target frame length in milliseconds; run sleeps off whatever part of it a frame did not use.
     */
    private static int frameInterval = 100;

    private static ProgressScreen screen;
    public static short width;
    public static short height;
    /**
     * Canvas height read in the constructor before full-screen mode is turned on; sizeChanged
     * compares the current height against it.
     */
    public static short initialHeight;
    public static boolean hidden;
    public static boolean stopped;
    public static boolean repaintRequested;
    public static boolean paused;
    public static MIDlet midlet;
    public static Graphics graphics;
    public static long frameStart;
    public static long frameTime;
    public static int frameCount = 0;
    public static boolean dirty;
    public static Image cachedImage;
    public static String statusText;
    public static int pressedCode;
    public static int pressedAction;
    public static int currentCode;
    public static int currentAction;
    public static boolean pressPending;
    public static boolean pointerHeld;
    public static boolean releasePending;
    public static int pointerX;
    public static int pointerY;
    public static int pressX;
    public static int pressY;
    public static int noValue = -1;
    public static boolean dragging;
    private static int dragX;
    private static int dragY;
    public static int dragStartX;
    public static int dragStartY;
    public static int dragOriginX;
    public static int dragOriginY;

    /**
     * Key seen by the previous frame; it differs from currentKey only on the first frame after a
     * press, which is how run detects a new press.
     */
    private static int previousKey;
    private static int currentKey;

    /**
     * Frames the same non-zero key has stayed down since its press frame; reset to 0 on a new key
     * or when nothing is held.
     */
    public static short heldFrames;

    public final void run() {
        // Any exception in a frame is printed and the loop goes on; only setting stopped ends it.
        while (!stopped) {
            frameCount++;
            try {
                frameStart = System.currentTimeMillis();
                pressedAction = 0;
                pressedCode = 0;
                currentCode = 0;
                currentAction = 0;
                // Edge detection: a key that differs from last frame's sets pressedAction for this
                // frame only. Example: a key pressed before frame 5 gives a pressedAction on frame
                // 5; on frame 6 previousKey equals currentKey, so pressedAction stays 0 and
                // heldFrames becomes 1.
                if (previousKey != currentKey) {
                    previousKey = currentKey;
                    pressedAction = toGameAction(currentKey);
                    heldFrames = 0;
                } else if (currentKey != 0) {
                    heldFrames++;
                } else {
                    heldFrames = 0;
                }
                currentAction = toGameAction(currentKey);
                currentCode = toGameCode(currentKey);
                if (pressedAction != 0) {
                    pressedCode = toGameCode(currentKey);
                } else {
                    pressedCode = 0;
                }
                // The screen reads the input fields while they hold this frame's values; the
                // pointer flags are cleared only after it has run, so a press or release is seen
                // by one update.
                if (screen != null) {
                    screen.update();
                }
                if (pressPending) {
                    pressPending = false;
                }
                if (releasePending) {
                    releasePending = false;
                }

                if (!hidden) {
                    repaint();
                    serviceRepaints();
                }
                // With frameInterval 100, a frame that took 30 ms sleeps 70; frameTime is measured
                // again afterwards so it includes the sleep.
                frameTime = System.currentTimeMillis() - frameStart;
                if (frameTime < frameInterval) {
                    GeometryUtil.sleep(frameInterval - frameTime);
                }
                frameTime = System.currentTimeMillis() - frameStart;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setScreen(ProgressScreen p) {
        screen = p;
    }

    protected final void sizeChanged(int w, int h) {
        super.sizeChanged(w, h);
        // Width and height are updated only while height still equals the height measured before
        // full-screen mode; once they differ, later size changes leave them as they are.
        if (initialHeight == height) {
            height = (short) h;
            width = (short) w;
        }
    }

    public final void paint(Graphics g) {
        if (hidden) {
            return;
        }
        if (screen == null) {
            return;
        }
        graphics = g;
        cachedImage = null;
        screen.draw(g);
        // When that other class's callingLineId is a non-empty string, two fixed lines of black
        // text are drawn over the screen at y 20 and 40.
        if (ui.GameCanvas.callingLineId != null && !ui.GameCanvas.callingLineId.equals("")) {
            graphics.setColor(0x0);
            graphics.drawString("去掉测试号码设置接口后", 0, 20, 0);
            graphics.drawString("此提示自动消失", 0, 40, 0);
        }
    }

    public GameCanvas(MIDlet app) {
        // Height is read before setFullScreenMode so initialHeight keeps the non-full-screen
        // value; width and height are then read in full-screen mode.
        initialHeight = (short)getHeight();
        setFullScreenMode(true);
        width = (short) getWidth();
        height = (short) getHeight();
    }

    /**
     * Clearing the key state on hide and show keeps a key held across the change from staying
     * down, and its next press is seen as new.
     */
    public final void hideNotify() {
        hidden = true;
        currentAction = 0;
        previousKey = 0;
        currentKey = 0;
    }

    public final void showNotify() {
        hidden = false;
        currentAction = 0;
        previousKey = 0;
        currentKey = 0;
    }

    public final void keyPressed(int keyCode) {
        currentKey = keyCode;
    }

    private int toGameCode(int keyCode) {
        if (keyCode == 0)
            return 0;
        if (keyCode == leftSoftKey)
            return 98;
        if (keyCode == rightSoftKey)
            return 99;
        return this.getGameAction(keyCode);
    }

    public final void keyReleased(int keyCode) {
        // Only releasing the key that is currently recorded clears it; resetting previousKey too
        // lets the next press of the same key count as a new press.
        if (keyCode == currentKey) {
            currentKey = 0;
            previousKey = 0;
        }
    }

    private int toGameAction(int keyCode) {
        if (keyCode == 0)
            return 0;
        if (keyCode == leftSoftKey)
            return 98;
        if (keyCode == rightSoftKey)
            return 99;

        return getGameAction(keyCode);
    }

    public final void keyRepeated(int keyCode) {

    }

    protected final void pointerPressed(int x, int y) {
        // pressX/pressY keep the press point that pointerDragged measures the drag threshold
        // against.
        pressPending = true;
        pointerHeld = true;
        pointerX = x;
        pointerY = y;
        pressX = pointerX;
        pressY = pointerY;
        System.out.println(")))pressed... x:" + pointerX + " y:" + pointerY);
    }

    protected final void pointerReleased(int x, int y) {
        releasePending = true;
        pointerHeld = false;
        // A release that ends a drag clears releasePending, so screens do not also treat it as a
        // plain release.
        if (dragging) {
            dragging = false;
            releasePending = false;
        }
        System.out.println("released... x:" + x + " y:" + y);
        pointerX = x;
        pointerY = y;
        pressX = pointerX;
        pressY = pointerY;
    }

    protected final void pointerDragged(int x, int y) {
        // dragOriginX/Y hold the position before the latest drag event: the press point on the
        // first event, then the previous drag point.
        if (!dragging) {
            dragOriginX = dragStartX = pressX;
            dragOriginY = dragStartY = pressY;
            System.out.println(")))dragStartX... x:" + dragStartX + " dragStartY:" + dragStartY + " pointX:" + pointerX + "  pointY:" + pointerY);
        } else {
            dragOriginX = dragX;
            dragOriginY = dragY;
        }
        dragX = x;
        dragY = y;
        // moving more than 15 pixels away from the press point starts a drag
        if (!dragging && !app.keypad.JoystickTracker.isWithinRadius(x, y, 15, pressX, pressY)) {
            dragging = true;
        }
        ProgressScreen.idle();
    }
}
