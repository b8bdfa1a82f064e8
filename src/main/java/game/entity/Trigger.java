/*
 * Trigger is a switch with four states: 1 and 3 are rest states, and 2 and 4 are transitions that
 * request 3 and 1. While at rest, a player overlapping it while the pending list is empty is
 * recorded and may fire. Firing calls the world trigger switchId, and only a true result advances
 * the state and flips toggled. Without alwaysFire, it stops firing after its first successful
 * fire. With alwaysFire it fires on entry and, once its pending actors are all dropped, fires
 * again.
 */
package game.entity;

import java.io.DataInputStream;
import java.util.Vector;

import app.geom.Rect;
import game.Game;
import game.actor2.Actor;
import game.actor2.Monster;

public class Trigger extends Entity {

    public boolean alwaysFire;
    public byte initialState;
    public short switchId;
    /**
     * Flips on each successful fire. Without alwaysFire, true means no further fires.
     */
    private boolean toggled;
    /**
     * Actors recorded as touching the trigger.
     */
    private Vector pending;

    public Trigger() {
        toggled = false;
        pending = new Vector();
        info.type = 13;
        category = 0;
    }

    public void load(DataInputStream dis) throws Exception {
        super.load(dis);
        alwaysFire = dis.readBoolean();
        initialState = dis.readByte();
        switchId = dis.readShort();
    }

    public void onEnter() {
        alignTo(36);
        snapToPoint();
        setState(initialState);
        applyFrameBounds(anchorFrame);
    }

    protected void applyState(byte state, byte direction) {
        switch (state) {
            case 1: // '\001'
                view.selectCell(frameIndex(0));
                break;

            case 2: // '\002'
                view.selectCell(frameIndex(1));
                break;

            case 3: // '\003'
                view.selectCell(frameIndex(2));
                break;

            case 4: // '\004'
                view.selectCell(frameIndex(3));
                break;
        }
    }

    public boolean tryFire() {
        boolean fired = false;
        if (shouldFire()) {
            boolean switched = checkSwitch();
            // Prints the trigger result to standard output.
            System.out.println("触发:" + switched);
            if (switched || false) {
                fired = true;
            }
        }
        if (fired) {
            byte state = getState();
            // Rest state 1 moves to 2 and rest state 3 moves to 4. shouldFire admits only states 1
            // and 3.
            if (state == 1) {
                setState((byte) 2);
            } else if (state == 3) {
                setState((byte) 4);
            }
            toggled = !toggled;
        }
        return fired;
    }

    protected void updateActive() {
        switch (getState()) {
            case 2: // '\002'
                requestState((byte) 3);
                break;

            case 4: // '\004'
                requestState((byte) 1);
                break;

            default:
                tryAttach();
                dropExpired();
                break;
        }
    }

    private void tryAttach() {
        Rect r = getBoundsForCollision();
        // An empty pending list keeps the player from being added again on every tick while
        // overlapping.
        if (Game.world.player.overlaps(r) && pending.size() == 0) {
            receive(Game.world.player);
        }
    }

    private boolean checkSwitch() {
        return Game.world.fireTrigger(switchId);
    }

    private boolean shouldFire() {
        byte state = getState();
        boolean fire = false;
        // Both branches need a rest state. alwaysFire ignores toggled, otherwise toggled must be
        // false.
        if ((state == 1 || state == 3) && alwaysFire) {
            fire = true;
        } else if ((state == 1 || state == 3) && !toggled) {
            fire = true;
        }
        return fire;
    }

    public void receive(Actor a) {
        pending.addElement(a);
        if (shouldFire()) {
            tryFire();
        }
    }

    private void dropExpired() {
        int size = pending.size();
        boolean keep = false;
        for (int i = 0; i < size; i++) {
            Actor a = (Actor) pending.elementAt(i);
            if (collidesWith(a)) {
                // An actor stays while it collides, unless it is a kind-2 actor whose Monster
                // isRemoved reports true.
                if (a.info.kind != 2 || !((Monster) a).isRemoved()) {
                    keep = true;
                } else {
                    pending.removeElement(a);
                }
            } else {
                pending.removeElement(a);
            }
        }

        // Once no actor is kept while toggled, only alwaysFire lets shouldFire pass and fire a
        // second time. Pending is cleared either way.
        if (!keep && toggled) {
            if (shouldFire()) {
                tryFire();
            }
            pending.removeAllElements();
        }
    }
}
