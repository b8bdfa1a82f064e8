/*
 * Runs the in-game pause overlay. A single instance builds a column of option buttons inside a
 * framed panel. update and paint then dispatch on the byte state: 22 is the option list, while 20
 * hands control to OptionsScreen and 21 to LevelSelectScreen until the upperRight actor finishes.
 * Choosing exit or restart first raises a Hud prompt, and while either confirming flag is set,
 * updateMenu only waits for upperLeft to confirm or upperRight to cancel. Buttons report taps back
 * through onTrigger and onFinished, which share the selected row with key navigation.
 */
package app.screens;

import javax.microedition.lcdui.Graphics;
import app.board.Piece;
import app.draw.ScreenSize;
import app.stage.GameController;
import game.Game;
import game.GameCanvas;
import game.GameInfo;
import game.SpriteCache;
import game.actor.ActorCallback;
import game.actor.ActorSet;
import game.actor.AnimatedActor;
import game.actor.Hud;
import game.ui.FrameBorder;

public class PauseMenu implements ActorCallback {
   private static PauseMenu instance;
   private AnimatedActor[] buttons;
   /**
    * Position within optionIds, not an option id, so buttons are always looked up as
    * buttons[optionIds[selected]].
    */
   private int selected;
   private final int spacing;
   /**
    * Option ids in display order; each id indexes buttons, buttonPoses and optionLabels. The field
    * is static, so the constructor rebuilds it and every method reads it.
    */
   public static byte[] optionIds;
   private Piece titleImage;
   private int[] optionLabels;
   /**
    * 20 shows OptionsScreen, 21 shows LevelSelectScreen and 22 shows the option list.
    */
   public byte state;
   private boolean confirmingExit;
   private boolean confirmingRestart;
   private int[] levelLabel;
   public static int menuX;
   public static int menuY;
   public static FrameBorder panel;
   private final int[][] buttonPoses;
   private final int[] buttonOffsets;
   private final int[] titleOffset;

   public static PauseMenu getInstance() {
      if(instance == null) {
         instance = new PauseMenu();
      }

      return instance;
   }

   private PauseMenu() {
      this.spacing = 30;
      this.optionLabels = new int[]{0, 1, 2, 3, 4};
      this.confirmingExit = false;
      this.confirmingRestart = false;
      this.buttonPoses = new int[][]{{18, 19}, {16, 17}, {10, 11}, {12, 13}, {14, 15}};
      this.buttonOffsets = new int[]{27, 31};
      this.titleOffset = new int[]{40, -3};
      // Option 3 opens OptionsScreen; it is left out when neither vibration nor sound is enabled,
      // giving three rows instead of four.
      if(!ScreenSize.enableVibration && !GameInfo.soundEnabled) {
         optionIds = new byte[]{2, 1, 0};
      } else {
         optionIds = new byte[]{2, 3, 1, 0};
      }

      // Allows 30 px per row plus a 20 px margin, so four options give 140 and three give 110. The
      // 141 below is the panel width, so menuX centres the panel; a 240-wide canvas gives an
      // offset of 49.
      int height = optionIds.length * 30 + 20;
      menuX = GameCanvas.offsetX + (GameCanvas.canvasWidth - 141) / 2;
      menuY = GameCanvas.offsetY + (GameCanvas.canvasHeight - height) / 2;
      // Sized for all five labels, but only the ids in optionIds get a button. The other slots
      // stay null, so every access goes through optionIds.
      this.buttons = new AnimatedActor[this.optionLabels.length];
      Piece sprite = SpriteCache.getSprite(5010011);

      for(int i = 0; i < optionIds.length; ++i) {
         this.buttons[optionIds[i]] = new AnimatedActor(sprite, this.buttonPoses[optionIds[i]][0], this.buttonPoses[optionIds[i]][1], false);
         // Row i sits 30 px below row i-1, starting 27 px right of and 31 px below the panel
         // corner.
         this.buttons[optionIds[i]].setPosition(menuX + this.buttonOffsets[0], menuY + this.buttonOffsets[1] + 30 * i);
         this.buttons[optionIds[i]].setListener(this);
      }

      panel = FrameBorder.create(SpriteCache.getSprite(5010010), 141, height, 43, 6, 6, 6);
      this.titleImage = SpriteCache.getSprite(5010016);
   }

   public void show() {
      // Sets the game state before switching to the list; setState(22) also clears any leftover
      // confirm prompt.
      Game.getInstance().setState((byte)21);
      this.setState((byte)22);
      // Header frame sequence drawn by paintItems: stage-1, then frame 20, then index-1.
      this.levelLabel = GameCanvas.concatArrays(new int[]{GameController.getInstance().stage - 1}, new int[]{20}, new int[]{GameController.getInstance().index - 1});
      // Removes the highlight from the previously selected button before the selection returns to
      // the first row.
      this.buttons[optionIds[this.selected]].setSelected(false);
      this.selected = 0;
   }

   public void showMenu() {
      // Assigns the state directly, unlike setState, so the confirm flags are not cleared here.
      this.state = 22;
   }

   /**
    * Entering 20 calls OptionsScreen.enter before the state changes. LevelSelectScreen is entered
    * by the caller instead, in activateOption.
    */
   private void setState(byte newState) {
      switch(newState) {
      case 20:
         OptionsScreen.getInstance().enter();
         break;
      case 22:
         this.clearConfirms();
      }

      this.state = newState;
   }

