/*
 * A search node on a grid. Its cost is the parent's cost plus 10 for a straight step or 14 for a
 * diagonal one. The heuristic is 10 times the Manhattan distance, total is their sum, and index
 * flattens the row and column.
 */
package game.path;

public class PathNode {
    public int column;
    public int row;
    public int index;
    public int cost;
    public int heuristic;
    public int total;
    public  PathNode parent;

    public PathNode(int column, int row) {
        this.column = column;
        this.row = row;
    }

    /**
     * The parent's cost must already be set. For example, parent cost 20 plus one diagonal step
     * gives 34.
     */
    public void computeCost() {
        if (this.parent != null) {
            int step = 10;
            PathNode node = this.parent;

            if (Math.abs(this.column - node.column) == 1 &&
                    Math.abs(this.row - node.row) == 1) {
                step = 14;
            }

            this.cost = this.parent.cost + step;
        } else {
            this.cost = 0;
        }
    }

    public void computeHeuristic(int targetX, int targetY) {
        this.heuristic =
                (Math.abs(this.column - targetX) + Math.abs(this.row - targetY)) * 10;
    }

    public void computeTotal() {
        this.total = this.cost + this.heuristic;
    }

    /**
     * For example, width 20, row 3 and column 5 give index 65.
     */
    public void computeIndex(int width) {
        this.index = this.row * width + this.column;
    }
}
