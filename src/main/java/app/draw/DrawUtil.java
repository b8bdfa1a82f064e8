/*
 * Static drawing helpers for MIDP Graphics. They cover styled text (plain, one-pixel shadow or
 * eight-way outline) driven by shared colour and style fields, rectangle fills through Nokia
 * DirectGraphics polygons, full-screen clears, a last-in-first-out stack of saved clip rectangles,
 * font setup with cached metrics, a crosshair, and sending a text message over a wireless
 * messaging connection. All state is static and shared by every caller, so a style or font set by
 * one piece of drawing code stays in effect for the next. The static initializer loads the three
 * system fonts and creates the clip stack before any method can run.
 */
package app.draw;

import com.nokia.mid.ui.DirectUtils;

import app.board.FrameSet;
import app.geom.Rect;

import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class DrawUtil {


    /**
     * These three fields are read only by drawStyledString and drawStyledChar; the helpers that
     * take explicit colours ignore them.
     */
    private static int textColor;
    private static int shadowColor;
    private static int textStyle;

    public static Font smallFont;
    public static Font mediumFont;
    public static Font largeFont;

    /**
     * Null until setFont is first called, so getFont returns null before then; cjkCharWidth and
     * fontHeight change only through setFont.
     */
    private static Font currentFont;
	public static int cjkCharWidth;
    public static int fontHeight;

    /**
     * One stack shared by every Graphics object, not one per context.
     */
    private static Vector clipStack;

    static {
        initFonts();
        clipStack = new Vector();
    }

    private DrawUtil() {
    }

    // ── Text Style ──

    public static void setTextColor(int color) {
        textColor = color;
    }

    public static void setShadowColor(int color) {
        shadowColor = color;
    }

    // 0 = plain, 1 = shadow, 2 = outline
    public static void setTextStyle(int style) {
        textStyle = style;
    }

    /**
     * Style 0 sets the Graphics colour to textColor and leaves it set, while styles 1 and 2
     * restore the caller's colour afterwards. Any other style value draws nothing. Style 2 uses
     * shadowColor as the outline colour.
     */
    public static void drawStyledString(Graphics g, String s, int x, int y, int anchor) {
        switch (textStyle) {
            case 0:
                g.setColor(textColor);
                g.drawString(s, x, y, anchor);
                break;
            case 1:
                drawStringShadow(g, s, x, y, textColor, shadowColor, anchor);
                break;
            case 2:
                drawStringOutline(g, s, x, y, textColor, shadowColor, anchor);
                break;
        }
    }

    /**
     * Same dispatch as drawStyledString, for a single character.
     */
    public static void drawStyledChar(Graphics g, char c, int x, int y, int anchor) {
        switch (textStyle) {
            case 0:
                g.setColor(textColor);
                g.drawChar(c, x, y, anchor);
                break;
            case 1:
                drawCharShadow(g, c, x, y, textColor, shadowColor, anchor);
                break;
            case 2:
                drawCharOutline(g, c, x, y, textColor, shadowColor, anchor);
                break;
        }
    }

    // ── Image Helpers ──

    public static void drawImageRef(Graphics g, FrameSet ref, int x, int y, int anchor) {
        // Only the frame set's first image is drawn.
        g.drawImage(ref.getFirstImage(), x, y, anchor);
    }

    public static void drawImageRegion(Graphics g, Image src, int x_src, int y_src,
            int width, int height, int transform, int x_dest, int y_dest, int anchor) {
        g.drawRegion(src, x_src, y_src, width, height, transform, x_dest, y_dest, anchor);
    }

    // ── Rect Fill / Line Helpers ──

    public static void drawFilledRect(Graphics g, int x, int y, int w, int h, int color) {
        fillRectPolygon(g, x, y, w, h, color);
    }

    /**
     * Corners run from x to x+w-1 and from y to y+h-1, so x=10, w=5 covers columns 10 through 14,
     * the same span as fillRect(10, y, 5, h). The colour goes straight to DirectGraphics
     * fillPolygon, which takes an ARGB value, and the Graphics current colour is left untouched.
     */
    private static void fillRectPolygon(Graphics g, int x, int y, int w, int h, int color) {
        int left = x, top = y, right = x + w, bottom = y + h;
        int pw = right - 1, ph = bottom - 1;
        DirectUtils.getDirectGraphics(g).fillPolygon(
            new int[] { left, pw, pw, left }, 0,
            new int[] { top, top, ph, ph }, 0,
            4, color
        );
    }

    public static void drawHorizontalLine(Graphics g, int x1, int x2, int y, int color) {
        drawFilledRect(g, x1, y, x2 - x1, 0, color);
    }

    public static void drawVerticalLine(Graphics g, int x, int y1, int y2, int color) {
        drawFilledRect(g, x, y1, 0, y2 - y1, color);
    }

    // ── Screen Clear ──

    public static void clearWithColor(Graphics g, int color) {
        // The clip is widened to the whole screen before the fill and is not restored, so any
        // earlier clip, including one saved with pushClip, must be reapplied afterwards.
        g.setClip(0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
        g.setColor(color);
        g.fillRect(0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
    }

    public static void clearScreen(Graphics g) {
        clearWithColor(g, 0);
    }

    // ── Text Style Helpers ──

    public static void drawCharShadow(Graphics g, char c, int x, int y,
            int textColor, int shadowColor, int anchor) {
        // The caller's colour is saved and put back at the end. The shadow is drawn first at (x+1,
        // y+1) so the main glyph covers the overlapping pixels.
        int origColor = g.getColor();
        // Shadow first
        g.setColor(shadowColor);
        g.drawChar(c, x + 1, y + 1, anchor);
        // Text on top
        g.setColor(textColor);
        g.drawChar(c, x, y, anchor);
        g.setColor(origColor);
    }

    public static void drawCharOutline(Graphics g, char c, int x, int y,
            int textColor, int outlineColor, int anchor) {
        int origColor = g.getColor();
        // Outline in 8 directions
        g.setColor(outlineColor);
        g.drawChar(c, x - 1, y - 1, anchor);
        g.drawChar(c, x,     y - 1, anchor);
        g.drawChar(c, x + 1, y - 1, anchor);
        g.drawChar(c, x - 1, y,     anchor);
        g.drawChar(c, x + 1, y,     anchor);
        g.drawChar(c, x - 1, y + 1, anchor);
        g.drawChar(c, x,     y + 1, anchor);
        g.drawChar(c, x + 1, y + 1, anchor);
        // Text on top
        g.setColor(textColor);
        g.drawChar(c, x, y, anchor);
        g.setColor(origColor);
    }

    public static void drawStringShadow(Graphics g, String text, int x, int y,
            int textColor, int shadowColor, int anchor) {
        // Same shadow scheme as drawCharShadow, applied to a whole string.
        int origColor = g.getColor();
        // Shadow first (1px offset)
        g.setColor(shadowColor);
        g.drawString(text, x + 1, y + 1, anchor);
        // Text on top
        g.setColor(textColor);
        g.drawString(text, x, y, anchor);
        g.setColor(origColor);
    }

    public static void drawStringOutline(Graphics g, String text, int x, int y,
            int textColor, int outlineColor, int anchor) {
        int origColor = g.getColor();
        // Outline in 8 directions
        g.setColor(outlineColor);
        g.drawString(text, x - 1, y - 1, anchor);
        g.drawString(text, x,     y - 1, anchor);
        g.drawString(text, x + 1, y - 1, anchor);
        g.drawString(text, x - 1, y,     anchor);
        g.drawString(text, x + 1, y,     anchor);
        g.drawString(text, x - 1, y + 1, anchor);
        g.drawString(text, x,     y + 1, anchor);
        g.drawString(text, x + 1, y + 1, anchor);
        // Text on top
        g.setColor(textColor);
        g.drawString(text, x, y, anchor);
        g.setColor(origColor);
    }

    // ── Font Management ──

    public static void initFonts() {
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    }

    public static void setFont(Font ft) {
        currentFont = ft;
        // Measures one fixed wide character in the new font. ft must not be null, because
        // currentFont is dereferenced at once.
        cjkCharWidth = currentFont.charWidth('\u8def');
        fontHeight = currentFont.getHeight();
    }

    public static Font getFont() {
        return currentFont;
    }

    // ── Clip Helpers ──

    public static void setClipRect(Graphics g, Rect r) {
        g.setClip(r.x, r.y, r.width, r.height);
    }

    public static void setClipBounds(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    /**
     * Saves the current clip of g so a matching popClip can restore it; pushes and pops must be
     * balanced, or later pops restore the wrong rectangle.
     */
    public static void pushClip(Graphics g) {
        Rect r = new Rect(g.getClipX(), g.getClipY(),
                g.getClipWidth(), g.getClipHeight());
        clipStack.addElement(r);
    }

    public static void popClip(Graphics g) {
        int len = clipStack.size();
        // Popping an empty stack does nothing and leaves the current clip as it is.
        if (len > 0) {
            int idx = len - 1;
            Rect r = (Rect) clipStack.elementAt(idx);
            g.setClip(r.x, r.y, r.width, r.height);
            clipStack.removeElementAt(idx);
        }
    }

    // ── Crosshair ──

    public static void drawCrosshair(Graphics g, int cx, int cy, int width, int height) {
        // For example, width 9 gives halfWidth 4 and a line from cx-4 to cx+4, which is nine
        // pixels. Width 8 also gives halfWidth 4, so even sizes draw one pixel wider. Both lines
        // use the Graphics object's current colour.
        int halfWidth = width >> 1;
        int halfHeight = height >> 1;
        g.drawLine(cx - halfWidth, cy, cx + halfWidth, cy);
        g.drawLine(cx, cy - halfHeight, cx, cy + halfHeight);
    }

    // ── SMS ──

    public static void sendSms(final String phone, final String message) throws Exception {
        doSendSms(phone, message);
    }

    private static void doSendSms(final String phone, final String message) throws Exception {
        String fullAddr = new StringBuffer().append("sms://").append(phone).toString();
        MessageConnection devConn = null;
        try {
            devConn = (MessageConnection) Connector.open(fullAddr);
            TextMessage m = (TextMessage) devConn.newMessage(MessageConnection.TEXT_MESSAGE);
            m.setPayloadText(message);
            devConn.send(m);
        } finally {
            if (devConn != null) devConn.close();
        }
    }
}
