/*
 * Models a thrown attack that borrows a monster's view and, on each update, looks for something to
 * hit before moving by its velocity and advancing its frame. Targets are checked in a fixed order:
 * portals, then guns, then monsters, then the tile it sits on, and the first match ends the check.
 * A portal or gun hit passes the thrown monster to the target's onHit, and a monster hit stuns
 * that monster. Any of these hits removes the attack, spawns a hit effect, pauses the game and
 * sets a 500 delay.
 */
package game.actor2;

import app.geom.Rect;
import game.entity.Gun;
import game.entity.Portal;
import game.entity.Entity;
import java.util.Vector;

public class AutoAttack extends Actor {
    // data
    private Monster thrown;

    // ------------------------------------------------------------
    // construction
    // ------------------------------------------------------------
    public AutoAttack(Monster mon) {
        // data
        thrown = mon;

        // view
        thrown.view.selectCell(12);
        // The attack holds the same view object as the monster, so the cell 12 selection above and
        // every later frame change also show on the monster's view.
        this.view = thrown.view;

        // bounding box
        motion.setBounds(-1, -1, 2, 2);
    }

    // ------------------------------------------------------------
    // state update
    // ------------------------------------------------------------
    protected void applyState(byte state, byte direction) {
    }

    public void update() {
        // The hit test runs before the move, so it uses the position reached on the previous
        // update.
        attackNearest();

        // position
        moveBy(getVelocityX(), getVelocityY());

        // redraw
        advanceViewFrame();
    }

    private void attackNearest() {
        // self pos
        Rect box = getBoundsForCollision();
        // portals touching the attack box
        Vector group = game.Game.world.portalGroup;
        // Only portals whose canAct is true and whose bounds overlap this box count, and the first
        // one found is the only one affected this update.
        for (int i = 0; i < group.size(); i++) {
            Portal portal = (Portal) group.elementAt(i);
            if (portal.canAct() && portal.overlaps(box)) {
                applyEffect(portal);
                spawnHitEffect();
                game.Game.pause();
                game.Game.setDelay(500);
                return;
            }
        }
        // guns touching the attack box
        group = game.Game.world.gunGroup;
        for (int i = 0; i < group.size(); i++) {
            Gun gun = (Gun) group.elementAt(i);
            if (gun.canAct() && gun.overlaps(box)) {
                applyEffect(gun);
                spawnHitEffect();
                game.Game.pause();
                game.Game.setDelay(500);
                return;
            }
        }
        // monsters in reach
        group = game.Game.world.monsters;
        for (int i = 0; i < group.size(); i++) {
            Monster mon = (Monster) group.elementAt(i);
            // Reach is measured centre to centre on each axis separately, so it forms a square: a
            // monster 17 pixels away on both axes is hit, and one 18 pixels away on either axis is
            // not.
            if (Math.abs(mon.getPosX() - getPosX()) < 18 && Math.abs(mon.getPosY() - getPosY()) < 18) {
                mon.stun();
                setRemoved(true);
                spawnHitEffect();
                game.Game.pause();
                game.Game.setDelay(500);
                return;
            }
        }

        // This is reached only when no portal, gun or monster was hit; a tile value of 2 ends the
        // attack with an effect but without the pause or delay.
        if (!isRemoved()) {
            if (lookupTile(2) == 2) {
                setRemoved(true);
                spawnHitEffect();
            }
        }
    }

    // ------------------------------------------------------------
    // effect
    // ------------------------------------------------------------
    private void spawnHitEffect() {
        // The effect is drawn 8 pixels above the attack's position.
        game.Game.world.spawnEffect(2611006/*atk*/, 0, (byte) 0, getPosX(), getPosY() - 8);
    }

    private void applyEffect(Entity ent) {
        // The thrown monster, not the attack, is passed as the source of the hit.
        ent.onHit(thrown);
        setRemoved(true);
    }
}
