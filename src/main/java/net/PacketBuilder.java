/*
 * Builds scripted command sequences as a CellGroup of Tile steps and hands each finished one to
 * PacketQueue. Call startPacket with the capacity, then add methods, each of which builds one Tile
 * (often through Game or StoryScreen factories) and passes it to enqueue. commit closes the chain,
 * queues it and sets the game state to 2. enqueue links the steps: each tile's mode is the slot of
 * the next one, and commit sets the last to -1 so PacketQueue knows where the sequence stops.
 * Codes gathered with addCode are held apart until addMovieLoad drains them.
 */
package net;

import app.geom.Rect;
import game.Game;
import game.actor2.Actor;
import game.ui.CellGroup;
import game.ui.OverlayScreen;
import game.ui.Tile;
import ui.story.StoryScreen;

import java.util.Vector;

public class PacketBuilder {
    private static PacketBuilder instance;
    /**
     * Group under construction; null before startPacket and after commit.
     */
    private CellGroup packet;
    /**
     * Number of tiles placed so far, which is also the slot the next tile goes into.
     */
    private int count;
    /**
     * Integer codes held for the next drainCodes call; neither startPacket nor commit clears them.
     */
    private Vector pending;

    public static PacketBuilder getInstance() {
        if (instance == null) {
            instance = new PacketBuilder();
        }
        return instance;
    }

    private PacketBuilder() {
        pending = new Vector();
    }

    public void startPacket(int size) {
        packet = new CellGroup(size);
        count = 0;
    }

    /**
     * Example: after startPacket the first three tiles go to slots 0, 1 and 2 and get modes 1, 2
     * and 3; commit then sets the third tile's mode to -1.
     */
    public void enqueue(Tile tile) {
        packet.setCell(count, tile);
        count++;
        tile.mode = (short) count;
    }

    public void commit() {
        // Marks the last tile as the end of the chain; PacketQueue completes the group when a
        // finished tile's mode falls outside 0 to cell count minus 1. The builder then drops its
        // reference, so startPacket must run again before more tiles are added.
        packet.getCell(count - 1).mode = -1;
        PacketQueue.getInstance().addTask(packet);
        Game.getInstance().setState((byte) 2);
        packet = null;
    }

    public void addPlayerMoveTo(int tx, int ty, int val) {
        // Tile coordinates are turned into pixel coordinates before being stored; kind 109 lies in
        // PacketQueue's 100 to 599 range, so it goes to the world component found by index, weight
        // and depth, of which only index is set here.
        int x = Actor.world.toPixelX(tx);
        int y = Actor.world.toPixelY(ty);
        Tile tile = new Tile();
        tile.kind = 109;
        tile.data = new int[3];
        tile.data[0] = x;
        tile.data[1] = y;
        tile.data[2] = val;
        tile.index = 1;
        enqueue(tile);
    }

    public void addObjMoveTo(int group, int id, int value, int x, int y) {
        // PacketQueue routes kinds 133 and 134 to the world component looked up from index, weight
        // and depth, which here hold group, id and value.
        Tile tile = new Tile(133);
        tile.data = new int[2];
        tile.data[0] = x;
        tile.data[1] = y;
        tile.index = group;
        tile.weight = id;
        tile.depth = value;
        enqueue(tile);
    }

    public void addTalk(int index) {
        enqueue(Game.getInstance().createTalkAction(index));
    }

    public void addCreateNpc(int npcId, int x, int y, int dir) {
        // Kinds below 100, as here and in the face and shake steps, are passed to Game.handleTile
        // by PacketQueue.
        Tile tile = new Tile(30);
        tile.data = new int[4];
        tile.data[0] = npcId;
        tile.data[1] = x;
        tile.data[2] = y;
        tile.data[3] = dir;
        enqueue(tile);
    }

    public void addDeleteNpc(int npcId) {
        Tile tile = new Tile(31);
        tile.data = new int[1];
        tile.data[0] = npcId;
        enqueue(tile);
    }

    public void addScreenAppear(int height, int frames) {
        enqueue(Game.getInstance().createBarsAction(height, frames));
    }

    public void addScreenDisappear(int height, int frames) {
        enqueue(Game.getInstance().createBarsAction(height, frames));
    }

    public void addFocusToObj(int group, int id, int value, int frames) {
        enqueue(Game.getInstance().createCameraAction(group, id, value, frames));
    }

    public void addFocusAtObj(int group, int id, int value) {
        enqueue(Game.getInstance().createFocusAction(group, id, value));
    }

    public void addFocusToPoint(int x, int y, int frames) {
        enqueue(Game.getInstance().createScrollAction(x, y, frames));
    }

