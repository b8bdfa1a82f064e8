package game.entity;

import app.geom.Point;
import game.actor2.Entity;
import ui.story.Tween;

/**
 * A helper class used to make an {@link Entity} follow a defined path within
 * the world.
 */
public class PathFollower
{

  /**
   * The entity that is following the path.
   */
  private Entity entity;

  /**
   * The path that the entity follows.
   */
  private short[][] path;

  /**
   * The index of the node in the path that the entity is currently traveling
   * towards.
   */
  private short index;

  /**
   * The direction of travel. When {@code true}, the follower moves towards
   * the end of the path; otherwise it moves towards index 0.
   */
  private boolean forward;

  /**
   * The number of ticks to wait before moving from one node in the path to
   * the next one.
   */
  private byte delay;


  /**
   * A value that determines what happens when the end of the path is
   * reached.
   */
  private byte pattern;

  /**
   * The tween that moves the entity from its position towards the current
   * node.
   */
  private Tween tween;

  /**
   * The current state of the follower.
   */
  private byte state;

  /**
   * A generic number that is used to count spans of time within the follower.
   */
  private int counter;


  /**
   * Creates a new path follower.
   * 
   * @param entity
   */
  public PathFollower(Entity entity)
  {
    this.entity = entity;

    this.tween = new Tween();
    this.state = STATE_WAITING;

    // The tween starts aimed at the current position, so the entity holds still until the first
    // node is chosen.
    this.tween.setTarget(entity.getPosX(), entity.getPosY());
  }


  /**
   * Defines the timing of the follower.
   * 
   * @param speed
   * @param delay
   * @param pattern
   */
  public void setTiming(int speed, int delay, byte pattern)
  {
    this.tween.setTiming(speed, 0);
    // Stored as a byte, so delays above 127 wrap around.
    this.delay = (byte) delay;
    this.pattern = pattern;
  }


  /**
   * Defines a new {@code path} that the entity will follow.
   * 
   * @param path
   * @param index
   * @param forward
   */
  public void setPath(short[][] path, int index, boolean forward)
  {
    this.path = path;
    this.index = (short) index;
    this.forward = forward;
  }


  /**
   * Restarts the follower from the entity's current position.
   */
  public void restart()
  {
    // counter is not reset here, so the next advance may come sooner than a full delay.
    this.state = STATE_WAITING;
    this.tween.setTarget(entity.getPosX(), entity.getPosY());

    applyPosition();
  }


  /**
   * @return A point that represents the seek position of the follower's
   * path. Despite its type, this point is <b>not</b> a simulated point.
   */
  public Point currentPoint()
  {
    // Throws if no path is set or index is out of range.
    return new Point(path[index][0], path[index][1]);
  }


  /**
   * Moves the follower's target.
   */
  public void update()
  {
    // if the path is too small to deal with, do nothing
    if (path.length <= 1) return;

    // operation depends on state
    switch (state)
    {
      case STATE_TRAVELING:
        // The position is applied even on the finishing step, so the entity rests exactly on the
        // node while it waits.
        boolean ready = tween.advance();
        entity.setPosition(tween.getX(), tween.getY());
        if (ready) resetDelay();
        break;
      // ----------
      case STATE_WAITING:
        // Decremented before the check. A delay of 3 waits 3 updates (2, 1, 0); a delay of 0
        // advances on the next one. counter starts at 0, so the first update advances at once.
        counter--;
        if (counter <= 0)
        {
          // advance picks the next node and rebuilds the tween range from where the entity stands
          // now.
          advance();
          state = STATE_TRAVELING;
        }
        break;
    }
  }


  /**
   * Sets the follower into a waiting state such that it will not move again
   * until the delay period runs out.
   */
  private void resetDelay()
  {
    // reset the timer counter
    this.state = STATE_WAITING;
    this.counter = delay;
  }


  /**
   * Sends the entity to the current path position defined by {@code index}.
   */
  private void applyPosition()
  {
    this.tween.setRange(entity.getPosX(), entity.getPosY(), path[index][0],
                        path[index][1]);
  }


  /**
   * Advances the entity to the next node in the path.
   */
  private void advance()
  {
    // determine if the path has come to an end and needs to be traversed in
    // the other direction
    switch (pattern)
    {
      // Reversing from the last node jumps to length - 2, so no end node is repeated. A 4-node
      // path runs 0,1,2,3,2,1,0,1…
      case FOLLOW_CYCLE:
        if (forward)
        {
          // increment path index until the end is reached
          if (index < path.length - 1)
          {
            index++;
          }
          // otherwise, switch directions and decrement
          else
          {
            forward = false;
            index = (short) (path.length - 2);
          }
        }
        // if the path is being traversed towards index 0
        else
        {
          // decrement path index until the beginning is reached
          if (index > 1)
          {
            index--;
          }
          // otherwise, switch directions and increment
          else
          {
            index = 0;
            forward = true;
          }
        }
        applyPosition();
        break;
      // ----------
      case FOLLOW_SKIP:
        // From the last node it travels back to node 0 rather than teleporting, since
        // applyPosition starts from the current position. A 3-node path runs 0,1,2,0,1…
        if (forward)
        {
          // increment path index until the end is reached
          if (index < path.length - 1)
          {
            index++;
            applyPosition();
          }
          // otherwise skip to the beginning
          else
          {
            index = 0;
            applyPosition();
          }
        }
        // if the path is being traversed towards index 0
        else
        {
          // decrement path index until the beginning is reached
          if (index > 0)
          {
            index--;
            applyPosition();
          }
          // otherwise skip to the end
          else
          {
            index = (short) (path.length - 1);
            applyPosition();
          }
        }
        // Any other pattern value leaves index and the tween range unchanged.
        break;
    }
  }


  /**
   * All followers begin in this state.
   */
  private static final byte STATE_WAITING = 2;

  /**
   * The follower is moving towards the current node.
   */
  private static final byte STATE_TRAVELING = 1;

  /**
   * The follower reverses its direction when it reaches either end of the
   * path.
   */
  public static final byte FOLLOW_CYCLE = 1;

  /**
   * The follower jumps to the opposite end of the path when it reaches an
   * end, and keeps traveling in the same direction.
   */
  public static final byte FOLLOW_SKIP = 2;

}
