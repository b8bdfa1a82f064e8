/*
 * Runs a chapter's level grid. loadChapter builds one Panel per level from saved records and
 * splits the levels into pages of nine, laid out three by three. update moves a GridCursor over
 * levelGrid and turns pages when the cursor crosses a nine-level boundary or an arrow button
 * finishes. Two Tweens slide the chapter backdrop and the level panels between pages, and render
 * repositions every panel from mapScroll each frame. enterLevel starts an unlocked level or raises
 * a Hud notice that blocks input until either corner actor finishes.
 */
package app.screens;

import javax.microedition.lcdui.Graphics;
import app.board.Piece;
import app.draw.ScreenSize;
import app.stage.GameController;
import app.stage.SaveRecord;
import game.Game;
import game.GameCanvas;
import game.PlayerData;
import game.SpriteCache;
import game.actor.ActorCallback;
import game.actor.ActorSet;
import game.actor.AnimatedActor;
import game.actor.Hud;
import ui.story.Tween;

public class StageSelect implements ActorCallback {
   private static StageSelect instance;
   /**
    * Level numbers by cursor row: columns 0-2 hold page one (1-9) and columns 3-5 hold page two
    * (10-18).
    */
   public final int[][] levelGrid;
   private Panel[] levels;
   private int levelCount;
   private GridCursor cursor;
   private int pageIndex;
   private AnimatedActor nextButton;
   private AnimatedActor prevButton;
   private Tween mapScroll;
   private Tween pageScroll;
   private int pageCount;
   /**
    * Per-page tween targets: pageOffsetX values drive the backdrop tween and pageOffsetY values
    * drive the panel tween.
    */
   private int[] pageOffsetX;
   private int[] pageOffsetY;
   private int chapter;
   private final int originX;
   private final int originY;
   private final int buttonWidth;
   private final int buttonHeight;
   private final int iconSize;
   private final int levelsPerPage;
   private final int scrollLimitX;
   private final int scrollLimitY;
   /**
    * While set, update ignores all input except dismissing the notice.
    */
   private boolean lockedNoticeShown;
   private final int columns;
   private final int rows;
   private final int slotsPerPage;

   public static StageSelect getInstance() {
      if(instance == null) {
         instance = new StageSelect();
      }

      return instance;
   }

   private StageSelect() {
      this.scrollLimitX = -60;
      this.scrollLimitY = -240;
      this.levelGrid = new int[][]{{1, 2, 3, 10, 11, 12}, {4, 5, 6, 13, 14, 15}, {7, 8, 9, 16, 17, 18}};
      this.originX = 40 + GameCanvas.offsetX;
      this.originY = 100 + GameCanvas.offsetY;
      this.buttonWidth = 48;
      this.buttonHeight = 62;
      this.iconSize = 32;
      this.levelsPerPage = 10;
      this.columns = 3;
      this.rows = 3;
      this.slotsPerPage = this.columns * this.rows;
      this.cursor = new GridCursor(this.levelGrid);
      this.mapScroll = new Tween();
      this.pageScroll = new Tween();
      Piece arrows = SpriteCache.getSprite(5010013);
      this.nextButton = new AnimatedActor(arrows, 1, 1, false);
      this.prevButton = new AnimatedActor(arrows, 0, 0, false);
      this.prevButton.setPosition(15, ScreenSize.halfHeight);
      this.nextButton.setPosition(ScreenSize.screenWidth - 13, ScreenSize.halfHeight);
   }

   private void resetScroll() {
      this.pageOffsetX = new int[this.pageCount];
      this.pageOffsetY = new int[this.pageCount];

      for(int page = 0; page < this.pageCount; ++page) {
         // With two pages, the X offsets are 0 and -60 and the Y offsets are 0 and -240. 240
         // equals one page of three 80 px columns.
         this.pageOffsetX[page] = page * this.scrollLimitX / (this.pageCount - 1);
         this.pageOffsetY[page] = page * this.scrollLimitY;
      }

      this.mapScroll.setTiming(10, 5);
      this.pageScroll.setTiming(3, 0);
      this.pageScroll.setTarget(-30, 0);
      this.mapScroll.setTarget(0, 0);
      this.pageScroll.setRange(0, 0, 0, 0);
      this.mapScroll.setRange(0, 0, 0, 0);
   }

