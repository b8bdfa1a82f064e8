/*
 * Keeps one modal prompt in static fields. show sizes and centres a box, records which soft keys
 * are active and what to run, and hands the text to the Hud. handleInput then closes the prompt on
 * a left or right soft-key press, and paint draws it over a cleared screen while it is visible.
 * Calling show again replaces the earlier prompt.
 */
package app.score;

import app.draw.BaseCanvas;
import app.draw.DrawUtil;
import app.draw.ScreenSize;
import app.geom.Rect;
import game.GameCanvas;
import game.actor.ActorSet;
import game.actor.Hud;

import javax.microedition.lcdui.Graphics;

public class Dialog {
   private static boolean visible;
   private static byte confirmKey;
   private static byte cancelKey;
   private static Callback confirmCallback;
   private static Callback cancelCallback;
   public static Rect bounds;
   private static int confirmX;
   private static int confirmY;
   private static int cancelX;
   private static int cancelY;
   /**
    * Both offsets are zero, so the two labels sit exactly on the box's bottom corners.
    */
   private static final int[][] offsets = new int[][]{{0, 0}, {0, 0}};

   public static void show(String message, int width, int height, byte confirm, byte cancel, Callback onConfirm, Callback onCancel) {
      int left = (ScreenSize.screenWidth - width) / 2;
      int top = (ScreenSize.screenHeight - height) / 2;
      bounds = new Rect(left, top, width, height);
      if(ScreenSize.swapSoftKeys) {
         cancelX = left + offsets[0][0];
         cancelY = top + height + offsets[0][1];
         confirmX = left + width + offsets[1][0];
         confirmY = top + height + offsets[1][1];
      } else {
         confirmX = left + offsets[0][0];
         confirmY = top + height + offsets[0][1];
         cancelX = left + width + offsets[1][0];
         cancelY = top + height + offsets[1][1];
      }

      visible = true;
      confirmCallback = onConfirm;
      cancelCallback = onCancel;
      confirmKey = confirm;
      cancelKey = cancel;
      Hud.getInstance().setTextIn(message, bounds);
   }

   public static boolean isShowing() {
      return visible;
   }

   /**
    * Each branch is enabled by a nonzero key. A dialog shown with both keys 0 (the upload wait
    * message) can't be closed here and stays until another show call. Both presses are tested in
    * the same call. The touch, state-manager and actor resets run after the callback has returned.
    */
   public static void handleInput() {
      if(visible) {
         if(confirmKey != 0 && GameCanvas.isLeftPressed()) {
            visible = false;
            if(confirmCallback != null) {
               confirmCallback.onConfirm();
            }

            BaseCanvas.touchState.resetState();
            BaseCanvas.stateManager.resetState();
            ActorSet.resetAll();
         }

         if(cancelKey != 0 && GameCanvas.isRightPressed()) {
            visible = false;
            if(cancelCallback != null) {
               cancelCallback.onConfirm();
            }

            BaseCanvas.touchState.resetState();
            BaseCanvas.stateManager.resetState();
            ActorSet.resetAll();
         }

      }
   }

   public static void paint(Graphics g) {
      if(visible) {
         DrawUtil.clearScreen(g);
         Hud.getInstance().drawCentered(g, bounds.x, bounds.y, bounds.width, bounds.height);
         // Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT. Each label is pinned by its own
         // corner: the left label extends rightward and the right label leftward, both ending on
         // the box's bottom edge.
         if(confirmKey != 0) {
            g.setColor(255, 255, 255);
            if(ScreenSize.swapSoftKeys) {
               g.drawString("确定", confirmX, confirmY, 40);
            } else {
               g.drawString("确定", confirmX, confirmY, 36);
            }
         }

         if(cancelKey != 0) {
            g.setColor(255, 255, 255);
             if(ScreenSize.swapSoftKeys) {
                 g.drawString("取消", cancelX, cancelY, 36);
             } else {
                 g.drawString("取消", cancelX, cancelY, 40);

             }
         }

      }
   }
}
