/*
 * Holds one shared, static set of soft-key corner actors, two center actors and four menu-arrow
 * actors. All of them are built from sprite sheets. initSlots must run before updateAll, resetAll,
 * draw or getSlot, because those use the corner and center actors without null checks.
 * initMenuSlots is optional: updateAll updates the menu actors only once menuUp exists. In draw
 * and getSlot, slot ids 1 to 4 mean upperLeft, upperRight, lowerLeft and lowerRight; in
 * drawMenuSlot they mean up, down, left and right.
 */
package game.actor;

import app.board.Piece;
import app.draw.ScreenSize;
import app.keypad.KeyMap;

import game.GameCanvas;

import javax.microedition.lcdui.Graphics;

public class ActorSet {
    public static AnimatedActor lowerRight;
    public static AnimatedActor lowerLeft;
    public static AnimatedActor upperRight;
    public static AnimatedActor upperLeft;
    public static AnimatedActor centerLeft;
    public static AnimatedActor centerRight;
    public static AnimatedActor menuUp;
    public static AnimatedActor menuDown;
    public static AnimatedActor menuLeft;
    public static AnimatedActor menuRight;

    /**
     * Each actor takes a consecutive pair of cells from the sheet as its idle and pressed frames,
     * from 0/1 up to 10/11. For the four corner actors, the last constructor argument follows
     * swapSoftKeys.
     */
    public static void initSlots(Piece sheet) {
        if (ScreenSize.swapSoftKeys) {
            upperLeft = new AnimatedActor(sheet, 0, 1, true);
            upperRight = new AnimatedActor(sheet, 2, 3, true);
            lowerLeft = new AnimatedActor(sheet, 4, 5, true);
            lowerRight = new AnimatedActor(sheet, 6, 7, true);
        } else {
            upperLeft = new AnimatedActor(sheet, 0, 1, false);
            upperRight = new AnimatedActor(sheet, 2, 3, false);
            lowerLeft = new AnimatedActor(sheet, 4, 5, false);
            lowerRight = new AnimatedActor(sheet, 6, 7, false);
        }

        centerLeft = new AnimatedActor(sheet, 8, 9, false);
        centerRight = new AnimatedActor(sheet, 10, 11, false);
        // upperLeft and lowerLeft share one key mask, and so do upperRight and lowerRight, so one
        // key press can trigger both actors of a pair in the same update.
        upperLeft.setTriggerKeys(KeyMap.COMBO_FIRE_KEY5_SOFT_LEFT);
        upperRight.setTriggerKeys(KeyMap.COMBO_SOFT_RIGHT_EXTRA);
        lowerLeft.setTriggerKeys(KeyMap.COMBO_FIRE_KEY5_SOFT_LEFT);
        lowerRight.setTriggerKeys(KeyMap.COMBO_SOFT_RIGHT_EXTRA);
        centerLeft.setTriggerKeys(KeyMap.KEY_SOFT_LEFT);
        centerRight.setTriggerKeys(KeyMap.KEY_SOFT_RIGHT);
        int secondaryX;
        int primaryX;
        // Both soft-key columns sit 17 px in from an edge, so offsetX 0 and rightX 240 give 17 and
        // 223. With swapped soft keys the "left" actors sit on the right edge.
        if (ScreenSize.swapSoftKeys) {
            secondaryX = 17 + GameCanvas.offsetX;
            primaryX = GameCanvas.rightX - 17;
        } else {
            primaryX = 17 + GameCanvas.offsetX;
            secondaryX = GameCanvas.rightX - 17;
        }

        // Every actor in this set shares the screen's bottom edge as its y coordinate, equal to
        // screenHeight.
        int bottomY = ScreenSize.screenHeight - 0;
        upperLeft.setPosition(primaryX, bottomY);
        lowerLeft.setPosition(primaryX, bottomY);
        upperRight.setPosition(secondaryX, bottomY);
        lowerRight.setPosition(secondaryX, bottomY);
        // With enableNew, the center actors trade both side and key: centerLeft sits in the
        // secondary column and answers the right soft key, and centerRight does the reverse.
        if (ScreenSize.enableNew) {
            centerLeft.setPosition(secondaryX, bottomY);
            centerRight.setPosition(primaryX, bottomY);
            centerLeft.setTriggerKeys(KeyMap.KEY_SOFT_RIGHT);
            centerRight.setTriggerKeys(KeyMap.KEY_SOFT_LEFT);
        } else {
            centerLeft.setPosition(primaryX, bottomY);
            centerRight.setPosition(secondaryX, bottomY);
        }

    }

