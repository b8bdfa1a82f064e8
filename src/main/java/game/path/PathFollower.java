/*
 * Walks an Actor along a tile path by pixel steps, one call to step per tick. setTarget asks the
 * world map for a path from the actor's tile to the target. step always heads for the path's last
 * element, removing it once reached, so the first element is the final tile. Each call moves the
 * actor up to offX and offY pixels toward the center of the current node. It returns status flags
 * that tell the caller when the path is used up or when the actor must turn.
 */
package game.path;

import app.map.TileMap;

import game.PathMapView;
import game.actor2.Actor;

import java.util.Vector;

public class PathFollower {
    private Actor unit;
    public Vector path = new Vector();
    private short steps = 0;
    /**
     * Set only through reset; step clears it whenever it finds the path used up.
     */
    private boolean active = false;
    protected short targetX;
    protected short targetY;

    public PathFollower(Actor unit) {
            this.unit = unit;
    }

    public void reset(boolean active) {
            this.active = active;
            this.steps = 0;
    }

    // Returns 16 when the path is used up, otherwise 32 plus turn flags (1, 2, 4, 8).
    public byte step(int offY, int offX) {
            byte status = 32;
            int x = this.unit.getPosX();
            int y = this.unit.getPosY();
            TileMap map = Actor.world;
            if (this.path.size() > 0) {

                    // nx and ny are the tile's pixel position plus half a tile, meaning the point
                    // the actor steers toward.
                    PathNode dest = (PathNode) this.path.lastElement();
                    int dx = map.getTileWidth() / 2;
                    int nx = map.toPixelX(dest.column) + dx;
                    int dy = map.getTileHeight() / 2;
                    int ny = map.toPixelY(dest.row) + dy;
                    // Arrival uses a strict less-than on both axes, so offX and offY must be at
                    // least 1 or no node is ever counted as reached.
                    if (isWithin(x, y, nx, ny, offX, offY)) {

                            this.path.removeElement(dest);
                            if (this.path.size() == 0) {

                                    // The last node snaps the actor onto its exact center before
                                    // returning 16.
                                    this.unit.setPosition(nx, ny);
                                    reset(false);
                                    return 16;
                            }

                            dest = (PathNode) this.path.lastElement();
                            nx = map.toPixelX(dest.column) + dx;
                            ny = map.toPixelY(dest.row) + dy;

                            // Turn flags compare the unit's tile with the new next node: +2 when
                            // the node is to the right unless direction is 4, +1 when to the left
                            // unless direction is 3, +8 when below unless direction is 2, and +4
                            // when above unless direction is 1. For example, a node up and to the
                            // right while direction is 3 gives 32 + 2 + 4 = 38.
                            int uX = this.unit.getTileX();
                            int uY = this.unit.getTileY();
                            byte direction = this.unit.getDirection();

                            if (uX < dest.column) {
                                    if (this.unit.getDirection() != 4) {
                                            status = (byte) (status + 2);

                                    }
                            } else if ((uX > dest.column) &&
                                            (direction != 3)) {
                                    status = (byte) (status + 1);

                            }

                            if (uY < dest.row) {
                                    if (direction != 2) {
                                            status = (byte) (status + 8);

                                    }
                            } else if ((uY > dest.row) &&
                                            (direction != 1)) {
                                    status = (byte) (status + 4);

                            }
                    }

                    // Each axis moves by one step toward the target and snaps once it is within a
                    // step. For example, x 100 toward nx 112 with offX 4 gives 104, while x 110
                    // snaps to 112.
                    if (Math.abs(x - nx) < offX) {
                            x = (short) nx;
                    } else if (x > nx) {
                            x -= offX;
                    } else if (x < nx) {
                            x += offX;
                    }

                    if (Math.abs(y - ny) < offY) {
                            y = (short) ny;
                    } else if (y > ny) {
                            y -= offY;
                    } else if (y < ny) {
                            y += offY;
                    }

                    this.unit.setPosition(x,y);
                    this.steps = (short) (this.steps + 1);

            } else {
                    // An empty path, including one search that found nothing, ends movement at
                    // once.
                    status = 16;
                    reset(false);
            }

            return status;
    }

    private boolean isWithin(int x1, int y1, int x2, int y2, int offX, int offY) {
            boolean within = false;

            if ((Math.abs(x1 - x2) < offX) &&
                            (Math.abs(y1 - y2) < offY)) {
                    within = true;
            }

            return within;
    }

    /**
     * Converts pixel coordinates to a cell before searching.
     */
    public void moveToTile(int x, int y) {
        TileMap tileMapView = Actor.world;
        if (tileMapView != null) {
            int tileX = tileMapView.toCellX(x);
            int tileY = tileMapView.toCellY(y);
            setTarget(tileX, tileY);
        }
    }

    /**
     * No search runs when the unit already stands on the target tile or no world is loaded; the
     * old path is then kept.
     */
    public void setTarget(int tx, int ty) {
        PathMapView tileMapView = Actor.world;
        if (tileMapView != null) {
            if ((this.unit.getTileX() != tx) ||
                            (this.unit.getTileY() != ty)) {
                this.targetX = (short) tx;
                this.targetY = (short) ty;
                this.path =
                                tileMapView.findPath(this.unit.getTileX(), this.unit.getTileY(),
                                                this.targetX, this.targetY, false, false);
            }
        }
    }
}
