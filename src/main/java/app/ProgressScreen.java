/*
 * Shows either a progress bar or the subclass's own content. While active, each update advances
 * the shared static progress when finishing and leaves the progress state once it reaches
 * maxProgress; otherwise Ticker's update runs. Subclasses supply onStep, which receives each value
 * Ticker applies, and drawContent.
 */
package app;

import javax.microedition.lcdui.Graphics;

public abstract class ProgressScreen extends Ticker {
    public int width;
    public int height;
    public static int progress;
    public static int maxProgress = 10;
    private boolean active;
    private boolean finishing;

    public abstract void onStep(int step);

    public abstract void drawContent(Graphics g);

    public ProgressScreen() {
        width = GameCanvas.width;
        height = GameCanvas.height;
    }

    public static void idle() {
    }

    public final void update() {
        if (active) {
            if (finishing) {
                progress++;
            }
            if (progress >= maxProgress) {
                active = false;
                finishing = false;
            }
        } else {
            super.update();
        }
    }

    public final void onApply(int val) {
        onStep(val);
    }

    public final void draw(Graphics g) {
        if (active) {
            drawProgress(g);
        } else if (lastValue == -1) {
            System.out.println("  myscreen  尚未初始化  !!!!");
        } else {
            drawContent(g);
        }
    }

    protected void drawProgress(Graphics g) {
        int x = 0;
        int y = 0;
        // The bar is inset by one thirtieth of the width on each side, is one sixteenth of the
        // height tall, and ends at mid-height. Example: 240x320 gives barW 8, barH 20, barY 140
        // and an outline 224 wide; progress 4 with maxProgress 10 fills 224*5/10 = 112 pixels.
        int barW = width / 30;
        int barH = height / 16;
        int barX = barW;
        int barY = (height >> 1) - barH;
        int barTotalW = width - barW - barW;
        g.setClip(x, y, width, height);
        g.setColor(0x000000);
        g.fillRect(x, y, width, height);
        g.setColor(0x00ff00);
        g.drawRect(barX, barY, barTotalW, barH);
        g.fillRect(barX, barY, barTotalW * (progress + 1) / maxProgress, barH);
    }
}
