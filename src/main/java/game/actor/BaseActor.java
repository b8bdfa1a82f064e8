/*
 * Base for game actors that may have a sprite view, a text label drawn in a set color and anchor,
 * a trigger key mask and a hit rectangle. Moving the actor rebuilds the hit rectangle from the
 * view.
 */
package game.actor;

import app.geom.Rect;

import game.actor2.Entity;

import javax.microedition.lcdui.Graphics;

public abstract class BaseActor extends Entity{
    public int layer;
    /**
     * -1 means no trigger keys; AnimatedActor.isTriggered skips key polling for it.
     */
    protected long triggerKeys = -1L;
    protected String label;
    protected int labelColor;
    protected int labelAnchor;
    protected Rect bounds = null;

    public BaseActor() {
        this.layer = 0;
        this.info.width = 50;
    }

    public void setPosX(int x) {
        super.setPosX(x);
        if (view != null) {
            this.bounds = view.createRect(0, 0);
        }

    }

    public void setPosY(int y) {
        super.setPosY(y);
        if (view != null) {
            this.bounds = view.createRect(0, 0);
        }

    }

    public void setTriggerKeys(long mask) {
        this.triggerKeys = mask;
    }

    public void update() {
        if(view !=null) {
            view.advanceFrame();
        }
    }

    /**
     * Draws the view and the label independently, so an actor can show either one, both or
     * neither.
     */
    public void draw(Graphics g) {
        if (view != null) {
            this.view.paint(g, this.getPosX(), this.getPosY());
        }

        if (this.label != null) {
            g.setColor(this.labelColor);
            g.drawString(this.label, this.getPosX(), this.getPosY(), this.labelAnchor);
        }

    }

    /**
     * Package-private default that never triggers; AnimatedActor declares a public override.
     */
    boolean isTriggered(){
        return false;

    }
}
