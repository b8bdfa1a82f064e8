/*
 * Scrollable vertical list of text items with a cursor, a highlight and a five-pixel scrollbar.
 * Append methods stack items into rows by giving each a content-space y, and contentHeight grows
 * with each new row. The paint methods translate by scrollOffset and draw only the items that fall
 * inside the visible area. Key and pointer input change selectedIndex, and scrollIntoView then
 * adjusts scrollOffset so the selected item is in view. In paint, pointer drags recompute
 * scrollOffset from the offset saved at press time.
 */
package ui;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import app.draw.DrawUtil;
import app.geom.Rect;

public class ItemList2 extends BaseComponent {

  public boolean solidHighlight = true;
  public boolean cursorEnabled = true;
  public boolean exitOnEdge;
  public boolean wrapNext = true;
  public boolean wrapPrevious = true;
  /**
   * Field initializers run in order, so this starts true because solidHighlight is true; it does
   * not follow later changes to solidHighlight.
   */
  public boolean sideKeysFire = solidHighlight;
  public boolean clipEnabled = true;

  public Font itemFont;

  private static Font defaultFont = Theme.mediumFont;

  /**
   * -1 means nothing is selected. Painting, scrolling and hit-testing index selectableItems, while
   * getSelectedItem and removeSelected index items; the constructor makes both names refer to one
   * Vector.
   */
  public short selectedIndex = -1;

  // Layout
  public int originX;
  public int originY;
  public int scrollOffset; // current scroll offset
  /**
   * Snapshot used as the base for drag scrolling, so a drag moves the list relative to where it
   * was at press, not cumulatively per frame.
   */
  private int savedScroll; // scroll offset saved at pointer press for drag
  public int contentWidth;
  public int contentHeight;
  public int viewWidth;
  public int innerHeight;
  public int areaHeight;
  public byte itemGap = 0;

  public Vector items;
  public Vector selectableItems;
  private boolean drawSelected = true;
  public boolean overflow;
  public byte leftPad = 0;
  public byte rightPad = 0;
  public byte topPad = 0;
  public byte bottomPad = 0;

  private int highlightColor = 0x59A9DE; // highlight fill color
  public BaseItem activeItem = null;

  public ItemList2() {
    resetCodes();
    itemFont = defaultFont;
    // Sharing one Vector makes every added item, including inline items on the same row, a
    // separate selectable entry.
    selectableItems = items = new Vector();
  }

  // Wrap string in a BaseItem with computed dimensions.
  private BaseItem makeItem(String str) {
    BaseItem item = new BaseItem();
    item.text = str;
    item.width = itemFont.stringWidth(str);
    item.height = itemFont.getHeight();
    return item;
  }

  /**
   * Brings selectedIndex back into range after a move. With 3 items: -1 becomes 2 when
   * wrapPrevious is set, 0 when it is not, and -1 with the cursor disabled when exitOnEdge is set.
   * 3 becomes 0 with wrapNext, otherwise 2. An empty list always gives -1.
   */
  public final void clampSelection() {
    if (selectableItems.size() == 0) {
      selectedIndex = -1;
      return;
    }
    if (selectedIndex < 0) {
      if (exitOnEdge) {
        cursorEnabled = false;
        selectedIndex = -1;
        return;
      }
      if (!wrapPrevious) {
        selectedIndex = 0;
        return;
      }
    } else if (selectedIndex > selectableItems.size() - 1) {
      if (wrapNext) {
        selectedIndex = 0;
        return;
      }
    } else {
      return;
    }
    selectedIndex = (short) (selectableItems.size() - 1);
  }

  // ---- Layout & Paint ----

  public final void setBounds(int x, int y, int w, int h) {
    originX = x;
    originY = y;
    setWidth(w);
    setHeight(h);
  }

  public final void setWidth(int w) {
    viewWidth = w;
    // Example: w 100, leftPad 2, rightPad 3 gives contentWidth 90.
    contentWidth = w - 5 - leftPad - rightPad; // 5 = scrollbar width
  }

  public final void setHeight(int h) {
    areaHeight = h;
    innerHeight = h - topPad - bottomPad;
  }