   public void loadChapter(int chapterNumber) {
      // Chapter numbers are 1-based; chapter is stored 0-based to index rowSizes and
      // SlideMenu.icons.
      this.chapter = chapterNumber - 1;
      this.reset();
      this.levelCount = PlayerData.rowSizes[this.chapter];
      this.levels = new Panel[this.levelCount];
      // Ceiling of levelCount/9: 18 levels give 2 pages, 10 give 2 and 9 give 1.
      this.pageCount = this.levelCount / 9 + (this.levelCount % 9 == 0?0:1);

      for(int level = 1; level <= this.levels.length; ++level) {
         // Initial placement only; render recomputes each panel's position from its 0-based index
         // every frame.
         int x = this.originX + level % 3 * 80 + level / 9 * 80 * 3;
         int y = this.originY + level % 9 / 3 * 72;
         SaveRecord record = PlayerData.getCell(chapterNumber, level);
         // Each panel keeps its level and chapter, which enterLevel uses to read the save record
         // again.
         this.levels[level - 1] = Panel.create(level, level, record.rank, chapterNumber, record.stars, record.unlocked, x, y);
         this.levels[level - 1].setListener(this);
      }

      // Run again here so the offset arrays match this chapter's pageCount.
      this.resetScroll();
   }

   private void reset() {
      this.cursor.reset();
      this.resetScroll();
      this.pageIndex = 0;
   }

   public void update() {
      if(this.lockedNoticeShown) {
         if(ActorSet.upperLeft.isFinished() || ActorSet.upperRight.isFinished()) {
            this.lockedNoticeShown = false;
         }

      } else {
         // Both tweens advance every frame, but key handling waits until mapScroll finishes.
         this.mapScroll.advance();
         this.pageScroll.advance();

         // Only the nine slots of the current page are updated; indices past the end are skipped
         // on a short last page.
         for(int slot = 0; slot < this.slotsPerPage; ++slot) {
            int levelIndex = this.pageIndex * this.slotsPerPage + slot;
            if(levelIndex < this.levels.length) {
               this.levels[levelIndex].update();
            }
         }

         if(this.mapScroll.isFinished()) {
            this.nextButton.update();
            this.prevButton.update();
            if(GameCanvas.isUpKeyPressed()) {
               this.cursor.moveUp();
            } else if(GameCanvas.isDownKeyPressed()) {
               this.cursor.moveDown();
            } else {
               if(GameCanvas.isLeftKeyPressed()) {
                  this.cursor.moveLeft();

                  // moving the cursor across a page boundary turns the page
                  for(int page = 1; page < this.pageCount; ++page) {
                     // Cursor at 10 moving left to 3 gives previous 10 > 9 and index 3 <= 9, so
                     // the page turns back; returning skips the rest of this frame's input.
                     if(this.cursor.getPrevious() > 9 * page && this.cursor.getIndex() <= 9 * page) {
                        this.turnPage(-1);
                        return;
                     }
                  }
               } else if(this.prevButton.isFinished()) {
                  this.turnPage(-1);
                  // turnPage has already changed pageIndex, so the cursor lands on the first level
                  // of the new page, such as 10 on page two.
                  this.cursor.setIndex(this.pageIndex * this.slotsPerPage + 1);
               } else if(GameCanvas.isRightKeyPressed()) {
                  this.cursor.moveRight();

                  for(int page = 1; page < this.pageCount; ++page) {
                     // Mirror of the left case: moving right from 3 to 10 crosses 9 and turns the
                     // page forward.
                     if(this.cursor.getPrevious() <= 9 * page && this.cursor.getIndex() > 9 * page) {
                        this.turnPage(1);
                        return;
                     }
                  }
               } else if(this.nextButton.isFinished()) {
                  this.turnPage(1);
                  this.cursor.setIndex(this.pageIndex * this.slotsPerPage + 1);
               } else if(ActorSet.upperLeft.isFinished()) {
                  this.enterLevel();
               } else if(ActorSet.upperRight.isFinished()) {
                  SlideMenu.getInstance().setState((byte)0);
               }
            }
         }
      }
   }

