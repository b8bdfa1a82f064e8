/*
 * Runs queued command groups one step at a time. Each processAll call gives every group one pass,
 * removes those that have completed, and returns true when none are left. A group's selected Tile
 * is started once through dispatch and then polled through dispatchAndCheck. Both route by kind /
 * 100: 0 to Game, 1 to 5 to the world component named by index, weight and depth, and 6 to
 * StoryScreen. When a step reports done, its mode picks the next slot or ends the group.
 */
package net;

import game.Game;
import game.ui.CellGroup;
import game.ui.Tile;
import ui.story.StoryScreen;

import java.util.Vector;

public final class PacketQueue {
    private static PacketQueue instance;
    private Vector queue;

    private PacketQueue() {
        queue = new Vector();
    }

    public static PacketQueue getInstance() {
        if (instance == null) {
            instance = new PacketQueue();
        }
        return instance;
    }

    public void clear() {
        queue.removeAllElements();
    }

    public boolean processAll() {
        int i = queue.size();
        // Walks from the end so that removing the current group does not shift groups still to be
        // visited.
        while (--i >= 0) {
            CellGroup p = (CellGroup) queue.elementAt(i);
            processTask(p);
            if (p.isComplete()) {
                queue.removeElement(p);
            }
        }
        return queue.size() == 0;
    }

    private boolean processTask(CellGroup p) {
        if (p == null) {
            return true;
        }

        boolean changed = false;
        Tile t = p.getSelectedCell();
        // A selected tile with kind 0 or less is neither run nor completed.
        if (t.kind <= 0) {
            return true;
        }

        byte state = p.getState();

        // State 0 means the step has not started: dispatch starts it and setBusy records that. A
        // visible tile is also polled in this same call; any other tile waits for a pass where
        // getState reports 1.
        if (state == 0) {
            dispatch(t);
            p.setBusy();
            if (t.visible) {
                state = 1;
            }
        }

        boolean result = false;
        if (state == 1) {
            result = dispatchAndCheck(t, result);
        }

        Tile top = p.getSelectedCell();
        // If starting or polling the step changed which tile is selected, the group moves on
        // without following mode.
        if (t.kind != top.kind) {
            changed = true;
        } else if (result) {
            if (t.mode >= 0 && t.mode < p.getCellCount()) { // continue with the tile this one points to
                p.select(t.mode);
                top = p.getSelectedCell();
                changed = true;
            } else {
                // A finished tile whose mode is out of range, such as the -1 commit puts on the
                // last one, ends the group.
                p.setComplete();
                return true;
            }
        }

        // a new current tile that is visible is handled at once
        if (changed && top.visible) {
            return processTask(p);
        }
        return false;
    }

    private void dispatch(Tile t) {
        switch (t.kind / 100) {
        case 0:
            Game.getInstance().handleTile(t);
            break;
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
            Game.world.getComponent(t.index, t.weight, t.depth).startCommand(t);
            break;
        case 6:
            StoryScreen.getInstance().handleEvent(t);
            break;
        default:
        }
    }

    private boolean dispatchAndCheck(Tile t, boolean result) {
        switch (t.kind / 100) {
        case 0:
            result = Game.getInstance().checkTile(t);
            break;
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
            result = Game.world.getComponent(t.index, t.weight, t.depth).updateCommand(t);
            break;
        case 6:
            result = StoryScreen.getInstance().canProceed(t);
            break;
        default:
        }
        return result;
    }

    public void addTask(CellGroup task) {
        queue.addElement(task);
    }
}
