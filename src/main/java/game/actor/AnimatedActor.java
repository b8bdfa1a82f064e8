/*
 * Models a button-like sprite actor that moves through five numbered states: 1 idle, 2 pressed, 3
 * selecting, 4 selected and 5 deselecting. Each state shows its own cell of the view. update runs
 * once per tick. In idle or selected it polls for a key or touch trigger; in the other states it
 * waits for the view's last frame and then moves on. Every update ends by advancing the view one
 * frame. When a press animation ends, the actor falls back to selected or idle, tells its listener
 * through onFinished, and reports isFinished for that tick only.
 */
package game.actor;

import app.board.Piece;
import app.draw.BaseCanvas;

import game.GameCanvas;

import javax.microedition.lcdui.Graphics;

public class AnimatedActor extends BaseActor{
    private short idleFrame;
    private short pressedFrame;
    private short deselectingFrame;
    private short selectedFrame;
    private short selectingFrame;
    private ActorCallback listener;
    /**
     * Starts at 0, so the constructor's setState(1) counts as a change and selects the idle cell.
     */
    private byte state;
    private boolean hasTarget;
    private boolean selected;
    private boolean finished;

    /**
     * Each actor builds its own Piece from baseView, so its current cell and frame live on that
     * object and not on the sheet passed in. Idle and selected share one cell.
     */
    public AnimatedActor(Piece baseView, int idlePose, int pressedPose, boolean skipSecondaryFrame) {
        this.view = new Piece(baseView);
        this.idleFrame = (short)idlePose;
        this.selectedFrame = (short)idlePose;
        this.pressedFrame = (short)pressedPose;
        this.view.selectCell(idlePose);
        if (skipSecondaryFrame) {
            this.view.setCellValue(2);
        }

        // The first bounds rectangle is built at (0,0); setPosX and setPosY replace it later.
        this.bounds = this.view.createRect(0, 0);
        this.selected = false;
        this.hasTarget = false;
        this.setState((byte) 1);
    }

    public void setListener(ActorCallback listener) {
        this.listener = listener;
    }

    /**
     * The cell is reselected only when the state actually changes. For example, setState(2) while
     * already pressed does not restart the press animation.
     */
    public void setState(byte newState) {
        if (this.state != newState) {
            this.state = newState;
            if (view != null) {
                switch(this.state) {
                    case 1:
                        this.view.selectCell(this.idleFrame);
                        break;
                    case 2:
                        this.view.selectCell(this.pressedFrame);
                        break;
                    case 3:
                        this.view.selectCell(this.selectingFrame);
                        break;
                    case 4:
                        this.view.selectCell(this.selectedFrame);
                        break;
                    case 5:
                        this.view.selectCell(this.deselectingFrame);
                        break;
                }
            }

        }
    }

    /**
     * Without a target, any change of selection drops straight to idle (1). With a target,
     * selecting plays state 3 and deselecting plays state 5.
     */
    public void setSelected(boolean value) {
        if (this.selected != value) {
            this.selected = value;
            if (this.hasTarget) {
                if (this.selected) {
                    this.setState((byte) 3);
                } else {
                    this.setState((byte) 5);
                }
            } else {
                this.setState((byte) 1);
            }

        }
    }

    public void tryPress() {
        if (this.canPress()) {
            this.press();
        }

    }

    /**
     * Blocks a second press while a press animation is playing.
     */
    private boolean canPress() {
        return this.state != 2;
    }

    private void press() {
        this.setState((byte) 2);
    }

    private void resetAnimation() {
        if (view != null) {
            this.returnToIdle();
        }

    }

    public void restart() {
        if (view != null) {
            this.returnToIdle();
        }

    }

    /**
     * After an animation, the actor rests in selected (4) if selected is set, otherwise in idle
     * (1).
     */
    private void returnToIdle() {
        if (this.selected) {
            this.setState((byte) 4);
        } else {
            this.setState((byte) 1);
        }

    }

    public void draw(Graphics g) {
        this.view.paint(g, this.getPosX(), this.getPosY());
    }

    public void update() {
        // Cleared on every call, so isFinished is true only for the one update in which a press
        // ended.
        this.finished = false;
        switch(this.state) {
            case 1:
            case 4:
                this.checkTrigger(this.layer);
                break;
            case 2:
                // This check runs before advanceFrame, so the last frame stays on screen for one
                // tick before the state ends. After the reset, the advance applies to the new
                // state's cell.
                if (this.view.isLastFrame()) {
                    this.resetAnimation();
                    if (this.listener != null) {
                        this.listener.onFinished(this);
                    }

                    this.finished = true;
                }
                break;
            case 3:
                if (this.view.isLastFrame()) {
                    this.setState((byte) 4);
                }
                break;
            case 5:
                if (this.view.isLastFrame()) {
                    this.setState((byte) 1);
                }
        }

        this.view.advanceFrame();
    }

    /**
     * Unlike BaseActor, this rebuilds bounds with getRectAt(0) after the position changes, when a
     * view exists.
     */
    public void setPosX(int x) {
        super.setPosX(x);
        if (this.view != null) {
            this.bounds = this.view.getRectAt(0);
        }

    }

    public void setPosY(int y) {
        super.setPosY(y);
        if (this.view != null) {
            this.bounds = this.view.getRectAt(0);
        }

    }

    public boolean isFinished() {
        return this.finished;
    }

    /**
     * This is reached only from idle or selected, so triggers are ignored while a press or a
     * transition plays. An unselected actor hands the trigger to its listener if it has one,
     * otherwise it presses itself; a selected actor always presses.
     */
    private void checkTrigger(int layer) {
        if (this.isTriggered()) {
            if (!this.selected) {
                if (this.listener != null) {
                    this.listener.onTrigger(this);
                } else {
                    this.tryPress();
                }

                if (this.hasTarget) {
                    this.setSelected(true);
                }
            } else {
                this.tryPress();
            }
        }

    }

    /**
     * Keys and touch are tested independently, and either one alone triggers. triggerKeys of -1
     * skips the key test, and the touch test uses this actor's layer.
     */
    public boolean isTriggered() {
        boolean triggered = false;
        if (this.triggerKeys != -1L && BaseCanvas.stateManager.wasPressed(this.triggerKeys)) {
            triggered = true;
        }

        if (this.bounds != null) {
            GameCanvas canvas = GameCanvas.getInstance();
            if (canvas.isRectPressed(this.bounds, this.layer)) {
                triggered = true;
            }
        }

        return triggered;
    }
}
