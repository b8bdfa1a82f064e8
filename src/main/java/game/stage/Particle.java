package game.stage;

import app.board.Piece;
import game.actor2.Entity;
import javax.microedition.lcdui.Graphics;

public class Particle extends Entity {
    private int gravity;
    private int accel;
    private int radius;
    private int angle;
    private int angleStep;
    private ParticleSystem emitter;
    private int vx;
    private int vy;

    public void setEmitter(ParticleSystem particleSystem) {
        this.emitter = particleSystem;
    }

    public Particle(Piece piece, int angle, int accel, int gravity, int startX, int startY, int radius, int angleStep) {
        this.angle = angle;
        this.radius = radius;
        this.view = piece;
        this.accel = accel;
        this.gravity = gravity;
        this.angleStep = angleStep;
        this.vx = FixedMath.toFixed(startX);
        this.vy = FixedMath.toFixed(startY);
        setPosition(startX, startY);
    }

    @Override
    public void draw(Graphics graphics) {
        this.view.paint(graphics, this.posX, this.posY);
    }

    @Override
    public void update() {
        this.view.advanceFrame();
        this.vx += this.accel + this.emitter.getOffsetX();
        this.vy += this.gravity + this.emitter.getOffsetY();
        int newX = FixedMath.fromFixed(this.vx);
        // vertical wobble along a sine curve
        int newY = FixedMath.fromFixed(this.vy) + FixedMath.fromFixed(this.radius * FixedMath.sin(this.angle));
        this.angle += this.angleStep;
        setPosition(newX, newY);
    }
}
