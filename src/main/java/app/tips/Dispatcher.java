package app.tips;

import game.GameInfo;

/**
 * Picks the tip shown before a level: one of the four hints of the level's chapter (GameInfo.hintTexts),
 * chosen by the frames played so far, so a retried level may show another hint.
 */
public class Dispatcher {
   private static Dispatcher instance;
   private final TipRecord tip = new TipRecord();
   private int frames;

   public static Dispatcher getInstance() {
      if(instance == null) {
         instance = new Dispatcher();
      }

      return instance;
   }

   public void reset() {
      this.tip.text = null;
   }

   /** levelNo: 1..54, 18 levels per chapter. */
   public void load(int levelNo) {
      String[] hints = GameInfo.hintTexts[(levelNo - 1) / 18];
      this.tip.text = hints[this.frames % hints.length];
   }

   public void tick() {
      ++this.frames;
   }

   public TipRecord get(int levelNo) {
      if(this.tip.text == null) {
         this.load(levelNo);
      }

      return this.tip;
   }
}
