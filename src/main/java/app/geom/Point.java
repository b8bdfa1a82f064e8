/*
 * Holds a mutable integer point whose public coordinates are set through setLocation by both
 * constructors, with the no-argument form giving (0,0). The static distance helper takes the floor
 * of the MathUtil square root of the squared distance. Points are equal only when they are of the
 * same class and have matching coordinates.
 */
package app.geom;

import app.math.MathUtil;

public class Point {
    public int x, y;

    public Point() {
        this(0, 0);
    }
    
    public Point(int x, int y) {
        setLocation(x, y);
    }    
    
    public void setLocation(int x, int y) {
        this.x = x; 
        this.y = y;
    }    
    
    public void set(Point p) {
        x = p.x;
        y = p.y;
    }
        
    /**
     * Uses int arithmetic, so large differences wrap; (0,0) to (3,4) gives 9+16=25.
     */
    public static int squaredDistance(int x, int y, int x2, int y2) {
        int dx = x - x2;
        int dy = y - y2;
        return dx * dx + dy * dy;
    }
    
    /**
     * Truncates toward the floor: (0,0) to (1,1) has squared distance 2 and returns 1.
     */
    public static int distance(int startX, int startY, int endX, int endY) {
        return (int) MathUtil.sqrt( squaredDistance(startX, startY, endX, endY) );
    }    
    
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // An instance of a subclass never equals a plain Point, even with the same coordinates.
        if (getClass() != obj.getClass()) return false;
        Point other = (Point) obj;
        if (x == other.x && y == other.y) return true;
        return false;
    }
    
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("(");
        sb.append(x);
        sb.append(",");
        sb.append(y);
        sb.append(")");
        
        return sb.toString();    
    }    
    
}
