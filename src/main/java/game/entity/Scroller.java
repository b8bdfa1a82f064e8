/*
 * Scroller keeps the camera inside its area. Command 1 limits the world bounds to the rectangle
 * spanned by its two waypoints, capped to one view size. Command 2 restores the full bounds.
 */
package game.entity;

import javax.microedition.lcdui.Graphics;


public class Scroller extends Entity {

    public Scroller() {
        info.type = 22;
        category = 0;
    }

    public void onEnter() {
        // 20 is LEFT|TOP, so the waypoints only get their pixel conversion.
        alignTo(20);
    }

    public void scrollView() {
        int width = world.getTileWidth();
        int height = world.getTileHeight();
        short minX = waypoints[0][0];
        short minY = waypoints[0][1];
        // The max corner includes its last tile.
        int maxX = waypoints[1][0] + width;
        int maxY = waypoints[1][1] + height;
        int viewWidth = world.getViewWidth();
        int viewHeight = world.getViewHeight();
        // The span is capped from the min corner. With 16-pixel tiles, waypoints x 0 and 400 and a
        // view width of 240, maxX goes from 416 to 240.
        if (maxX - minX > viewWidth) {
            maxX = minX + viewWidth;
        }
        if (maxY - minY > viewHeight) {
            maxY = minY + viewHeight;
        }
        world.setBounds(minX, minY, maxX, maxY);
    }

    public void resetView() {
        world.resetBounds();
    }

    public boolean command(int command) {
        boolean handled = false;
        // Any command other than 1 or 2 returns false and changes nothing.
        switch (command) {
            case 1: // '\001'
                scrollView();
                handled = true;
                break;

            case 2: // '\002'
                resetView();
                handled = true;
                break;
        }
        return handled;
    }

    public void draw(Graphics g) {
    }

    public boolean isInterruptible() {
        return false;
    }
}
