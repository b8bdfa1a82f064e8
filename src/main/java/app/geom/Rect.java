/*
 * Integer rectangle held as origin plus width and height in public fields. It offers inclusive
 * point tests and an intersection that can produce a negative size, which isInvalid then flags. It
 * can also remap itself for a sprite transform about the origin. Edge helpers write zero-thickness
 * lines into a caller-supplied Rect.
 */
package app.geom;

import javax.microedition.lcdui.game.Sprite;

import app.math.MathUtil;
import app.util.Measure;

public class Rect {
    public int x, y, width, height;
    
    public Rect() {
        this(0, 0, 0, 0);
    }
    
    public Rect(int x, int y, int width, int height) {
        setBounds(x, y, width, height);
    }
    
    public Rect(Rect r) {
        this(r.x, r.y, r.width, r.height);
    }
    
    public void setOrigin(int x, int y) {
        this.x = x;
        this.y = y;
    }
    
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }    
    
    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
    
    public void setRect(Rect r) {
        setBounds(r.x, r.y, r.width, r.height);
    }    
    
    public int getX() {
        return x;
    }
    
    public int getWidth() {
        return width;
    }
    
    public int getHeight() {
        return height;
    }

    public void translate(int dx, int dy) {
        x += dx;
        y += dy;
    }
    
    /**
     * Every edge is inclusive, so (0,0,10,10) contains (10,10).
     */
    public boolean contains(int px, int py) {
        return isInside(px, py, x, y, width, height); 
    }
    
    public static boolean isInside(int pointX, int pointY, int rectX, int rectY, int rectW, int rectH) {
        return 
            pointX >= rectX &&
            pointX <= rectX + rectW &&
            pointY >= rectY && 
            pointY <= rectY + rectH;
    }    
    
    // Tests whether the two rectangles overlap
    public boolean intersects(Rect r) {
        return Measure.intersects(x, y, width, height, r.x, r.y, r.width, r.height);
    }
    
    // Return common region
    public void intersection(Rect r, Rect dest) {
        // Takes the larger origin and the nearer far edge. (0,0,10,10) with (5,5,10,10) gives
        // (5,5,5,5). Disjoint (0,0,5,5) and (8,0,5,5) give width 5-8 = -3.
        int newx = MathUtil.max(x, r.x);
        int newy = MathUtil.max(y, r.y);
        
        int newWidth = MathUtil.min(x + width, r.x + r.width) - newx;
        int newHeight = MathUtil.min(y + height, r.y + r.height)- newy;
        
        dest.setBounds(newx, newy, newWidth, newHeight);
        
    }
    
    // Applies a Sprite transform to this rectangle
    public void transform(int trans) {
        int _x;
        int _y;
        int _width;
        int _height;
        
        switch (trans) {
        case Sprite.TRANS_NONE:
            return;
        case Sprite.TRANS_ROT180:
            _x = -(x + width);
            _y = -(y + height);
            _width = width;
            _height = height;
            break;
        case Sprite.TRANS_MIRROR:
            _x = -(x + width);
            _y = y;
            _width = width;
            _height = height;
            break;
        case Sprite.TRANS_MIRROR_ROT180:
            _x = x;
            _y = -(y + height);
            _width = width;
            _height = height;
            break;
        case Sprite.TRANS_MIRROR_ROT270:
            _x = y;
            _y = x;
            _width = height;
            _height = width;
            break;
        case Sprite.TRANS_ROT90:
            _x = -(y + height);
            _y = x;
            _width = height;
            _height = width;
            break;
        case Sprite.TRANS_ROT270:
            _x = y;
            _y = -(x + width);
            _width = height;
            _height = width;
            break;
        case Sprite.TRANS_MIRROR_ROT90:
            _x = -(y + height);
            _y = -(x + width);
            _width = height;
            _height = width;
            break;
        default:
            return;
        }
        setBounds(_x, _y, _width, _height);
    }    
    
    /**
     * Zero width or height still counts as valid; only the negative sizes from a non-overlapping
     * intersection fail.
     */
    public boolean isInvalid() {
        return width < 0 || height < 0;
    }    
    
    /**
     * Requires the exact same class, so a subclass never equals a plain Rect with the same bounds.
     */
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Rect other = (Rect) obj;
        if (x == other.x && y == other.y && width == other.width && height == other.height) return true;
        return false;
    }
    
    /**
     * The shift halves and rounds down, so width 5 gives x + 2.
     */
    public int getCenterX() {
        return x + (width >> 1);
    }
    
    public int getCenterY() {
        return y + (height >> 1);
    }
    
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("(");
        sb.append(x);
        sb.append(",");
        sb.append(y);
        sb.append(",");
        sb.append(width);
        sb.append(",");
        sb.append(height);
        sb.append(")");
        return sb.toString();
    }          
    
    /**
     * These lines lie on the border itself; the bottom and right ones sit at y + height and x +
     * width.
     */
    public void copyTopLine(Rect r) {
        r.setBounds(x, y, width, 0);
    }
    
    public void copyBottomLine(Rect r) {
        r.setBounds(x, y + height, width, 0);
    }
    
    public void copyLeftLine(Rect r) {
        r.setBounds(x, y, 0, height);
    }
    
    public void copyRightLine(Rect r) {
        r.setBounds(x + width, y, 0, height);
    }

    /**
     * These lines lie one pixel outside the inclusive border: with y 10 and height 20, above is at
     * 9 and below at 31.
     */
    public void copyAboveLine(Rect r) {
        r.setBounds(x, y - 1, width, 0);
    }
    
    public void copyBelowLine(Rect r) {
        r.setBounds(x, y + height + 1, width, 0);
    }
    
    public void copyLeftOf(Rect r) {
        r.setBounds(x - 1, y, 0, height);
    }
    
    public void copyRightOf(Rect r) {
        r.setBounds(x + width + 1, y, 0, height);
    }    
    
}
