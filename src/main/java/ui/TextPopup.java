/*
 * Shows a block of text under a 25 px coloured title bar, in the overlay slot
 * GameCanvas.screens[1]. FIRE, key codes 99 or 98, or any pointer release close it by clearing
 * that slot.
 */
package ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class TextPopup extends BaseScreen {
    public TextPopup() {
        layout((byte) 1);
        clipX = x;
        // The content area begins 25 px below the top, under the title bar painted in paintFrame.
        clipY = y + 25;
        clipWidth = width;
        clipHeight = height - 25;
    }

    public final void showText(String text) {
        // The text is wrapped to the content width minus 11 px only to measure it: lines times
        // (font height + 1).
        int textWidth = clipWidth - 5 - 6;
        String[] lines = app.layout.text.TextLayout.wrapPlain(text, textWidth, Theme.smallFont, 0);
        int textHeight = lines.length * (Theme.smallFont.getHeight() + 1);
        ItemList2 textList = OptionList.createWrapped(text, textWidth, Theme.smallFont);
        addComponent(textList);
        // Short text fills the existing content area. Longer text grows the popup to textHeight +
        // 25 and centres it vertically, with y clamped at 0. On a 320 px screen with textHeight
        // 200, height becomes 225, y 47 and clipY 72.
        if (textHeight < clipHeight) {
            textList.setBounds(clipX, clipY, clipWidth, clipHeight);
        } else {
            height = textHeight + 25;
            clipHeight = textHeight;
            y = (app.GameCanvas.height - height)
                    / 2 > 0 ? (app.GameCanvas.height - height) / 2 : 0;
            clipY = y + 25;
            textList.setBounds(clipX, clipY, clipWidth, textHeight);
        }
    }

    public final void paintFrame(Graphics g) {
        g.setFont(Theme.smallFont);
        g.setClip(x, y, width, height);
        g.setColor(16777215);
        g.fillRect(x, y, width, height);
        g.setColor(0);
        g.drawRect(x, y, width - 1, height - 1);
        // 标题栏分三段着色
        int top = y;
        g.setColor(5876190);
        g.fillRect(x, top, width, 12);
        top += 12;
        g.setColor(3315412);
        g.fillRect(x, top, width, 11);
        top += 11;
        g.setColor(4159242);
        g.fillRect(x, top, width, 2);
    }

    public final void handleKey() {
        if (app.GameCanvas.pressedCode == Canvas.FIRE || app.GameCanvas.pressedCode == 99 ||
                app.GameCanvas.pressedCode == 98) {
            GameCanvas.screens[1] = null;
        }

    }

    public final void onPointerReleased() {
        GameCanvas.screens[1] = null;
    }

    public final void paint(Graphics g) {
        super.paint(g);
    }
}
