/*
 * Lift never draws anything. It turns its first two waypoints into an area and hands that area to
 * the Guard looked up by guardId. Each tick, while the player can act, a collision activates the
 * guard and fires trigger switchId. A player outside the guard deactivates it instead. command
 * switches the lift on or off through switchActive.
 */
package game.entity;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

import game.Game;
import game.actor2.Actor;

public class Lift extends Entity {

    private short switchId;
    private short guardId;
    private Guard guard;

    public Lift() {
        info.type = 12;
        category = 0;
    }

    public void load(DataInputStream dis) throws Exception {
        super.load(dis);
        switchId = dis.readShort();
        guardId = dis.readShort();
    }

    public void onEnter() {
        // 20 is LEFT|TOP, so the offset is (0, 0) and only the pixel conversion applies.
        alignTo(20);
        setAreaFromWaypoints(0, 0);
        guard = Game.world.getGuard(guardId);
        // The guard must exist for guardId, because it is used here and every tick afterwards.
        guard.setBounds(motion.getCurrentArea());
    }

    protected void updateActive() {
        Actor a = Game.world.player;
        if (!a.canAct()) {
            return;
        }
        // Fires switchId on every tick the player collides, not only on the first.
        if (guard.collides(a)) {
            guard.activate();
            Game.world.fireTrigger(switchId);
        } else if (guard.isOutside(a)) {
            guard.deactivate();
        }
    }

    public void draw(Graphics g) {
    }

    public boolean command(int command) {
        return switchActive(command);
    }

    public boolean isInterruptible() {
        return false;
    }
}