  // Paint items within clipped region with vertical scroll + highlight.
  private void paintItems(Graphics g, int x, int y, int w, int h, boolean drawSel) {
    if (items.size() == 0) return;

    // The clip is pushed before narrowing and popped after the translation is undone, so callers
    // get their clip back unchanged.
    if (clipEnabled) {
      DrawUtil.pushClip(g);
      g.setClip(x, y, w, h);
    }
    // After this translation item.y values are content coordinates: an item at y 150 with
    // scrollOffset 100 is drawn 50 pixels below the top of the area.
    g.translate(x, y - scrollOffset);
    // draw active highlight if selected item is visible
    if (!cursorEnabled || selectedIndex == -1 || !drawSel || selectableItems.size() <= 0) {
      activeItem = null;
    } else {
      activeItem = (BaseItem) selectableItems.elementAt(selectedIndex);
      if (GeometryUtil.overlaps(scrollOffset, h - 0, activeItem.y, activeItem.height)) {
        BaseItem baseItem = activeItem;
        // The highlight is filled before the items are painted, so the item text is drawn over it.
        if (solidHighlight) {
          g.setColor(0xEBEBEB);
          // overflow holds the value set by paintScrollbar in this frame, so the highlight is
          // narrower when the scrollbar is shown.
          if (overflow) {
            g.fillRect(leftPad, baseItem.y, contentWidth - leftPad - 1, baseItem.height);
          } else {
            g.fillRect(leftPad, baseItem.y, viewWidth, baseItem.height);
          }
        } else {
          baseItem.paintFill(g, highlightColor);
        }
      }
    }

    // paint each visible item
    for (int i = 0; i < items.size(); i++) {
      BaseItem item = (BaseItem) items.elementAt(i);
      if (GeometryUtil.overlaps(scrollOffset, h, item.y, item.height)) {
        paintItem(item, g);
      }
    }
    g.translate(-x, -y + scrollOffset);
    if (clipEnabled) {
      DrawUtil.popClip(g);
    }
  }

  // Paint items, then the scrollbar track and thumb when content overflows.
  public final void paintScrollbar(Graphics g) {
    int paintHeight = contentHeight;
    // overflow is assigned only here, so it reflects the state of the most recent paint.
    boolean hasScrollbar = contentHeight > innerHeight;
    overflow = hasScrollbar;
    int contentX = originX + leftPad;
    int scrollbarX = originX + viewWidth - 5;
    if (hasScrollbar) {
      paintHeight = innerHeight;
    }
    if (hasScrollbar) {
      paintItems(g, contentX, originY + topPad, contentWidth, paintHeight, drawSelected);
    } else {
      paintItems(g, contentX, originY + topPad, viewWidth, paintHeight, drawSelected);
    }
    if (hasScrollbar) {
      DrawUtil.pushClip(g);
      // clipped track background (y, h, scrollOffset, total, visible)
      int trackY = originY + topPad;
      int trackH = innerHeight;
      int visible = innerHeight;
      int contentTotal = contentHeight;
      int sy = scrollOffset;
      int barWidth = 5;
      // contentTotal != 0 keeps the divisions below from dividing by zero.
      if (contentTotal != 0 && contentTotal >= visible) {
        // Clamping sy keeps the thumb inside the track: with contentHeight 400, innerHeight 100
        // and scrollOffset 350, sy becomes 300.
        if (sy + visible > contentTotal) {
          sy = contentTotal - visible;
        }
        g.setClip(scrollbarX, trackY, barWidth, trackH);
        g.setColor(0xD2D2D2);
        g.fillRect(scrollbarX, trackY, barWidth, trackH);
        // Example: trackH and visible 100, contentTotal 400, sy 150 give thumbH 25 and thumbY 37,
        // using integer division.
        int thumbH = trackH * visible / contentTotal;
        int thumbY = sy * trackH / contentTotal;
        g.setColor(0x6C6C6C);
        g.fillRect(scrollbarX, trackY + thumbY, barWidth, thumbH);
      }
      DrawUtil.popClip(g);
    }
  }

  public void paintItem(BaseItem item, Graphics g) {
    g.setFont(itemFont);
    // Four cases: with solidHighlight, the active item uses paintBackground and the others use
    // paintText; without it, the active item uses render and the others use paintColored.
    if (solidHighlight) {
      if (activeItem == item) {
        item.paintBackground(g);
      } else {
        item.paintText(g);
      }
    } else if (activeItem == item) {
      item.render(g);
    } else {
      item.paintColored(g);
    }
  }

