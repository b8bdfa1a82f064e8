/*
 * Drives a tutorial overlay that dims the screen around a highlighted rectangle, shows a panel
 * with a scrolling message, and waits for a key press or tap. buildFrame and buildFrameAt pack a
 * prompt into a Tile whose nine data ints hold the key index, the highlight rect, a tap flag, the
 * panel position and a message id. applyFrame unpacks that Tile into the shared static state, and
 * isFrameDone is then polled until the mapped key is pressed or, with the tap flag set, the rect
 * is tapped. Action tiles drive the player instead: runAction makes the first move and
 * runActionDone repeats it. init must run before any frame is built, applied or drawn.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;

import app.board.Piece;
import app.draw.BaseCanvas;
import app.draw.ScreenSize;
import app.geom.Rect;
import app.keypad.KeyMap;
import game.Game;
import game.GameCanvas;
import game.actor.Hud;
import net.PacketBuilder;

/**
 * Displays various arrows and text depending on the actions the game wants
 * the player to perform.
 */
public class OverlayScreen
{

  /**
   * Lines of the current frame's message, refreshed by applyFrame and joined into one string for
   * the scroller.
   */
  private static String[] labels;

  /**
   * Panel paint position taken from data[6] and data[7]; the message is drawn 10 pixels below
   * hudY.
   */
  private static int hudX, hudY;

  /**
   * Graphics to make the user know how to complete the challenge.
   */
  private static Piece panel;

  /**
   * One corner piece per highlight corner, placed in the order top-left, top-right, bottom-right,
   * bottom-left by applyFrame.
   */
  private static Piece[] corners;

  /**
   * Gates draw; set by applyFrame and cleared by isFrameDone once the frame finishes, or by hide.
   */
  private static boolean visible;

  /**
   * The highlighted region of the screen.
   */
  public static Rect bounds = new Rect();

  /**
   * Recreated on every applyFrame and ticked by isFrameDone, so a frame must be applied before it
   * is polled or drawn.
   */
  private static TextScroller messageScroller;

  /**
   * Frame counter used while a simple action is repeated.
   */
  private static int timer;

  /**
   * Later calls to buildFrameAt, applyFrame and draw use panel and corners, so this has to run
   * first.
   */
  public static void init(Piece panelMain, Piece panelCorner)
  {
    OverlayScreen.panel = panelMain;

    OverlayScreen.corners = new Piece[4];

    for (int i = 0; i < OverlayScreen.corners.length; i++)
    {
      // Each corner gets its own Piece built from panelCorner, so each can hold a different cell
      // and offset.
      OverlayScreen.corners[i] = new Piece(panelCorner);
      OverlayScreen.corners[i].selectCell(i);
    }
  }


  public static Tile buildFrame(int keyIndex, int x, int y, int width, int height,
      boolean tapRect, int hudX, int hudY, int message)
  {
    // applyFrame and isFrameDone read data back by these fixed indices, so the order must stay in
    // step with them.
    Tile frame = new Tile(81);
    frame.data = new int[9];
    frame.data[0] = keyIndex;
    frame.data[1] = x;
    frame.data[2] = y;
    frame.data[3] = width;
    frame.data[4] = height;
    frame.data[5] = tapRect ? 1 : 0;
    frame.data[6] = hudX;
    frame.data[7] = hudY;
    frame.data[8] = message;
    return frame;
  }


  public static Tile buildFrameAt(int keyIndex, Rect r, boolean tapRect, int message)
  {
    // A null rect becomes an empty rect at 0,0, so the prompt has no highlight area and draws no
    // corners.
    if (r == null) r = new Rect();
    // The panel is centred horizontally, and its y is half the screen height plus half the height
    // of cell 0; for example, 160 plus 40/2 gives 180.
    Rect panelBounds = OverlayScreen.panel.createBounds(0);
    return buildFrame(keyIndex, r.x, r.y, r.width, r.height, tapRect,
                      ScreenSize.halfWidth, ScreenSize.halfHeight
                                            + panelBounds.height / 2, message);
  }