    /**
     * Only the four corner actors can be drawn through an id; any other id, including one meant
     * for a center actor, draws nothing.
     */
    public static void draw(Graphics g, byte slotId) {
        AnimatedActor slot;
        switch(slotId) {
            case 1:
                slot = upperLeft;
                break;
            case 2:
                slot = upperRight;
                break;
            case 3:
                slot = lowerLeft;
                break;
            case 4:
                slot = lowerRight;
                break;
            default:
                return;
        }

        slot.draw(g);
    }

    /**
     * Returns null for any id outside 1 to 4, so callers must check before use.
     */
    public static AnimatedActor getSlot(byte slotId) {
        AnimatedActor slot = null;
        switch(slotId) {
            case 1:
                slot = upperLeft;
                break;
            case 2:
                slot = upperRight;
                break;
            case 3:
                slot = lowerLeft;
                break;
            case 4:
                slot = lowerRight;
        }

        return slot;
    }

    /**
     * The menu arrows use cells 0 to 7 of their own sheet and layer 3, which isTriggered passes to
     * the canvas touch test in place of the default layer 0.
     */
    public static void initMenuSlots(Piece sheet) {
        menuUp = new AnimatedActor(sheet, 0, 1, false);
        menuDown = new AnimatedActor(sheet, 2, 3, false);
        menuLeft = new AnimatedActor(sheet, 4, 5, false);
        menuRight = new AnimatedActor(sheet, 6, 7, false);
        menuUp.layer = 3;
        menuDown.layer = 3;
        menuLeft.layer = 3;
        menuRight.layer = 3;
        menuUp.setTriggerKeys(KeyMap.COMBO_UP_KEY2);
        menuDown.setTriggerKeys(KeyMap.COMBO_DOWN_KEY8);
        menuLeft.setTriggerKeys(KeyMap.COMBO_LEFT_KEY4);
        menuRight.setTriggerKeys(KeyMap.COMBO_RIGHT_KEY6);
    }

    /**
     * The position set here stays on the actor after the call. Ids outside 1 to 4 leave slot null
     * and draw nothing.
     */
    public static void drawMenuSlot(Graphics g, byte slotId, int x, int y) {
        AnimatedActor slot = null;
        switch(slotId) {
            case 1:
                slot = menuUp;
                break;
            case 2:
                slot = menuDown;
                break;
            case 3:
                slot = menuLeft;
                break;
            case 4:
                slot = menuRight;
        }

        if (slot != null) {
            slot.setPosition(x, y);
            slot.draw(g);
        }

    }

    public static void updateAll() {
        lowerRight.update();
        lowerLeft.update();
        upperRight.update();
        upperLeft.update();
        centerLeft.update();
        centerRight.update();
        // menuUp stands in for all four menu actors, since initMenuSlots creates them together.
        if (menuUp != null) {
            menuUp.update();
            menuDown.update();
            menuLeft.update();
            menuRight.update();
        }

    }

    /**
     * Restarts only the six soft-key actors; the menu arrows keep whatever state they are in.
     */
    public static void resetAll() {
        lowerRight.restart();
        lowerLeft.restart();
        upperRight.restart();
        upperLeft.restart();
        centerLeft.restart();
        centerRight.restart();
    }
}
