/*
 * Gun is a target whose image id sets its counter limit, hit mode and energy reward. When a
 * monster hits it while hitMode is 3 and the state is not 1, fire runs. If the counter reads 2 it
 * goes to state 4; otherwise it goes to state 2, writes fireTile cells, dispatches itself to the
 * player, ticks the world lists and grants the reward. onHit then sets the counter to 1.
 * updateActive returns state 2 to 1 when its animation ends and requests 3 from 4.
 */
package game.entity;

import java.io.DataInputStream;

import app.control.Dispatcher;
import app.util.Counter;
import game.Game;
import game.actor2.Monster;

public class Gun extends Entity {

    private byte idleTile;
    private byte fireTile;
    public Counter counter;
    public byte hitMode;
    public byte reward;

    public Gun() {
        counter = new Counter();
        info.type = 17;
        category = 0;
    }

    public void load(DataInputStream dis) throws Exception {
        super.load(dis);
        // One byte in the record is read and discarded.
        dis.readByte();
        idleTile = dis.readByte();
        fireTile = dis.readByte();
        hitMode = dis.readByte();
    }

    private void chooseAnim() {
        // A counter value of 2 selects state 5, and any other value selects state 3.
        if (counter.getValue() == 2) {
            setState((byte) 5);
        } else {
            setState((byte) 3);
        }
    }

    private void fire() {
        if (counter.getValue() == 2) {
            setState((byte) 4);
        } else {
            setState((byte) 2);
            // The check is on idleTile, so fireTile is written only when idleTile is not negative.
            if (idleTile >= 0) {
                fillArea(fireTile);
            }
            Dispatcher.getInstance().dispatch(this, Game.world.player);
            Game.world.tickLists();
            Game.world.player.addEnergy(reward);
        }
    }

    public void onEnter() {
        alignTo(36);
        snapToPoint();
        configure();
        // setTimeout has an empty body here, so this call has no effect.
        setTimeout(2000);
        applyFrameBounds(anchorFrame);
        fillIdleTile();
        chooseAnim();
    }

    public void onHit(Monster m) {
        // Only hitMode 3 reacts to hits, which configure sets for images 900001 and 900004. fire
        // reads the counter before it is set to 1.
        if (getState() != 1 && hitMode == 3) {
            fire();
            counter.setValue(1);
        }
    }

    public void fillIdleTile() {
        if (isRemoved()) {
            return;
        }
        if (!canAct()) {
            return;
        }
        if (idleTile >= 0) {
            fillArea(idleTile);
        }
    }

    /**
     * States 1 and 2 block fillIdleTile.
     */
    public boolean canAct() {
        return getState() != 1 && getState() != 2;
    }

    protected void applyState(byte state, byte direction) {
        // Unlike the other entities, this uses frameIndex(state), so state 1 shows cell frameBase.
        view.selectCell(frameIndex(state));
    }

    public void setTimeout(int timeout) {
    }

    private void configure() {
        // For an id not listed here, the loaded hitMode and a reward of 0 stay as they are.
        switch (super.info.getImageId()) {
            case 900001: 
                counter.setLimit(1);
                hitMode = 3;
                reward = 10;
                break;

            case 900002: 
                counter.setLimit(1);
                hitMode = 4;
                break;

            case 900003: 
                counter.setLimit(1);
                hitMode = 2;
                break;

            case 900004: 
                counter.setLimit(2);
                hitMode = 3;
                reward = 20;
                break;
        }
        counter.reset();
    }

    protected void updateActive() {
        switch (getState()) {
            case 2: // '\002'
                if (view.isLastFrame()) {
                    setState((byte) 1);
                }
                break;

            case 4: // '\004'
                requestState((byte) 3);
                break;

            default:
                break;
        }
    }
}
