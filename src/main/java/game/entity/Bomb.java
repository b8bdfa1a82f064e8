/*
 * Bomb is a timed trap that cycles through four states. States 1 and 3 are holds timed by onTime
 * and offTime, and states 2 and 4 are transitions that request 3 and 1. Every setState reloads the
 * countdown for 1 or 3. When usesTiles is set, it also writes onTile or offTile into the map cells
 * under the current area. In states 2, 3 and 4 a lethal bomb deals damage to an overlapping
 * player. command cuts a hold short, and image 902003 also hurts through a fixed zone taken at
 * entry.
 */
package game.entity;

import java.io.DataInputStream;

import app.geom.Rect;
import game.Game;
import game.actor2.Player2;

public class Bomb extends Entity {

    public boolean lethal;
    public byte damage;
    public boolean usesTiles;
    public byte onTime;
    public byte offTime;
    public byte initialState;
    public byte onTile;
    public byte offTile;
    private int countdown;
    /**
     * Taken from the view's rect 0 in onEnter. Only hurtPlayerInZone uses it.
     */
    private Rect zone;
    /**
     * Set only when command ends state 1. Nothing in this class clears it.
     */
    public boolean wasHit;

    public Bomb() {
        damage = 1;
        onTime = 20;
        offTime = 20;
        initialState = 1;
        onTile = 0;
        offTile = 0;
        info.type = 55;
        category = 1;
    }

    public void load(DataInputStream dis) throws Exception {
        super.load(dis);
        lethal = dis.readBoolean();
        damage = dis.readByte();
        usesTiles = dis.readBoolean();
        onTile = dis.readByte();
        offTile = dis.readByte();
        onTime = dis.readByte();
        offTime = dis.readByte();
        initialState = dis.readByte();
    }

    public void onEnter() {
        alignTo(36);
        snapToPoint();
        applyFrameBounds(anchorFrame);
        setState(initialState);
        // If the view has no rect 0 at entry, zone is null and hurtPlayerInZone never hurts.
        zone = view.getRectAt(0);
    }

    /**
     * Every state change goes through resetTimer. Entering 1 or 3 reloads the countdown and tiles,
     * while 2 and 4 leave both untouched.
     */
    public void setState(byte s) {
        super.setState(s);
        resetTimer();
    }

    public void resetTimer() {
        // A removed bomb, or one whose canAct is false, keeps its old countdown and tiles.
        if (isRemoved()) {
            return;
        }
        if (!canAct()) {
            return;
        }
        switch (getState()) {
            case 1: // '\001'
                countdown = onTime;
                if (usesTiles) {
                    fillArea(onTile);
                }
                break;

            case 3: // '\003'
                countdown = offTime;
                if (usesTiles) {
                    fillArea(offTile);
                }
                break;
            default:
                break;
        }
    }

    protected void applyState(byte state, byte direction) {
        view.selectCell(frameIndex(state - 1));
    }

    protected void updateActive() {
        switch (getState()) {
            case 1: // '\001'
                // When onTime is zero or negative, state 1 never times out and only command can
                // end it. With onTime 20, the countdown runs 19 down to -1 and switches on the
                // 21st tick.
                if (onTime > 0) {
                    countdown--;
                    if (countdown < 0) {
                        setState((byte) 2);
                    }
                }
                break;

            case 2: // '\002'
                requestState((byte) 3);
                // damagePlayer does nothing unless lethal is set. State 1 is the only state that
                // never calls it.
                damagePlayer();
                break;

            case 3: // '\003'
                if (offTime > 0) {
                    countdown--;
                    if (countdown < 0) {
                        setState((byte) 4);
                    }
                }
                damagePlayer();
                break;

            case 4: // '\004'
                requestState((byte) 1);
                damagePlayer();
                break;
        }
        // For this image id the zone hurts for 1 in every state. Unlike damagePlayer, it ignores
        // lethal and whether the player is capturing.
        if (info.getImageId() == 902003) {
            hurtPlayerInZone();
        }
    }

    private void hurtPlayerInZone() {
        if (zone != null) {
            Player2 player = Game.world.player;
            if (player.canBeHit() && player.overlaps(zone)) {
                player.takeDamage(1);
            }
        }
    }

    private void damagePlayer() {
        if (lethal) {
            Rect r = view.getRectAt(0);
            if (r != null) {
                Player2 player = Game.world.player;
                if (player.canBeHit() && !player.isCapturing() && player.overlaps(r)) {
                    player.takeDamage(damage);
                }
            }
        }
    }

    /**
     * The command value is ignored. A hold jumps to its transition: 1 becomes 2 and marks wasHit,
     * 3 becomes 4. The transition states 2 and 4 return false.
     */
    public boolean command(int command) {
        if (getState() == 1) {
            setState((byte) 2);
            wasHit = true;
            return true;
        }
        if (getState() == 3) {
            setState((byte) 4);
            return true;
        } else {
            return false;
        }
    }
}