  // ---- Item Management ----

  // Append item vertically with gap.
  public final void appendItem(BaseItem item) {
    // The gap goes only between rows. With gap 2, heights 10 then 12 give y 0 and 12, and
    // contentHeight ends at 24.
    if (items.size() > 0) {
      contentHeight += itemGap;
    }
    item.y = contentHeight;
    items.addElement(item);
    contentHeight += item.height;
    // The list registers itself as the item's focusHost, as every add path here does.
    item.focusHost = this;
  }

  public final BaseItem prependItem(String str, int color) {
    BaseItem item = makeItem(str);
    item.color = 0;
    // Every existing item moves down by the new item's height, plus the gap when items already
    // exist, so the new item takes y 0.
    int offset = item.height;
    if (items.size() > 0) {
      offset += itemGap;
    }
    for (int i = 0; i < items.size(); i++) {
      BaseItem it = (BaseItem) items.elementAt(i);
      it.y += offset;
    }
    items.insertElementAt(item, 0);
    contentHeight += offset;
    item.focusHost = this;
    return item;
  }

  public final void centerItem(BaseItem item) {
    // Subtraction binds tighter than the shift, so this is (contentWidth - width) / 2: 90 and 30
    // give x 30.
    item.x = contentWidth - item.width >> 1;
  }

  public final void addItem(BaseItem item) {
    // Adds the item without setting x or y and without changing contentHeight; the caller
    // positions it.
    items.addElement(item);
    item.focusHost = this;
  }

  public final BaseItem appendText(String str) {
    BaseItem item = makeItem(str);
    appendItem(item);
    return item;
  }

  public final BaseItem appendStyledText(String str, int color) {
    BaseItem item = appendText(str);
    item.color = color;
    return item;
  }

  // Append on a new line with custom font.
  public final BaseItem appendFontText(String str, int color, Font f) {
    BaseItem item = appendText(str);
    item.color = 0;
    item.font = f;
    return item;
  }

  // Append inline: place beside last item if fits, else new line.
  public final BaseItem appendInline(String str, int color, Font f) {
    BaseItem item = makeItem(str);
    item.color = color;
    item.font = f;
    BaseItem last;
    // The item fits if it ends at or before contentWidth when placed after the last item.
    // Otherwise it starts a new row at the item's x and the next y.
    if (items.size() > 0 && (last = (BaseItem) items.lastElement()).x + last.width + item.width <= contentWidth) {
      placeInline(item);
      return item;
    }
    appendItem(item);
    return item;
  }

  // Append with word wrap at contentWidth boundary.
  public final BaseItem appendWrapped(String str, int color) {
    BaseItem item = makeItem(str);
    item.color = 0;
    BaseItem last;
    // Splitting happens only when appending the whole string would pass contentWidth; otherwise
    // the string is placed inline whole.
    if (items.size() > 0 && (last = (BaseItem) items.lastElement()).x + last.width + item.width > contentWidth) {
      int totalWidth = last.x + last.width;
      int splitPos = 0;
      // Character widths are added starting where the last item ends. With the last item ending at
      // 80, contentWidth 90 and 4-pixel characters, the total reaches 92 at index 2, so two
      // characters stay inline and the rest start a new row.
      for (int i = 0; i < str.length(); i++) {
        char c = str.charAt(i);
        totalWidth += itemFont.charWidth(c);
        if (totalWidth >= contentWidth) {
          splitPos = i;
          break;
        }
      }
      item = makeItem(str.substring(0, splitPos));
      item.color = 0;
      placeInline(item);
      // The remainder is appended as one item with no further splitting.
      appendStyledText(str.substring(splitPos), 0);
      return item;
    } else {
      placeInline(item);
    }
    return item;
  }

  // Append right-aligned inline if fits, else new line.
  public final BaseItem appendRightText(String str, int color) {
    BaseItem item = makeItem(str);
    item.color = color;
    BaseItem last;
    if (items.size() > 0 && (last = (BaseItem) items.lastElement()).x + last.width + item.width <= contentWidth) {
      placeRight(item);
      return item;
    }
    appendItem(item);
    return item;
  }

  public final BaseItem appendRight(String str, int color) {
    BaseItem item = makeItem(str);
    item.color = color;
    placeRight(item);
    return item;
  }

