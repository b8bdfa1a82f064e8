/*
 * Shows the game's info lines as one scroll text inside the progress-bar frame: enter lays the
 * text out in that frame's bounds, paint draws the frame, title sprite 2 and the text, and exit
 * scrolls it by -2.
 */
package app.screens;

import app.draw.ScreenSize;
import app.geom.Rect;
import app.layout.text.TextLine;
import game.GameCanvas;
import game.GameInfo;
import game.actor.ActorSet;
import game.actor.Hud;
import javax.microedition.lcdui.Graphics;

public class InfoScreen {
    // ==================== 单例 ====================
    private static InfoScreen instance;
    public Rect background = new Rect();
    private TextLine text;

    public static InfoScreen getInstance() {
        if (instance == null) {
            instance = new InfoScreen();
        }
        return instance;
    }

    private InfoScreen() {
        // default init done when entering
    }

    /**
     * Must run before paint, which reads text and the bounds it was laid out in.
     */
    public void enter() {
        background = GameCanvas.progressBar.getFrameBounds();
        text = Hud.createScrollText(Hud.joinLines(GameInfo.infoLines), background, true);
        Hud.getLayout(text).finish();
    }

    public void exit() {
        Hud.autoScroll(text, -2);
    }

    public void paint(Graphics g) {
        GameCanvas.progressBar.paint(g, true, 9275115);
        GameCanvas.getInstance().drawSprite(g, 2, ScreenSize.halfWidth, background.y - 3);
        Hud.drawScrollText(g, text, background.x, background.y);
        ActorSet.draw(g, (byte) 2);
    }

}
