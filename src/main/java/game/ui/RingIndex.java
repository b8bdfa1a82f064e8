package game.ui;

/**
 * A cursor over length slots, with a window of windowSize slots that always contains the cursor
 * after any move.
 */
public class RingIndex
{

  /**
   * The bounds of the visible window.
   */
  private int windowStart, windowEnd;

  /**
   * The current ring index.
   */
  public int index;

  /**
   * The size of the visible window.
   */
  private int windowSize;

  /**
   * The number of slots in the ring.
   */
  private int length;

  /**
   * Whether or not each slot is enabled.
   */
  private boolean[] slots;


  /**
   * Creates a new ring.
   * 
   * @param length
   * @param windowSize
   */
  public RingIndex(int length, int windowSize)
  {
    // assign length and max size
    this.length = length;
    // The window can never be larger than the ring.
    this.windowSize = Math.min(length, windowSize);

    // create slots
    slots = new boolean[this.length];
    // Nothing in this class disables a slot, so isEnabled holds for every valid id.
    for (int i = 0; i < slots.length; i++) slots[i] = true;

    // initialize to starting position
    reset();
  }


  /**
   * Moves the index and the window back to the start.
   */
  public void reset()
  {
    setWindowStart(0);
    index = 0;
  }


  /**
   * Returns whether or not the given slot is enabled.
   * 
   * @param id The slot ID to check.
   * @return Whether or not the given slot is enabled.
   */
  public boolean isEnabled(int id)
  {
    if (id >= 0 && id < length) return slots[id];
    else return false;
  }


  /**
   * Increments the carousel moving forward one node at a time. All dead
   * nodes are skipped over.
   */
  public void next()
  {
    // Starts at 1 and stops before a full lap, so the current slot is never reselected. If nothing
    // else is enabled, the index stays.
    for (int i = 1; i < length; i++)
    {
      int idx = (index + i) % length;
      if (isEnabled(idx))
      {
        advance(i);
        break;
      }
    }
  }


  /**
   * Decrements the carousel moving backwards one node at a time. All dead
   * nodes are skipped over.
   */
  public void previous()
  {
    for (int i = 1; i < length; i++)
    {
      // Java's % keeps the dividend's sign, hence the correction: index 1, step 3, length 5 gives
      // -2, then 3.
      int idx = (index - i) % length;
      if (idx < 0) idx += length;
      if (isEnabled(idx))
      {
        retreat(i);
        break;
      }
    }
  }


  /**
   * Increments the carousel by a number of nodes. If the target index
   * exceeds the last node, it will wrap around. <b>Does not care about
   * inactive nodes.</b>
   * 
   * @param amount The amount to move the carousel forward.
   */
  public void advance(int amount)
  {
    // Zero is allowed and changes nothing.
    if (amount < 0)
    {
      throw new IllegalArgumentException();
    }

    // a single node cannot move
    if (length == 1) return;

    // increment index
    index += amount;

    // if the index exceeds the size of the timeline
    if (index >= length)
    {
      // wrap around back to the start of the timeline, and align the
      // window position so that its on the first node
      index %= length;
      setWindowStart(index);
    }
    // if the new index is larger than the current window, recheck
    else if (index > windowEnd)
    {
      // The window slides just far enough to end on the index.
      setWindowEnd(index);
    }
  }


  /**
   * Decrements the carousel by a number of nodes. If the next index falls
   * off of the beginning of the carousel, it will wrap around.
   * <b>Does not care about inactive nodes.</b>
   * 
   * @param amount The amount to move the carousel backwards.
   */
  public void retreat(int amount)
  {
    if (amount < 0)
    {
      throw new IllegalArgumentException();
    }

    // only one node, cannot decrement
    if (length == 1) return;

    // decrement index
    index -= amount;

    // if the index has fallen off below zero
    if (index < 0)
    {
      // wrap around to the last element in the carousel, and align the
      // window position such that its on the last node
      index %= length;
      index += length;
      setWindowEnd(index);
    }
    // if the new index is less than the current window, recheck
    else if (index < windowStart)
    {
      setWindowStart(index);
    }
  }


  /**
   * Sets the start of the carousel's viewing window. This also sets the
   * window end based upon the window start, clamping the window so that it
   * does not extend past the end of the carousel.
   * 
   * @param startIndex The new window start.
   */
  private void setWindowStart(int startIndex)
  {
    windowStart = startIndex;
    windowEnd = windowStart + windowSize - 1;

    // if the window end has slipped off the end of the timeline
    if (windowEnd > length - 1)
    {
      // set the window end back to the end of the timeline, then
      // move the window start back from it
      windowEnd = length - 1;
      // Keeps a full-size window flush with the last slot. With length 10 and size 4, a start of 8
      // becomes 6–9.
      windowStart = windowEnd - windowSize + 1;
    }
  }


  /**
   * @return Always {@code windowStart}.
   */
  public int getWindowStart()
  {
    return windowStart;
  }


  /**
   * Sets the end of the carousel's viewing window. This also sets the
   * window start based upon the end of the window, clamping the window so
   * that it does not extend before the start of the carousel.
   * 
   * @param endIndex The new window ending point.
   */
  private void setWindowEnd(int endIndex)
  {
    windowEnd = endIndex;
    windowStart = windowEnd - windowSize + 1;

    // if the windowStart has slipped off of the beginning of the carousel
    if (windowStart < 0)
    {
      // set the window start back to the start of the timeline, then
      // move the window end forward from it
      windowStart = 0;
      // Keeps a full-size window flush with slot 0.
      windowEnd = windowStart + windowSize - 1;
    }
  }


  /**
   * @return {@code windowEnd}.
   */
  public int getWindowEnd()
  {
    return windowEnd;
  }


  /**
   * Resets the carousel and moves it forward to the given index.
   * 
   * @param target
   */
  public void seek(int target)
  {
    // Steps one at a time so the window ends where sequential moves would leave it. Targets at or
    // past length wrap, and negative ones just reset.
    reset();
    for (int i = 0; i < target; i++) advance(1);
  }


  /**
   * @return Always {@code index}.
   */
  public int getIndex()
  {
    return index;
  }

}