  public final BaseItem placeRight(BaseItem item) {
    if (items.size() > 0) {
      BaseItem last = (BaseItem) items.lastElement();
      // Right-aligns on the last item's row. The row's height and contentHeight stay unchanged.
      item.x = contentWidth - item.width;
      item.y = last.y;
      addItem(item);
      return item;
    }
    appendItem(item);
    return item;
  }

  // Place after the last item on its row, or start a new row if empty.
  public final void placeInline(BaseItem item) {
    // An inline item takes the last item's y and does not add to contentHeight, even if it is
    // taller than that row.
    if (items.size() > 0) {
      BaseItem last = (BaseItem) items.lastElement();
      item.x = last.x + last.width;
      item.y = last.y;
      addItem(item);
    } else {
      appendItem(item);
    }
  }

  // Append at end of last row, or new row if empty.
  public final BaseItem appendInlineText(String str, int color) {
    BaseItem item = makeItem(str);
    item.color = color;
    placeInline(item);
    return item;
  }

  // Append inline with custom font, styled with the highlight color.
  public final BaseItem appendHeader(String str, int color, Font f) {
    BaseItem item = makeItem(str);
    // Uses the same value as the default highlightColor; the color argument is not used here.
    item.color = 0x59A9DE;
    item.font = f;
    placeInline(item);
    return item;
  }

  public final void removeSelected() {
    // Bounds are checked against items, and the removal shift assumes the removed item filled a
    // row by itself.
    if (selectedIndex >= 0 && selectedIndex < items.size()) {
      BaseItem item = (BaseItem) items.elementAt(selectedIndex);
      if (items.size() != 0) {
        int idx = items.indexOf(item);
        items.removeElement(item);
        // The gap is subtracted only when items remain, matching how appendItem adds it only
        // between rows.
        int offset = item.height;
        if (items.size() > 0) {
          offset += itemGap;
        }
        contentHeight -= offset;
        for (int i = idx; i < items.size(); i++) {
          BaseItem it = (BaseItem) items.elementAt(i);
          it.y -= offset;
        }
        // The scroll moves up by the same amount and stops at 0.
        scrollOffset -= offset;
        if (scrollOffset < 0) {
          scrollOffset = 0;
        }
      }
    }
    // Keeps the selection on the new last item when the last item was removed.
    if (selectedIndex >= items.size()) {
      selectedIndex--;
    }
  }

  // ---- Input Handling ----

  // Pointer press: select item at pointer, then forward to items that handle it.
  public void onPointerPressed() {
    // Clearing the selection first means a press outside every item leaves nothing selected.
    activeItem = null;
    selectedIndex = -1;
    selectAtPointer();
    System.out.println("::::::::::CM_list selIdx:" + selectedIndex);
    if (selectedIndex == -1) return;
    BaseItem sel = getSelectedItem();
    if (sel instanceof TextAreaListItem || sel instanceof AvatarItem) {
      // Rewrites the shared pointer coordinates in place into item content space: origin and
      // padding are subtracted and scrollOffset is added. Code that reads them later in the same
      // event sees these local values.
      app.GameCanvas.pointerX -= originX + leftPad;
      app.GameCanvas.pointerY -= originY + topPad;
      app.GameCanvas.pointerY = app.GameCanvas.pointerY + scrollOffset;
      System.out.println(".............item pointerPressed");
      sel.onPointerPressed();
    } else {
      System.out.println("baseItem pressed...");
    }
  }

  public void onPointerReleased() {
    activeItem = null;
    selectedIndex = -1;
    selectAtPointer();
    if (selectedIndex == -1) return;
    BaseItem sel = getSelectedItem();
    if (sel instanceof TextAreaListItem || sel instanceof AvatarItem) {
      app.GameCanvas.pointerX -= originX + leftPad;
      app.GameCanvas.pointerY -= originY + topPad;
      app.GameCanvas.pointerY = app.GameCanvas.pointerY + scrollOffset;
      System.out.println(".............item pointerReleased");
      sel.onPointerReleased();
    }
    if (selectedIndex == -1) return;
    // The listener is told of the action only when the release landed on an item.
    if (listener != null) {
      System.out.println("...menuAction...");
      listener.onAction(this, 1);
    }
  }

