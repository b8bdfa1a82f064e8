package app.control;

import app.stage.GameController;
import app.stage.StageScreen;
import game.actor2.Monster;
import game.actor2.Player2;
import game.entity.Gun;

// Turns the level events into score on the running stage, until its exit is reached.
public class Dispatcher {
    private static Dispatcher instance;

    public static Dispatcher getInstance() {
        if (instance == null) {
            instance = new Dispatcher();
        }
        return instance;
    }

    public void dispatch() {
    }

    // n events worth the given points each (the energy bar filling up sends 71, 1)
    public void dispatch(int points, int n) {
        StageScreen stage = GameController.getInstance().screen;
        // Score counts only while a stage is running and not yet marked ready. Once ready its
        // score is final, and with no stage the points are dropped.
        if (stage != null && !stage.ready) {
            stage.addScore(points * n);
        }
    }

    // a monster captured or killed: no points (template.spriteTableId is its sprite; the stars count the lives left, Portal)
    public void register(Monster m, Player2 p) {
    }

    // a gun fired by a spat monster
    public void dispatch(Gun g, Player2 p) {
        // A gun's reward counts as one event.
        dispatch(g.reward, 1);
    }

    // the exit is reached: Portal then marks the stage ready, and its score is final
    public void stop() {
    }
}
