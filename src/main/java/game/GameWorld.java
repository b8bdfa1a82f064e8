/*
 * Holds one level's world: the player, monsters, pooled and spawned effects, position records, and
 * eleven component groups that loadLevel reads from a level resource in a fixed section order.
 * After loading, setupPlayer, initMonsters and enterRecords attach views and call onEnter.
 * Entities are also placed on three draw lists: sortedGroup, activeGroup and extraGroup. Each
 * frame, updateGroups and updateEffects advance the lists and prune most of them, while paintAll
 * and the other paint methods draw them. Lookups by group, kind and id go through getComponent,
 * findById and findInGroup.
 */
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

    public Player2 player;
    /**
     * Set by readPlayer; player is only assigned when this is true, so player stays null for a
     * level without one.
     */
    public boolean hasPlayer;
    public Vector monsters;
    public Vector overlays;
    public Vector normalEffects;
    public Vector priorityEffects;
    /**
     * Followers reused for sprite 1100004 by acquireEffect; updateEffects updates them with
     * updateAll rather than pruning them, so they stay available for reuse.
     */
    public Vector effectPool;
    /**
     * Static, so it is shared by every GameWorld; initOnce sets it to true and it is never cleared
     * here.
     */
    private static boolean initialized;
    public Vector records;
    /**
     * Filled by readSpriteIds during loadLevel and passed to both bank loads in loadSprites, so
     * loadSprites needs a level loaded first.
     */
    private int[] spriteIds;
    private StringTable triggerSets;
    private StringTable guards;
    /**
     * Keyed by each Bounds record's x value as read, and looked up by getBounds.
     */
    private StringTable boundsById;
    private Vector liftGroup;
    public Vector portalGroup;
    public Vector gunGroup;
    private Vector scrollerGroup;
    public Vector fifthGroup;
    public Vector sixthGroup;
    public Vector bombGroup;
    public Vector barrageGroup;
    public Vector ninthGroup;
    public Vector tenthGroup;
    public Vector spawnerGroup;
    /**
     * The three draw lists are drawn by paintAll in y order; readGroup adds entities by group id
     * 1, 2 or 3, and the player and monsters also join activeGroup.
     */
    private Vector sortedGroup;
    private Vector activeGroup;
    private Vector extraGroup;

    /**
     * Group 1 returns the player, 2 searches monsters by id, and 6 searches a typed group by kind;
     * any other group gives null. For example, getComponent(6, 17, 5) returns the actor with id 5
     * in gunGroup.
     */
    public Actor getComponent(int group, int kind, int id) {
        Actor found = null;
        switch(group) {
        case 1:
            found = this.player;
            break;
        case 2:
            found = this.findById(this.monsters, id);
            break;
        case 6:
            found = this.findInGroup(kind, id);
        }
        return found;
    }

    public GameWorld() {
        this.triggerSets = new StringTable();
        this.guards = new StringTable();
        this.boundsById = new StringTable();
        this.liftGroup = new Vector();
        this.portalGroup = new Vector();
        this.gunGroup = new Vector();
        this.scrollerGroup = new Vector();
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
        this.monsters = new Vector();
        this.overlays = new Vector();
        this.normalEffects = new Vector();
        this.priorityEffects = new Vector();
        this.effectPool = new Vector();
        this.records = new Vector();
    }

    /**
     * Reads a boolean flag, then the start info only when it is true; on false the player field is
     * left as it was.
     */
    public void readPlayer(DataInputStream in) throws Exception {
        this.hasPlayer = in.readBoolean();
        if(this.hasPlayer) {
            this.player = new Player2();
            this.player.readStartInfoId(in);
        }
    }

    /**
     * Expects readPlayer to have created the player; it attaches sprite 600001, runs onEnter and
     * adds the player to activeGroup so it is drawn with y sorting.
     */
    public void setupPlayer() {
        this.player.view = SpriteCache.getSprite(600001);
        this.player.onEnter();
        this.activeGroup.addElement(this.player);
    }

    /**
     * Monsters read here only go into monsters; initMonsters later gives them views and adds them
     * to activeGroup.
     */
    public void readMonsters(DataInputStream in) throws Exception {
        short cnt = in.readShort();
        for(int i = 0; i < cnt; i++) {
            Monster item = new Monster();
            item.setRemoved(false);
            item.readData(in);
            this.monsters.addElement(item);
        }
    }

    /**
     * A monster spawned at run time skips initMonsters, so it is attached and added to both
     * monsters and activeGroup here, without an onEnter call.
     */
    public Monster createMonster(int spriteClassId) {
        Monster item = new Monster();
        item.loadStage(spriteClassId);
        item.attachView();
        this.monsters.addElement(item);
        this.activeGroup.addElement(item);
        return item;
    }

    public void loadTileSets() {
        SpriteCache.loadBank("/r7", new int[] {700001, 700002, 700003}, null, false);
    }

    /**
     * Each call appends every monster to activeGroup again, so it belongs once per load.
     */
    public void initMonsters() {
        int n = this.monsters.size();
        for (int i = 0; i < n; i++) {
            Monster m = (Monster)this.monsters.elementAt(i);
            m.attachView();
            m.onEnter();
            this.activeGroup.addElement(m);
        }
    }

    /**
     * Linear scan that returns the first actor whose info.id matches, or null; every element must
     * be an Actor or the cast throws.
     */
    public Actor findById(Vector vector, int id) {
        int size = vector.size();
        for (int i = 0; i < size; i++) {
            Actor actor = (Actor)vector.elementAt(i);
            if (actor.info.id == id) {
                return actor;
            }
        }
        return null;
    }

    // Reuses a removed pooled effect; if none is free, the first one is restarted.
    private Follower acquireEffect(byte dir, int posX, int posY) {
        for(int i = 0; i < this.effectPool.size(); i++) {
            Follower follower = (Follower)this.effectPool.elementAt(i);
            if(follower.isRemoved()) {
                follower.restart(dir, posX, posY);
                return follower;
            }
        }
        // Reached only when no pooled follower is removed; the pool must hold at least one
        // follower, since elementAt(0) throws on an empty Vector.
        Follower follower = (Follower)this.effectPool.elementAt(0);
        follower.restart(dir, posX, posY);
        return follower;
    }

    /**
     * Sprite id 0 means no effect and gives null, and 1100004 is served from the pool. Any other
     * id spawns a new follower, and because isPriority returns false for every id, it is added to
     * normalEffects.
     */
    public Follower spawnEffect(int spriteId, int variant, byte dir, int posX, int posY) {
        if(spriteId == 0) {
            return null;
        }
        if(spriteId == 1100004) {
            return this.acquireEffect(dir, posX, posY);
        }
        Follower follower = Follower.spawn(spriteId, variant, dir, posX, posY);
        follower.setEnabled(true);
        if(this.isPriority(spriteId)) {
            this.priorityEffects.addElement(follower);
        } else {
            this.normalEffects.addElement(follower);
        }
        return follower;
    }

    /**
     * Same filing rule as spawnEffect, but the follower tracks target, and the pool is not used
     * for any id.
     */
    public Follower spawnEffectFrom(int spriteId, int variant, byte dir, Actor target) {
        if (spriteId == 0) {
            return null;
        }
        Follower p = Follower.spawnFollowing(spriteId, variant, dir, target);
        p.setEnabled(true);
        if (this.isPriority(spriteId)) {
            this.priorityEffects.addElement(p);
        } else {
            this.normalEffects.addElement(p);
        }
        return p;
    }

    /**
     * Matches info.kind against subtype and info.id against type in the list that isPriority
     * selects.
     */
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
        // Scans from the end, so the most recently added matching follower is returned.
        for (int i = vector.size() - 1; i >= 0; i--) {
            Follower p = (Follower)vector.elementAt(i);
            if (p.info.kind == datatype && p.info.id == type) {
                return p;
            }
        }
        return null;
    }

    /**
     * Returns false for every id, so through these methods priorityEffects stays empty and
     * paintPriority draws nothing.
     */
    private boolean isPriority(int spriteId) {
        return false;
    }

    public void updateEffects() {
        Actor.updateAndRemove(this.priorityEffects);
        Actor.updateAndRemove(this.normalEffects);
        // Pooled followers are updated but never removed from the pool.
        Actor.updateAll(this.effectPool);
    }

    public void paintPriority(Graphics g) {
        Actor.drawEach(g, this.priorityEffects);
    }

    public void paintEffects(Graphics g) {
        // The pool is drawn first, so normal effects appear on top of it.
        Actor.drawEach(g, this.effectPool);
        Actor.drawEach(g, this.normalEffects);
    }

    public static void initOnce() {
        if(initialized) {
            return;
        }
        initialized = true;
    }

    /**
     * A short count followed by that many PositionPacket records, each appended to records.
     */
    public void readRecords(DataInputStream in) throws Exception {
        short cnt = in.readShort();
        for(int i = 0; i < cnt; i++) {
            PositionPacket record = new PositionPacket();
            record.readFrom(in);
            this.records.addElement(record);
        }
    }

    /**
     * Records are not given views here; they are drawn later through drawVisible in paintAll.
     */
    public void enterRecords() {
        this.enterAll(this.records);
    }

    private void enterAll(Vector vector) {
        for(int i = 0; i < vector.size(); i++) {
            Actor actor = (Actor)vector.elementAt(i);
            actor.onEnter();
        }
    }

    /**
     * The section reads must follow the order of the resource layout. Any exception is printed and
     * ends the load, so sections read before the failure stay loaded and later ones stay empty.
     */
    public void loadLevel(String filename) {
        try {
            ByteSource conn = new MediaFactory("/r3").open(filename);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(conn.getBytes()));
            this.readTriggerSets(in);
            this.readGuards(in);
            this.readBounds(in);
            this.readSpriteIds(in);
            this.readGroups(in);
            this.readPlayer(in);
            this.readMonsters(in);
            this.readRecords(in);
            in.close();
            conn = null;
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void readTriggerSets(DataInputStream in) throws Exception {
        short cnt = in.readShort();
        for(int i = 0; i < cnt; i++) {
            TriggerSet ts = new TriggerSet();
            ts.load(in);
            this.triggerSets.put(ts.id, ts);
        }
    }

    private void readGuards(DataInputStream in) throws Exception {
        short cnt = in.readShort();
        for(int i = 0; i < cnt; i++) {
            Guard g = new Guard();
            g.load(in);
            this.guards.put(g.id, g);
        }
    }

    private void readBounds(DataInputStream in) throws Exception {
        short cnt = in.readShort();
        for(int i = 0; i < cnt; i++) {
            Bounds info = new Bounds();
            info.load(in);
            this.boundsById.put(info.x, info);
        }
    }

    private void readSpriteIds(DataInputStream in) throws Exception {
        short cnt = in.readShort();
        // A negative count throws here, and the exception is caught in loadLevel.
        this.spriteIds = new int[cnt];
        for(int i = 0; i < cnt; i++) {
            this.spriteIds[i] = in.readInt();
        }
    }

    // Reads a group of components; some are also registered for drawing by their kind.
    private void readGroup(DataInputStream in, Vector vector) throws Exception {
        short cnt = in.readShort();
        for(int i = 0; i < cnt; i++) {
            // Each record starts with a short type code. A code that createComponent does not know
            // yields null, so load throws and aborts loadLevel.
            Entity item = createComponent(in.readShort());
            item.load(in);
            vector.addElement(item);
            // Only interruptible entities join a draw list, and group ids other than 1, 2 and 3
            // leave the entity only in its section vector.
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

    /**
     * Maps a type code to a new entity, for example 17 to Gun and 88 to Spawner. Unknown codes
     * return null, and findInGroup uses the same codes.
     */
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

    /**
     * The Nth group section in the resource fills the Nth vector here whatever entity types it
     * holds, so the casts in tickLists depend on the file putting only bombs and guns in those
     * sections.
     */
    private void readGroups(DataInputStream in) throws Exception {
        this.readGroup(in, this.liftGroup);
        this.readGroup(in, this.portalGroup);
        this.readGroup(in, this.gunGroup);
        this.readGroup(in, this.scrollerGroup);
        this.readGroup(in, this.fifthGroup);
        this.readGroup(in, this.sixthGroup);
        this.readGroup(in, this.bombGroup);
        this.readGroup(in, this.barrageGroup);
        this.readGroup(in, this.ninthGroup);
        this.readGroup(in, this.tenthGroup);
        this.readGroup(in, this.spawnerGroup);
    }

    /**
     * Runs reset and then onEnter on every entity in the eleven groups; the draw lists keep their
     * current members.
     */
    public void resetGroups() {
        this.resetVector(this.liftGroup);
        this.resetVector(this.portalGroup);
        this.resetVector(this.gunGroup);
        this.resetVector(this.scrollerGroup);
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

    public Bounds getBounds(int id) {
        return (Bounds)this.boundsById.get(id);
    }

    public Guard getGuard(int id) {
        return (Guard)this.guards.get(id);
    }

    /**
     * Id 0 gives a fresh Guard that is not stored in guards; any other id is looked up and gives
     * null when absent.
     */
    public Guard getOrCreateGuard(int id) {
        return id == 0 ? new Guard() : this.getGuard(id);
    }

    /**
     * Only seven of the groups can be searched; kinds such as 13, 18, 28 and 57 return null, as do
     * fifthGroup, sixthGroup, ninthGroup and tenthGroup.
     */
    public Actor findInGroup(int kind, int id) {
        Actor found = null;
        switch (kind) {
        case 12:
            found = findById(this.liftGroup, id);
            break;
        case 14:
            found = findById(this.portalGroup, id);
            break;
        case 17:
            found = findById(this.gunGroup, id);
            break;
        case 22:
            found = findById(this.scrollerGroup, id);
            break;
        case 55:
            found = findById(this.bombGroup, id);
            break;
        case 56:
            found = findById(this.barrageGroup, id);
            break;
        case 88:
            found = findById(this.spawnerGroup, id);
            break;
        }
        return found;
    }

    public void updateGroups() {
        // Guns use the visibility-aware update. Portals are updated without removal, and
        // scrollerGroup is not updated here at all.
        Actor.updateVisibleAndRemove(this.gunGroup);
        Actor.updateAndRemove(this.liftGroup);
        Actor.updateAndRemove(this.barrageGroup);
        Actor.updateAndRemove(this.ninthGroup);
        Actor.updateAndRemove(this.bombGroup);
        Actor.updateAndRemove(this.tenthGroup);
        Actor.updateAndRemove(this.fifthGroup);
        Actor.updateAndRemove(this.sixthGroup);
        Actor.updateAndRemove(this.spawnerGroup);
        Actor.updateAll(this.portalGroup);
        Actor.updateAndRemove(this.overlays);
    }

    /**
     * Returns false when no TriggerSet has this id; otherwise it returns what fire reports.
     */
    public boolean fireTrigger(int id) {
        boolean fired = false;
        TriggerSet ts = (TriggerSet)this.triggerSets.get(id);
        if (ts != null) {
            fired = ts.fire();
        }
        return fired;
    }

    /**
     * Draws debug output for four groups with drawDebugReverse.
     */
    public void paintGroups(Graphics g) {
        Actor.drawDebugReverse(g, this.liftGroup);
        Actor.drawDebugReverse(g, this.portalGroup);
        Actor.drawDebugReverse(g, this.gunGroup);
        Actor.drawDebugReverse(g, this.spawnerGroup);
    }

    public void loadSprites() {
        // The same sprite id list is loaded twice from /r9, once with type byte 1 and once with
        // type byte 2.
        SpriteCache.loadBankType("/r9", this.spriteIds, null, (byte)1, false);
        SpriteCache.loadBankType("/r9", this.spriteIds, null, (byte)2, false);
    }

    /**
     * Later calls draw over earlier ones: sorted entities, then records, active actors, extra
     * entities and finally overlays.
     */
    public void paintAll(Graphics g) {
        this.paintVector(g, this.sortedGroup);
        Actor.drawVisible(g, this.records);
        this.paintVector(g, this.activeGroup);
        this.paintVector(g, this.extraGroup);
        Actor.drawVisible(g, this.overlays);
    }

    public void onHide() {
    }

    /**
     * Only takes the actor off the draw list; it remains in monsters or in its group vector.
     */
    public void removeActive(Actor actor) {
        this.activeGroup.removeElement(actor);
    }

    // Draws the actors ordered by their vertical position.
    private void paintVector(Graphics g, Vector vector) {
        if (vector.size() <= 0) {
            return;
        }
        // Each row pairs an index into the vector with that actor's y value, so after sorting on
        // column 1 each row still points back to its actor. For example, y values 50, 10 and 30 at
        // indices 0, 1 and 2 give rows {0,50}, {1,10} and {2,30}, and these are reordered by the y
        // column.
        int[][] drawList = new int[vector.size()][2];
        for (int i = 0; i < drawList.length; i++) {
            Actor actor = (Actor)vector.elementAt(i);
            drawList[i][0] = i;
            drawList[i][1] = actor.getPosY();
        }
        Measure.sort(drawList, 1, true);
        for (int i = 0; i < drawList.length; i++) {
            Actor actor = (Actor)vector.elementAt(drawList[i][0]);
            // Visibility is refreshed right before the check, so an actor that moved out of view
            // this frame is skipped.
            actor.updateVisible();
            if (actor.isVisible()) {
                actor.draw(g);
            }
        }
    }

    /**
     * Acts on the GameWorld held in Game.world rather than on this instance. Every element of
     * bombGroup must be a Bomb and every element of gunGroup a Gun, or the casts throw.
     */
    public void tickLists() {
        Vector list = Game.world.bombGroup;
        for (int i = 0; i < list.size(); i++) {
            Bomb bomb = (Bomb)list.elementAt(i);
            bomb.resetTimer();
        }
        list = Game.world.gunGroup;
        for (int i = 0; i < list.size(); i++) {
            Gun gun = (Gun)list.elementAt(i);
            gun.fillIdleTile();
        }
    }
}