  // True if the pointer is within the list's inner area.
  public final boolean isPressed() {
    // Tests the raw pointer against origin and inner size, without padding or graphics
    // translation, unlike selectAtPointer.
    if (Rect.isInside(app.GameCanvas.pointerX, app.GameCanvas.pointerY, originX, originY, contentWidth, innerHeight)) {
      return true;
    }
    System.out.println("yOff:" + scrollOffset + " MyCanvas.graphics.getTranslateY():"
        + app.GameCanvas.graphics.getTranslateY());
    return false;
  }

  // Hit-test pointer to select item under cursor.
  public void selectAtPointer() {
    // The previously active item is handed the press before the hit test can change the selection.
    if (activeItem != null) {
      GeometryUtil.log("  " + activeItem);
      activeItem.onPointerPressed();
    }
    // Pointer coordinates are converted to list-local space by removing the current graphics
    // translation, the origin and the padding.
    int localX = app.GameCanvas.pointerX - app.GameCanvas.graphics.getTranslateX() - originX - leftPad;
    int localY = app.GameCanvas.pointerY - app.GameCanvas.graphics.getTranslateY() - originY - topPad;
    if (Rect.isInside(localX, localY, 0, 0, contentWidth, innerHeight)) {
      // Inside the visible area, adding scrollOffset turns the local y into a content y that can
      // be compared with item.y.
      localY += scrollOffset;
      short itemIndex = -1;
      for (short i = 0; i < selectableItems.size(); i++) {
        BaseItem item = (BaseItem) selectableItems.elementAt(i);
        // With solidHighlight the whole row width counts as a hit. Otherwise each item tests its
        // own bounds. The first match in list order wins.
        if (solidHighlight) {
          if (Rect.isInside(localX, localY, leftPad, item.y, contentWidth, item.height)) {
            itemIndex = i;
            break;
          }
        } else if (item.contains(localX, localY)) {
          itemIndex = i;
          break;
        }
      }
      System.out.println("********************************************pIdx:" + itemIndex + "      selIdx:"
          + selectedIndex);
      if (itemIndex != -1) {
        boolean changed = selectedIndex != itemIndex;
        selectIndex(itemIndex);
        if (changed) {
          fireSelection(true);
        } else {
          fireSelection(true);
        }
      }
    }
  }

  public final void fireSelection() {
    fireSelection(true);
  }

  public final void fireSelection(boolean popupOnly) {
    fire(popupOnly, selectedIndex);
  }

  // Handle keyboard selection: scroll so selected item is fully visible.
  public final void scrollIntoView() {
    clampSelection();
    if (!cursorEnabled) return;
    if (selectedIndex == -1) return;
    if (selectableItems.size() <= 0) return;
    BaseItem sel = (BaseItem) selectableItems.elementAt(selectedIndex);
    // Positions relative to the visible window. If only one edge is visible, the list scrolls just
    // enough to show the other. If the item is entirely above, its top is aligned to the top; if
    // it is entirely below, its bottom is aligned to the bottom.
    int topY = sel.y - scrollOffset;
    int bottomY = sel.y + sel.height - scrollOffset;
    boolean topVisible = GeometryUtil.inRange(topY, 0, innerHeight);
    boolean bottomVisible = GeometryUtil.inRange(bottomY, 0, innerHeight);
    boolean needUp = false;
    boolean needDown = false;
    if (topVisible || bottomVisible) {
      needUp = !topVisible;
      needDown = !bottomVisible;
    } else if (bottomY < 0) {
      needUp = true;
    } else if (innerHeight < topY) {
      needDown = true;
    }
    if (needUp) {
      scrollOffset = topY + scrollOffset;
    }
    if (needDown) {
      // Example: innerHeight 100, scrollOffset 0, item at y 95 with height 20 gives bottomY 115
      // and a new scrollOffset of 15. If both flags are set, this later assignment wins.
      scrollOffset = bottomY + scrollOffset - innerHeight;
    }
  }

