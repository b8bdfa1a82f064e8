/*
 * Barrier lays out a row of sprites along the path given by its waypoints and lights one of them
 * at a time. onEnter builds a PathBuilder from the waypoints, takes a counter from it, and creates
 * one Piece per built point at that point's offset. Each tick, updateActive advances every
 * sprite's frame and moves the counter on once the lit sprite finishes its animation. draw maps
 * each sprite's offset through the viewport. The sprites array and route exist only after onEnter,
 * so updateActive and draw depend on it having run.
 */
package game.entity;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

import app.anim.PathBuilder;
import app.anim.PingPongCounter;
import app.board.Piece;
import app.geom.Point;
import app.map.Region;

public class Barrier extends Entity {

    public boolean startOpen;
    private Piece sprites[];
    private PathBuilder builder;
    private PingPongCounter route;

    public Barrier() {
        info.type = 28;
        category = 0;
    }

    public void load(DataInputStream dis) throws Exception {
        super.load(dis);
        startOpen = dis.readBoolean();
    }

    public void onEnter() {
        attachView();
        alignTo(36);
        builder = new PathBuilder();
        builder.setStepSize(16);
        for (int i = 0; i < waypoints.length; i++) {
            int x = waypoints[i][0];
            int y = waypoints[i][1];
            builder.addPoint(x, y);
        }

        builder.build();
        route = builder.newCounter();
        // startOpen picks the counter mode: 1 when true, 2 when false.
        route.setMode(startOpen ? (byte) 1 : 2);
        // The sprite count comes from the builder's points, not from waypoints.length, so it
        // follows the builder's stepping.
        int size = builder.pointCount();
        sprites = new Piece[size];
        for (int i = 0; i < size; i++) {
            sprites[i] = new Piece(view);
            Point p = builder.pointAt(i);
            sprites[i].setOffsetX(p.x);
            sprites[i].setOffsetY(p.y);
        }

        // Starts with sprite 0 lit.
        highlight(0);
    }

    protected void updateActive() {
        for (int i = 0; i < sprites.length; i++) {
            sprites[i].advanceFrame();
        }

        int current = route.getValue();
        // Only the lit sprite's last frame moves the route on. The route value indexes sprites, so
        // it has to stay within 0..sprites.length-1.
        if (sprites[current].isLastFrame()) {
            route.advance();
            current = route.getValue();
            highlight(current);
        }
    }

    private void highlight(int current) {
        for (int i = 0; i < sprites.length; i++) {
            // With frameBase 5, the lit sprite gets cell frameIndex(1) = 5 and every other sprite
            // gets frameIndex(0) = 4.
            if (i == current) {
                sprites[i].selectCell(frameIndex(1));
                continue;
            }
            sprites[i].selectCell(frameIndex(0));
        }

    }

    public void draw(Graphics g) {
        Region r = world.getViewport();
        for (int i = 0; i < sprites.length; i++) {
            Piece sprite = sprites[i];
            int x = r.toScreenX(sprite.getOffsetX());
            int y = r.toScreenY(sprite.getOffsetY());
            sprite.paint(g, x, y);
        }

    }

    public boolean isVisible() {
        return true;
    }
}
