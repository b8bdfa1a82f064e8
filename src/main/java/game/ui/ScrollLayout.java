package game.ui;

import app.geom.Rect;
import app.util.Measure;

/**
 * A placement whose items scroll through a {@link RingIndex}.
 */

public class ScrollLayout extends Placement
{

  /** The center X position. */
  private int centerX;


  /**
   * Creates a new scrollable layout.
   */
  public ScrollLayout(Rect bounds, int maxItems, int size, int padding)
  {
    // assign the item and padding sizes
    this.itemSize = size;
    // itemSize, padding, top and ring come from Placement.
    this.padding = padding;

    // compute the number of items that fit in the bounds given the size +
    // padding
    int linearItemCount = (bounds.height + this.padding)
                          / (this.itemSize + this.padding);

    // if the max number of items is smaller than this, use it instead
    linearItemCount = Math.min(linearItemCount, maxItems);

    // compute the true on-screen size (without any padding at the start)
    // of the carousel
    int pxSize = Measure.extentOf(this.itemSize, this.padding, linearItemCount);

    // figure out the carousel's x center and top y
    this.centerX = bounds.x + bounds.width / 2;
    // Centers the visible run vertically within the bounds.
    this.top = bounds.y + (bounds.height - pxSize) / 2;

    // create the ring index to actually manage the logistics of the
    // scrolling
    this.ring = new RingIndex(maxItems, linearItemCount);
  }


  /**
   * @return the {@code centerX} center X position of the layout.
   */
  public int getCenterX()
  {
    return centerX;
  }


  /**
   * Positions are relative to the window start. With top 10, size 20, padding 5, window start 2
   * and item 4, the result is 10 + 2 × 25 = 60. Items before the window land above top.
   */
  public int positionOf(int itemIndex)
  {
    // acquire the window start
    int windowStart = ring.getWindowStart();

    // compute
    return top + (itemIndex - windowStart) * (this.itemSize + this.padding);
  }

}
