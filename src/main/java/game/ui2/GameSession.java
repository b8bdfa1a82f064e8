/*
 * Single shared session that runs a SplashScreen. init builds the splash with the sound setting
 * and screen size, and update and render drive it. When render sees it finished, it starts the
 * game with or without sound depending on whether the splash was accepted.
 */
package game.ui2;

import app.draw.ScreenSize;
import app.splash.SplashScreen;
import game.GameCanvas;
import game.GameInfo;

import javax.microedition.lcdui.Graphics;

public class GameSession {
    private static GameSession instance;
    private SplashScreen splash;

    private GameSession() {
    }

    public static GameSession getInstance() {
        if (instance == null) {
            instance = new GameSession();
        }
        return instance;
    }

    public void init() {
        splash = new SplashScreen(GameInfo.soundEnabled);
        splash.setScreenSize(ScreenSize.screenWidth, ScreenSize.screenHeight, ScreenSize.swapSoftKeys);
    }

    public void update() {
        splash.update();
    }

    public void render(Graphics g) {
        splash.paint(g);
        if (splash.isFinished()) {
            if (splash.isAccepted()) {
                GameCanvas.getInstance().beginWithSound();
            } else {
                GameCanvas.getInstance().beginMuted();
            }
            // Dropping the splash means update and render must not run again on this session until
            // init is called.
            splash = null;
        }
    }
}
