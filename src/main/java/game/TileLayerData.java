/*
 * Plain data holder of four package-visible arrays with no methods or checks.
 */
package game;

class TileLayerData {

    int[] indices;

    byte[] levels;
    byte[] kinds;

    boolean[] flags;
}
