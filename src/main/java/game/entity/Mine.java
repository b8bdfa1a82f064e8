/*
 * Mine is a moving hazard. In onEnter, a PathFollower is set up on the waypoints with speed,
 * waitTicks and followPattern. Each active tick the follower moves the mine, and then the player
 * takes 1 damage when overlapping its collision bounds. startEnabled decides the initial active
 * flag, and command switches it.
 */
package game.entity;

import java.io.DataInputStream;

import app.geom.Rect;
import game.Game;
import game.actor2.Player2;

public class Mine extends Entity {

    public byte speed;
    public byte followPattern;
    public byte waitTicks;
    public boolean startEnabled;
    public byte startFrame;
    private PathFollower follower;

    public Mine() {
        startEnabled = true;
        info.type = 18;
        category = 1;
    }

    public void load(DataInputStream dis) throws Exception {
        super.load(dis);
        waitTicks = dis.readByte();
        startEnabled = dis.readBoolean();
        startFrame = dis.readByte();
        followPattern = dis.readByte();
        speed = dis.readByte();
    }

    public void onEnter() {
        alignTo(36);
        setState((byte) 1);
        applyFrameBounds(anchorFrame);
        active = startEnabled;
        // The mine is positioned before the y adjustment below, so its start point is one pixel
        // lower than the path the follower uses.
        snapToPoint();
        for (int i = 0; i < waypoints.length; i++) {
            waypoints[i][1]--;
        }

        follower = new PathFollower(this);
        follower.setTiming(speed, waitTicks, followPattern);
        follower.setPath(waypoints, waypointIndex, startForward);
    }

    protected void applyState(byte state, byte direction) {
        // Only state 1 selects a cell, and it uses frameIndex(0).
        switch (state) {
            case 1: // '\001'
                view.selectCell(frameIndex(0));
                break;
        }
    }

    protected void updateActive() {
        follower.update();
        damagePlayer();
    }

    private void damagePlayer() {
        Rect r = getBoundsForCollision();
        if (r != null) {
            Player2 player = Game.world.player;
            if (player.canBeHit() && !player.isCapturing()) {
                if (player.overlaps(r)) {
                    player.takeDamage(1);
                }
            }
        }
    }

    public boolean command(int command) {
        return switchActive(command);
    }
}
