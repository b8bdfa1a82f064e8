/*
 * Spawner creates monsters while the player overlaps the area built from its first two waypoints.
 * It spawns initialCount on the first in-range tick, then spawnCount on every spawnPeriod-th
 * in-range tick. Each spawn picks a type in order or at random and a random point group, and it is
 * refused once maxAlive monsters are tracked. Spawned monsters get this spawner as their listener,
 * and release removes one from the alive list.
 */
package game.entity;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.geom.Rect;
import app.util.Measure;
import game.Game;
import game.actor2.Actor;
import game.actor2.Monster;

public class Spawner extends Entity {

    /**
     * Groups of pixel points, where each group is handed whole to one spawned monster.
     */
    private short spawnPoints[][][];
    private short spawnTypes[];
    private short maxAlive;
    private short initialCount;
    private short spawnCount;
    private short spawnPeriod;
    private boolean randomOrder;
    private int tick;
    private int nextIndex;
    private boolean firstTick;
    private Vector alive;

    public Spawner() {
        firstTick = true;
        alive = new Vector();
        info.type = 88;
    }

    public void load(DataInputStream dis) throws Exception {
        super.load(dis);
        int size = dis.readShort();
        spawnPoints = new short[size][][];
        for (int i = 0; i < spawnPoints.length; i++) {
            size = dis.readShort();
            spawnPoints[i] = new short[size][2];
            for (int j = 0; j < spawnPoints[i].length; j++) {
                spawnPoints[i][j][0] = dis.readShort();
                spawnPoints[i][j][1] = dis.readShort();
                // Points are stored in cells and converted to pixels right after reading.
                spawnPoints[i][j][0] = (short) Actor.cellToX(spawnPoints[i][j][0]);
                spawnPoints[i][j][1] = (short) Actor.cellToY(spawnPoints[i][j][1]);
            }

        }

        spawnTypes = new short[dis.readShort()];
        for (int i = 0; i < spawnTypes.length; i++) {
            spawnTypes[i] = dis.readShort();
        }

        maxAlive = dis.readShort();
        initialCount = dis.readShort();
        spawnCount = dis.readShort();
        spawnPeriod = dis.readShort();
        randomOrder = dis.readBoolean();
        // The period is halved, so a recorded 10 becomes 5. A recorded value must be at least 2,
        // since 0 would make the modulo in spawnTick divide by zero.
        spawnPeriod /= 2;
    }

    public void onEnter() {
        alignTo(36);
        setAreaFromWaypoints(0, 0);
    }

    protected void updateActive() {
        if (playerInRange()) {
            spawnTick();
        }
    }

    private boolean playerInRange() {
        Rect r = getBoundsForCollision();
        return Game.world.player.overlaps(r);
    }

    private void spawnTick() {
        if (firstTick) {
            spawnMany(initialCount);
            firstTick = false;
        }
        // tick counts only ticks with the player in range, so leaving the area pauses the
        // schedule.
        tick++;
        if (tick % spawnPeriod == 0) {
            spawnMany(spawnCount);
        }
    }

    private void spawnMany(int count) {
        for (int i = 0; i < count; i++) {
            spawnOne();
        }
    }

    private void spawnOne() {
        // The cap is checked for each monster, so a batch stops adding once maxAlive monsters are
        // alive.
        if (alive.size() >= maxAlive) {
            return;
        }
        int size = spawnTypes.length;
        short type;
        if (randomOrder) {
            type = spawnTypes[Measure.randomRange(0, size)];
        } else {
            // Round robin: types [a, b, c] yield a, b, c, a, and so on.
            type = spawnTypes[nextIndex % size];
            nextIndex++;
        }
        short points[][] = spawnPoints[Measure.randomRange(0, spawnPoints.length)];
        Monster m = Game.world.createMonster(type);
        // randomBelow(2) equal to 1 gives pattern 2, and any other result gives 1.
        m.patrolPattern = Measure.randomBelow(2) != 1 ? (byte) 1 : (byte) 2;
        m.setPositions(points);
        // Positions are set before onEnter, and the listener is set after it.
        m.onEnter();
        m.setListener(this);
        alive.addElement(m);
    }

    public void release(Monster m) {
        alive.removeElement(m);
    }

    public void draw(Graphics g) {
        super.draw(g);
    }
}
