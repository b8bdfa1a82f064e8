/*
 * Plays a scripted scene from Tile events on a single shared instance. The new*Event factories
 * pack arguments into a Tile's data array. handleEvent applies an event once. canProceed is then
 * polled with the same event: for the animated kinds it advances one step and returns true when
 * finished, and for every other kind it returns true at once. The select, slot-fade, caret and
 * flow steps all move or resize the one layout Region. update advances packets, flow, slots, text
 * rows and bubble effects, and paint draws them in a fixed clipped order.
 */
package ui.story;

import app.board.ColorRamp;
import app.board.Piece;
import app.draw.DrawUtil;
import app.draw.ScreenSize;
import app.geom.Point;
import app.geom.Rect;
import app.layout.text.Paragraphs;
import app.layout.text.TextCursor;
import app.layout.text.TextLayout;
import app.layout.text.TextLine;
import app.map.Region;
import app.map.Shaker;
import app.stage.GameController;
import game.Game;
import game.GameCanvas;
import game.SpriteCache;
import game.actor.Hud;
import game.actor2.Actor;
import game.ui.Tile;
import net.PacketQueue;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class StoryScreen {

    /**
     * Row spacing for story text, used both to stack rows in paintText and to decide scrolling in
     * advanceText.
     */
    private static final int lineHeight = DrawUtil.fontHeight + 2;

    private static StoryScreen instance;

    /**
     * Captured from the canvas offsets at construction; added to screen coordinates in
     * newLayoutEvent and newSlotFadeEvent.
     */
    private int originX;
    private int originY;

    private Region layout;
    /**
     * selectionBox drives the layout position and highlightBox drives the layout target;
     * sizeTween's x and y are read as width and height.
     */
    private Tween selectionBox;
    private Tween highlightBox;
    /**
     * These arrays are parallel and share one index: loadSlots sizes each one from the event data
     * length.
     */
    private Piece[] slots;
    private Tween[] slotTweens;
    private boolean[] slotActive;
    private Shaker flow;
    private ColorRamp overlay;
    private boolean overlayVertical;
    private Paragraphs textSource;

    private int backgroundColor = 0;
    /**
     * Anchor points in the current and target bounds, chosen by applyCaret and held fixed while
     * sizeTween runs.
     */
    private Point caretFrom;
    private Point caretTo;
    private Tween sizeTween;
    /**
     * Starts at 0, where update only advances text and effects; state 1 moves to 2 on the next
     * update.
     */
    private byte state;
    private int[] slotValues;
    private boolean fadeGradually;
    private boolean fadeTarget;
    /**
     * Runs from 0 to 100; paintFade covers the layout bounds with it whenever it is above 0.
     */
    private int fadeLevel;

    // event callback state
    private boolean fadeActive;
    /**
     * Number of canProceed polls left before a 607 event completes.
     */
    private int countdown;

    private Rect textBounds = new Rect();

    /**
     * One cursor and one prepared line per wrapped row, indexed together. textPage is the row
     * being revealed, and textScroll is the pixel amount the rows are shifted up.
     */
    private TextCursor[] textViews;
    private TextLine[] textPages;
    private int textPage;
    private int textScroll;
    private Vector effects;
    private Rect titleBounds;
    /**
     * Start and end heights of the bubble path, set by initLayout.
     */
    private int buttonY;
    private int rowY;

    public static StoryScreen getInstance() {
        if (instance == null) {
            instance = new StoryScreen();
        }
        return instance;
    }

    /**
     * The first two arguments go to the Region constructor and the next two to setPosition.
     * newLayoutEvent places its origin-shifted screen coordinates first.
     */
    private void setLayout(int targetX, int targetY, int x, int y, int width, int height) {
        layout = new Region(targetX, targetY, width, height);
        layout.setPosition(x, y);
    }

    /**
     * Copies each active slot's tween point into its piece offset, then advances its frame;
     * inactive slots stay as they are.
     */
    private void advanceSlots() {
        if (slots == null) {
            return;
        }
        int count = slots.length;
        for (int i = 0; i < count; i++) {
            if (slotActive[i]) {
                slots[i].setOffset(slotTweens[i].getX(), slotTweens[i].getY());
                slots[i].advanceFrame();
            }
        }
    }

    public void setState(byte state) {
        switch (state) {
            // The texts reference is taken before Game.release is called, so the screen holds it
            // through the release.
            case 2:
                textSource = Game.getInstance().texts;
                Game.getInstance().release();
                System.gc();
                break;
        }
        this.state = state;
    }

    public void update() {
        switch (state) {
            case 1:
                setState((byte) 2);
                break;
            case 2:
                PacketQueue.getInstance().processAll();
                flow.tick();
                advanceSlots();
                break;
        }
        // Text rows and bubble effects advance in every state, not only in state 2.
        advanceText();
        Actor.updateAndRemove(effects);
    }

    private StoryScreen() {
        effects = new Vector();
        selectionBox = new Tween();
        layout = new Region();
        flow = new Shaker();
        // setLayout replaces the Region later, which is why applyTextFlow sets the target again.
        flow.setTarget(layout);
        caretFrom = new Point();
        caretTo = new Point();
        sizeTween = new Tween();
        highlightBox = new Tween();
        originX = GameCanvas.offsetX;
        originY = GameCanvas.offsetY;
        initTextBounds();
        initLayout();
    }

    /**
     * Kinds not listed here are ignored. Kind 621 passes its three data fields straight to
     * createBubble.
     */
    public void handleEvent(Tile event) {
        switch (event.kind) {
            case 601:
                loadSlots(event);
                break;
            case 602:
                applyLayout(event);
                break;
            case 603:
                applySelect(event);
                break;
            case 604:
                applyBackgroundColor(event);
                break;
            case 605:
                applySlotTween(event);
                break;
            case 606:
                applyFade(event);
                break;
            case 607:
                applyCountdown(event);
                break;
            case 608:
                applyTextFlow(event);
                break;
            case 609:
                applySlotCell(event);
                break;
            case 610:
                applyCaret(event);
                break;
            case 611:
                applyOverlay(event);
                break;
            case 612:
                applySlotFadeIn(event);
                break;
            case 613:
                applyLoadText(event);
                break;
            case 620:
                applyReset(event);
                break;
            case 621:
                createBubble(event.data[0], event.data[1], event.data[2]);
                break;
        }
    }

    /**
     * Each tick method changes state, so every call advances one step; the caller polls until
     * true. Kinds without a tick, such as 601, proceed immediately.
     */
    public boolean canProceed(Tile event) {
        boolean proceed = true;
        switch (event.kind) {
            case 603:
                proceed = tickSelect(event);
                break;
            case 606:
                proceed = tickFade(event);
                break;
            case 607:
                proceed = tickCountdown(event);
                break;
            case 610:
                proceed = tickCursor(event);
                break;
            case 612:
                proceed = tickSlotFade(event);
                break;
        }
        return proceed;
    }

    /**
     * Evicts the previous slot sprites first, then loads the bank twice, with type 1 and type 2,
     * before reading a sprite per value. Every slot starts inactive until a fade-in event turns it
     * on.
     */
    private void loadSlots(Tile event) {
        clearSlots();
        int count = event.data.length;
        this.slots = new Piece[count];
        this.slotValues = new int[count];
        this.slotActive = new boolean[count];
        this.slotTweens = new Tween[count];
        for (int i = 0; i < count; i++) {
            this.slotValues[i] = event.data[i];
            slotActive[i] = false;
            slotTweens[i] = new Tween();
        }
        SpriteCache.loadBankType("/r17", slotValues, null, (byte) 1, false);
        SpriteCache.loadBankType("/r17", slotValues, null, (byte) 2, false);
        for (int i = 0; i < count; i++) {
            this.slots[i] = SpriteCache.getSprite(this.slotValues[i]);
        }
    }

    /**
     * Also drops the text rows, so a new 601 or 620 event clears displayed text.
     */
    public void clearSlots() {
        if (slotValues != null) {
            SpriteCache.evictAll(slotValues);
        }
        this.textViews = null;
        this.textPages = null;
        this.slots = null;
        this.slotValues = null;
        this.slotActive = null;
    }

    public Tile newLayoutEvent(int screenX, int screenY, int parentX, int parentY, int width, int height) {
        Tile event = new Tile(602);
        event.data = new int[6];
        event.data[0] = screenX + originX;
        event.data[1] = screenY + originY;
        event.data[2] = parentX;
        event.data[3] = parentY;
        event.data[4] = width;
        event.data[5] = height;
        return event;
    }

    private void applyLayout(Tile event) {
        setLayout(event.data[0], event.data[1], event.data[2], event.data[3], event.data[4], event.data[5]);
    }

    public Tile newCaretEvent(int direction, int speed, int accel, int width, int height) {
        Tile event = new Tile(610);
        event.data = new int[5];
        event.data[0] = direction;
        event.data[1] = speed;
        event.data[2] = accel;
        event.data[3] = width;
        event.data[4] = height;
        return event;
    }

    /**
     * The size tween runs from the target's current size to the requested one. Direction picks the
     * anchor that stays fixed: 1 is top-left, 2 is top-right, 3 is bottom-right, 4 is bottom-left
     * and 5 is the center. Any other value keeps the previous anchors.
     */
    private void applyCaret(Tile event) {
        Rect current = layout.getBounds();
        Rect target = layout.getTargetBounds();
        sizeTween.setTiming(event.data[1], event.data[2]);
        sizeTween.setRange(target.width, target.height, event.data[3], event.data[4]);
        switch (event.data[0]) {
            case 1:
                caretFrom.x = current.x;
                caretFrom.y = current.y;
                caretTo.x = target.x;
                caretTo.y = target.y;
                break;
            case 2:
                caretFrom.x = current.x + current.width;
                caretFrom.y = current.y;
                caretTo.x = target.x + target.width;
                caretTo.y = target.y;
                break;
            case 3:
                caretFrom.x = current.x + current.width;
                caretFrom.y = current.y + current.height;
                caretTo.x = target.x + target.width;
                caretTo.y = target.y + target.height;
                break;
            case 4:
                caretFrom.x = current.x;
                caretFrom.y = current.y + current.height;
                caretTo.x = target.x;
                caretTo.y = target.y + target.height;
                break;
            case 5:
                caretFrom.x = current.getCenterX();
                caretFrom.y = current.getCenterY();
                caretTo.x = target.getCenterX();
                caretTo.y = target.getCenterY();
                break;
        }
    }

    /**
     * After resizing, the position and target are shifted so the anchor stays put. With direction
     * 2, caretFrom.x 100 and width 40, x becomes 60, so the right edge stays at 100. Direction 1
     * needs no shift because the top-left corner is the position itself.
     */
    private boolean tickCursor(Tile event) {
        boolean done = sizeTween.advance();
        layout.setSize(sizeTween.getX(), sizeTween.getY());
        switch (event.data[0]) {
            case 2:
                layout.setX(caretFrom.x - sizeTween.getX());
                layout.setTargetX(caretTo.x - sizeTween.getX());
                break;
            case 3:
                layout.setPosition(caretFrom.x - sizeTween.getX(), caretFrom.y - sizeTween.getY());
                layout.setTarget(caretTo.x - sizeTween.getX(), caretTo.y - sizeTween.getY());
                break;
            case 4:
                layout.setY(caretFrom.y - sizeTween.getY());
                layout.setTargetY(caretTo.y - sizeTween.getY());
                break;
            case 5:
                layout.setPosition(caretFrom.x - (sizeTween.getX() / 2), caretFrom.y - (sizeTween.getY() / 2));
                layout.setTarget(caretTo.x - (sizeTween.getX() / 2), caretTo.y - (sizeTween.getY() / 2));
                break;
        }
        return done;
    }

    public Tile newSelectEvent(int targetX, int targetY, int speed, int accel) {
        Tile event = new Tile(603);
        event.data = new int[4];
        event.data[0] = targetX;
        event.data[1] = targetY;
        event.data[2] = speed;
        event.data[3] = accel;
        return event;
    }

    /**
     * Tweens from the layout's present position to the event point.
     */
    private void applySelect(Tile event) {
        selectionBox.setTiming(event.data[2], event.data[3]);
        selectionBox.setRange(layout.getX(), layout.getY(), event.data[0], event.data[1]);
    }

    private boolean tickSelect(Tile event) {
        boolean done = selectionBox.advance();
        layout.setPosition(selectionBox.getX(), selectionBox.getY());
        return done;
    }

    public Tile newSlotFadeEvent(int screenX, int screenY, int speed, int accel, boolean moveSelection) {
        Tile event = new Tile(612);
        event.data = new int[5];
        event.data[0] = screenX + originX;
        event.data[1] = screenY + originY;
        event.data[2] = speed;
        event.data[3] = accel;
        event.data[4] = toInt(moveSelection);
        return event;
    }

    /**
     * The highlight tween carries the layout target to the event's screen point. With
     * moveSelection set, the position is tweened toward the same point converted into layout
     * coordinates.
     */
    private void applySlotFadeIn(Tile event) {
        int x = layout.getTargetX();
        int y = layout.getTargetY();
        highlightBox.setTiming(event.data[2], event.data[3]);
        highlightBox.setRange(x, y, event.data[0], event.data[1]);
        if (toBoolean(event.data[4])) {
            selectionBox.setTiming(event.data[2], event.data[3]);
            int startX = layout.getX();
            int startY = layout.getY();
            int endX = layout.fromScreenX(event.data[0]);
            int endY = layout.fromScreenY(event.data[1]);
            selectionBox.setRange(startX, startY, endX, endY);
        }
    }

    /**
     * Completion is judged by highlightBox alone; selectionBox just advances alongside it.
     */
    private boolean tickSlotFade(Tile event) {
        boolean done = highlightBox.advance();
        layout.setTarget(highlightBox.getX(), highlightBox.getY());
        if (toBoolean(event.data[4])) {
            selectionBox.advance();
            int x = selectionBox.getX();
            int y = selectionBox.getY();
            layout.setPosition(x, y);
        }
        return done;
    }

    public Tile newOverlayEvent(boolean vertical, int width, int color) {
        Tile event = new Tile(611);
        event.data = new int[3];
        event.data[0] = toInt(vertical);
        event.data[1] = width;
        event.data[2] = color;
        return event;
    }

    /**
     * The ramp length is screen width for vertical mode and screen height otherwise.
     */
    private void applyOverlay(Tile event) {
        overlayVertical = toBoolean(event.data[0]);
        if (overlayVertical) {
            overlay = new ColorRamp(ScreenSize.screenWidth, true);
        } else {
            overlay = new ColorRamp(ScreenSize.screenHeight, true);
        }
        overlay.fillGradient(event.data[1], event.data[2]);
    }

    /**
     * Booleans travel in event data as 1 or 0, and any nonzero value reads as true.
     */
    private boolean toBoolean(int value) {
        return value != 0;
    }

    private int toInt(boolean value) {
        return value ? 1 : 0;
    }

    public Tile newFadeEvent(int slotIndex, boolean fadeIn, boolean gradual) {
        Tile event;
        event = new Tile(606);
        event.data = new int[3];
        event.data[0] = slotIndex;
        event.data[1] = toInt(fadeIn);
        // The gradual flag is kept only when ScreenSize.enableByte is set; otherwise the fade is
        // instant.
        if (ScreenSize.enableByte) {
            event.data[2] = toInt(gradual);
        } else {
            event.data[2] = toInt(false);
        }
        return event;
    }

    /**
     * A fade-in turns the slot on at once under a full cover of 100. A fade-out starts uncovered
     * at 0, and the slot stays on until tickFade finishes.
     */
    private void applyFade(Tile event) {
        fadeActive = true;
        this.fadeTarget = toBoolean(event.data[1]);
        if (fadeTarget) {
            slotActive[event.data[0]] = fadeTarget;
            fadeLevel = 100;
        } else {
            fadeLevel = 0;
        }
        fadeGradually = toBoolean(event.data[2]);
    }

    /**
     * A gradual step moves 10 per poll, so 100 to 0 takes ten polls; an instant fade sets the
     * final level on the first poll. Only on completion is slotActive set, so a fade-out hides the
     * slot after it is fully covered.
     */
    private boolean tickFade(Tile event) {
        boolean done = false;
        if (fadeGradually) {
            if (fadeTarget) {
                fadeLevel = fadeLevel - 10;
                if (fadeLevel <= 0) {
                    fadeLevel = 0;
                    done = true;
                }
            } else {
                fadeLevel = fadeLevel + 10;
                if (fadeLevel >= 100) {
                    fadeLevel = 100;
                    done = true;
                }
            }
        } else {
            if (fadeTarget) {
                fadeLevel = 0;
            } else {
                fadeLevel = 100;
            }
            done = true;
        }
        if (done) {
            // Update visibility of slot
            slotActive[event.data[0]] = fadeTarget;
            fadeActive = false;
        }
        return done;
    }

    public Tile newCountdownEvent(int count) {
        Tile event = new Tile(607);
        event.data = new int[1];
        event.data[0] = count;
        return event;
    }

    private void applyCountdown(Tile event) {
        countdown = event.data[0];
    }

    /**
     * Decrements before comparing: a count of 3 finishes on the third poll, and 0 or less finishes
     * on the first.
     */
    private boolean tickCountdown(Tile event) {
        countdown--;
        if (countdown <= 0) {
            return true;
        }
        return false;
    }

    private void applyTextFlow(Tile event) {
        flow.setTarget(layout);
        flow.start(event.data[0]);
        flow.startLinear();
    }

    /**
     * slots is null until a 601 event has loaded it, so this event must come after one.
     */
    private void applySlotCell(Tile event) {
        slots[event.data[0]].selectCell(event.data[1]);
    }

    /**
     * Overlay, slots and the fade cover are clipped to the layout target bounds. Text is drawn
     * outside that clip. The title strip gets a dark backdrop only while bubbles exist.
     */
    public void paint(Graphics g) {
        DrawUtil.clearWithColor(g, backgroundColor);
        DrawUtil.pushClip(g);
        Rect bounds = layout.getTargetBounds();
        DrawUtil.setClipRect(g, bounds);
        paintOverlay(g);
        paintSlots(g);
        paintFade(g, bounds);
        DrawUtil.popClip(g);
        // draw text
        paintText(g);
        DrawUtil.pushClip(g);
        DrawUtil.setClipRect(g, titleBounds);
        if (effects.size() > 0) {
            Hud.drawRect(g, titleBounds, 0, 40, true);
        }
        Actor.drawEach(g, effects);
        DrawUtil.popClip(g);
    }

    private void paintOverlay(Graphics g) {
        if (overlay == null) {
            return;
        }
        if (overlayVertical) {
            overlay.paintVerticalBar(g, 0, 0, ScreenSize.screenHeight, false);
        } else {
            overlay.paintHorizontalBar(g, 0, 0, ScreenSize.screenWidth, false);
        }
    }

    private void paintFade(Graphics g, Rect bounds) {
        if (fadeLevel > 0) {
            Hud.drawRect(g, bounds, 0, fadeLevel, true);
        }
    }

    /**
     * Slot offsets are in layout coordinates and are converted to screen coordinates for painting.
     */
    private void paintSlots(Graphics g) {
        if (slots == null) {
            return;
        }
        int count = slots.length;
        for (int i = 0; i < count; i++) {
            if (slotActive[i]) {
                Piece slot = slots[i];
                slot.paint(g, layout.toScreenX(slot.getOffsetX()), layout.toScreenY(slot.getOffsetY()));
            }
        }
    }

    public Tile newSendEvent(int cmd, int param) {
        Tile tile = new Tile(620);
        tile.data = new int[2];
        tile.data[0] = cmd;
        tile.data[1] = param;
        return tile;
    }

    /**
     * applyReset narrows data[0] to a byte, so 200 arrives as -56. Slots, text and textSource are
     * dropped before control goes to GameController.
     */
    private void applyReset(Tile tile) {
        clearSlots();
        textSource = null;
        GameController.getInstance().start((byte) tile.data[0], tile.data[1]);
    }

    public Tile newLoadTextEvent(int textIndex) {
        Tile tile = new Tile(613);
        tile.data = new int[1];
        tile.data[0] = textIndex;
        return tile;
    }

    private void initTextBounds() {
        // Resolution index 12 gets a shorter box, 50 high at +180; others get 110 high at +200.
        // The height decides how many rows show before scrolling.
        if (ScreenSize.resolutionIndex == 12) {
            textBounds.setBounds(GameCanvas.offsetX + 10, GameCanvas.offsetY + 180, GameCanvas.canvasWidth - 20, 50);
        } else {
            textBounds.setBounds(GameCanvas.offsetX + 10, GameCanvas.offsetY + 200, GameCanvas.canvasWidth - 20, 110);
        }
    }

    private void applyLoadText(Tile tile) {
        if (textSource == null) {
            return;
        }
        if (textSource.getLines(tile.data[0]) == null) {
            textViews = null;
            textPages = null;
            return;
        }
        String[] pages = TextLayout.wrap(textSource.getLine(tile.data[0], 0), textBounds.width, DrawUtil.smallFont, 0, Hud.textLoader);
        int count = pages.length;
        this.textViews = new TextCursor[count];
        this.textPages = new TextLine[count];
        byte[] pairs = new byte[]{-1, -2};
        for (int i = 0; i < count; i++) {
            this.textPages[i] = Hud.textRenderer.createLine(pages[i], textBounds.width);
            this.textViews[i] = new TextCursor();
            this.textViews[i].setOffsets(pairs);
        }
        textViews[0].setLine(textPages[0]);
        textPage = 0;
        textScroll = 0;
    }

    /**
     * Rows are revealed one at a time, and the next row starts only when the current cursor
     * reports finished. A new row inherits the previous row's color.
     */
    private void advanceText() {
        if (textViews == null) {
            return;
        }
        if (textPage >= textViews.length) {
            return;
        }
        // wait for complete rendering
        if (!textViews[textPage].isFinished()) {
            return;
        }
        textPage++;
        // scroll up if not visible
        if (textPage < textViews.length && (((textPage + 1) * lineHeight) - textScroll) > textBounds.height) {
            textScroll = textScroll + lineHeight;
        }
        if (textPage < textViews.length) {
            textViews[textPage].setLine(textPages[textPage]);
            textViews[textPage].setColor(textViews[textPage - 1].getColor());
        }
    }

    /**
     * Rows not yet started have no line and are skipped, but they still take their row space.
     */
    private void paintText(Graphics g) {
        if (textViews == null) {
            return;
        }
        DrawUtil.pushClip(g);
        DrawUtil.setClipRect(g, textBounds);
        int top = textBounds.y - textScroll;
        int left = textBounds.x;
        for (int i = 0; i < textViews.length; i++) {
            if (textViews[i].getLine() != null) {
                textViews[i].paint(g, left, top, Graphics.TOP | Graphics.LEFT, null);
            }
            top = top + lineHeight;
        }
        DrawUtil.popClip(g);
    }

    public Tile newSlotCellEvent(int slot, int cellIndex) {
        Tile tile = new Tile(609);
        tile.data = new int[2];
        tile.data[0] = slot;
        tile.data[1] = cellIndex;
        return tile;
    }

    public Tile newSlotTweenEvent(int slot, int x, int y) {
        Tile tile = new Tile(605);
        tile.data = new int[3];
        tile.data[0] = slot;
        tile.data[1] = x;
        tile.data[2] = y;
        return tile;
    }

    public Tile newBackgroundColorEvent(int color) {
        Tile tile = new Tile(604);
        tile.data = new int[1];
        tile.data[0] = color;
        return tile;
    }

    /**
     * The caller's array becomes the event data; loadSlots copies its values into slotValues.
     */
    public Tile newLoadSlotsEvent(int[] kinds) {
        Tile event = new Tile(601);
        event.data = kinds;
        return event;
    }

    public Tile newFlowEvent(int amount) {
        Tile tile = new Tile(608);
        tile.data = new int[1];
        tile.data[0] = amount;
        return tile;
    }

    public Tile newBubbleEvent(int slotIndex, int cell, int time) {
        Tile tile = new Tile(621);
        tile.data = new int[3];
        tile.data[0] = slotIndex;
        tile.data[1] = cell;
        tile.data[2] = time;
        return tile;
    }

    /**
     * The bubble reuses the slot's piece and rises along the screen's center column. With bottomY
     * 300, it goes from 320 to 220, passing through the strip at 240 to 300.
     */
    private void createBubble(int slotIndex, int cell, int time) {
        StoryBubble bubble = new StoryBubble(slots[slotIndex], cell, time);
        bubble.setPath(ScreenSize.halfWidth, buttonY, ScreenSize.halfWidth, rowY);
        effects.addElement(bubble);
    }

    private void applySlotTween(Tile tile) {
        slotTweens[tile.data[0]].setTarget(tile.data[1], tile.data[2]);
    }

    private void applyBackgroundColor(Tile tile) {
        backgroundColor = tile.data[0];
    }

    /**
     * titleBounds is built from rowY before rowY is lowered by 20, so the bubble path ends 20
     * pixels above the strip.
     */
    private void initLayout() {
        buttonY = GameCanvas.bottomY + 20;
        rowY = GameCanvas.bottomY - 60;
        titleBounds = new Rect(0, rowY, ScreenSize.screenWidth, GameCanvas.bottomY - rowY);
        rowY = rowY - 20;
    }
}