  public static void applyFrame(Tile frame)
  {
    hudX = frame.data[6];
    hudY = frame.data[7];
    OverlayScreen.bounds.setBounds(frame.data[1], frame.data[2], frame.data[3], frame.data[4]);
    // Maps the key index to a panel cell, for example key 8 to cell 3.
    OverlayScreen.panel.selectCell(slotFor(frame.data[0]));
    visible = true;
    OverlayScreen.corners[0].setOffset(frame.data[1], frame.data[2]);
    OverlayScreen.corners[1].setOffset(frame.data[1] + frame.data[3], frame.data[2]);
    OverlayScreen.corners[2].setOffset(frame.data[1] + frame.data[3], frame.data[2]
                                                             + frame.data[4]);
    OverlayScreen.corners[3].setOffset(frame.data[1], frame.data[2] + frame.data[4]);
    for (int i = 0; i < OverlayScreen.corners.length; i++)
      OverlayScreen.corners[i].selectCell(i);
    labels = Game.getInstance().texts.getLines(frame.data[8]);
    messageScroller = new TextScroller(GameCanvas.canvasWidth - 40, 60);
    messageScroller.setText(Hud.joinLines(labels));
  }


  public static boolean isFrameDone(Tile frame)
  {
    boolean done = false;
    // Unmapped indices yield key code 0.
    long keyCode = codeFor(frame.data[0]);

    if (BaseCanvas.stateManager.wasPressed(keyCode)) done = true;
    if (frame.data[5] == 1 && GameCanvas.getInstance().isRectPressed(OverlayScreen.bounds, 0))
    {
      done = true;
    }
    messageScroller.tick();

    // The overlay stays visible exactly as long as the frame is not done.
    visible = !done;
    return done;
  }


  private static long codeFor(int keyIndex)
  {
    long keyCode = 0;
    switch (keyIndex)
    {
      case 0:
        keyCode = KeyMap.KEY_0;
        break;
      case 1:
        keyCode = KeyMap.KEY_1;
        break;
      case 2:
        keyCode = KeyMap.COMBO_UP_KEY2;
        break;
      case 3:
        keyCode = KeyMap.KEY_3;
        break;
      case 4:
        keyCode = KeyMap.COMBO_LEFT_KEY4;
        break;
      case 5:
        keyCode = KeyMap.COMBO_FIRE_KEY5_SOFT_LEFT;
        break;
      case 6:
        keyCode = KeyMap.COMBO_RIGHT_KEY6;
        break;
      case 7:
        keyCode = KeyMap.KEY_7;
        break;
      case 8:
        keyCode = KeyMap.COMBO_DOWN_KEY8;
        break;
      case 9:
        keyCode = KeyMap.KEY_9;
        break;
      case 10:
        keyCode = KeyMap.KEY_EXTRA;
        break;
    }
    return keyCode;
  }


  private static int slotFor(int keyIndex)
  {
    switch (keyIndex)
    {
      case 8:
        return 3;
      case 4:
        return 1;
      case 6:
        return 2;
      case 2:
        return 0;
      case 5:
        return 4;
      case 0:
        return 5;
    }
    // Any key index not listed falls back to cell 0, the same cell as key 2.
    return 0;
  }


  public static Tile buildActionFrame(int action)
  {
    Tile frame = new Tile(82);
    frame.data = new int[1];
    frame.data[0] = action;
    return frame;
  }


  public static void runAction(Tile tile)
  {
    switch (tile.data[0])
    {
      case 1:
        Game.world.player.moveLeft();
        break;
      case 2:
        Game.world.player.moveRight();
        break;
      case 3:
        Game.world.player.moveUp();
        break;
      case 4:
        Game.world.player.moveDown();
        break;
      case 5:
        Game.world.player.fire();
        break;
    }
    // Resets the counter that runActionDone uses to repeat moves.
    timer = 0;
  }


