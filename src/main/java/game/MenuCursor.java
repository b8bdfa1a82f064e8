/*
 * Moves the visible map region either by following an actor or by tweening toward a fixed point,
 * with a state byte choosing the mode: 1 follows the actor, 2 tweens, and any other value leaves
 * the view alone. Each update runs the current mode and then clamps the viewport and advances any
 * active shake. setTarget turns a centre point into a top-left corner clamped to the map, then
 * either jumps there at once or starts a tween that followTween plays frame by frame, setting
 * finished when it ends.
 */
package game;

import app.map.Region;
import app.map.Shaker;
import game.actor2.Actor;
import game.actor2.Entity;
import ui.story.Tween;

public class MenuCursor {

    private byte state;
    private Region view;
    private PathMapView map;
    private Shaker shaker;
    private Actor target;
    public boolean snapped = false;
    private Tween tween = new Tween();
    private int targetX;
    private int targetY;
    private boolean finished;

    public MenuCursor(Region view, PathMapView map, Shaker shaker) {
        this.view = view;
        this.map = map;
        this.shaker = shaker;
    }

    public void update() {
        if (state == 1) {
            // Runs every frame in follow mode, but the horizontal scroll only changes when the
            // actor has flagged an x change.
            followTarget();
        } else {
            if (state == 2) {
                followTween();
            }
        }
        // Runs in every state, so the viewport is clamped and the shake advances even when the
        // cursor is idle.
        clampAndShake();
    }

    public void start(Actor actor, boolean moveToFollow) {
        target = actor;
        if (moveToFollow) {
            // setTarget switches to tween mode, and the assignment below switches back to follow
            // mode; with immediate true the viewport has already jumped to the actor.
            setTarget(getFocusX((Entity) actor), getFocusY(actor), 0, true);
        }

        state = 1;
    }

    private void followTarget() {
        if (target.xChanged) {
            alignX();
            // Clearing the flag after aligning means the next horizontal scroll waits for the
            // actor's next x change.
            target.xChanged = false;
        }
        moveView();
    }

    private void alignX() {
        if (!map.canScrollX()) {
            return;
        }

        int x = target.getPosX();
        // Centres the view horizontally: for x 300 and a width of 240 the left edge becomes 180.
        view.setX(x - view.getWidth() / 2);
    }

    private void moveView() {
        int top = getViewTopFor(target);

        if (snapped) {
            view.setY(top);
        } else {
            // When not snapped, the new top is handed to addSample instead of being set directly.
            view.addSample(top);
        }
    }

    private final int getXOf(Entity entity) {
        return entity.getPosX();
    }

    private final int getViewTopFor(Actor actor) {
        return actor.getPosY() - view.getHeight() / 2;
    }

    public final int getFocusY(Actor actor) {
        // The half heights cancel, so the result equals the actor's y: for y 500 and height 320,
        // (500 - 160) + 160 = 500.
        return getViewTopFor(actor) + view.getHeight() / 2;
    }

    public final int getFocusX(Entity entity) {
        return getXOf(entity);
    }

    public void setTarget(int targetX, int targetY, int speed, boolean immediate) {
        state = 2;
        this.targetX = targetX;
        this.targetY = targetY;

        int startX = view.getX();
        int startY = view.getY();
        // startX and startY are read before clamping because clampToBounds changes only the target
        // fields, never the view.
        clampToBounds();

        if (immediate) {
            map.getViewport().reset(this.targetX, this.targetY);
            // clampToBounds has just cleared finished, so an immediate jump marks it done here.
            finished = true;
        } else {
            startTween(startX, startY, this.targetX, this.targetY, speed);
        }
    }

    private void startTween(int fromX, int fromY, int toX, int toY, int speed) {
        tween.setTiming(speed, 0);
        tween.setRange(fromX, fromY, toX, toY);
    }

    public boolean isFinished() {
        return finished;
    }

    private void clampToBounds() {
        int width = view.getWidth();
        int height = view.getHeight();
        // Turns the centre point into a top-left corner: a width of 240 and a targetX of 100 give
        // -20, which the check below raises to mapLeft.
        targetX -= width / 2;
        targetY -= height / 2;

        int mapLeft = map.getMinX();
        int mapRight = map.getMaxX();

        int mapTop = map.getMinY();
        int mapBottom = map.getMaxY();


        if (targetX < mapLeft) {
            targetX = mapLeft;
        } else if (targetX + width > mapRight) {
            targetX = mapRight - width;
        }

        if (targetY < mapTop) {
            targetY = mapTop;
        } else if (targetY + height > mapBottom) {
            targetY = mapBottom - height;
        }

        finished = false;
    }

    private void followTween() {
        if (!finished) {
            if (tween.advance()) {
                finished = true;
            }

            int tweenX = tween.getX();
            int tweenY = tween.getY();

            // The position is still applied on the frame where advance reports the end, so the
            // view lands on the tween's final point.
            view.setPosition(tweenX, tweenY);
        }
    }


    private void clampAndShake() {
        map.clampViewport();
        if (shaker.isActive()) {
            shaker.tick();
        }

    }

}
