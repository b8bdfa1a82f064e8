/*
 * Plain mutable record of public tile fields, with static helpers converting between boolean and
 * int, where any nonzero int counts as true.
 */
package game.ui;

public final class Tile {

    public short kind;
    public short mode;
    public int[] data;
    public int index;
    public int weight;
    public int depth;
    public boolean visible;

    public Tile() {
    }

    public Tile(int kind) {
        this.kind = (short) kind;
    }

    public static int booleanToInt(boolean value) {
        return value ? 1 : 0;
    }

    public static boolean intToBoolean(int value) {
        return value != 0;
    }
}
