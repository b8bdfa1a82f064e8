/*
 * Blinker is a timed hazard that cycles through states 1 to 8. Odd states hold until a countdown
 * drops below zero. Even states request the next state and reload the countdown from resetTicks.
 * Every active tick, whatever the state, it hurts the player when the player overlaps the view's
 * rect 0. applyState maps each state to its own cell.
 */
package game.entity;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

import app.geom.Rect;
import game.Game;
import game.actor2.Player2;

public class Blinker extends Entity {

    /**
     * Loaded from the level record. It overrides the default of 5 set in the constructor.
     */
    public byte resetTicks;
    public byte startPhase;
    private byte countdown;

    public Blinker() {
        resetTicks = 5;
        startPhase = 1;
        info.type = 57;
    }

    public void load(DataInputStream dis) throws Exception {
        super.load(dis);
        resetTicks = dis.readByte();
        startPhase = dis.readByte();
    }

    public void onEnter() {
        alignTo(36);
        snapToPoint();
        setState(startPhase);
        applyCurrentFrameBounds();
    }

    protected void updateActive() {
        byte state = getState();
        // The cycle wraps: state 7 gives next 8, and state 8 gives 8 % 8 + 1 = 1.
        byte next = (byte) (state % 8 + 1);
        switch (state) {
            case 1: // '\001'
            case 3: // '\003'
            case 5: // '\005'
            case 7: // '\007'
                // After an even state reloads countdown to 5, the odd state counts 4, 3, 2, 1, 0,
                // -1, so it switches on its sixth tick. The first odd state after onEnter starts
                // from 0 and switches on its first tick.
                countdown--;
                if (countdown < 0) {
                    setState(next);
                }
                break;

            case 2: // '\002'
            case 4: // '\004'
            case 6: // '\006'
            case 8: // '\b'
                requestState(next);
                countdown = resetTicks;
                break;
        }
        damagePlayer();
    }

    private void damagePlayer() {
        // A frame without rect 0 deals no damage. Otherwise the player must be hittable and not
        // capturing.
        Rect r = view.getRectAt(0);
        if (r != null) {
            Player2 player = Game.world.player;
            if (player.canBeHit() && !player.isCapturing()) {
                if (player.overlaps(r)) {
                    player.takeDamage(1);
                }
            }
        }
    }

    protected void applyState(byte state, byte direction) {
        // State 1 maps to cell frameBase - 1 and state 8 to frameBase + 6.
        view.selectCell(frameIndex(state - 1));
    }

    public void draw(Graphics g) {
        super.draw(g);
    }
}