   /**
    * Clamps pageIndex, and at either bound no tween range is set, so the view stays put. Otherwise
    * both tweens run from the previous page's offset (pageIndex - step) to the new one.
    */
   private void turnPage(int step) {
      this.pageIndex += step;
      if(this.pageIndex < 0) {
         this.pageIndex = 0;
      } else {
         if(this.pageIndex >= this.pageCount) {
            this.pageIndex = this.pageCount - 1;
            return;
         }

         this.pageScroll.setRange(this.pageOffsetX[this.pageIndex - step], 0, this.pageOffsetX[this.pageIndex], 0);
         this.mapScroll.setRange(this.pageOffsetY[this.pageIndex - step], 0, this.pageOffsetY[this.pageIndex], 0);
      }

   }

   public void onFinished(AnimatedActor actor) {
      this.enterLevel();
   }

   public void onTrigger(AnimatedActor actor) {
      // Listeners are registered only on level panels, in loadChapter, so the actor passed here is
      // one of them.
      Panel panel = (Panel)actor;
      this.cursor.setIndex(panel.index);

      for(int i = 0; i < this.levels.length; ++i) {
         this.levels[i].setSelected(false);
      }

      panel.setSelected(true);
   }

   public void render(Graphics g) {
      int pageX = this.pageScroll.getX() + GameCanvas.offsetX;
      int pageY = this.pageScroll.getY() + GameCanvas.offsetY;
      int mapX = this.mapScroll.getX();
      int mapY = this.mapScroll.getY();
      // The backdrop follows pageScroll and the panels follow mapScroll, so they slide by
      // different distances.
      SlideMenu.icons[this.chapter].paint(g, pageX, pageY);
      StageIcon.levelIcon.paintCell(g, this.chapter + 3, 0, ScreenSize.halfWidth, 30 + GameCanvas.offsetY);

      int i;
      for(i = 0; i < this.levels.length; ++i) {
         // Same grid as loadChapter but 0-based: index 10 (level 11) is column 1, row 0 of page
         // two, giving x = originX + 80 + 240 + mapX.
         int x = this.originX + i % 3 * 80 + i / this.slotsPerPage * 80 * this.columns + mapX;
         int y = this.originY + i % this.slotsPerPage / 3 * 72 + mapY;
         this.levels[i].setPosition(x, y);
         this.levels[i].draw(g);
      }

      if(this.mapScroll.isFinished()) {
         // Arrow buttons are drawn only when scrolling has stopped and a page exists in that
         // direction.
         if(this.pageIndex > 0) {
            this.prevButton.draw(g);
         }

         if(this.pageIndex < this.pageCount - 1) {
            this.nextButton.draw(g);
         }
      }

      // Cursor indices are 1-based level numbers, hence the -1.
      GameCanvas.drawDot(g, this.levels[this.cursor.getIndex() - 1].getPosX(), this.levels[this.cursor.getIndex() - 1].getPosY() - 31);
      GameCanvas.getInstance().drawNumberRow(g, ScreenSize.halfWidth, ScreenSize.screenHeight - 5, this.pageIndex + 1, this.pageCount);
      if(this.lockedNoticeShown) {
         Hud.getInstance().draw(g);
      }

      ActorSet.draw(g, (byte)1);
      ActorSet.draw(g, (byte)2);
   }

   private void enterLevel() {
      Panel selected = this.levels[this.cursor.getIndex() - 1];
      // The unlock flag is read again from PlayerData at the moment of entry.
      if(PlayerData.getCell(selected.chapter, selected.level).unlocked) {
         SlideMenu.getInstance().release();
         // the first level of the first chapter is started through the game state
         if(selected.level == 1 && selected.chapter == 1 && ScreenSize.layoutMode != 18) {
            Game.getInstance().startLevel(selected.chapter);
         } else {
            GameController.getInstance().start(selected.chapter, selected.level);
         }
      } else {
         this.lockedNoticeShown = true;
         Hud.getInstance().setText("关卡尚未开启！");
      }

   }

   /**
    * Each panel's listener is detached before the panel is dropped, then the array itself is
    * dropped; a second call finds levels null and does nothing.
    */
   public void release() {
      if(this.levels != null) {
         for(int i = 1; i <= this.levels.length; ++i) {
            this.levels[i - 1].setListener(null);
            this.levels[i - 1] = null;
         }

         this.levels = null;
      }

   }
}
