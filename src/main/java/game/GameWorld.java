package game;

import app.util.ByteSource;
import app.util.MediaFactory;
import app.util.Measure;
import app.util.StringTable;
import game.actor2.Actor;
import game.actor2.Follower;
import game.actor2.Monster;
import game.actor2.Player2;
import game.actor2.PositionPacket;
import game.entity.Barrage;
import game.entity.Barrier;
import game.entity.Blinker;
import game.entity.Bomb;
import game.entity.Bounds;
import game.entity.Entity;
import game.entity.Guard;
import game.entity.Gun;
import game.entity.Lift;
import game.entity.Mine;
import game.entity.Portal;
import game.entity.Scroller;
import game.entity.Spawner;
import game.entity.Trigger;
import game.entity.TriggerSet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class GameWorld {

    public Player2 rootItem;
    public boolean hasRoot;
    public Vector items;
    public Vector overlays;
    public Vector normalEffects;
    public Vector priorityEffects;
    public Vector effectPool;
    private static boolean initialized;
    public Vector records;
    private int[] ids;
    private StringTable triggerSets;
    private StringTable guards;
    private StringTable boundsById;
    private Vector primaryGroup;
    public Vector secondaryGroup;
    public Vector tertiaryGroup;
    private Vector quaternaryGroup;
    public Vector fifthGroup;
    public Vector sixthGroup;
    public Vector bombGroup;
    public Vector barrageGroup;
    public Vector ninthGroup;
    public Vector tenthGroup;
    public Vector spawnerGroup;
    private Vector sortedGroup;
    private Vector activeGroup;
    private Vector extraGroup;

    public Actor getComponent(int group, int id, int value) {
        Actor found = null;
        switch(group) {
        case 1:
            found = this.rootItem;
            break;
        case 2:
            found = this.findById(this.items, value);
            break;
        case 6:
            found = this.findInGroup(id, value);
        }
        return found;
    }

    public GameWorld() {
        this.triggerSets = new StringTable();
        this.guards = new StringTable();
        this.boundsById = new StringTable();
        this.primaryGroup = new Vector();
        this.secondaryGroup = new Vector();
        this.tertiaryGroup = new Vector();
        this.quaternaryGroup = new Vector();
        this.fifthGroup = new Vector();
        this.sixthGroup = new Vector();
        this.bombGroup = new Vector();
        this.barrageGroup = new Vector();
        this.ninthGroup = new Vector();
        this.tenthGroup = new Vector();
        this.spawnerGroup = new Vector();
        this.sortedGroup = new Vector();
        this.activeGroup = new Vector();
        this.extraGroup = new Vector();
        this.items = new Vector();
        this.overlays = new Vector();
        this.normalEffects = new Vector();
        this.priorityEffects = new Vector();
        this.effectPool = new Vector();
        this.records = new Vector();
    }

    public void readRootItem(DataInputStream objectinputstream) throws Exception {
        this.hasRoot = objectinputstream.readBoolean();
        if(this.hasRoot) {
            this.rootItem = new Player2();
            this.rootItem.readDefaultLevel(objectinputstream);
        }
    }

    public void setupRoot() {
        this.rootItem.view = SpriteCache.getSprite(600001);
        this.rootItem.onEnter();
        this.activeGroup.addElement(this.rootItem);
    }

    public void readItems(DataInputStream objectinputstream) throws Exception {
        short cnt = objectinputstream.readShort();
        for(int i = 0; i < cnt; i++) {
            Monster item = new Monster();
            item.setRemoved(false);
            item.readData(objectinputstream);
            this.items.addElement(item);
        }
    }

    public Monster createItem(int spriteClassId) {
        Monster item = new Monster();
        item.loadStage(spriteClassId);
        item.attachView();
        this.items.addElement(item);
        this.activeGroup.addElement(item);
        return item;
    }

    public void startMusic() {
        SpriteCache.loadBank("/r7", new int[] {700001, 700002, 700003}, (int[][])null, false);
    }

    public void initItems() {
        int n = this.items.size();
        for (int i = 0; i < n; i++) {
            Monster m = (Monster)this.items.elementAt(i);
            m.attachView();
            m.onEnter();
            this.activeGroup.addElement(m);
        }
    }

    public Actor findById(Vector vector, int id) {
        int size = vector.size();
        for (int i = 0; i < size; i++) {
            Actor s = (Actor)vector.elementAt(i);
            if (s.hitbox.tileY == id) {
                return s;
            }
        }
        return null;
    }

    // Reuses a removed pooled effect; if none is free, the first one is restarted.
    private Follower acquireEffect(byte maxState, int posX, int posY) {
        for(int i = 0; i < this.effectPool.size(); i++) {
            Follower follower = (Follower)this.effectPool.elementAt(i);
            if(follower.isRemoved()) {
                follower.restart(maxState, posX, posY);
                return follower;
            }
        }
        Follower follower = (Follower)this.effectPool.elementAt(0);
        follower.restart(maxState, posX, posY);
        return follower;
    }

    public Follower spawnEffect(int data, int type, byte state, int posX, int posY) {
        if(data == 0) {
            return null;
        }
        if(data == 1100004) {
            return this.acquireEffect(state, posX, posY);
        }
        Follower follower = Follower.spawn(data, type, state, posX, posY);
        follower.setEnabled(true);
        if(this.isPriority(data)) {
            this.priorityEffects.addElement(follower);
        } else {
            this.normalEffects.addElement(follower);
        }
        return follower;
    }

    public Follower spawnEffectFrom(int subtype, int maxDisplayState, byte bytetype, Actor that) {
        if (subtype == 0) {
            return null;
        }
        Follower p = Follower.spawnFollowing(subtype, maxDisplayState, bytetype, that);
        p.setEnabled(true);
        if (this.isPriority(subtype)) {
            this.priorityEffects.addElement(p);
        } else {
            this.normalEffects.addElement(p);
        }
        return p;
    }

    public Follower findEffect(int subtype, int type) {
        Follower result;
        if (this.isPriority(subtype)) {
            result = this.findEffectIn(this.priorityEffects, subtype, type);
        } else {
            result = this.findEffectIn(this.normalEffects, subtype, type);
        }
        return result;
    }

    private Follower findEffectIn(Vector vector, int datatype, int type) {
        for (int i = vector.size() - 1; i >= 0; i--) {
            Follower p = (Follower)vector.elementAt(i);
            if (p.hitbox.kind == datatype && p.hitbox.tileY == type) {
                return p;
            }
        }
        return null;
    }

    private boolean isPriority(int maxState) {
        return false;
    }

    public void updateEffects() {
        Actor.updateAndRemove(this.priorityEffects);
        Actor.updateAndRemove(this.normalEffects);
        Actor.updateAll(this.effectPool);
    }

    public void paintPriority(Graphics g) {
        Actor.drawEach(g, this.priorityEffects);
    }

    public void paintEffects(Graphics g) {
        Actor.drawEach(g, this.effectPool);
        Actor.drawEach(g, this.normalEffects);
    }

    public static void initOnce() {
        if(initialized) {
            return;
        }
        initialized = true;
    }

    public void readRecords(DataInputStream objectinputstream) throws Exception {
        short cnt = objectinputstream.readShort();
        for(int i = 0; i < cnt; i++) {
            PositionPacket record = new PositionPacket();
            record.readFrom(objectinputstream);
            this.records.addElement(record);
        }
    }

    public void updateRecords() {
        this.updateAll(this.records);
    }

    private void updateAll(Vector vector) {
        for(int i = 0; i < vector.size(); i++) {
            Actor actor = (Actor)vector.elementAt(i);
            actor.onEnter();
        }
    }

    public void loadLevel(String filename) {
        try {
            ByteSource conn = new MediaFactory("/r3").open(filename);
            DataInputStream objectinputstream = new DataInputStream(new ByteArrayInputStream(conn.getBytes()));
            this.readFlags(objectinputstream);
            this.readTileMap(objectinputstream);
            this.readInfos(objectinputstream);
            this.readIds(objectinputstream);
            this.readGroups(objectinputstream);
            this.readRootItem(objectinputstream);
            this.readItems(objectinputstream);
            this.readRecords(objectinputstream);
            objectinputstream.close();
            conn = null;
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void readFlags(DataInputStream objectinputstream) throws Exception {
        short cnt = objectinputstream.readShort();
        for(int i = 0; i < cnt; i++) {
            TriggerSet ts = new TriggerSet();
            ts.load(objectinputstream);
            this.triggerSets.put(ts.id, ts);
        }
    }

    private void readTileMap(DataInputStream objectinputstream) throws Exception {
        short cnt = objectinputstream.readShort();
        for(int i = 0; i < cnt; i++) {
            Guard g = new Guard();
            g.load(objectinputstream);
            this.guards.put(g.id, g);
        }
    }

    private void readInfos(DataInputStream objectinputstream) throws Exception {
        short cnt = objectinputstream.readShort();
        for(int i = 0; i < cnt; i++) {
            Bounds info = new Bounds();
            info.load(objectinputstream);
            this.boundsById.put(info.x, info);
        }
    }

    private void readIds(DataInputStream objectinputstream) throws Exception {
        short cnt = objectinputstream.readShort();
        this.ids = new int[cnt];
        for(int i = 0; i < cnt; i++) {
            this.ids[i] = objectinputstream.readInt();
        }
    }

    // Reads a group of components; some are also registered for drawing by their kind.
    private void readGroup(DataInputStream objectinputstream, Vector vector) throws Exception {
        short cnt = objectinputstream.readShort();
        for(int i = 0; i < cnt; i++) {
            Entity item = createComponent(objectinputstream.readShort());
            item.load(objectinputstream);
            vector.addElement(item);
            if(item.isInterruptible()) {
                switch(item.getGroupId()) {
                case 1:
                    this.sortedGroup.addElement(item);
                    break;
                case 2:
                    this.activeGroup.addElement(item);
                    break;
                case 3:
                    this.extraGroup.addElement(item);
                    break;
                }
            }
        }
    }

    private static Entity createComponent(short type) {
        Entity item = null;
        switch(type) {
        case 12:
            item = new Lift();
            break;
        case 14:
            item = new Portal();
            break;
        case 22:
            item = new Scroller();
            break;
        case 28:
            item = new Barrier();
            break;
        case 17:
            item = new Gun();
            break;
        case 13:
            item = new Trigger();
            break;
        case 18:
            item = new Mine();
            break;
        case 55:
            item = new Bomb();
            break;
        case 56:
            item = new Barrage();
            break;
        case 57:
            item = new Blinker();
            break;
        case 88:
            item = new Spawner();
            break;
        }
        return item;
    }

    private void readGroups(DataInputStream objectinputstream) throws Exception {
        this.readGroup(objectinputstream, this.primaryGroup);
        this.readGroup(objectinputstream, this.secondaryGroup);
        this.readGroup(objectinputstream, this.tertiaryGroup);
        this.readGroup(objectinputstream, this.quaternaryGroup);
        this.readGroup(objectinputstream, this.fifthGroup);
        this.readGroup(objectinputstream, this.sixthGroup);
        this.readGroup(objectinputstream, this.bombGroup);
        this.readGroup(objectinputstream, this.barrageGroup);
        this.readGroup(objectinputstream, this.ninthGroup);
        this.readGroup(objectinputstream, this.tenthGroup);
        this.readGroup(objectinputstream, this.spawnerGroup);
    }

    public void resetGroups() {
        this.resetVector(this.primaryGroup);
        this.resetVector(this.secondaryGroup);
        this.resetVector(this.tertiaryGroup);
        this.resetVector(this.quaternaryGroup);
        this.resetVector(this.fifthGroup);
        this.resetVector(this.sixthGroup);
        this.resetVector(this.bombGroup);
        this.resetVector(this.barrageGroup);
        this.resetVector(this.ninthGroup);
        this.resetVector(this.tenthGroup);
        this.resetVector(this.spawnerGroup);
    }

    private void resetVector(Vector vector) {
        int size = vector.size();
        for(int i = 0; i < size; i++) {
            Entity actor = (Entity)vector.elementAt(i);
            actor.reset();
            actor.onEnter();
        }
    }

    public Bounds getInfo(int id) {
        return (Bounds)this.boundsById.get(id);
    }

    public Guard getTile(int id) {
        return (Guard)this.guards.get(id);
    }

    public Guard getOrCreateTile(int id) {
        Guard tileInfo = id == 0 ? new Guard() : this.getTile(id);
        return tileInfo;
    }

    public Actor findInGroup(int kind, int id) {
        Actor local = null;
        switch (kind) {
        case 12:
            local = findById(this.primaryGroup, id);
            break;
        case 14:
            local = findById(this.secondaryGroup, id);
            break;
        case 17:
            local = findById(this.tertiaryGroup, id);
            break;
        case 22:
            local = findById(this.quaternaryGroup, id);
            break;
        case 55:
            local = findById(this.bombGroup, id);
            break;
        case 56:
            local = findById(this.barrageGroup, id);
            break;
        case 88:
            local = findById(this.spawnerGroup, id);
            break;
        }
        return local;
    }

    public void clearAll() {
        Actor.updateVisibleAndRemove(this.tertiaryGroup);
        Actor.updateAndRemove(this.primaryGroup);
        Actor.updateAndRemove(this.barrageGroup);
        Actor.updateAndRemove(this.ninthGroup);
        Actor.updateAndRemove(this.bombGroup);
        Actor.updateAndRemove(this.tenthGroup);
        Actor.updateAndRemove(this.fifthGroup);
        Actor.updateAndRemove(this.sixthGroup);
        Actor.updateAndRemove(this.spawnerGroup);
        Actor.updateAll(this.secondaryGroup);
        Actor.updateAndRemove(this.overlays);
    }

    public boolean hasFlag(int id) {
        boolean flag = false;
        TriggerSet ts = (TriggerSet)this.triggerSets.get(id);
        if (ts != null) {
            flag = ts.fire();
        }
        return flag;
    }

    public void paintGroups(Graphics g) {
        Actor.drawReverse(g, this.primaryGroup);
        Actor.drawReverse(g, this.secondaryGroup);
        Actor.drawReverse(g, this.tertiaryGroup);
        Actor.drawReverse(g, this.spawnerGroup);
    }

    public void playSounds() {
        SpriteCache.loadBankType("/r9", this.ids, (int[][])null, (byte)1, false);
        SpriteCache.loadBankType("/r9", this.ids, (int[][])null, (byte)2, false);
    }

    public void paintAll(Graphics g) {
        this.paintVector(g, this.sortedGroup);
        Actor.drawVisible(g, this.records);
        this.paintVector(g, this.activeGroup);
        this.paintVector(g, this.extraGroup);
        Actor.drawVisible(g, this.overlays);
    }

    public void onHide() {
    }

    public void removeActive(Actor actor) {
        this.activeGroup.removeElement(actor);
    }

    // Draws the actors ordered by their vertical position.
    private void paintVector(Graphics g, Vector vector) {
        if (vector.size() <= 0) {
            return;
        }
        int[][] drawList = new int[vector.size()][2];
        for (int i = 0; i < drawList.length; i++) {
            Actor sp = (Actor)vector.elementAt(i);
            drawList[i][0] = i;
            drawList[i][1] = sp.getPosY();
        }
        Measure.sort(drawList, 1, true);
        for (int i = 0; i < drawList.length; i++) {
            Actor sp = (Actor)vector.elementAt(drawList[i][0]);
            sp.updateVisible();
            if (sp.isVisible()) {
                sp.draw(g);
            }
        }
    }

    public void tickLists() {
        Vector list = Game.world.bombGroup;
        for (int i = 0; i < list.size(); i++) {
            Bomb obj = (Bomb)list.elementAt(i);
            obj.resetTimer();
        }
        list = Game.world.tertiaryGroup;
        for (int i = 0; i < list.size(); i++) {
            Gun obj = (Gun)list.elementAt(i);
            obj.fillIdleTile();
        }
    }
}
