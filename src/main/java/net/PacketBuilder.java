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
    private CellGroup packet;
    private int count;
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

    public void enqueue(Tile tile) {
        packet.setCell(count, tile);
        count++;
        tile.mode = (short) count;
    }

    public void commit() {
        packet.getCell(count - 1).mode = -1;
        PacketQueue.getInstance().addTask(packet);
        Game.getInstance().setState((byte) 2);
        packet = null;
    }

    public void sendSlot(int tx, int ty, int val) {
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

    public void sendRecord(int id, int w, int h, int x, int y) {
        Tile tile = new Tile(133);
        tile.data = new int[2];
        tile.data[0] = x;
        tile.data[1] = y;
        tile.index = id;
        tile.weight = w;
        tile.depth = h;
        enqueue(tile);
    }

    public void sendSelect(int index) {
        enqueue(Game.getInstance().selectTile(index));
    }

    public void sendQuad(int a, int b, int c, int d) {
        Tile tile = new Tile(30);
        tile.data = new int[4];
        tile.data[0] = a;
        tile.data[1] = b;
        tile.data[2] = c;
        tile.data[3] = d;
        enqueue(tile);
    }

    public void sendMode(int mode) {
        Tile tile = new Tile(31);
        tile.data = new int[1];
        tile.data[0] = mode;
        enqueue(tile);
    }

    public void sendPairOp(int a, int b) {
        enqueue(Game.getInstance().pairTile(a, b));
    }

    public void sendRequest(int a, int b) {
        enqueue(Game.getInstance().pairTile(a, b));
    }

    public void sendQuadOp(int a, int b, int c, int d) {
        enqueue(Game.getInstance().createCameraAction(a, b, c, d));
    }

    public void sendTriple(int a, int b, int c) {
        enqueue(Game.getInstance().tripleTile(a, b, c));
    }

    public void sendTripleOp(int a, int b, int c) {
        enqueue(Game.getInstance().createScrollAction(a, b, c));
    }

    public void sendTagged(int id, int w, int h, int key) {
        Tile tile = new Tile(134);
        tile.data = new int[1];
        tile.data[0] = key;
        tile.index = id;
        tile.weight = w;
        tile.depth = h;
        enqueue(tile);
    }

    public void sendFour(int start, int count, int value, int extra) {
        Tile tile = new Tile(32);
        tile.data = new int[4];
        tile.data[0] = start;
        tile.data[1] = count;
        tile.data[2] = value;
        tile.data[3] = extra;
        enqueue(tile);
    }

    public void sendThree(int start, int count, int value) {
        Tile tile = new Tile(33);
        tile.data = new int[3];
        tile.data[0] = start;
        tile.data[1] = count;
        tile.data[2] = value;
        enqueue(tile);
    }

    public void sendCount(int count) {
        enqueue(Game.getInstance().createWaitAction(count));
    }

    public void sendSingle(int val) {
        enqueue(Game.getInstance().valueTile(val));
    }

    public void sendClear() {
        enqueue(new Tile(35));
    }

    public void sendBlock(int a, int b, int c, int d, int e, int f) {
        enqueue(Game.getInstance().createAnimatedTile(a, f, b, c, e, d));
    }

    public void sendByte(int data) {
        enqueue(Game.getInstance().byteTile(data));
    }

    public void sendDrawRect(int x, int y, int w1, int w2, int w3, int h) {
        enqueue(StoryScreen.getInstance().newLayoutEvent(x, y, w1, w2, w3, h));
    }

    public void sendDraw5(int p1, int p2, int p3, int p4, int p5) {
        enqueue(StoryScreen.getInstance().newCaretEvent(p1, p2, p3, p4, p5));
    }

    public void sendDrawFlag(int p1, int p2, int p3, int p4, boolean flag) {
        enqueue(StoryScreen.getInstance().newSlotFadeEvent(p1, p2, p3, p4, flag));
    }

    public void sendDraw4(int p1, int p2, int p3, int p4) {
        enqueue(StoryScreen.getInstance().newSelectEvent(p1, p2, p3, p4));
    }

    public void sendToggle(boolean flag, int p1, int p2) {
        enqueue(StoryScreen.getInstance().newOverlayEvent(flag, p1, p2));
    }

    public void sendState(int p, boolean p2, boolean p3) {
        enqueue(StoryScreen.getInstance().newFadeEvent(p, p2, p3));
    }

    public void sendInt(int p) {
        enqueue(StoryScreen.getInstance().newCountdownEvent(p));
    }

    public void sendPair(int p, int p2) {
        enqueue(StoryScreen.getInstance().newSendEvent(p, p2));
    }

    public void sendCurrent() {
        enqueue(StoryScreen.getInstance().newLoadSlotsEvent(drainCodes()));
    }

    public void sendValue(int p) {
        enqueue(StoryScreen.getInstance().newLoadTextEvent(p));
    }

    public void sendTriad(int p, int p2, int p3) {
        enqueue(StoryScreen.getInstance().newSlotTweenEvent(p, p2, p3));
    }

    public void sendFetch(int p) {
        enqueue(StoryScreen.getInstance().newFlowEvent(p));
    }

    public void sendCompose(int p, int p2, int p3) {
        enqueue(StoryScreen.getInstance().newBubbleEvent(p, p2, p3));
    }

    public void sendStep(int p) {
        enqueue(StoryScreen.getInstance().newBackgroundColorEvent(p));
    }

    public void sendPairRaw(int code, int value) {
        enqueue(Game.getInstance().pairAltTile(code, value));
    }

    public void sendOp(int p) {
        enqueue(OverlayScreen.newSimpleFrame(p));
    }

    public void sendObject(int type, Rect nearRect, boolean ok, int value) {
        enqueue(OverlayScreen.buildFrameAt(type, nearRect, ok, value));
    }

    public void addCode(int code) {
        pending.addElement(new Integer(code));
    }

    public int[] drainCodes() {
        int[] result = new int[pending.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ((Integer) pending.elementAt(i)).intValue();
        }
        pending.removeAllElements();
        return result;
    }

    public void sendPairAlt(int p1, int p2) {
        enqueue(StoryScreen.getInstance().newSlotCellEvent(p1, p2));
    }

    public void sendNoop(int p1, int p2, int p3, int p4) {
    }
}
