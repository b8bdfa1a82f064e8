package game.actor2;

import app.map.TileMap;
import game.path.PathNode;
import java.util.Vector;

public class PathFollower {
    // owner
    private Actor owner;

    // data
    Vector path = new Vector();
    private Actor goal;
    private boolean moving;

    public PathNode currentTile;

    // ------------------------------------------------------------
    // construction
    // ------------------------------------------------------------
    public PathFollower(Actor owner) {
        this.owner = owner;
    }

    public void follow(Actor actor) {
        goal = actor;
        moving = true;
        path.removeAllElements();
    }

    public void stop() {
        goal = null;
        moving = false;
        path.removeAllElements();
    }

    public void updatePath() {
        if (moving) {
            int x = goal.getTileX();
            int y = goal.getTileY();
            int m = currentTile.column;
            int n = currentTile.row;
            if (m == x && n == y) return;
            int i;
            int j;
            j = x - m;
            for (i = 0; i < Math.abs(j); i++) {
                m += (j > 0) ? 1 : -1;
                currentTile = new PathNode(m, n);
                addTile(currentTile);
            }
            j = y - n;
            for (i = 0; i < Math.abs(j); i++) {
                n += (j > 0) ? 1 : -1;
                currentTile = new PathNode(m, n);
                addTile(currentTile);
            }
        }
    }

    private void addTile(PathNode tile) {
        int found = -1;
        for (int i = 0; i < path.size(); i++) {
            PathNode j = (PathNode) path.elementAt(i);
            if (j.column == tile.column && j.row == tile.row) {
                found = i;
                break;
            }
        }
        if (found >= 0) {
            int i = path.size();
            while (--i >= found) path.removeElementAt(i);
        }
        path.addElement(tile);
    }

    public boolean advance(int moveY, int moveX) {
        int nx, ny;
        int ox = owner.getPosX();
        int oy = owner.getPosY();
        TileMap map = owner.world;

        if (path.size() > 0) {
            PathNode step = (PathNode) path.elementAt(0);
            if (!map.isValidCell(step.column, step.row)) {
                stop();
                return true; // follow completed
            }
            int tw = map.getTileWidth() / 2;
            nx = map.toPixelX(step.column) + tw;
            int th = map.getTileHeight() / 2;
            ny = map.toPixelY(step.row) + th;

            if (isNear(ox, oy, nx, ny, moveX, moveY)) {
                // arrived to the tile
                path.removeElement(step);
                if (path.size() == 0) {
                    // arrived to the goal
                    owner.setPosition(nx, ny);
                    return true;
                } else {
                    // move to next tile
                    step = (PathNode) path.elementAt(0);
                    nx = map.toPixelX(step.column) + tw;
                    ny = map.toPixelY(step.row) + th;
                }
            }

            // move to the tile
            if (Math.abs(ox - nx) < moveX) ox = (short) nx;
            else if (ox > nx) ox -= moveX;
            else if (ox < nx) ox += moveX;
            if (Math.abs(oy - ny) < moveY) oy = (short) ny;
            else if (oy > ny) oy -= moveY;
            else if (oy < ny) oy += moveY;

            owner.getPosX();
            owner.setPosition(ox, oy);
        } else {
            // arrived to the goal
            return true;
        }
        return false;
    }

    private boolean isNear(int ox, int oy, int nx, int ny, int moveX, int moveY) {
        boolean b = false;
        if (Math.abs(ox - nx) < moveX && Math.abs(oy - ny) < moveY) b = true;
        return b;
    }

}
