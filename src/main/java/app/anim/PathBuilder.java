/*
 * Turns a list of waypoints into a dense path for animation. addPoint collects corners,
 * setStepSize sets the spacing, and build expands each horizontal or vertical segment into evenly
 * spaced intermediate points while keeping every waypoint. pointCount, pointAt and newCounter read
 * the built path, so build must run first, and a later addPoint has no effect until build runs
 * again.
 */
package app.anim;

import app.geom.Point;
import app.math.MathUtil;

import java.util.Vector;

public class PathBuilder extends AngleTable {
    /**
     * Raw waypoints in insertion order. build needs at least one, because interpolation starts by
     * copying the first element.
     */
    private Vector points;
    private Vector path;
    private int stepSize;

    public PathBuilder() {
        this.points = new Vector();
        this.stepSize = 1;
    }

    public void addPoint(int x, int y) {
        Point point = new Point(x, y);
        this.points.addElement(point);
    }

    public void setStepSize(int size) {
        this.stepSize = size;
    }

    public void build() {
        // Rebuilds the whole path from scratch on each call and replaces the previous one.
        this.path = this.interpolate(this.points, this.stepSize);
    }

    public int pointCount() {
        return this.path.size();
    }

    public Point pointAt(int index) {
        return (Point) this.path.elementAt(index);
    }

    private Vector interpolate(Vector input, int step) {
        Vector result = new Vector();
        int count = input.size();
        result.addElement(input.elementAt(0));
        for (int i = 1; i < count; ++i) {
            int steps;
            Point prev = (Point) input.elementAt(i - 1);
            Point curr = (Point) input.elementAt(i);
            int x1 = prev.x;
            int y1 = prev.y;
            int x2 = curr.x;
            int y2 = curr.y;
            // Only axis-aligned segments get intermediate points; a segment whose endpoints differ
            // in both x and y contributes just its end point. For example, (0,0) to (10,0) with
            // step 3 adds x=3, 6 and 9, then (10,0).
            if (y1 == y2) {
                int width = MathUtil.abs(x2 - x1);
                steps = this.divideSteps(width, step);
                int dir = x2 >= x1 ? step : (-step);
                for (int j = 0; j < steps; ++j) {
                    int x = x1 + (j + 1) * dir;
                    int y = y1;
                    Point p = new Point();
                    p.x = x;
                    p.y = y;
                    result.addElement(p);
                }
            } else if (x1 == x2) {
                int height = MathUtil.abs(y2 - y1);
                steps = this.divideSteps(height, step);
                int dir = y2 >= y1 ? step : (-step);
                for (int j = 0; j < steps; ++j) {
                    int y = y1 + (j + 1) * dir;
                    int x = x1;
                    Point p = new Point();
                    p.y = y;
                    p.x = x;
                    result.addElement(p);
                }
            }
            // The end point is appended whether or not interior points were added, and it also
            // serves as the start of the next segment.
            result.addElement(new Point(x2, y2));
        }
        return result;
    }

    /**
     * Counts the interior points strictly between the endpoints. With dist 10 and step 5 this
     * gives 2 - 1 = 1 point (x=5), so the endpoint is not produced twice. With dist 0 it gives -1,
     * so the loop adds nothing and a repeated waypoint appears twice.
     */
    private int divideSteps(int dist, int step) {
        int count = dist / step;
        if (dist % step == 0) {
            --count;
        }
        return count;
    }

    public PingPongCounter newCounter() {
        // Sized to the current path, so it must be called after build.
        return new PingPongCounter(this.pointCount());
    }
}
