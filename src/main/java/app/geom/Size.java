/*
 * Holds a mutable width and height pair; the no-argument constructor leaves both at zero, and
 * toString renders "3 x 4".
 */
package app.geom;

public class Size {
    // Public internal state data
    public int width, height;
    
    public Size() {
    }

    public Size(int width, int height) {
        setSize(width, height);
    }
    
    public void setSize(int width, int height) {
        this.width = width; 
        this.height = height;
    }
    
    public String toString() {
        return String.valueOf(width) + " x " + height; 
    }
}
