/*
 * A stage layer: load prepares it, update advances its state, and render draws it.
 */
package game.stage;

import javax.microedition.lcdui.Graphics;

public abstract class Layer {
    public abstract void load();
    public abstract void render(Graphics g);
    public abstract void update();
}
