package game.ui;

abstract class Placement {

    protected RingIndex region;
    protected int length;
    protected int start;
    protected int extent;

    public int getEnd() {
        return this.length + this.start;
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
