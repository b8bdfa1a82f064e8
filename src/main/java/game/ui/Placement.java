package game.ui;

abstract class Placement {

    protected RingIndex region;
    protected int length;
    protected int padding;
    protected int extent;

    public int getEnd() {
        return this.length + this.padding;
    }

    public RingIndex getRegion() {
        return this.region;
    }

    public int getLength() {
        return this.length;
    }

    public int getExtent() {
        return this.extent;
    }
}
