package game.ui;

abstract class Placement {

    protected RingIndex region;
    protected int itemSize;
    protected int padding;
    protected int top;

    public int getStride() {
        return this.itemSize + this.padding;
    }

    public RingIndex getRegion() {
        return this.region;
    }

    public int getItemSize() {
        return this.itemSize;
    }

    public int getTop() {
        return this.top;
    }
}
