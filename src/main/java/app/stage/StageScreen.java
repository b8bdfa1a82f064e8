/*
 * Runs one timed stage on top of BaseScreen's frame loop. onShow loads sprites and builds the HUD
 * pieces. reset picks the time limit from level and prepares the camera intro and tip data.
 * onEnter and updateTip show the start tip until the upper-left actor finishes. isComplete is the
 * per-frame step that counts frames down, applies pickups and settles the stage when time runs
 * out. paint draws clipped sprites for the health, energy or boost bars, the time bar, the
 * captured-monster wheel and the lives.
 */
package app.stage;

import app.board.Piece;
import app.board.TiledImage;
import app.draw.BaseCanvas;
import app.draw.DrawUtil;
import app.draw.ScreenSize;
import app.geom.Rect;
import app.util.Measure;
import app.tips.Dispatcher;
import app.tips.TipRecord;
import game.Game;
import game.GameCanvas;
import game.PlayerData;
import game.SpriteCache;
import game.actor.ActorSet;
import game.actor2.Monster;
import game.actor2.PositionPacket;
import game.actor2.Player2;
import game.data.DataLoader;
import game.data.SpriteRecord;
import game.ui.OverlayScreen;
import game.ui.Tile;
import game.ui.TextScroller;
import net.PacketBuilder;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class StageScreen extends BaseScreen {
   private Piece boostBar;
   private Piece statusBars;
   private Piece lifeIcon;
   private Piece timeBar;
   private Piece wheelSprite;
   public static Piece bossSprite;
   private boolean tipShown;
   private Rect touchArea;
   private Rect pauseArea;
   private Rect startArea;
   final int[] spriteOffset = new int[]{16, 32};
   final int[] tweakOffset = new int[]{-53, 34};
   final int[] barOffset = new int[]{ScreenSize.screenWidth - 100, 20};
   private boolean firstRun = true;
   private boolean introShown;
   private Tile[] introActions;
   public Piece timerSprite;
   private Piece clockSprite;
   TiledImage numberFont;
   private TextScroller tipText;
   private TextScroller timeLimitText;
   private int maxTime;
   private int bonusTimer;
   public SpriteRecord questionData;
   public void update() {
      // The record index is index + 100 * stage, so stage 2, index 7 reads record 207.
      this.questionData = (SpriteRecord) DataLoader.findRecord("/r15", "QuestionData.std", new SpriteRecord(), GameController.getInstance().index + 100 * GameController.getInstance().stage);
      Game.getInstance().setSceneName(this.questionData.name);
      Game.getInstance().dialogFile="dlg1_1.std";
   }
   public void onShow() {
      int[] res_procedure = new int[]{1100001, 1100002, 1100003, 1100004, 1100005};
      int[] res_number = new int[]{2611004, 2611005, 2611006, 2611007, 2611008, 2611009, 2611010, 2611011, 2611012, 2611013, 2611014};
      SpriteCache.loadSprites("/r26", res_procedure, null, false);
      SpriteCache.loadSprites("/r26", res_number, null, false);
      SpriteCache.loadSprites("/r14", new int[]{1400001, 1400002, 1400003, 1400004}, null, false);
      SpriteCache.loadSprites("/r12", new int[]{120208, 120209}, null, false);
      SpriteCache.loadBankType("/r12", new int[]{120210}, null, (byte)1, false);
      this.numberFont = TiledImage.createBySize(SpriteCache.getBaseImageSet(120210), 1, 10);
      this.clockSprite = SpriteCache.getSprite(120208);
      this.timerSprite = SpriteCache.getSprite(2611014);
      this.timerSprite.setOffset(GameCanvas.rightX, GameCanvas.offsetY + 70);
      // This must come after the loads above, since it fetches those sprites from the cache.
      this.initSprites();
   }

   public void reset() {
      // Levels other than 1 to 3 keep the default of 7500. frames starts at this value and the HUD
      // shows frames / 10, so 7500 appears as 750.
      this.maxTime = 7500;
      switch(level) {
      case 1:
         this.maxTime = 7500;
         break;
      case 2:
         this.maxTime = 8500;
         break;
      case 3:
         this.maxTime = 9500;
      }

      this.start();
      total = 2407;
      current = 1456;
      frames = this.maxTime;
      this.introShown = false;
      // createIntroActions reads the map's sizes, so the map must already be set on Game when
      // reset runs.
      this.createIntroActions();
      Dispatcher.getInstance().reset();
      Dispatcher.getInstance().load(this.getLevelNumber());
   }
   

   private void createIntroActions() {
      // These are the largest scroll offsets: a 480-wide view over a 240-wide viewport gives
      // scrollX 240, and a map no larger than the viewport gives 0.
      int scrollX = Game.getInstance().map.getViewWidth() - Game.getInstance().map.getViewport().getWidth();
      int scrollY = Game.getInstance().map.getViewHeight() - Game.getInstance().map.getViewport().getHeight();
      this.introActions = new Tile[5];
      // The three scroll actions visit (scrollX, 0), (scrollX, scrollY) and (0, scrollY), followed
      // by a camera action and a wait.
      this.introActions[0] = Game.getInstance().createScrollAction(scrollX, 0, 12);
      this.introActions[1] = Game.getInstance().createScrollAction(scrollX, scrollY, 12);
      this.introActions[2] = Game.getInstance().createScrollAction(0, scrollY, 12);
      this.introActions[3] = Game.getInstance().createCameraAction(1, 0, 0, 12);
      this.introActions[4] = Game.getInstance().createWaitAction(6);
   }

   private void playIntro() {
      PacketBuilder builder = PacketBuilder.getInstance();
      // The packet size 5 matches the five actions, which are queued in array order.
      builder.startPacket(5);
      builder.enqueue(this.introActions[0]);
      builder.enqueue(this.introActions[1]);
      builder.enqueue(this.introActions[2]);
      builder.enqueue(this.introActions[3]);
      builder.enqueue(this.introActions[4]);
      builder.commit();
   }

   public boolean isComplete() {
      // If updateFrame returns true, the stage ends at once, before the intro or the countdown.
      if(this.updateFrame()) {
         return true;
      } else {
         if(!this.introShown) {
            // The intro is queued on the first frame only, and that frame still falls through to
            // the countdown below.
            this.playIntro();
            this.introShown = true;
         } else if(this.firstRun && GameController.getInstance().stage == 1 && GameController.getInstance().index == 1) {
            this.firstRun = false;
            if(PlayerData.isRecorded(101) == 0) {
               OverlayScreen.buildScript(this.wheelSprite.createCurrentBounds(), new Rect(ScreenSize.screenWidth - 100 - GameCanvas.offsetX, 20 + GameCanvas.offsetY, 100, 40), this.statusBars.createCurrentBounds(), this.timeBar.createCurrentBounds());
               PlayerData.markRecorded(101);
               return false;
            }
         }

         if(ready) {
            this.isReady();
            return true;
         } else {
            ++elapsed;
            --frames;
            Dispatcher.getInstance().tick();
            // settle(false) is called once frames drops below 0, and collisions and the bonus
            // timer still run on that frame.
            if(frames < 0) {
               this.settle(false);
            }

            this.checkCollisions();
            this.tickTimer();
            return false;
         }
      }
   }

   private void checkCollisions() {
      // The size is read once. onHit only flags items as removed and never changes the vector, so
      // indices stay valid through the loop.
      int count = Game.world.records.size();
      Rect playerBounds = Game.world.player.getBounds();

      for(int i = 0; i < count; ++i) {
         PositionPacket item = (PositionPacket)Game.world.records.elementAt(i);
         if(item.overlaps(playerBounds)) {
            this.onHit(item);
         }
      }

   }

   public void onHit(PositionPacket item) {
      // Removed items are skipped, so an item that overlaps the player for several frames applies
      // only once.
      if(!item.isRemoved()) {
         // Type 2 and any unlisted type give no bonus, but they still spawn the effect and are
         // removed.
         if(item.bonusType != 2) {
            if(item.bonusType == 1) {
               Game.world.player.setMode((byte)3);
               // Mode 3 lasts 60 seconds' worth of frames. A second type 1 pickup resets the count
               // rather than adding to it.
               this.bonusTimer = 60 * BaseCanvas.framesPerSecond;
            } else if(item.bonusType == 3) {
               ++Game.world.player.lives;
            } else if(item.bonusType == 4) {
               // Example at 10 frames per second: frames 7400 plus 300 is 7700, which is clamped
               // to a maxTime of 7500.
               frames += 30 * BaseCanvas.framesPerSecond;
               if(frames > this.maxTime) {
                  frames = this.maxTime;
               }
            } else if(item.bonusType == 5) {
               this.freezeEnemies(60 * BaseCanvas.framesPerSecond);
            }
         }

         Game.world.spawnEffect(2611005, 0, (byte)0, Game.world.player.getPosX(), Game.world.player.getPosY() - 8);
         item.setRemoved(true);
      }

   }

   private void tickTimer() {
      // The player returns to mode 0 only when the count reaches exactly 0; with no bonus active,
      // nothing changes.
      if(this.bonusTimer > 0) {
         --this.bonusTimer;
         if(this.bonusTimer == 0) {
            Game.world.player.setMode((byte)0);
         }
      }

   }

   private void freezeEnemies(int duration) {
      Vector enemies = Game.world.monsters;
      int count = enemies.size();

      for(int i = 0; i < count; ++i) {
         ((Monster)enemies.elementAt(i)).freeze(duration);
      }

   }

   public void paintOverlay(Graphics g) {
   }

   public void addScore(int amount) {
      // Negative amounts subtract, and the total never drops below 0.
      current += amount;
      if(current < 0) {
         current = 0;
      }

   }

   private void initSprites() {
      this.lifeIcon = SpriteCache.getSprite(1400002);
      bossSprite = SpriteCache.getSprite(2611008);
      this.statusBars = SpriteCache.getSprite(1400003);
      // statusBars and boostBar come from the same sprite id. boostBar is put on cell 3, while
      // statusBars paints cells 1 and 2 explicitly.
      this.boostBar = SpriteCache.getSprite(1400003);
      this.statusBars.setOffset(this.spriteOffset[0] + GameCanvas.offsetX, this.spriteOffset[1] + GameCanvas.offsetY);
      this.boostBar.setOffset(this.spriteOffset[0] + GameCanvas.offsetX, this.spriteOffset[1] + GameCanvas.offsetY);
      this.boostBar.selectCell(3);
      this.timeBar = SpriteCache.getSprite(1400001);
      this.timeBar.setOffset(this.barOffset[0] + GameCanvas.offsetX, this.barOffset[1] + GameCanvas.offsetY);
      this.wheelSprite = SpriteCache.getSprite(120209);
      int wheelX = ScreenSize.halfWidth - 88 + GameCanvas.offsetX;
      int wheelY = ScreenSize.screenHeight - 1 + GameCanvas.offsetY;
      this.wheelSprite.setOffset(wheelX, wheelY);
      // These touch rectangles lie near the status bars and the time bar, and are derived from the
      // same offsets as those sprites plus the GameCanvas offsets.
      this.touchArea = new Rect(GameCanvas.offsetX + this.spriteOffset[0] - 15, GameCanvas.offsetY + this.spriteOffset[1] - 30, 33, 33);
      this.pauseArea = new Rect(GameCanvas.offsetX + this.spriteOffset[0] + 24 - 10, GameCanvas.offsetY + this.spriteOffset[1] - 4 - 18, 25, 25);
      this.startArea = new Rect(GameCanvas.rightX + this.barOffset[0] - 25, GameCanvas.offsetY + this.barOffset[1] - 15, 80, 20);
   }

   public void paint(Graphics g) {
      // paintExtra runs only once ready is set, and is drawn beneath the frame and the HUD.
      if(ready) {
         this.paintExtra(g);
      }

      this.paintFrame(g);
      Player2 player = Game.world.player;
      this.statusBars.paintAll(g);
      // Between pushClip and popClip, each bar's clip is narrowed to its filled fraction, and the
      // filled cell is painted over the full bar drawn first.
      DrawUtil.pushClip(g);
      Rect clip = this.statusBars.createRect(0, 0);
      // Example: a 60-pixel bar with health 30 of 120 keeps 15 pixels of the filled cell.
      clip.width = clip.width * player.health.getValue() / player.health.getLimit();
      DrawUtil.setClipRect(g, clip);
      this.statusBars.paintCell(g, 1, 0, this.statusBars.getOffsetX(), this.statusBars.getOffsetY());
      clip = this.statusBars.createRect(0, 1);
      // With an attack boost, the second bar shows the boost timer and animates; otherwise it
      // shows energy from cell 2.
      if(player.hasAttackBoost()) {
         clip.width = clip.width * player.boostTimer.getValue() / player.boostTimer.getLimit();
         DrawUtil.setClipRect(g, clip);
         this.boostBar.paintAll(g);
         this.boostBar.advanceFrame();
      } else {
         clip.width = clip.width * player.energy.getValue() / player.energy.getLimit();
         DrawUtil.setClipRect(g, clip);
         this.statusBars.paintCell(g, 2, 0, this.statusBars.getOffsetX(), this.statusBars.getOffsetY());
      }

      DrawUtil.popClip(g);
      DrawUtil.pushClip(g);
      this.timeBar.paintAll(g);
      clip = this.timeBar.createRect(0, 0);
      // Example: 3750 of 7500 frames fills half the bar.
      clip.width = clip.width * frames / this.maxTime;
      DrawUtil.setClipRect(g, clip);
      this.timeBar.paintCell(g, 1, 0, this.timeBar.getOffsetX(), this.timeBar.getOffsetY());
      DrawUtil.popClip(g);
      this.numberFont.paintSequence(g, Measure.toDigits(frames / 10), this.timeBar.getOffsetX() + 3, 13 + this.timeBar.getOffsetY(), 1, 36);
      // Each paint places the wheel at this position, overriding the offset set in initSprites.
      int wheelX = ScreenSize.halfWidth - 88;
      int wheelY = ScreenSize.screenHeight - 1;
      this.wheelSprite.setOffset(wheelX, wheelY);
      if(player.hasAttackBoost()) {
         this.wheelSprite.paintCell(g, 0, 0, wheelX, wheelY);
      } else {
         this.wheelSprite.paintCell(g, 1, 0, wheelX, wheelY);
      }

      // The last captured monster's icon goes on the wheel. Because --i runs before the first
      // test, the loop starts at the second-to-last one. With three captured, index 2 goes on the
      // wheel, index 1 at +35 and index 0 at +51, both 7 pixels higher.
      if(player.captured.size() > 0) {
         Monster last = (Monster)player.captured.lastElement();
         this.wheelSprite.paintCell(g, this.getLeftIcon(last), 0, wheelX, wheelY);
         wheelX += 35;
         wheelY -= 7;

         // The last companion is drawn above; the others follow in a row.
         for(int i = player.captured.size() - 1; --i >= 0; wheelX += 16) {
            Monster companion = (Monster)player.captured.elementAt(i);
            this.wheelSprite.paintCell(g, this.getRightIcon(companion), 0, wheelX, wheelY);
         }
      }

      int lifeX = ScreenSize.screenWidth - 25 - GameCanvas.offsetX;
      int lifeY = 25 + GameCanvas.offsetY;

      // Lives are drawn right to left, 16 pixels apart, starting 25 pixels in from the right edge.
      for(int i = 0; i < player.lives; ++i) {
         this.lifeIcon.paint(g, lifeX, lifeY);
         lifeX -= 16;
      }

      this.timerSprite.paintAll(g);
      this.timerSprite.advanceFrame();
      // Wrapping back to cell 0 keeps the timer animation looping.
      if(this.timerSprite.isLastFrame()) {
         this.timerSprite.selectCell(0);
      }

   }

   private int getLeftIcon(Monster monster) {
      // Record ids 1 to 3 map to wheel cells 3, 2 and 4 here, and to 6, 5 and 7 in getRightIcon.
      // Any other id gives -1.
      switch(monster.template.recordId) {
      case 1:
         return 3;
      case 2:
         return 2;
      case 3:
         return 4;
      default:
         return -1;
      }
   }

   private int getRightIcon(Monster monster) {
      switch(monster.template.recordId) {
      case 1:
         return 6;
      case 2:
         return 5;
      case 3:
         return 7;
      default:
         return -1;
      }
   }

   public void onEnter() {
      // Relies on onShow for clockSprite and on reset for maxTime and the loaded tips, so it must
      // follow both.
      this.clockSprite.selectCell(0);
      this.clockSprite.setOffset(ScreenSize.halfWidth, ScreenSize.halfHeight);
      TipRecord tip = Dispatcher.getInstance().get(this.getLevelNumber());
      Rect tipArea = this.clockSprite.getRectAt(0);
      this.tipText = new TextScroller(tipArea.width, tipArea.height);
      this.tipText.setText(tip.text);
      Rect limitArea = this.clockSprite.getRectAt(1);
      this.timeLimitText = new TextScroller(limitArea.width, limitArea.height);
      // Example: a maxTime of 8500 reads as 850.
      this.timeLimitText.setText("本关时间" + this.maxTime / 10 + "秒！");
      this.tipShown = true;
   }

   public boolean updateTip() {
      this.tipText.tick();
      this.timeLimitText.tick();
      // Returns true while the tip is up. Once ActorSet.upperLeft finishes, the tip hides, the
      // game state becomes 2, and false is returned until onEnter runs again.
      if(ActorSet.upperLeft.isFinished()) {
         this.tipShown = false;
         Game.getInstance().setState((byte)2);
      }

      return this.tipShown;
   }

   public void paintTip(Graphics g) {
      if(this.tipShown) {
         this.clockSprite.paintAll(g);
         Rect tipArea = this.clockSprite.getRectAt(0);
         this.tipText.paint(g, tipArea.x, tipArea.y, 17);
         Rect limitArea = this.clockSprite.getRectAt(1);
         this.timeLimitText.paint(g, limitArea.x, limitArea.y, 17);
      }
   }

   public int getLevelNumber() {
      // Each level spans 18 numbers: level 2, index 5 gives 23.
      return (level - 1) * 18 + GameController.getInstance().index;
   }
}
