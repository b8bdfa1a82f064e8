/*
 * A drifting sprite whose position is kept in fixed point, so sub-pixel speeds build up over
 * updates. Each update adds its own speed plus the emitter's current sway offsets, then adds a
 * sine wobble to the vertical position before drawing. setEmitter must be called before update,
 * because update reads the emitter's offsets.
 */
package game.stage;

import app.board.Piece;
import game.actor2.Entity;
import javax.microedition.lcdui.Graphics;

public class Particle extends Entity {
    private int speedY;
    private int speedX;
    private int radius;
    private int angle;
    private int angleStep;
    private ParticleSystem emitter;
    /**
     * Unrounded positions in fixed point; posX and posY hold the whole-pixel values that draw
     * uses.
     */
    private int fixedX;
    private int fixedY;

    public void setEmitter(ParticleSystem particleSystem) {
        this.emitter = particleSystem;
    }

    public Particle(Piece piece, int angle, int speedX, int speedY, int startX, int startY, int radius, int angleStep) {
        this.angle = angle;
        this.radius = radius;
        this.view = piece;
        this.speedX = speedX;
        this.speedY = speedY;
        this.angleStep = angleStep;
        this.fixedX = FixedMath.toFixed(startX);
        this.fixedY = FixedMath.toFixed(startY);
        setPosition(startX, startY);
    }

    @Override
    public void draw(Graphics graphics) {
        this.view.paint(graphics, this.posX, this.posY);
    }

    @Override
    public void update() {
        this.view.advanceFrame();
        this.fixedX += this.speedX + this.emitter.getOffsetX();
        this.fixedY += this.speedY + this.emitter.getOffsetY();
        int newX = FixedMath.fromFixed(this.fixedX);
        // vertical wobble along a sine curve
        int newY = FixedMath.fromFixed(this.fixedY) + FixedMath.fromFixed(this.radius * FixedMath.sin(this.angle));
        // The angle only advances after the wobble is computed, so the first update uses the
        // starting angle.
        this.angle += this.angleStep;
        setPosition(newX, newY);
    }
}
