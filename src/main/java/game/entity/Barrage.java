package game.entity;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

import app.draw.DrawUtil;
import app.geom.Rect;
import app.map.Region;
import game.Game;
import game.actor2.Player2;
import game.ui.GridMover;

/**
 * A trigger tile plus a row of bullets that stretch in slideDirection until something blocks them.
 * Commands cycle it: SPAWNED goes to WARNED, which becomes ATTACKING on the next update. ATTACKING
 * goes to FIRED, which falls back to SPAWNED on the next update.
 */
public class Barrage extends Entity
{

  /**
   * The number of bullets that make up the barrage.
   */
  private byte bulletCount = 1;


  /**
   * The bullets that make up the barrage.
   */
  private Rect[] bullets;

  /**
   * Determines the orientation and direction of the barrage's motion.
   * <ul>
   * <li>1 - Travel up.</li>
   * <li>2 - Travel down.</li>
   * <li>3 - Travel left.</li>
   * <li>4 - Travel right.</li>
   * </ul>
   */
  public byte slideDirection;

  /**
   * The state in which the barrage starts in.
   */
  public byte phase = Barrage.STATE_ATTACKING;

  /**
   * A bounding box used to detect collisions between the player and the
   * barrage's activator, if it has one.
   */
  private Rect target;

  /**
   * The barrage is waiting for its trigger to be hit by the player in order
   * to advance to the next state.
   */
  public static final byte STATE_SPAWNED = 1;

  /**
   * The trigger has been activated. The barrage moves into the attacking
   * state on its next update.
   */
  public static final byte STATE_WARNED = 2;

  /**
   * The barrage is steering its bullets and hurts the player on contact.
   */
  public static final byte STATE_ATTACKING = 3;

  /**
   * The barrage has been stopped while attacking. It returns to the spawned
   * state on its next update.
   */
  public static final byte STATE_FIRED = 4;

  public void load(DataInputStream in) throws Exception
  {
    super.load(in);
    slideDirection = in.readByte();
    // Must be read after slideDirection to match the data layout. It overrides the STATE_ATTACKING
    // default and is applied by onEnter, not here.
    phase = in.readByte();
  }


  public void onEnter()
  {
    // Alignment has to come before steerBullets below, because bullet layout reads the entity's
    // position and bounds.
    alignTo(36);
    snapToPoint();
    setState(phase);

    // The bullets must exist before steerBullets, which writes into each Rect instead of creating
    // new ones. bulletCount is always 1 here, so one bullet spans the whole edge.
    bullets = new Rect[bulletCount];
    for (int i = 0; i < bullets.length; i++)
    {
      bullets[i] = new Rect();
    }

    // initialize the bullets
    steerBullets();

    // the barrage's target is the view's sprite bounds at index 0
    target = view.getRectAt(0);
  }


  /**
   * WARNED and FIRED each last exactly one update before moving on. checkTarget runs in every
   * state, including SPAWNED.
   */
  protected void updateActive()
  {
    // perform all updates required by the current state
    switch (getState())
    {
      case STATE_SPAWNED:
        // nothing to do: the barrage will start when the trigger is hit
        break;
      // ----------
      case STATE_WARNED:
        // move into the attacking state
        requestState(STATE_ATTACKING);
        break;
      // ----------
      case STATE_ATTACKING:

        // continue to steer the bullets to their final resting places
        steerBullets();

        // check if the player has collided with the barrage
        Player2 player = Game.world.player;
        // Only the first bullet is tested. With bulletCount at 1 that is the whole barrage. A hit
        // moves the player 10 units in the barrage's own direction code.
        if (player.overlaps(bullets[0])
            && !player.isCapturing())
          player.moveDirection(slideDirection, 10);
        break;
      // ----------
      case STATE_FIRED:
        // return to the spawned state
        requestState(STATE_SPAWNED);
        break;
    }

    checkTarget();
  }


  private void checkTarget()
  {
    // if the player stands on the target and can act on its own, make it act
    if (target != null)
    {
      Player2 player = Game.world.player;
      // Nothing here limits how often this fires: damage repeats every update while the player
      // overlaps and canBeHit stays true.
      if (player.canBeHit() && player.overlaps(target))
        player.takeDamage(1);
    }
  }


  /**
   * Resizes and repositions the barrage bullets.
   */
  private void layoutBullets()
  {
    switch (slideDirection)
    {
      case 1:
      case 2:
        // Integer division. A width of 50 split into 3 bullets gives steps of 16, leaving 2 px at
        // the far edge uncovered. Heights start at 0 and are grown by steering.
        int step = getBounds().width / bulletCount;
        int x = getPosX();
        for (int i = 0; i < bullets.length; i++)
        {
          bullets[i].y = getPosY();
          bullets[i].x = x;
          bullets[i].width = step;
          bullets[i].height = 0;
          x += step;
        }
        break;
      // ----------
      case 3:
      case 4:
        step = getBounds().height / bulletCount;
        // The position is treated as the bottom edge. posY 100 with height 30 lays bullets from y
        // 70 to 100. Other direction values leave the bullets untouched.
        int y = getPosY() - getBounds().height;
        for (int i = 0; i < bullets.length; i++)
        {
          bullets[i].x = getPosX();
          bullets[i].y = y;
          bullets[i].height = step;
          bullets[i].width = 0;
          y += step;
        }
        break;
    }
  }