  /**
   * For the four moves, each call repeats the move and bumps timer, and the frame finishes when
   * timer reaches 5. After runAction, that gives six moves in all. Action 5 instead updates the
   * player until its state equals 32, and any unknown action finishes at once.
   */
  public static boolean runActionDone(Tile frame)
  {
    boolean done = true;
    switch (frame.data[0])
    {
      case 1:
        Game.world.player.moveLeft();
        timer++;
        if(timer < 5) done = false;
        break;
      case 2:
        Game.world.player.moveRight();
        timer++;
        if(timer < 5) done = false;
        break;
      case 3:
        Game.world.player.moveUp();
        timer++;
        if(timer < 5) done = false;
        break;
      case 4:
        Game.world.player.moveDown();
        timer++;
        if(timer < 5) done = false;
        break;
      case 5:
        Game.world.player.update();
        done = Game.world.player.getState() == 32;
        break;
    }
    return done;
  }


  public static void draw(Graphics g)
  {
    if (visible)
    {
      // Four strips cover everything outside bounds. With x=20 and width=100 on a 240-wide screen,
      // the right strip starts at 120 and is 120 wide.
      Hud.drawRect(g, 0, 0, OverlayScreen.bounds.x, ScreenSize.screenHeight, 0, 60, true); // Left
      Hud.drawRect(g, OverlayScreen.bounds.x + OverlayScreen.bounds.width, 0, ScreenSize.screenWidth
                                            - (OverlayScreen.bounds.x + OverlayScreen.bounds.width), ScreenSize.screenHeight, 0, 60, true); // Right
      Hud.drawRect(g, OverlayScreen.bounds.x, 0, OverlayScreen.bounds.width, OverlayScreen.bounds.y, 0, 60, true); // Top
      Hud.drawRect(g, OverlayScreen.bounds.x, OverlayScreen.bounds.y + OverlayScreen.bounds.height, OverlayScreen.bounds.width, ScreenSize.screenHeight
                                              - (OverlayScreen.bounds.y + OverlayScreen.bounds.height), 0, 60, true); // Bottom

      // Corners are skipped for narrow or empty highlights, such as the null-rect prompts.
      if (OverlayScreen.bounds.width > 10) for (int i = 0; i < OverlayScreen.corners.length; i++)
      {
        OverlayScreen.corners[i].paintAll(g);
        OverlayScreen.corners[i].advanceFrame();
      }

      OverlayScreen.panel.paint(g, hudX, hudY);
      OverlayScreen.panel.advanceFrame();

      messageScroller.paint(g, GameCanvas.offsetX + 20, hudY + 10, Graphics.HCENTER
                                              | Graphics.TOP);
    }
  }


  public static void hide()
  {
    visible = false;
  }


  /**
   * Queues the tutorial sequence into one packet. It opens with four key-5 prompts highlighting r1
   * to r4. Key prompts 4, 6, 2, 8 and 5 are then each followed by a tutorial action numbered 1 to
   * 5, the numbers runAction maps to left, right, up, down and fire.
   */
  public static void buildScript(Rect r1, Rect r2, Rect r3, Rect r4)
  {
    PacketBuilder builder = PacketBuilder.getInstance();
    builder.startPacket(40);
    builder.addTalk(1);
    builder.addTalk(5);

    builder.addPrompt(5, r1, false, 20);
    builder.addPrompt(5, r2, false, 25);
    builder.addPrompt(5, r3, false, 30);
    builder.addPrompt(5, r4, false, 40);


    builder.addTalk(55);
    builder.addPrompt(4, null, false, 60);
    builder.addTutorialAction(1);
    builder.addPrompt(6, null, false, 61);
    builder.addTutorialAction(2);
    builder.addPrompt(2, null, false, 62);
    builder.addTutorialAction(3);
    builder.addPrompt(8, null, false, 63);
    builder.addTutorialAction(4);

    builder.addTalk(70);
    builder.addTalk(71);
    builder.addTalk(72);


    builder.addPrompt(5, null, false, 80);
    builder.addTutorialAction(5);

    builder.addWait(15);

    builder.addTalk(100);

    builder.commit();

  }

}
