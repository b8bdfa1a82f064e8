/*
 * Entity is the base for placed level objects. load reads the record fields shared by all
 * subclasses in a fixed order, and each subclass calls super.load first and then reads its own
 * trailing fields. onEnter hooks usually call alignTo, which rewrites the waypoints through
 * world.toPixelX/Y plus an anchor offset, before any code uses them as positions. update lets only
 * entities that are present, enabled and active tick. It burns the initial delay first, then runs
 * updateActive, and advances the view frame only on ticks without a state change. Helpers cover
 * anchor offsets, an area from two waypoints, activation commands and filling map cells under the
 * current area.
 */
package game.entity;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

import app.geom.Rect;
import app.geom.Size;
import game.actor2.Monster;

public class Entity extends game.actor2.Actor {

    protected byte category;
    protected short frameBase;
    protected boolean pinned;
    /**
     * Stored zero-based: a recorded 1 becomes 0, and a recorded 0 becomes -1.
     */
    protected short anchorFrame;
    /**
     * A jagged array where each row holds x at index 0 and y at index 1. Subclasses read both
     * indices, so every row needs at least two values.
     */
    protected short waypoints[][];
    protected short waypointIndex;
    public boolean startForward;
    protected boolean active;
    private byte groupId;
    /**
     * The number of ticks to skip before updateActive first runs. It counts down only on ticks
     * that pass the removed, enabled and active checks.
     */
    private byte delay;

    public Entity() {
        active = true;
        info.kind = 6;
    }

    public int getGroupId() {
        return groupId;
    }

    public void load(DataInputStream dis) throws Exception {
        info.id = dis.readShort();
        info.setSpriteId(dis.readInt());
        frameBase = dis.readShort();
        pinned = dis.readBoolean();
        anchorFrame = (short) (dis.readShort() - 1);
        enabled = dis.readBoolean();
        groupId = dis.readByte();
        delay = dis.readByte();
        // A row count, then for each row its own length followed by that many shorts.
        int size = dis.readShort();
        waypoints = new short[size][];
        for (int i = 0; i < size; i++) {
            int len = dis.readShort();
            waypoints[i] = new short[len];
            for (int j = 0; j < len; j++) {
                waypoints[i][j] = dis.readShort();
            }

        }

        waypointIndex = dis.readShort();
        startForward = dis.readBoolean();
    }

    // Attaches the view that onEnter works with (GameWorld.resetGroups, once per loaded level).
    public void reset() {
        attachView();
    }

    public void onEnter() {
    }

    protected void applyState(byte state, byte direction) {
    }

    public void update() {
        if (isRemoved()) {
            return;
        }
        if (!isEnabled()) {
            return;
        }
        if (!isActive()) {
            return;
        }
        // Cleared before the tick, so advanceViewFrame is skipped on any tick where isStateChanged
        // reports a change made during updateActive.
        setStateChanged(false);
        // With delay 3, updateActive first runs on the fourth passing tick.
        if (delay > 0) {
            delay--;
        } else {
            updateActive();
        }
        if (!isStateChanged()) {
            advanceViewFrame();
        }
    }

    protected void updateActive() {
    }

    /**
     * frameBase is one-based. With frameBase 1, index 0 maps to cell 0, and with frameBase 5 it
     * maps to cell 4.
     */
    protected int frameIndex(int i) {
        return i + frameBase - 1;
    }

    public void activate() {
        active = true;
    }

    public void deactivate() {
        active = false;
    }

    public boolean isActive() {
        return active;
    }

    protected void alignTo(int flags) {
        Size size = computeAnchor(flags);
        shift(size.width, size.height);
    }

    /**
     * Uses the standard MIDP Graphics anchor bits, and LEFT is checked before HCENTER and RIGHT.
     * The value 36 is LEFT|BOTTOM, which with 16-pixel tiles gives (0, 16). The value 20 is
     * LEFT|TOP, which gives (0, 0). BASELINE is treated like VCENTER.
     */
    protected Size computeAnchor(int flags) {
        int x = 0;
        int y = 0;
        if ((flags & Graphics.LEFT) != 0) {
            x = 0;
        } else if ((flags & Graphics.HCENTER) != 0) {
            x = world.getTileWidth() / 2;
        } else if ((flags & Graphics.RIGHT) != 0) {
            x = world.getTileWidth();
        }
        if ((flags & Graphics.TOP) != 0) {
            y = 0;
        } else if ((flags & Graphics.VCENTER) != 0 || (flags & Graphics.BASELINE) != 0) {
            y = world.getTileHeight() / 2;
        } else if ((flags & Graphics.BOTTOM) != 0) {
            y = world.getTileHeight();
        }
        return new Size(x, y);
    }

    /**
     * Requires at least two waypoints, already in pixels, and the far corner's tile is counted in.
     * With 16-pixel tiles, waypoints (32,48) and (64,48) and dx = dy = 4, the cursor is (28,44)
     * and the box is 56 by 24.
     */
    protected void setAreaFromWaypoints(int dx, int dy) {
        int width = world.getTileWidth();
        int height = world.getTileHeight();
        short left = waypoints[0][0];
        short top = waypoints[0][1];
        int spanWidth = waypoints[1][0] - left + width;
        int spanHeight = waypoints[1][1] - top + height;
        int x = left - dx;
        int y = top - dy;
        int boxWidth = spanWidth + dx * 2;
        int boxHeight = spanHeight + dy * 2;
        motion.setCursor(x, y);
        motion.setBounds(0, 0, boxWidth, boxHeight);
    }

    /**
     * Command 1 activates, 2 deactivates and 3 toggles. It returns true only when the active flag
     * actually changed or was toggled, and any other command returns false.
     */
    protected boolean switchActive(int command) {
        boolean handled = false;
        switch (command) {
            case 1: // '\001'
                if (!isActive()) {
                    activate();
                    handled = true;
                }
                break;

            case 2: // '\002'
                if (isActive()) {
                    deactivate();
                    handled = true;
                }
                break;

            case 3: // '\003'
                if (isActive()) {
                    deactivate();
                } else {
                    activate();
                }
                handled = true;
                break;
        }
        return handled;
    }

    public boolean command(int command) {
        return false;
    }

    /**
     * Rewrites waypoints in place, so a second call would convert already converted values. Pinned
     * entities keep their waypoints exactly as loaded.
     */
    protected void shift(int dx, int dy) {
        if (pinned) {
            return;
        }
        for (int i = 0; i < waypoints.length; i++) {
            waypoints[i][0] = (short) (world.toPixelX(waypoints[i][0]) + dx);
            waypoints[i][1] = (short) (world.toPixelY(waypoints[i][1]) + dy);
        }

    }

    /**
     * waypointIndex selects which waypoint row becomes the position.
     */
    protected void snapToPoint() {
        setPosition(waypoints[waypointIndex][0], waypoints[waypointIndex][1]);
    }

    /**
     * The +4 slack rounds near-whole tile spans up, and the +1 keeps the start cell inside the
     * area's left and top edge. With 16-pixel tiles, a 32 by 16 area fills 2 columns and 1 row.
     */
    protected void fillArea(int value) {
        Rect r = motion.getCurrentArea();
        int h = (r.height + 4) / world.getTileHeight();
        int w = (r.width + 4) / world.getTileWidth();
        int x = world.toCellX(r.x + 1);
        int y = world.toCellY(r.y + 1);
        for (int j = 0; j < h; j++) {
            int k = y + j;
            for (int i = 0; i < w; i++) {
                world.setTileIndex(x + i, k, value);
            }
        }

    }

    public void onHit(Monster m) {
    }
}
