/*
 * Holds shared layout values for placed items: a ring index, item size, padding, top position, and
 * a stride of size plus padding.
 */
package game.ui;

abstract class Placement {

    protected RingIndex ring;
    protected int itemSize;
    protected int padding;
    protected int top;

    public int getStride() {
        return this.itemSize + this.padding;
    }

    public RingIndex getRing() {
        return this.ring;
    }

    public int getItemSize() {
        return this.itemSize;
    }

    public int getTop() {
        return this.top;
    }
}
