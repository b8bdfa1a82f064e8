/*
 * A moving sprite actor that can drag a linked follower with it. Each update moves it by its
 * velocity and then places the follower at a fixed offset from it, so the follower's position
 * always comes from its leader. Removal passes down the chain, so removing the leader also removes
 * the follower.
 */
package game.stage;

import app.board.Piece;
import game.actor2.Actor;
import javax.microedition.lcdui.Graphics;

public class Bullet extends Actor {
    private Bullet next;
    /**
     * Sets the follower's offset: half of it across and all of it down, so 120 gives 60 and 120.
     */
    private int followerSpacing;

    public Bullet(Piece piece) {
        this.view = piece;
        applyCurrentFrameBounds();
    }

    public void setMotion(int dx, int dy, int spacing) {
        setVelocity(dx, dy);
        this.followerSpacing = spacing;
    }

    public void setNext(Bullet bullet) {
        this.next = bullet;
    }

    @Override
    public void update() {
        moveBy(getVelocityX(), getVelocityY());
        // the linked follower trails behind this one
        if (this.next != null) {
            this.next.setPosition(getPosX() + (this.followerSpacing / 2), getPosY() + this.followerSpacing);
        }
        // Bullets moving right are removed once they pass 100 beyond the view width; all others,
        // including a follower with zero velocity, are removed once left of x -100.
        if (getVelocityX() > 0) {
            if (getPosX() > world.getViewWidth() + 100) {
                setRemoved(true);
                return;
            }
            return;
        }
        if (getPosX() < -100) {
            setRemoved(true);
        }
    }

    @Override
    protected void applyState(byte state, byte subState) {
    }

    @Override
    public void draw(Graphics graphics) {
        super.draw(graphics);
    }

    @Override
    public void setRemoved(boolean removed) {
        super.setRemoved(removed);
        if (this.next != null) {
            this.next.setRemoved(removed);
        }
    }
}
