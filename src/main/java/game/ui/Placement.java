package game.ui;

abstract class Placement {

    protected RingIndex region;
    protected int length;
    protected int padding;
    protected int top;

    public int getEnd() {
        return this.length + this.padding;
    }

    public RingIndex getRegion() {
        return this.region;
    }

    public int getLength() {
        return this.length;
    }

    public int getTop() {
        return this.top;
    }
}
