/*
 * Keeps a fixed-size array of Tile slots, one selected index and a status byte: select resets
 * status to 0, setBusy sets 1, setComplete sets 2.
 */
package game.ui;

public class CellGroup {

    private Tile[] cells;
    private int selected;
    private byte state;

    public CellGroup(int size) {
        this.cells = new Tile[size];
    }

    public void setCell(int index, Tile cell) {
        this.cells[index] = cell;
    }

    public Tile getCell(int index) {
        return this.cells[index];
    }

    public Tile getSelectedCell() {
        // Returns null until setCell fills the selected slot; selection starts at index 0.
        return this.cells[this.selected];
    }

    public void select(int index) {
        this.selected = index;
        this.state = 0;
    }

    public void setBusy() {
        this.state = 1;
    }

    public void setComplete() {
        this.state = 2;
    }

    public byte getState() {
        return this.state;
    }

    public int getCellCount() {
        return this.cells.length;
    }

    public boolean isComplete() {
        return this.state == 2;
    }
}
