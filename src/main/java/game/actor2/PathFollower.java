/*
 * Makes an owning actor trail a goal actor tile by tile. follow stores the goal and clears the
 * path, and updatePath then extends the path from currentTile toward the goal's tile. advance
 * moves the owner toward the centre of the first path tile and drops each tile as it is reached.
 * currentTile must be set before updatePath runs while moving, and it is the path's end, not the
 * owner's position, that new steps start from.
 */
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

    /**
     * Steps run along the column first, then along the row, one tile at a time. From (2,3) toward
     * a goal at (4,1) the tiles added are (3,3), (4,3), (4,2) and (4,1), and currentTile ends at
     * (4,1).
     */
    public void updatePath() {
        if (moving) {
            int x = goal.getTileX();
            int y = goal.getTileY();
            int column = currentTile.column;
            int row = currentTile.row;
            if (column == x && row == y) return;
            int i;
            int delta;
            delta = x - column;
            for (i = 0; i < Math.abs(delta); i++) {
                column += (delta > 0) ? 1 : -1;
                currentTile = new PathNode(column, row);
                addTile(currentTile);
            }
            delta = y - row;
            for (i = 0; i < Math.abs(delta); i++) {
                row += (delta > 0) ? 1 : -1;
                currentTile = new PathNode(column, row);
                addTile(currentTile);
            }
        }
    }

    /**
     * If the tile is already in the path, it and every later entry are removed before it is
     * appended again, which cuts out loops. Adding B to the path A,B,C gives A,B.
     */
    private void addTile(PathNode tile) {
        int found = -1;
        for (int i = 0; i < path.size(); i++) {
            PathNode node = (PathNode) path.elementAt(i);
            if (node.column == tile.column && node.row == tile.row) {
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

    /**
     * The first argument is the vertical step and the second is the horizontal step, in pixels.
     * The method returns true when the path is empty, when the next cell is invalid (which also
     * stops following), or when the last tile is reached and the owner is snapped to its centre.
     * It returns false while the owner is still moving.
     */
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
            int halfTileWidth = map.getTileWidth() / 2;
            // The target point is the centre of the tile, not its corner.
            nx = map.toPixelX(step.column) + halfTileWidth;
            int halfTileHeight = map.getTileHeight() / 2;
            ny = map.toPixelY(step.row) + halfTileHeight;

            // A tile counts as reached only when the owner is closer than one step on both axes.
            // The step then switches to the next tile within the same call.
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
                    nx = map.toPixelX(step.column) + halfTileWidth;
                    ny = map.toPixelY(step.row) + halfTileHeight;
                }
            }

            // move to the tile
            if (Math.abs(ox - nx) < moveX) ox = (short) nx;
            else if (ox > nx) ox -= moveX;
            else if (ox < nx) ox += moveX;
            // On each axis, a gap smaller than the step snaps to the target, and a larger gap
            // moves one full step. With x at 10, a target of 13 and a step of 2, x goes to 12 and
            // then snaps to 13.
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
        boolean near = false;
        // The comparison is strict, so with a step of 0 a tile is never counted as reached.
        if (Math.abs(ox - nx) < moveX && Math.abs(oy - ny) < moveY) near = true;
        return near;
    }

}
