package game.ui2;

import app.draw.ScreenSize;
import app.splash.SplashScreen;
import game.GameCanvas;
import game.GameInfo;

import javax.microedition.lcdui.Graphics;

public class GameSession {
    private static GameSession instance;
    private SplashScreen engine;

    private GameSession() {
    }

    public static GameSession getInstance() {
        if (instance == null) {
            instance = new GameSession();
        }
        return instance;
    }

    public void init() {
        engine = new SplashScreen(GameInfo.soundEnabled);
        engine.setScreenSize(ScreenSize.screenWidth, ScreenSize.screenHeight, ScreenSize.swapSoftKeys);
    }

    public void update() {
        engine.update();
    }

    public void render(Graphics g) {
        engine.paint(g);
        if (engine.isFinished()) {
            if (engine.isAccepted()) {
                GameCanvas.getInstance().beginGame();
            } else {
                GameCanvas.getInstance().beginGameNoTime();
            }
            engine = null;
        }
    }
}
