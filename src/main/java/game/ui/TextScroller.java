/*
 * Shows wrapped text in a fixed-size box and, when the text is taller than the box, scrolls it a
 * line at a time. setText wraps the text to the box width and records each line's top offset; tick
 * then alternates between a pause and a scroll that stops at the next line start, wrapping so the
 * text re-enters from below after it has scrolled out. paint clips to the box and draws the text
 * shifted up by the current scroll offset.
 */
package game.ui;

import app.draw.DrawUtil;
import app.geom.Rect;
import app.layout.text.TextCursor;
import app.layout.text.TextLine;
import game.actor.Hud;
import javax.microedition.lcdui.Graphics;

public class TextScroller {

    private byte state;
    private Rect bounds;
    private TextLine layout;
    private int scrollOffset;
    /**
     * Pixels added per tick while scrolling, and ticks to wait at each stop; the constructor sets
     * them to 3 and 20.
     */
    private short scrollStep;
    private short pauseTicks;
    private int[] lineOffsets;
    private int timer;
    private TextCursor renderer;
    private int scrollLimit;

    public TextScroller(int width, int height) {
        this.scrollStep = 3;
        this.pauseTicks = 20;
        this.bounds = new Rect(0, 0, width, height);
        this.renderer = new TextCursor();
    }

    public void setText(String text) {
        this.layout = Hud.textRenderer.createLine(text, this.bounds.width);
        // Each entry is the sum of the earlier line heights plus spacing: heights 10, 10, 12 with
        // spacing 2 give 0, 12, 24.
        this.lineOffsets = new int[this.layout.getLineCount()];

        int offset = 0;
        for (int line = 0; line < this.lineOffsets.length; ++line) {
            this.lineOffsets[line] = offset;
            offset += this.layout.getLineHeight(line) + Hud.textRenderer.getLineSpacing();
        }

        this.scrollOffset = 0;
        this.renderer.setLine(this.layout);
        this.renderer.finish();
        this.setState((byte) 1);
    }

    // State 1 waits for the pause to run out, state 2 scrolls to the next line start.
    private void setState(byte state) {
        this.state = state;
        switch (this.state) {
            case 1:
                // The timer counts down from pauseTicks, and tick leaves the pause only once it
                // drops below zero, so a pause of 20 lasts 21 ticks.
                this.timer = this.pauseTicks;
                break;
            case 2:
                this.updateScrollLimit();
        }
    }

    public void tick() {
        if (this.layout == null) {
            return;
        }

        // Text that fits the box never scrolls.
        if (this.bounds.height >= this.layout.getTotalHeight()) {
            return;
        }

        switch (this.state) {
            case 1:
                --this.timer;
                if (this.timer < 0) {
                    this.setState((byte) 2);
                }
                break;
            case 2:
                // Once the text has scrolled past its end, it restarts one box height below the
                // top, so it scrolls back in and stops at offset 0.
                if (this.scrollOffset > this.layout.getTotalHeight()) {
                    this.scrollOffset = -this.bounds.height;
                    this.scrollLimit = 0;
                }

                this.scrollOffset += this.scrollStep;
                // Snapping to the limit keeps each stop exactly on a line start even when the step
                // overshoots it.
                if (this.scrollOffset >= this.scrollLimit) {
                    this.scrollOffset = this.scrollLimit;
                    this.setState((byte) 1);
                }
        }
    }

    private void updateScrollLimit() {
        // When the end of the text is already visible there is no line to stop at; the unbounded
        // limit keeps scrolling until the wrap in tick.
        if (this.scrollOffset + this.bounds.height > this.layout.getTotalHeight()) {
            this.scrollLimit = Integer.MAX_VALUE;
        } else {
            // Picks the last line start at or above the box's bottom edge, so the line cut by that
            // edge moves to the top. Example: offset 0, height 30 and starts 0, 12, 24, 36 give
            // 24.
            for (int i = this.scrollLimit = 0; i < this.lineOffsets.length && this.scrollOffset + this.bounds.height >= this.lineOffsets[i]; ++i) {
                this.scrollLimit = this.lineOffsets[i];
            }
        }
    }

    public void paint(Graphics g, int x, int y, int anchor) {
        if (this.layout == null) {
            return;
        }

        // The box follows the latest paint position, so the clip matches where the text is drawn.
        this.bounds.x = x;
        this.bounds.y = y;
        DrawUtil.pushClip(g);
        DrawUtil.setClipRect(g, this.bounds);
        int drawX = x;
        // Only the horizontal anchor bits move the x; the anchor itself is passed on unchanged to
        // the renderer.
        if ((anchor & Graphics.LEFT) != 0) {
            drawX = x;
        } else if ((anchor & Graphics.HCENTER) != 0) {
            drawX = this.bounds.getCenterX();
        } else if ((anchor & Graphics.RIGHT) != 0) {
            drawX = x + this.bounds.width;
        }

        int drawY = y - this.scrollOffset;
        this.renderer.paint(g, drawX, drawY, anchor, null);
        DrawUtil.popClip(g);
    }
}