  // handle keyboard selection along with input
  protected void handleKeyAction() {
    if (activeItem != null) {
      activeItem.handleKey();
    }
    // keyReady chooses the raw pressed code over the mapped game action.
    int keyCode = app.GameCanvas.pressedAction;
    if (keyReady) {
      keyCode = app.GameCanvas.pressedCode;
    }
    if (keyCode == Canvas.UP || keyCode == Canvas.DOWN) {
      moveSelection(keyCode);
    } else {
      // Once a key has been held for more than 6 frames, the held key moves the selection each
      // call, giving auto-repeat.
      if (app.GameCanvas.heldFrames > 6) {
        keyCode = app.GameCanvas.currentAction;
        if (keyReady) {
          keyCode = app.GameCanvas.currentCode;
        }
        moveSelection(keyCode);
      }
    }
    // With side keys enabled, LEFT fires softCode and RIGHT fires cancelCode through the normal
    // fire path.
    if (sideKeysFire) {
      switch (keyCode) {
      case Canvas.LEFT:
        fire(false, softCode);
        break;
      case Canvas.RIGHT:
        fire(false, cancelCode);
        break;
      }
    }
  }

  public void handleKey() {
    // Lists whose cursor is disabled ignore keys, which is how the loaders make only one list
    // respond at a time.
    if (!cursorEnabled) {
      return;
    }
    dispatchKey();
    handleKeyAction();
  }

  // -2 fires with the current selection instead.
  public final void fire(boolean popupOnly, int code) {
    if (code == -2) {
      fireSelection(popupOnly);
      return;
    }
    super.fire(popupOnly, code);
  }

  // Keyboard selection movement.
  private void moveSelection(int keyCode) {
    switch (keyCode) {
    case Canvas.UP:
    case Canvas.DOWN:
      if (keyCode == Canvas.UP) {
        // The active item can block the move. Otherwise the index may leave the range, and
        // clampSelection inside scrollIntoView wraps or clamps it.
        if (activeItem != null && !activeItem.allowsMoveUp()) return;
        selectedIndex--;
      } else {
        if (activeItem != null && !activeItem.allowsMoveDown()) return;
        selectedIndex++;
      }
      scrollIntoView();
      break;
    }
  }

  public final void selectIndex(int index) {
    if (index == -1) {
      // Selecting index 0 for a moment scrolls to the first item, and the selection is then
      // cleared to -1.
      selectedIndex = 0;
      scrollIntoView();
      selectedIndex = -1;
    } else {
      selectedIndex = (short) index;
      scrollIntoView();
    }
  }

  // Pointer drag scroll + scrollbar paint.
  public void paint(Graphics g) {
    // Dragging scrolls only when the press started inside the list area.
    if (Rect.isInside(app.GameCanvas.pressX, app.GameCanvas.pressY,
        originX, originY, contentWidth, innerHeight)) {
      // While the pointer is held and no drag has begun, the current offset is saved as the base
      // for the coming drag.
      if (app.GameCanvas.pointerHeld && !app.GameCanvas.dragging) {
        savedScroll = scrollOffset;
      }
      // overflow comes from the previous paint, so a list whose content fits cannot be dragged.
      if (app.GameCanvas.dragging && overflow) {
        int dragStartY = app.GameCanvas.dragStartY;
        int dragOriginY = app.GameCanvas.dragOriginY;
        int visible = innerHeight;
        int contentTotal = contentHeight;
        int sy = savedScroll;
        int h = innerHeight;
        int dy = dragStartY - dragOriginY;
        boolean wrap = false;
        if (contentTotal != 0 && contentTotal >= visible) {
          // ScrollUtil computes the new offset from the saved offset, the drag distance, the view
          // height and the content height, with wrapping off.
          sy = ScrollUtil.computeScrollOffset(wrap, sy, dy, h, contentTotal);
        }
        scrollOffset = sy;
        System.out.println("###" + scrollOffset + "  PointY:" + app.GameCanvas.pointerY
            + " ###startY:" + app.GameCanvas.dragStartY + " ###LastY:" + app.GameCanvas.dragOriginY);
      }
    }
    paintScrollbar(g);
  }

  public final boolean isAtTop() {
    if (scrollOffset == 0) {
      return true;
    }
    return false;
  }

  public final boolean isAtBottom() {
    // Also true when all content fits in the view, since then scrollOffset 0 plus innerHeight is
    // at least contentHeight.
    if (scrollOffset + innerHeight >= contentHeight) {
      return true;
    }
    return false;
  }

  public final BaseItem getSelectedItem() {
    if (selectedIndex >= 0 && selectedIndex < items.size()) {
      return (BaseItem) items.elementAt(selectedIndex);
    }
    return null;
  }

  public final void selectFirst() {
    // On an empty list this does nothing and the selection is left as it was.
    if (items.size() > 0) selectIndex(0);
  }
}