    public void addObjSetDir(int group, int id, int value, int direction) {
        Tile tile = new Tile(134);
        tile.data = new int[1];
        tile.data[0] = direction;
        tile.index = group;
        tile.weight = id;
        tile.depth = value;
        enqueue(tile);
    }

    public void addShowFace(int start, int count, int value, int extra) {
        Tile tile = new Tile(32);
        tile.data = new int[4];
        tile.data[0] = start;
        tile.data[1] = count;
        tile.data[2] = value;
        tile.data[3] = extra;
        enqueue(tile);
    }

    public void addDeleteFace(int start, int count, int value) {
        Tile tile = new Tile(33);
        tile.data = new int[3];
        tile.data[0] = start;
        tile.data[1] = count;
        tile.data[2] = value;
        enqueue(tile);
    }

    public void addWait(int count) {
        enqueue(Game.getInstance().createWaitAction(count));
    }

    public void addFlash(int frames) {
        enqueue(Game.getInstance().createFlashAction(frames));
    }

    public void addShake() {
        enqueue(new Tile(35));
    }

    public void addStaticEffect(int spriteId, int x, int y, int wait, int dir, int variant) {
        // The factory takes its arguments in a different order: variant comes second and wait
        // last.
        enqueue(Game.getInstance().createEffectAction(spriteId, variant, x, y, dir, wait));
    }

    public void addGameState(int state) {
        enqueue(Game.getInstance().createStateAction(state));
    }

    public void addMovieViewport(int x, int y, int viewX, int viewY, int width, int height) {
        enqueue(StoryScreen.getInstance().newLayoutEvent(x, y, viewX, viewY, width, height));
    }

    public void addMovieViewportSize(int anchor, int speed, int accel, int width, int height) {
        enqueue(StoryScreen.getInstance().newCaretEvent(anchor, speed, accel, width, height));
    }

    public void addMovieMoveInScreen(int x, int y, int speed, int accel, boolean moveView) {
        enqueue(StoryScreen.getInstance().newSlotFadeEvent(x, y, speed, accel, moveView));
    }

    public void addMovieMoveInWorld(int x, int y, int speed, int accel) {
        enqueue(StoryScreen.getInstance().newSelectEvent(x, y, speed, accel));
    }

    public void addMovieGradient(boolean vertical, int startColor, int endColor) {
        enqueue(StoryScreen.getInstance().newOverlayEvent(vertical, startColor, endColor));
    }

    public void addMovieSpxShow(int slot, boolean shown, boolean fade) {
        enqueue(StoryScreen.getInstance().newFadeEvent(slot, shown, fade));
    }

    public void addMovieWait(int frames) {
        enqueue(StoryScreen.getInstance().newCountdownEvent(frames));
    }

    public void addMovieLevelToGame(int level, int subLevel) {
        enqueue(StoryScreen.getInstance().newSendEvent(level, subLevel));
    }

    public void addMovieLoad() {
        // Consumes every code gathered by addCode since the last drain.
        enqueue(StoryScreen.getInstance().newLoadSlotsEvent(drainCodes()));
    }

    public void addMovieText(int textId) {
        enqueue(StoryScreen.getInstance().newLoadTextEvent(textId));
    }

    public void addMovieSpxXY(int slot, int x, int y) {
        enqueue(StoryScreen.getInstance().newSlotTweenEvent(slot, x, y));
    }

    public void addMovieShake(int scale) {
        enqueue(StoryScreen.getInstance().newFlowEvent(scale));
    }

    public void addMovieTextEffect(int slot, int cell, int time) {
        enqueue(StoryScreen.getInstance().newBubbleEvent(slot, cell, time));
    }

    public void addMovieBgColor(int color) {
        enqueue(StoryScreen.getInstance().newBackgroundColorEvent(color));
    }

    public void addTrapTrigger(int code, int value) {
        enqueue(Game.getInstance().createTriggerAction(code, value));
    }

    public void addTutorialAction(int action) {
        enqueue(OverlayScreen.buildActionFrame(action));
    }

    public void addPrompt(int key, Rect rect, boolean tapRect, int textId) {
        enqueue(OverlayScreen.buildFrameAt(key, rect, tapRect, textId));
    }

    public void addCode(int code) {
        pending.addElement(new Integer(code));
    }

    public int[] drainCodes() {
        // Returns the codes in the order they were added and empties the list; with none pending
        // it returns an empty array.
        int[] result = new int[pending.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ((Integer) pending.elementAt(i)).intValue();
        }
        pending.removeAllElements();
        return result;
    }

    public void addMovieSpxAction(int slot, int action) {
        enqueue(StoryScreen.getInstance().newSlotCellEvent(slot, action));
    }

    public void ignoreObjUsable(int id, int map, int area, int state) {
    }
}