  private void steerBullets()
  {
    // Layout is redone on every call, so the lengths come only from this call's slide and not from
    // earlier updates.
    layoutBullets();

    // the world's map, which bounds the barrage
    Region map = Entity.world.getViewport();

    // for each of the bullets, slide them horizontally or vertically until
    // they hit obstacles or the bounds of the map
    switch (slideDirection)
    {
      case 1:
        // if there is a gap between the top of the barrage and the top of
        // the map, make the bullet slide to fill up the gap
        int gap = getPosY() - map.getY();
        // With no room left (gap <= 0) the bullets stay at zero length and draw skips them.
        if (gap > 0)
        {
          for (int i = 0; i < bullets.length; i++)
          {
            // A new Rect built from the bullet is slid, so only the returned distance is used. Its
            // sign is dropped and it is capped at 200: a 300 px free gap yields 200.
            int dy = GridMover.slideY(new Rect(bullets[i]), -gap, Entity.world,
              steerRange(), false);
            dy = Math.abs(dy);
            if (dy > 200)
              dy = 200;
            bullets[i].height = dy;
            // Upward bullets grow from the entity's edge toward smaller y, so the top moves by dy.
            // Downward ones keep y and only lengthen.
            bullets[i].y -= dy;
          }
        }
        break;
      // ----------
      case 2:
        // if there is a gap between the bottom of the barrage and the bottom
        // of the map, make the bullet slide to fill up the gap
        gap = (map.getY() + map.getHeight()) - getPosY();
        if (gap > 0)
        {
          for (int i = 0; i < bullets.length; i++)
          {
            int dy = GridMover.slideY(new Rect(bullets[i]), gap, Entity.world,
              steerRange(), true);
            dy = Math.abs(dy);
            if (dy > 200)
              dy = 200;
            bullets[i].height = dy;
          }
        }
        break;
      // ----------
      case 3:
        // if there is a gap between the left edge of the barrage and the
        // left edge of the map, make the bullet slide to fill up the gap
        gap = getPosX() - map.getX();
        if (gap > 0)
        {
          for (int i = 0; i < bullets.length; i++)
          {
            int dx = GridMover.slideX(new Rect(bullets[i]), -gap, Entity.world,
              steerRange(), false);
            dx = Math.abs(dx);
            if (dx > 200)
              dx = 200;
            bullets[i].width = dx;
            bullets[i].x -= dx;
          }
        }
        break;
      // ----------
      case 4:
        // if there is a gap between the right edge of the barrage and the
        // right edge of the map, make the bullet slide to fill up the gap
        gap = (map.getX() + map.getWidth()) - getPosX();
        if (gap > 0)
        {
          for (int i = 0; i < bullets.length; i++)
          {
            int dx = GridMover.slideX(new Rect(bullets[i]), gap, Entity.world,
              steerRange(), true);
            dx = Math.abs(dx);
            if (dx > 200)
              dx = 200;
            bullets[i].width = dx;
          }
        }
        break;
    }

    // apply the map's bounds to each bullet
    Rect bounds = map.getBounds();
    // Each bullet is clipped against the viewport bounds, the same region the gaps were measured
    // from.
    for (int i = 0; i < bullets.length; i++)
      bounds.intersection(bullets[i], bullets[i]);
  }


  /**
   * Returns the steering range passed to the grid mover.
   */
  protected int steerRange()
  {
    // Passed straight to GridMover on every slide. Subclasses override this to change it.
    return 2;
  }


  protected void applyState(byte state, byte direction)
  {
    // select the appropriate sprite for the current state
    view.selectCell(frameIndex(state - 1));
  }


  public void draw(Graphics g)
  {
    // if the barrage is in the spawned state, do not draw the bullets. only
    // draw the barrage's activator

    // otherwise, draw the bullets
    if (getState() == STATE_SPAWNED)
    {
      super.draw(g);
    }
    else
    {
      for (int i = 0; i < bullets.length; i++)
      {
        // Zero-length bullets (no gap, or an unknown direction) are skipped. The sprite shows only
        // inside each bullet's clip.
        if (bullets[i].height > 0 && bullets[i].width > 0)
        {
          int screenX = Entity.world.getViewport().toScreenX(bullets[i].x);
          int screenY = Entity.world.getViewport().toScreenY(bullets[i].y);

          DrawUtil.pushClip(g);
          DrawUtil.setClipBounds(g, screenX, screenY, bullets[i].width,
                                 bullets[i].height);
          super.draw(g);
          DrawUtil.popClip(g);
        }
      }
    }
  }


  /**
   * Commands in WARNED or FIRED change nothing, yet still return true, so a TriggerSet still
   * counts them and spends lifetime.
   */
  public boolean command(int command)
  {
    // if the barrage is waiting to be triggered, and it receives a command,
    // move it into the warned state. if the barrage is attacking and it
    // receives a command, move it into the fired state
    if (getState() == STATE_SPAWNED)
      setState(STATE_WARNED);
    else if (getState() == STATE_ATTACKING)
      setState(STATE_FIRED);

    return true;
  }


  public void updateVisible()
  {
    // Forced true on every call, regardless of position.
    visible = true;
  }

}
