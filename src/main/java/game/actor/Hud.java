/*
 * Draws a framed message box near the vertical middle of the screen and builds, scrolls and paints
 * clipped text blocks. A lazily created singleton owns the current message line and its cursor.
 * Two static tables map every TextLine made by createScrollText to a Placement (the visible box
 * and scroll position) and to a TextCursor (color and painting). init must run before setText,
 * draw or createScrollText, because those rely on textRenderer and currentLabel. When the device
 * lacks alpha support, translucent fills fall back to drawing every other row.
 */
package game.actor;

import app.board.ColorUtil;
import app.draw.BaseCanvas;
import app.draw.DrawUtil;
import app.draw.ScreenSize;
import app.geom.Rect;
import app.geom.Size;
import app.keypad.KeyMap;
import app.layout.text.Paragraphs;
import app.layout.text.Placement;
import app.layout.text.TextCursor;
import app.layout.text.TextLayout;
import app.layout.text.TextLine;
import app.layout.text.TokenRegistry;

import game.GameCanvas;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Hud {
    private static Hud instance;
    private TextCursor labelBox = new TextCursor();
    private static TextLine currentLabel;
    public TextCursor layoutStyle;
    public static TokenRegistry textLoader = new TokenRegistry();
    public static TextLayout textRenderer;
    /**
     * Both tables are keyed by the TextLine object. For a line not made by createScrollText,
     * getPlacement returns null, and scroll, isOverflowing, hasTextAbove, hasTextBelow and
     * drawScrollText then throw NullPointerException.
     */
    private static Hashtable placementCache = new Hashtable();
    private static Hashtable layoutCache = new Hashtable();
    /**
     * Blink counter that tick cycles through 0 to 9.
     */
    private byte frame;
    private Hud() {
    }

    public static Hud getInstance() {
        if (instance == null) {
            instance = new Hud();
        }
        return instance;
    }

    private static void cachePlacement(TextLine line, Placement placement) {
        placementCache.put(line, placement);
    }

    public static Placement getPlacement(TextLine line) {
        return (Placement)placementCache.get(line);
    }

    private static void cacheLayout(TextLine line, TextCursor cursor) {
        layoutCache.put(line, cursor);
    }

    public static TextCursor getLayout(TextLine line) {
        return (TextCursor)layoutCache.get(line);
    }

    /**
     * Builds the shared renderer with the device font and an empty current line. Each call
     * replaces textRenderer, which later createLine calls use.
     */
    public void init() {
        layoutStyle = new TextCursor();
        byte rowAlign = -1;
        byte colAlign = -2;
        byte[] alignments = {rowAlign,colAlign};

        layoutStyle.setOffsets(alignments);
        Font f = DrawUtil.getFont();
        textRenderer = new TextLayout(textLoader, f, 0, 2);
        currentLabel = new TextLine(textRenderer);
    }

    /**
     * The loop runs over the tokens array, so colors needs at least as many entries or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public static void registerColors(int[] colors, String[] tokens) {
        int count = tokens.length;

        for (int i = 0; i < count; ++i) {
            registerColor(colors[i], tokens[i]);
        }

    }

    public static void registerColor(int color, String token) {
        textLoader.registerColor(token, color);
    }

    public static void registerText(String token, String text) {
        textLoader.registerText(token, text);
    }

    /**
     * Every line gets a trailing newline, the last one included, so {"a","b"} becomes "a\nb\n".
     * The initial capacity is only the line count, and the buffer grows as needed.
     */
    public static String joinLines(String[] lines) {
        int count = lines.length;
        StringBuffer buffer = new StringBuffer(count);

        for (int i = 0; i < count; ++i) {
            buffer.append(new StringBuffer().append(lines[i]).append("\n").toString());
        }

        return buffer.toString();
    }

    public static void applyStyle(TextCursor cursor, int color) {
        cursor.setColor(color);
    }

    public static void applyDefaultStyle(TextCursor cursor) {
        applyStyle(cursor, 1300568);
    }

    public static void drawBackground(Graphics g, int color, int alpha) {
        drawRect(g, 0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight, color, alpha, true);
    }

    public static void drawRect(Graphics g, Rect rect, int color, int alpha, boolean solid) {
        drawRect(g, rect.x, rect.y, rect.width, rect.height, color, alpha, solid);
    }

    /**
     * With alpha support, alpha is a percentage turned into an alpha channel on the color, and
     * solid is ignored. Without it, solid chooses between a full fill and the line pattern below.
     */
    public static void drawRect(Graphics g, int x, int y, int width, int height, int color, int alpha, boolean solid) {
        if (ScreenSize.enableAlpha) {
            DrawUtil.drawFilledRect(g, x, y, width, height, ColorUtil.withAlpha(ColorUtil.percentToAlpha(alpha), color));
        } else {
            g.setColor(color);
            if (solid) {
                g.fillRect(x, y, width, height);
            } else {
                // Without alpha support, a translucent fill is faked by drawing every second line.
                int left = x;
                int right = left + width - 1;


                // Rows start at y and step by 2. For example, height 5 draws rows y, y+2 and y+4.
                for (int row = 0; row < height; row += 2) {
                    g.drawLine(left, y + row, right, y + row);
                }
            }

        }

    }

    public static void drawFrame(Graphics g, int x, int y, int width, int height) {
        int lightColor = 14145461;
        int darkColor = 5658184;
        drawRect(g, x, y, width, height, 0, 60, true);
        int left = x;
        int right = x + width - 1;
        int top = y;
        int bottom = y + height - 1;
        int innerTop = top + 2;
        int innerBottom = bottom - 2;
        g.setColor(lightColor);
        g.drawLine(left, top, right, top);
        g.drawLine(left, bottom, right, bottom);
        g.setColor(darkColor);
        g.drawLine(left, innerTop, right, innerTop);
        g.drawLine(left, innerBottom, right, innerBottom);
    }

    /**
     * Centers the line on x and splits the spare height evenly. For example, y 80, height 80 and a
     * 30 px line give top 105. Anchor 17 equals Graphics.HCENTER | Graphics.TOP.
     */
    public void drawCentered(Graphics g, int x, int y, int width, int height) {
        Size size = currentLabel.getSize();
        int centerX = x + width / 2;
        int top = y + (height - size.height) / 2;
        labelBox.paint(g, centerX, top, 17, null);
    }

    public void draw(Graphics g) {
        Rect bounds = computeBounds();
        drawFrame(g, bounds.x, bounds.y, bounds.width, bounds.height);
        drawCentered(g, bounds.x, bounds.y, bounds.width, bounds.height);
    }

    /**
     * The box spans the canvas width and a quarter of the screen height, centered in the space
     * left above a 23 px bottom margin. For example, screenHeight 320 gives height 80 and top (320
     * - 23 - 80) / 2 = 108.
     */
    public Rect computeBounds() {
        int top = computeOffset(ScreenSize.screenHeight >> 2);
        return new Rect(GameCanvas.offsetX, top, GameCanvas.canvasWidth, ScreenSize.screenHeight >> 2);
    }

    /**
     * Wraps the text to 16 px less than the canvas width, resets the label color to the default,
     * and finishes the cursor so that drawCentered paints the new line.
     */
    public void setText(String text) {
        applyDefaultStyle(labelBox);
        currentLabel = textRenderer.createLine(text, GameCanvas.canvasWidth - 16);
        labelBox.setLine(currentLabel);
        labelBox.finish();
    }

    public void setTextIn(String text, Rect box) {
        applyDefaultStyle(labelBox);
        currentLabel = textRenderer.createLine(text, box.width);
        labelBox.setLine(currentLabel);
        labelBox.finish();
    }

    public int computeOffset(int height) {
        byte margin = 23;
        byte padding = 0;
        return (ScreenSize.screenHeight - margin - padding - height) / 2;
    }

    public void tick() {
        ++frame;
        if (frame >= 10) {
            frame = 0;
        }

    }

    /**
     * True when frame is 1 to 9, which is nine of every ten ticks.
     */
    public boolean isBlinking() {
        boolean blinking = false;
        if (frame > 0) {
            blinking = true;
        }

        return blinking;
    }

    /**
     * Converts paragraph markers to line breaks, then wraps the text to the box width.
     */
    private static TextLine makeLine(String text, Rect box) {
        TextLine line = new TextLine(textRenderer);
        String converted = Paragraphs.toLineBreaks(text);
        return textRenderer.createLine(converted, box.width);
    }

    /**
     * The placement box copies the size of box with its origin moved to (0,0); drawScrollText adds
     * the screen offset back. Alignment code 2 is used when pinned, 5 when the text fits, and 1
     * when it overflows. For example, a 100 px box with 80 px of text gets 5.
     */
    private static void fillPlacement(Rect box, TextLine line, boolean pinned) {
        Placement placement = new Placement();
        placement.setAnchor(line);
        Rect area = new Rect();
        area.setRect(box);
        area.x = 0;
        area.y = 0;
        placement.setBox(area);
        cachePlacement(line, placement);
        if (pinned) {
            placement.align((byte) 2);
        } else if (area.height >= line.getTotalHeight()) {
            placement.align((byte) 5);
        } else {
            placement.align((byte) 1);
        }

    }

    /**
     * Uses the same default color as applyDefaultStyle. Unlike createScrollTextAligned, this does
     * not call finish.
     */
    private static void fillLayout(Rect box, TextLine line) {
        TextCursor cursor = new TextCursor();
        cursor.setColor(1300568);
        cursor.setLine(line);
        cacheLayout(line, cursor);
    }

    public static TextLine createScrollText(String[] lines, Rect box, boolean pinned) {
        return createScrollText(joinLines(lines), box, pinned);
    }

    public static TextLine createScrollText(String text, Rect box, boolean pinned) {
        TextLine line = makeLine(text, box);
        fillPlacement(box, line, pinned);
        fillLayout(box, line);
        return line;
    }

    /**
     * Replaces the alignment that fillPlacement chose and finishes the cursor so that the line can
     * be painted.
     */
    public static TextLine createScrollTextAligned(String text, Rect box, byte alignment) {
        TextLine line = createScrollText(text, box, false);
        getPlacement(line).align(alignment);
        getLayout(line).finish();
        return line;
    }

    /**
     * When not clamped and the placement reports beforeStart, it is realigned with code 3 before
     * the move.
     */
    private static void scroll(TextLine line, int delta, boolean clamp) {
        Placement placement = getPlacement(line);
        if (!clamp) {
            if (placement.beforeStart()) {
                placement.align((byte) 3);
            }
        }

        placement.move(delta, clamp);
    }

    /**
     * Adds -2 while down is held or +4 while up is held, with down taking precedence. For example,
     * delta 1 with down held becomes -1. The move is never clamped.
     */
    public static void autoScroll(TextLine line, int delta) {
        int down = -2;
        int up = 4;
        if (BaseCanvas.stateManager.wasHeld(KeyMap.COMBO_DOWN_KEY8)) {
            delta += down;
        } else if (BaseCanvas.stateManager.wasHeld(KeyMap.COMBO_UP_KEY2)) {
            delta += up;
        }

        scroll(line, delta, false);
    }

    /**
     * Only text taller than its box moves. Holding down, or a menuDown press ending this tick,
     * gives -4; otherwise holding up, or a menuUp press ending, gives +4. This needs
     * ActorSet.initMenuSlots to have run first.
     */
    public static void scrollByKeys(TextLine line) {
        int offset = 0;
        int down = -4;
        int up = 4;
        if (isOverflowing(line)) {

            if (!BaseCanvas.stateManager.wasHeld(KeyMap.COMBO_DOWN_KEY8) && !ActorSet.menuDown.isFinished()) {
                if (BaseCanvas.stateManager.wasHeld(KeyMap.COMBO_UP_KEY2) || ActorSet.menuUp.isFinished()) {
                    offset = up;
                }
            } else {
                offset = down;
            }
        }

        scroll(line, offset, true);
    }

    /**
     * Returns the placement's atStart flag as is; hasTextBelow likewise returns atEnd.
     */
    public static boolean hasTextAbove(TextLine line) {
        return getPlacement(line).atStart();
    }

    public static boolean hasTextBelow(TextLine line) {
        return getPlacement(line).atEnd();
    }

    public static boolean isOverflowing(TextLine line) {
        Placement placement = getPlacement(line);
        Rect box = placement.getBox();
        TextLine anchor = placement.getAnchor();
        return box.getHeight() < anchor.getTotalHeight();
    }

    /**
     * Clips to the placement box shifted by (dx, dy), centers the text in the clip, and starts it
     * at the placement's current top plus dy. The push and pop around the paint restore the
     * caller's clip.
     */
    public static void drawScrollText(Graphics g, TextLine line, int dx, int dy) {
        Placement placement = getPlacement(line);
        Rect clip = new Rect(placement.getBox());
        clip.x += dx;
        clip.y += dy;
        int centerX = clip.getCenterX();
        int top = placement.getTop() + dy;
        TextCursor cursor = getLayout(line);
        DrawUtil.pushClip(g);
        DrawUtil.setClipRect(g, clip);
        cursor.paint(g, centerX, top, 17, clip);
        DrawUtil.popClip(g);
    }
}
