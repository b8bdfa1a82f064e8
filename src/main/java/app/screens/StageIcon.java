/*
 * Draws one chapter tile: a coloured 100×100 square, the chapter icon and three digit rows built
 * from PlayerData stats. The static fonts must be loaded by loadResources before draw, and init
 * must run before draw to fill the frame arrays.
 */
package app.screens;

import javax.microedition.lcdui.Graphics;
import app.board.Piece;
import app.board.TiledImage;
import app.util.Measure;
import game.GameCanvas;
import game.PlayerData;
import game.SpriteCache;

public class StageIcon {
   private int[] unlockedFrames = new int[5];
   private int level;
   private int[] numberFrames;
   private int[] starFrames = new int[5];
   public static Piece levelIcon;
   private static Piece unlockedFont;
   private static TiledImage numberFont;
   private static TiledImage starFont;
   final int width = 100;
   final int height = 100;
   private static final int[] labelOffsets = new int[]{0, -73};
   private static final int[] numberOffsets = new int[]{-9, -48};
   private static final int[] starOffsets = new int[]{10, -31};
   final int[] offsets;
   /**
    * Indexed by level in draw, so level must be 0, 1 or 2.
    */
   final int[] colors;

   public static void loadResources() {
      SpriteCache.loadBankType("/r22", new int[]{220101, 220102, 220103, 220104}, null, (byte)1, false);
      SpriteCache.loadBankType("/r22", new int[]{220101, 220102}, null, (byte)2, false);
      levelIcon = SpriteCache.getSprite(220101);
      unlockedFont = SpriteCache.getSprite(220102);
      // numberFont has 10 cells and starFont has 11; the extra cell 10 is the separator placed in
      // the frame arrays.
      numberFont = TiledImage.createBySize(SpriteCache.getBaseImageSet(220103), 1, 10);
      starFont = TiledImage.createBySize(SpriteCache.getBaseImageSet(220104), 1, 11);
   }

   public static void releaseResources() {
      levelIcon = null;
      unlockedFont = null;
      numberFont = null;
      starFont = null;
   }

   public StageIcon() {
      this.offsets = new int[]{-50, -106};
      this.colors = new int[]{28337, 40039, 16269360};
   }

   public void init(int left, int top, int right, int bottom, int flags, int level) {
      int[] stats = PlayerData.getCellStats(level + 1);
      // Builds a count/total row: digits of stats[0], separator frame 10, then digits of the
      // chapter's row size. Stats are read for level+1 because level is 0-based here.
      this.unlockedFrames = GameCanvas.concatArrays(Measure.toDigits(stats[0]), new int[]{10}, Measure.toDigits(PlayerData.rowSizes[level]));
      this.numberFrames = Measure.toDigits(stats[1]);
      // The star total is three per level, so a row size of 18 gives 54.
      this.starFrames = GameCanvas.concatArrays(Measure.toDigits(stats[2]), new int[]{10}, Measure.toDigits(PlayerData.rowSizes[level] * 3));
      this.level = level;
   }

   public void draw(Graphics g, int x, int y) {
      g.setColor(this.colors[this.level]);
      // The square spans x-50 to x+49 and y-106 to y-7, so (x, y) anchors near its bottom centre.
      g.fillRect(x + this.offsets[0], y + this.offsets[1], 100, 100);
      levelIcon.paintCell(g, this.level, 0, x, y);
      unlockedFont.paintCells(g, this.unlockedFrames, x + labelOffsets[0], y + labelOffsets[1], 0, 33);
      numberFont.paintSequence(g, this.numberFrames, x + numberOffsets[0], y + numberOffsets[1], 0, 36);
      starFont.paintSequence(g, this.starFrames, x + starOffsets[0], y + starOffsets[1], 0, 33);
   }
}
