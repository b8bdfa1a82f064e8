/*
 * Portal is an exit. It starts closed in state 3 on cell 0. A hit from a monster whose template
 * recordId is 3 moves it to state 2 on cell 1, which then requests state 1 on cell 2. In state 1,
 * player contact stops the dispatcher, awards score, marks the screen ready and removes the
 * portal.
 */
package game.entity;

import javax.microedition.lcdui.Graphics;

import app.control.Dispatcher;
import app.stage.GameController;
import game.Game;
import game.actor2.Actor;
import game.actor2.Monster;

public class Portal extends Entity {

    public Portal() {
        info.type = 14;
        category = 0;
    }

    public void onEnter() {
        alignTo(36);
        attachView();
        snapToPoint();
        // Bounds come from frame 0 rather than anchorFrame.
        applyFrameBounds(0);
        setState((byte) 3);
    }

    protected void applyState(byte state, byte direction) {
        switch (state) {
            case 1: // '\001'
                view.selectCell(2);
                break;

            case 2: // '\002'
                view.selectCell(1);
                break;

            case 3: // '\003'
                view.selectCell(0);
                break;
        }
    }

    protected void updateActive() {
        Actor a = Game.world.player;
        // Nothing happens while the player cannot act, so contact is not checked then.
        if (!a.canAct()) {
            return;
        }
        if (isRemoved()) {
            return;
        }
        switch (getState()) {
            case 1: // '\001'
                if (collidesWith(a)) {
                    Dispatcher.getInstance().stop();
                    // The score is lives times 317, so 3 lives give 951.
                    GameController.getInstance().screen.addScore(Game.world.player.lives * 317);
                    GameController.getInstance().screen.ready = true;
                    setRemoved(true);
                }
                break;

            case 2: // '\002'
                requestState((byte) 1);
                break;

            default:
                break;
        }
    }

    public void draw(Graphics g) {
        if (view != null) {
            int x = getScreenX();
            int y = getScreenY();
            view.paint(g, x, y);
        }
    }

    public void onHit(Monster m) {
        // Only a closed portal opens. Hits in states 1 and 2 are ignored.
        if (m.template.recordId == 3 && getState() == 3) {
            setState((byte) 2);
        }
    }
}
