// Stand-in for Nokia's UI API (com.nokia.mid.ui), which no registry serves:
// fills a convex polygon, its edges included, in an ARGB colour within the clip, one row at a time
// through an RGB image (the emulator's drawRGB does not blend).
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectGraphics {

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    public void fillPolygon(int[] xs, int xOff, int[] ys, int yOff, int n, int argb) {
        int clipLeft = g.getClipX(), clipRight = clipLeft + g.getClipWidth() - 1;
        int top = Integer.MAX_VALUE, bottom = Integer.MIN_VALUE;
        for (int i = 0; i < n; i++) {
            top = Math.min(top, ys[yOff + i]);
            bottom = Math.max(bottom, ys[yOff + i]);
        }
        top = Math.max(top, g.getClipY());
        bottom = Math.min(bottom, g.getClipY() + g.getClipHeight() - 1);
        int[] line = new int[0];
        for (int y = top; y <= bottom; y++) {
            int left = Integer.MAX_VALUE, right = Integer.MIN_VALUE;
            for (int i = 0, j = n - 1; i < n; j = i++) {
                int x0 = xs[xOff + j], y0 = ys[yOff + j], x1 = xs[xOff + i], y1 = ys[yOff + i];
                if (y < Math.min(y0, y1) || y > Math.max(y0, y1)) continue;
                if (y0 == y1) {
                    left = Math.min(left, Math.min(x0, x1));
                    right = Math.max(right, Math.max(x0, x1));
                } else {
                    int x = x0 + (y - y0) * (x1 - x0) / (y1 - y0);
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
            }
            left = Math.max(left, clipLeft);
            right = Math.min(right, clipRight);
            int w = right - left + 1;
            if (w <= 0) continue;
            if (line.length < w) {
                line = new int[w];
                for (int k = 0; k < w; k++) line[k] = argb;
            }
            g.drawImage(Image.createRGBImage(line, w, 1, true), left, y, Graphics.TOP | Graphics.LEFT);
        }
    }
}
