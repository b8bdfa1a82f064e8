/*
 * Draws a one-line text button, with or without a background fill, and tells its listener when a
 * pointer is released inside its bounds. The constructors size it from the font and text.
 * paintColored and render each pick their colours from style and active. onPointerReleased tests
 * the canvas's shared pointer position against the button's rectangle.
 */
package ui;

import app.geom.Rect;


import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Button extends Panel {

    /**
     * When false, both paint methods use grey text and pointer releases are ignored.
     */
    public boolean active = true;
    /**
     * Chooses the colour scheme in paintColored and render; any value other than 0, 1 or 2 makes
     * render set the font and draw nothing.
     */
    public byte    style = 0;

    public Button(String text, Font f) {
        this.text = text;
        this.font = f;
        int t = f.stringWidth(text);
        // Height is the font height plus 2 pixels above and below; width is the text width plus
        // 24, so a 40-pixel label gives a 64-pixel button.
        this.height = font.getHeight() + 2 + 2;
        this.width = t + 10 + 10 + 4;
    }

    public static Button createButton(String text, Font f) {
        int t = f.stringWidth(text);
        Button result = new Button(text, f);
        // Replaces the constructor's width with a tighter one, the text width plus 8.
        result.width = t + 2 + 2 + 4;
        return result;
    }

    public Button(String text, Font f, int width) {
        this(text, f);
        this.width = width;
    }

    public final void paintText(Graphics g) {
    }

    public final void paintColored(Graphics g) {
        if (font != null) {
            g.setFont(font);
        }
        // Styles 0 and 2 fill the bounds before drawing the text; style 1 draws only text, orange
        // when active.
        switch (this.style) {
            case 0:
            case 2: {
                g.setColor(12703200);
                g.fillRect(x, y, width, height);
                if (this.active) {
                    g.setColor(0x000000);
                } else g.setColor(0x607b8b);
                // The text is centred on the midpoint of the bounds: x=10 and width=40 give a
                // centre x of 30.
                GeometryUtil.drawCenteredText(g, text, x + (width >> 1), y + (height >> 1));
                break;
            }
            case 1:
                if (this.active) {
                    g.setColor(0xff8f00);
                } else g.setColor(0x607b8b);
                GeometryUtil.drawCenteredText(g, text, x + (width >> 1), y + (height >> 1));
                break;
        }

    }

    public final void render(Graphics g) {
        if (font != null) {
            g.setFont(font);
        }
        // Styles 0 and 1 draw black text on the fill and style 2 draws white text; the fill is
        // blue when active and grey otherwise.
        switch (this.style) {
            case 1:
            case 0: {
                if (this.active) {
                    g.setColor(0x3296d4);
                } else
                    g.setColor(0x969696);
                g.fillRect(x, y, width, height);

                if (this.active) {
                    g.setColor(0x000000);
                } else g.setColor(0x607b8b);
                GeometryUtil.drawCenteredText(g, text, x + (width >> 1), y + (height >> 1));
                break;
            }

            case 2: {
                if (this.active) {
                    g.setColor(0x3296d4);
                } else
                    g.setColor(0x969696);
                g.fillRect(x, y, width, height);

                if (this.active) {
                    g.setColor(0xFFFFFF);
                } else g.setColor(0x607b8b);
                GeometryUtil.drawCenteredText(g, text, x + (width >> 1), y + (height >> 1));
                break;
            }
            default:
                break;
        }
    }

    public final void paintFill(Graphics g, int fillColor) {
    }

    public final void onPointerReleased() {
        // Event code 1 is sent only when a listener is set.
        if (active && Rect.isInside(app.GameCanvas.pointerX, app.GameCanvas.pointerY, x, y, width, height)) {
            System.out.println("**********button has pressed*********************");
            if (listener != null)
                listener.onAction(this, 1);
        }
    }
}
