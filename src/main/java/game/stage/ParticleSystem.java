/*
 * Spawns drifting particles from just off the left edge and applies occasional sway to all of them
 * at once. update runs the spawner and the sway; render then updates, draws and prunes each
 * particle. Particles read the sway through getOffsetX and getOffsetY while they update, so the
 * offsets they see are the ones set in the same frame's update. Sprites must be loaded through
 * load before any particle is spawned.
 */
package game.stage;

import app.draw.ScreenSize;
import app.util.Measure;
import game.SpriteCache;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public class ParticleSystem extends Layer {
    private Vector particles = new Vector();
    private int spawnTimer;
    private int offsetX;
    private int offsetY;
    /**
     * Counts down only while no sway is active; the first sway begins after about 200 updates.
     */
    private int cooldown = 200;
    private boolean active;
    private int amplitude;
    private int phaseStep;
    private int phase;

    @Override // game.stage.Layer
    public void update() {
        updateSpawner();
        updateSway();
    }

    public int getOffsetX() {
        return this.offsetX;
    }

    public int getOffsetY() {
        return this.offsetY;
    }

    // occasional gust that pushes all particles for one cycle
    private void updateSway() {
        if (this.active) {
            this.phase += this.phaseStep;
            // The horizontal push is taken as an absolute value, so it never points left, while
            // the vertical push follows a cosine and takes both signs.
            this.offsetX = Math.abs(this.amplitude * FixedMath.sin(this.phase));
            this.offsetX = FixedMath.fromFixed(this.offsetX);
            this.offsetY = this.amplitude * FixedMath.cos(this.phase);
            this.offsetY = FixedMath.fromFixed(this.offsetY);
            // The sway ends once the phase passes 360; with a step of 10 that takes 37 updates,
            // reaching 370, and the offsets are then reset to zero.
            if (this.phase > 360) {
                this.active = false;
                this.offsetX = 0;
                this.offsetY = 0;
                return;
            }
            return;
        }
        this.cooldown--;
        if (this.cooldown < 0) {
            this.active = true;
            // The next gap of 200 to 400 updates is chosen when a sway starts, and runs down only
            // after it ends.
            this.cooldown = Measure.randomRange(200, 400);
            this.phaseStep = Measure.randomRange(6, 12);
            this.amplitude = Measure.randomRange(4, 8);
            this.amplitude = FixedMath.toFixed(this.amplitude);
            this.phase = 0;
        }
    }

    private void updateSpawner() {
        this.spawnTimer--;
        if (this.spawnTimer < 0) {
            // Each burst adds 2 to 4 particles, and the next burst waits 5 to 20 updates.
            this.spawnTimer = Measure.randomRange(5, 20);
            int count = Measure.randomRange(2, 4);
            for (int i = 0; i < count; i++) {
                spawnParticle();
            }
        }
    }

    private void spawnParticle() {
        int startY = Measure.randomBelow(ScreenSize.screenHeight + 50);
        int startX = -20;
        int speed = FixedMath.toFixed(Measure.randomRange(2, 4));
        // The vertical speed is minus a third of the horizontal one, so a speed of 3 in fixed
        // point gives about minus 1 in fixed point per update.
        Particle particle = new Particle(SpriteCache.getSprite(900012), Measure.randomBelow(180), speed, (-speed) / 3, startX, startY, Measure.randomRange(10, 20), Measure.randomRange(3, 5));
        particle.setEmitter(this);
        this.particles.addElement(particle);
    }

    @Override // game.stage.Layer
    public void render(Graphics graphics) {
        // Walks the list backwards so that removing the current element does not shift any element
        // not yet visited.
        int i = this.particles.size();
        while (true) {
            i--;
            if (i < 0) {
                return;
            }
            Particle particle = (Particle) this.particles.elementAt(i);
            particle.update();
            particle.draw(graphics);
            // Particles start at x -20 and are dropped once they pass the right screen edge.
            if (particle.getPosX() > ScreenSize.screenWidth) {
                particle.setRemoved(true);
            }
            if (particle.isRemoved()) {
                this.particles.removeElement(particle);
            }
        }
    }

    @Override // game.stage.Layer
    public void load() {
        SpriteCache.loadBank("/r9", new int[]{900012}, null, false);
    }
}
