/*
 * Moves one sprite cell as an Actor along a two-leg path. The first leg runs from start to a
 * computed midpoint, then the bubble holds for a given number of update calls, then the second leg
 * runs from the midpoint to the end, after which the actor marks itself removed. setPath fills the
 * path and enters phase 1, so it has to run before the first update.
 */
package ui.story;

import app.board.Piece;

import game.actor2.Actor;

import javax.microedition.lcdui.Graphics;

public class StoryBubble extends Actor {

    private int cellIndex;
    private int delay;
    private Tween tween;
    private byte phase;
    private short startX;
    private short startY;
    private short midX;
    private short midY;
    private short endX;
    private short endY;
    private int frames;

    public void setState(byte state) {
        switch (state) {
            case 1:
                tween.setRange(startX, startY, midX, midY);
                break;

            case 2:
                // The hold is counted in update calls; update decrements before checking, so a
                // delay of 0 or less leaves phase 2 on the first call.
                frames = delay;
                break;

            case 3:
                tween.setRange(midX, midY, endX, endY);
                break;
        }
        this.phase = state;
    }

    protected void applyState(byte oldState, byte newState) {
    }

    public StoryBubble(Piece sprite, int cellIndex, int delay) {
        view = sprite;
        this.cellIndex = cellIndex;
        this.delay = delay;
        tween = new Tween();
        tween.setTiming(3, 0);
    }

    public void setPath(int startX, int startY, int endX, int endY) {
        this.startX = (short) startX;
        this.startY = (short) startY;
        this.endX = (short) endX;
        this.endY = (short) endY;
        this.midX = (short) ((startX + endX) / 2);
        // The midpoint lies halfway between the ends and is pushed down by half the sprite's
        // current height. For example, y from 320 to 220 with a height of 20 gives 270 + 10 = 280.
        this.midY = (short) ((startY + endY) / 2 + (view.createCurrentBounds().height / 2));
        setState((byte) 1);
    }

    public void update() {
        boolean end = tween.advance();
        setPosition(tween.getX(), tween.getY());
        switch (phase) {
            case 1:
                if (end) {
                    setState((byte) 2);
                }
                break;

            case 2:
                frames--;
                if (frames <= 0) {
                    setState((byte) 3);
                }
                break;

            case 3:
                if (end) {
                    setRemoved(true);
                }
                break;
        }
    }

    public void draw(Graphics g) {
        view.paintCell(g, cellIndex, 0, getPosX(), getPosY());
    }
}
