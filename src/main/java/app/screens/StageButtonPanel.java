/*
 * Shows a cycling single-button menu with one AnimatedActor per menu id; only the selected button
 * is drawn, centred near the bottom of the screen. handleInput moves a RingIndex selector and
 * reports the chosen id to GameCanvas.onMenuSelect.
 */
package app.screens;

import javax.microedition.lcdui.Graphics;
import app.board.Piece;
import app.draw.ScreenSize;
import app.geom.Rect;
import game.GameCanvas;
import game.actor.ActorSet;
import game.actor.AnimatedActor;
import game.ui.RingIndex;

public class StageButtonPanel {
   private GameCanvas game;
   private RingIndex selector;
   private Piece image;
   private byte[] menuIds;
   private Rect area;
   private int index;
   private AnimatedActor[] buttons;
   private int itemHeight;

   public StageButtonPanel(GameCanvas game, Piece image, byte[] menuIds, Rect area, int index) {
      this.game = game;
      this.image = image;
      this.menuIds = menuIds;
      this.area = area;
      this.index = index;
      this.createButtons();
   }

   private void createButtons() {
      this.buttons = new AnimatedActor[this.menuIds.length];

      for(int i = 0; i < this.menuIds.length; ++i) {
         // Menu ids are 1-based, so id n uses image frame n-1 for both poses.
         int frame = this.menuIds[i] - 1;
         this.buttons[i] = new AnimatedActor(this.image, frame, frame, false);
         this.buttons[i].setPosX(ScreenSize.halfWidth);
      }

      this.itemHeight = this.image.createRect(0, 0).height;
      this.selector = new RingIndex(this.buttons.length, 1);
      // Starts with the selector at 0 and only the first button highlighted.
      this.reset();
   }

   public void reset() {
      this.selector.seek(0);
      this.select(0);
   }

   public void select(int index) {
      for(int i = 0; i < this.buttons.length; ++i) {
         this.buttons[i].setSelected(i == index);
      }

   }

   public void handleInput() {
      // Up or left steps back and down or right steps forward. upperLeft confirms the id under the
      // selector only when no direction is pressed.
      if(!GameCanvas.isUpKeyPressed() && !GameCanvas.isLeftKeyPressed()) {
         if(GameCanvas.isDownKeyPressed() || GameCanvas.isRightKeyPressed()) {
            this.selector.advance(1);
            this.select(this.selector.getIndex());
         } else if(ActorSet.upperLeft.isFinished()) {
            this.game.onMenuSelect(this.menuIds[this.selector.getIndex()]);
         } else if(GameCanvas.isRightPressed()) {
            ActorSet.resetAll();
         }
      } else {
         this.selector.retreat(1);
         this.select(this.selector.getIndex());
      }

   }

   public void draw(Graphics g) {
      int current = this.selector.getIndex();
      // The position is set on every draw, so only the current button ever needs placing.
      this.buttons[current].setPosition(ScreenSize.halfWidth, GameCanvas.bottomY - 20);
      this.buttons[current].draw(g);
   }
}
