package app.screens;

/**
 * Cursor over the level grid of {@link StageSelect}: a [row][column] table of 1-based level numbers.
 * Moves stop at the grid edges.
 */
public class GridCursor {
   private final int[][] grid;
   private int row;
   private int column;
   private int previous;

   public GridCursor(int[][] grid) {
      this.grid = grid;
   }

   public void reset() {
      this.row = 0;
      this.column = 0;
   }

   public void moveUp() {
      this.moveTo(this.row - 1, this.column);
   }

   public void moveDown() {
      this.moveTo(this.row + 1, this.column);
   }

   public void moveLeft() {
      this.moveTo(this.row, this.column - 1);
   }

   public void moveRight() {
      this.moveTo(this.row, this.column + 1);
   }

   private void moveTo(int newRow, int newColumn) {
      this.previous = this.getIndex();
      if(newRow >= 0 && newRow < this.grid.length && newColumn >= 0 && newColumn < this.grid[newRow].length) {
         this.row = newRow;
         this.column = newColumn;
      }
   }

   public int getIndex() {
      return this.grid[this.row][this.column];
   }

   /** The level under the cursor before the last move. */
   public int getPrevious() {
      return this.previous;
   }

   public void setIndex(int index) {
      for(int r = 0; r < this.grid.length; ++r) {
         for(int c = 0; c < this.grid[r].length; ++c) {
            if(this.grid[r][c] == index) {
               this.row = r;
               this.column = c;
               return;
            }
         }
      }
   }
}
