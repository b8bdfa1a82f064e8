/*
 * A reusable floating popup that shows either an icon or a text. It is created removed and stays
 * idle until activated; while live it rises 2 world units per update and removes itself when its
 * life runs out. Its world position is turned into screen coordinates on each draw, so it stays
 * fixed to the world as the viewport scrolls. The info type chooses icon or text, and mode or
 * style chooses how it is painted.
 */
package game.stage;

import app.board.TiledImage;
import app.draw.DrawUtil;
import app.geom.Point;
import app.map.Region;
import game.actor2.Entity;
import javax.microedition.lcdui.Graphics;

class PopupText extends Entity {
    private byte mode;
    private int value;
    private int worldX;
    private int worldY;
    private int life;
    private TiledImage icon;
    private int[] frames;
    private String text;
    private int textAnchor;
    private int offset;
    private int style;
    private Point pos = new Point();

    PopupText() {
        setRemoved(true);
    }

    @Override
    public void update() {
        if (isRemoved()) {
            return;
        }
        // World y falls each update, so the popup drifts up; a life of 30 lasts 30 updates and
        // rises 60 units.
        this.worldY -= 2;
        this.life--;
        if (this.life <= 0) {
            setRemoved(true);
        }
    }

    public void draw(Graphics graphics) {
        if (isRemoved()) {
            return;
        }
        // Only types 1 and 2 draw anything; any other type draws nothing.
        switch (this.info.type) {
            case 1:
                renderIcon(graphics);
                return;
            case 2:
                renderText(graphics);
                return;
            default:
                return;
        }
    }

    private void renderText(Graphics graphics) {
        computePos();
        // Styles 1 and 2 also pass offset to the shadow or outline drawing; any other style draws
        // nothing.
        switch (this.style) {
            case 0:
                DrawUtil.drawStyledString(graphics, this.text, this.pos.x, this.pos.y, this.textAnchor);
                break;
            case 1:
                DrawUtil.drawStringShadow(graphics, this.text, this.pos.x, this.pos.y, this.textAnchor, this.offset, 33);
                break;
            case 2:
                DrawUtil.drawStringOutline(graphics, this.text, this.pos.x, this.pos.y, this.textAnchor, this.offset, 33);
                break;
        }
    }

    private void computePos() {
        // Uses the shared world's viewport at draw time, so a popup set at world y 200 shows at a
        // different screen y once the view has scrolled.
        Region viewport = game.actor2.Actor.world.getViewport();
        this.pos.x = viewport.toScreenX(this.worldX);
        this.pos.y = viewport.toScreenY(this.worldY);
    }

    private void renderIcon(Graphics graphics) {
        computePos();
        switch (this.mode) {
            case 0:
                if (this.icon != null) {
                    this.icon.paintSequence(graphics, this.frames, this.pos.x, this.pos.y, 0, 33);
                    break;
                }
                break;
            case 1:
                if (this.view != null) {
                    this.view.paintCells(graphics, this.frames, this.pos.x, this.pos.y, 3, 33);
                    break;
                }
                break;
            case 2:
                // A positive value shows as "+5"; zero or a negative value takes the other branch,
                // so -3 shows as "-3" and 0 as "-0".
                graphics.drawString(this.value > 0 ? new StringBuffer().append("+").append(this.value).toString() : new StringBuffer().append("-").append(-this.value).toString(), this.pos.x, this.pos.y, 33);
                break;
        }
    }
}
