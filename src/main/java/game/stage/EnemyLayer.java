/*
 * Spawns pairs of bullets at a fixed interval and draws them with a boss layer on top. Each pair
 * enters from a random side edge at a random height in the viewport, and the leader pulls its
 * follower along. Shots are updated and pruned in render, not in update.
 */
package game.stage;

import app.util.Measure;
import app.map.Region;
import game.SpriteCache;
import game.actor2.Actor;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public class EnemyLayer extends Layer {
    BossLayer boss;
    private Vector shots = new Vector();
    private int spawnTimer;

    @Override // game.stage.Layer
    public void load() {
        this.boss = new BossLayer();
        this.boss.load();
        SpriteCache.loadBank("/r9", new int[]{900011}, null, false);
    }

    @Override // game.stage.Layer
    public void update() {
        this.boss.update();
        // The timer starts at zero, so the first update spawns at once; after that a pair spawns
        // every 101 updates.
        this.spawnTimer--;
        if (this.spawnTimer < 0) {
            this.spawnTimer = 100;
            Region viewport = Actor.world.getViewport();
            Bullet bullet = new Bullet(SpriteCache.getSprite(900011));
            // enter from the left or the right edge
            if (Measure.randomBelow(100) > 50) {
                bullet.setPosition(viewport.getX() - 100, Measure.randomRange(viewport.getY(), viewport.getY() + viewport.getHeight()));
                // A leader from the left moves right at 2 to 4 per update; one from the right gets
                // the negated speed.
                bullet.setMotion(Measure.randomRange(2, 4), 0, 120);
            } else {
                bullet.setPosition(viewport.getX() + viewport.getWidth() + 20, Measure.randomRange(viewport.getY(), viewport.getY() + viewport.getHeight()));
                bullet.setMotion(-Measure.randomRange(2, 4), 0, 120);
            }
            // The follower uses the cell 11 past the leader's, so leader cell 3 pairs with cell
            // 14.
            int cell = Measure.randomBelow(11);
            bullet.view.selectCell(cell);
            Bullet follower = new Bullet(SpriteCache.getSprite(900011));
            follower.view.selectCell(cell + 11);
            bullet.setNext(follower);
            // Both go in the list so each is updated and drawn; the follower itself has no
            // velocity and only moves when its leader repositions it.
            this.shots.addElement(bullet);
            this.shots.addElement(follower);
        }
    }

    @Override // game.stage.Layer
    public void render(Graphics graphics) {
        // Updating before drawing means removed shots are pruned before they can be drawn.
        Actor.updateAndRemove(this.shots);
        Actor.drawVisible(graphics, this.shots);
        this.boss.render(graphics);
    }
}
