package game.entity;

import javax.microedition.lcdui.Graphics;


public class Scroller extends Entity {

    public Scroller() {
        hitbox.type = 22;
        category = 0;
    }

    public void onEnter() {
        alignTo(20);
    }

    public void scrollView() {
        int width = world.getTileWidth();
        int height = world.getTileHeight();
        short sx = waypoints[0][0];
        short sy = waypoints[0][1];
        int cx = waypoints[1][0] + width;
        int cy = waypoints[1][1] + height;
        int mx = world.getViewWidth();
        int my = world.getViewHeight();
        if (cx - sx > mx) {
            cx = sx + mx;
        }
        if (cy - sy > my) {
            cy = sy + my;
        }
        world.setBounds(sx, sy, cx, cy);
    }

    public void resetView() {
        world.resetBounds();
    }

    public boolean command(int command) {
        boolean handled = false;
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
