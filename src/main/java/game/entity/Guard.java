package game.entity;

import java.io.DataInputStream;

import app.geom.Rect;
import game.actor2.Actor;

/**
 * A simple box of collision detection that is checked against
 * {@link Actor} objects.
 */
public class Guard
{

  /**
   * This guard's id, the key GameWorld keeps the guards by.
   */
  public short id = 0;

  /**
   * Loaded in this exact order after id. edgesOnly limits collisions to entries through the
   * enabled sides. followCamera swaps the stored box for the viewport bounds.
   */
  public boolean edgesOnly, enterFromLeft, enterFromRight, enterFromTop, enterFromBottom, followCamera;

  /**
   * Whether or not the guard is active.
   */
  private boolean active;

  /**
   * The level's bounding box.
   */
  private Rect box = new Rect();

  public Guard()
  {
    edgesOnly = false;
    enterFromLeft = true;
    enterFromRight = true;
    enterFromTop = true;
    enterFromBottom = true;
    followCamera = false;
  }

  /**
   * The field order must match the level data. Each boolean is one byte.
   */
  public void load(DataInputStream in) throws Exception
  {
    id = in.readShort();
    edgesOnly = in.readBoolean();
    enterFromLeft = in.readBoolean();
    enterFromRight = in.readBoolean();
    enterFromTop = in.readBoolean();
    enterFromBottom = in.readBoolean();
    followCamera = in.readBoolean();
  }

  public void setBounds(Rect r)
  {
    box.setRect(r);
  }


  /**
   * The current bounding box of the level. If the level is set to scroll
   * along with the camera, the current bounding box is the map's bounding
   * box.
   */
  private Rect currentBox(Actor a)
  {
    // A fresh Rect on every call, so callers can never alter the stored box. The actor argument is
    // not used.
    Rect r = new Rect(box);
    if (followCamera) r.setRect(Actor.world.getViewport().getBounds());
    return r;
  }


  /**
   * Checks the given entity against the guard while the guard is inactive.
   * If {@link #edgesOnly} is off, any overlap counts as a collision.
   * Otherwise, only an entity that has just crossed one of the enabled edges
   * of the box, judged from its previous position, collides.
   * 
   * @param a
   * @return Whether or not the entity collides with the guard.
   */
  public boolean collides(Actor a)
  {
    if (!active)
    {
      Rect r = currentBox(a);

      if (a.overlaps(r))
      {
        // The actor must overlap first. A crossing that ends outside the box never counts.
        if (!edgesOnly) return true;
        else
        {
          int x = a.getPosX();
          int y = a.getPosY();
          short prevX = a.getPrevX();
          short prevY = a.getPrevY();

          final int left = r.x;
          final int right = r.x + r.width;
          final int top = r.y;
          final int bottom = r.y + r.height;

          // left wall climb
          if (enterFromLeft && prevX < left && x >= left)
            return true;

          // right wall climb
          if (enterFromRight && prevX > right && x <= right)
            return true;

          // ceiling climb
          if (enterFromTop && prevY < top && y >= top)
            return true;

          // floor climb
          if (enterFromBottom && prevY > bottom && y <= bottom)
            return true;
        }
      }
    }

    return false;
  }


  /**
   * Returns whether or not the given {@code Entity} is <b>NOT</b> inside
   * the current level. This method will always return {@code false} if the
   * level is inactive.
   * 
   * @return Whether or not the entity is outside the level's bounds.
   */
  public boolean isOutside(Actor a)
  {
    if (active)
    {
      Rect r = currentBox(a);
      // Any overlap at all counts as inside, so a partly out actor is not outside.
      if (!a.overlaps(r)) return true;
    }
    return false;
  }


  /**
   * Activates the level box. While active, {@link #collides(Entity)} always
   * returns {@code false} and {@link #isOutside(Entity)} checks the bounds.
   */
  public void activate()
  {
    this.active = true;
  }


  /**
   * Deactivates the level box. While inactive, {@link #collides(Entity)}
   * checks the bounds and {@link #isOutside(Entity)} returns {@code false}.
   */
  public void deactivate()
  {
    this.active = false;
  }

}