   public void update() {
      switch(this.state) {
      case 20:
         OptionsScreen.getInstance().update();
         // When the upperRight actor finishes, the sub-screen closes and control returns to the
         // list.
         if(ActorSet.upperRight.isFinished()) {
            this.showMenu();
         }
         break;
      case 21:
         LevelSelectScreen.getInstance().update();
         if(ActorSet.upperRight.isFinished()) {
            this.showMenu();
         }
         break;
      case 22:
         this.updateMenu();
      }

   }

   public void paint(Graphics g) {
      // The paused game is painted first so the menu is layered over it.
      Game.getInstance().paint(g);
      Hud.drawBackground(g, 0, 60);
      switch(this.state) {
      case 20:
         OptionsScreen.getInstance().paint(g);
         break;
      case 21:
         LevelSelectScreen.getInstance().paint(g);
         break;
      case 22:
         this.paintMenu(g);
      }

   }

   private void paintMenu(Graphics g) {
      this.paintItems(g);
      if(this.confirmingExit || this.confirmingRestart) {
         // The prompt text set by activateOption is drawn only while a confirmation is pending.
         Hud.getInstance().draw(g);
      }

      ActorSet.draw(g, (byte)1);
      ActorSet.draw(g, (byte)2);
   }

   private void paintItems(Graphics g) {
      GameCanvas.frameSprite.paintCell(g, 11, 0, menuX, menuY);
      panel.setPosition(menuX, menuY);
      panel.paint(g, true, 9275115);
      Panel.font.paintSequence(g, this.levelLabel, menuX + this.titleOffset[0], menuY + this.titleOffset[1], 0, 33);

      for(int i = 0; i < optionIds.length; ++i) {
         this.buttons[optionIds[i]].draw(g);
         // Each label is a cell of titleImage chosen through optionLabels, drawn 16 px right of
         // its button.
         this.titleImage.paintCell(g, this.optionLabels[optionIds[i]], 0, this.buttons[optionIds[i]].getPosX() + 16, this.buttons[optionIds[i]].getPosY());
      }

      // The selection marker sits 17 px above the selected button.
      GameCanvas.drawDot(g, this.buttons[optionIds[this.selected]].getPosX(), this.buttons[optionIds[this.selected]].getPosY() - 17);
   }

   private void clearConfirms() {
      this.confirmingExit = false;
      this.confirmingRestart = false;
   }

   private void updateMenu() {
      // While a prompt is open, key navigation and button updates are skipped; upperLeft confirms
      // and upperRight cancels.
      if(this.confirmingRestart) {
         if(ActorSet.upperLeft.isFinished()) {
            this.confirmingRestart = false;
            // The current game is released before the same stage and index are started again.
            Game.getInstance().release();
            GameController.getInstance().start(GameController.getInstance().stage, GameController.getInstance().index);
         } else if(ActorSet.upperRight.isFinished()) {
            this.confirmingRestart = false;
         }

      } else if(this.confirmingExit) {
         if(ActorSet.upperLeft.isFinished()) {
            GameCanvas.getInstance().selectItem(GameController.getInstance().stage);
            this.confirmingExit = false;
         } else if(ActorSet.upperRight.isFinished()) {
            this.confirmingExit = false;
         }

      } else {
         for(int i = 0; i < optionIds.length; ++i) {
            this.buttons[optionIds[i]].update();
         }

         // Checks run in priority order, so an up or down press in the same frame wins over
         // confirm (upperLeft) or resume (upperRight).
         if(GameCanvas.isUpKeyPressed()) {
            this.moveSelection(-1);
         } else if(GameCanvas.isDownKeyPressed()) {
            this.moveSelection(1);
         } else if(ActorSet.upperLeft.isFinished()) {
            this.activateOption();
         } else if(ActorSet.upperRight.isFinished()) {
            Game.getInstance().setState((byte)2);
         }

      }
   }

   /**
    * Clamps instead of wrapping: step -1 on row 0 stays at 0, and step +1 on the last row stays
    * there.
    */
   private void moveSelection(int step) {
      this.buttons[optionIds[this.selected]].setSelected(false);
      this.selected += step;
      if(this.selected < 0) {
         this.selected = 0;
      } else if(this.selected >= optionIds.length) {
         this.selected = optionIds.length - 1;
      }

      this.highlightSelected();
   }

   private void highlightSelected() {
      this.buttons[optionIds[this.selected]].setSelected(true);
   }

   private void activateOption() {
      // Switches on the option id, not the row. 0 asks to exit, 1 and 4 enter LevelSelectScreen
      // with true or false, 2 asks to restart and 3 opens options.
      switch(optionIds[this.selected]) {
      case 0:
         this.confirmingExit = true;
         Hud.getInstance().setText("确定要退出游戏吗？");
         break;
      case 1:
         LevelSelectScreen.getInstance().enter(true);
         this.setState((byte)21);
         break;
      case 2:
         this.confirmingRestart = true;
         Hud.getInstance().setText("确定要重新开始游戏吗？");
         break;
      case 3:
         this.setState((byte)20);
         break;
      case 4:
         LevelSelectScreen.getInstance().enter(false);
         this.setState((byte)21);
      }

   }

   /**
    * A button finishing its animation acts like confirm on the current selection.
    */
   public void onFinished(AnimatedActor actor) {
      this.activateOption();
   }

   /**
    * Every button is cleared first; then the one matching the actor is highlighted and its row is
    * stored in selected.
    */
   public void onTrigger(AnimatedActor actor) {
      for(int i = 0; i < optionIds.length; ++i) {
         this.buttons[optionIds[i]].setSelected(false);
         if(this.buttons[optionIds[i]] == actor) {
            this.buttons[optionIds[i]].setSelected(true);
            this.selected = i;
         }
      }

   }
}
