package app.screens;

import app.board.TiledImage;
import game.GameCanvas;
import game.SpriteCache;
import game.actor.AnimatedActor;
import javax.microedition.lcdui.Graphics;

/**
 * Level button of the level grid ({@link StageSelect}): the button sprite (/r1 100003; actions 0 idle and 1 pressed,
 * 2 locked) with the level number and the stars won (/r1 100004, cell = stars) on an unlocked level.
 */
public class Panel extends AnimatedActor {
   /** Number strip /r12 120206 (1 x 21 cells: "1".."20", then "-"); the pause menu draws "chapter-level" with it. */
   public static TiledImage font;
   public int index;
   public int level;
   public int chapter;
   private int stars;
   private boolean unlocked;

   private Panel(boolean unlocked) {
      super(GameCanvas.iconSprite, unlocked ? 0 : 2, unlocked ? 1 : 2, false);
   }

   public static Panel create(int index, int level, int rank, int chapter, int stars, boolean unlocked, int x, int y) {
      if(font == null) {
         font = TiledImage.createBySize(SpriteCache.getBaseImageSet(120206), 1, 21);
      }

      Panel panel = new Panel(unlocked);
      panel.index = index;
      panel.level = level;
      panel.chapter = chapter;
      panel.stars = stars;
      panel.unlocked = unlocked;
      panel.setPosition(x, y);
      return panel;
   }

   public void draw(Graphics g) {
      super.draw(g);
      if(this.unlocked) {
         font.paint(g, this.level - 1, 0, this.getPosX(), this.getPosY(), Graphics.HCENTER | Graphics.VCENTER);
         GameCanvas.selectedSprite.paintCell(g, this.stars, 0, this.getPosX(), this.getPosY() + 20);
      }
   }

   /** The grid's images are the canvas's; the font stays for the pause menu. */
   public static void clear() {
   }
}
