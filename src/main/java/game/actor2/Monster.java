package game.actor2;

import app.board.Piece;
import app.geom.Point;
import app.geom.Rect;
import app.util.Measure;
import app.control.Dispatcher;
import game.Game;
import game.SpriteCache;
import game.data.DataLoader;
import game.data.EnemyRecord;
import game.entity.PathFollower;
import game.entity.Spawner;
import game.path.PathNode;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class Monster extends Actor {
    private Piece sprite;
    public byte layer;
    private byte state3;
    private byte facing;
    private byte idleCount;
    public int positionIndex;
    public boolean looping = true;
    private short[][] positions;
    public EnemyRecord template;
    public PathFollower map;
    private Spawner listener;
    private short lastX;
    private short lastY;
    private Rect searchArea;
    private Rect hitBox;
    private byte moveState;
    private byte previousMoveState;
    private short resetTimer;
    private int cooldown;

    private game.actor2.PathFollower pursuit;
    private game.path.PathFollower pathFinder;
    private int timer4 = 0;
    private byte chaseSteps = 0;

    // frames to wait after entering before updating and drawing
    private int spawnDelay = 0;

    public void setListener(Spawner listener) {
        this.listener = listener;
    }

    public void loadStage(int stageId) {
        this.template = DataLoader.getEnemy((short) stageId);
        hitbox.setPosX(template.imageSetId);
        hitbox.setPosY(template.spriteTableId);
        hitbox.setLayer(0);
    }

    public void readData(DataInputStream in) throws Exception {
        hitbox.tileY = in.readShort();
        template = DataLoader.getEnemy(in.readShort());
        in.readByte();
        facing = in.readByte();
        layer = in.readByte();
        positionIndex = in.readShort();
        looping = in.readBoolean();
        positions = new short[in.readShort()][2];
        for (int i = 0; i < positions.length; i++) {
            positions[i][0] = in.readShort();
            positions[i][1] = in.readShort();
            positions[i][0] = (short) cellToX(positions[i][0]);
            positions[i][1] = (short) cellToY(positions[i][1]);
        }
        hitbox.setPosX(template.imageSetId);
        hitbox.setPosY(template.spriteTableId);
    }

    public void setPositions(short[][] value) {
        positions = new short[value.length][2];
        for (int i = 0; i < positions.length; i++) {
            positions[i][0] = value[i][0];
            positions[i][1] = value[i][1];
        }
        initPositions();
    }

    @Override
    public void onEnter() {
        setRemoved(false);
        hitbox.kind = this.template.recordId;
        applyFrameBounds(this.template.anchorFrame);
        updateHitBox();
        setStateAndDirection((byte) 1, facing);
        setMode((byte) 1);
        initPositions();
        clearWaiting();

        setState2((byte) 1);
        Game.world.spawnEffect(2611010, 0, (byte) 3, lastX, lastY);
        spawnDelay = 8;
        motion.setBounds(-1, -1, 2, 1);
        sprite = SpriteCache.getSprite(2611013);
        if (template.recordId == 2)
            sprite.selectCell(0);
        else
            sprite.selectCell(1);

    }


    private void initPositions() {
        if (positions == null)
            return;
        setPosition(positions[positionIndex][0], positions[positionIndex][1]);
        map = new PathFollower(this);
        map.setTiming(template.speed, 0, layer);
        map.setPath(positions, positionIndex, looping);
        lastX = (short) getPosX();
        lastY = (short) getPosY();
        map.restart();
    }

    @Override
    protected void applyState(byte what, byte where) {
        byte frame = 0;
        int idx1 = 0;
        switch (where) {
            case 1:
                idx1 = 2;
                break;
            case 3:
                idx1 = 1;
                break;
            case 4:
                idx1 = 3;
                break;
        }
        switch (what) {
            case 3:
                frame = (byte) (0 + idx1);
                break;
            case 8:
                frame = (byte) (4 + idx1);
                break;
            case 44:
                frame = 8;
                break;
            case 55:
                frame = 16;
                break;
        }
        view.selectCell(frame);
    }


    private void setState2(byte value) {
        state3 = value;
        switch (state3) {
            case 3: {
                Point tile = map.currentPoint();
                pathFinder.moveToTile(tile.x, tile.y);
            }
            break;
            case 2:
                chooseDirection();
                resetTimer = 40;
                break;
            case 5: {
                if (idleCount > 0) {
                    state3 = (byte) 1;
                    --idleCount;
                    return;
                }

                timer4 = 0;

                int px = Game.world.rootItem.getPosX();
                int py = Game.world.rootItem.getPosY();
                pathFinder.moveToTile(px, py);
                if (pathFinder.path.size() == 0) {
                    state3 = 1;
                    idleCount = 20;
                    break;
                }
                pursuit.follow(Game.world.rootItem);
                for (int i = pathFinder.path.size(); --i >= 0; )
                    pursuit.path.addElement(pathFinder.path.elementAt(i));
                pursuit.currentTile = (PathNode) pathFinder.path.elementAt(0);
            }
            break;
        }
    }

    private void updateFacing(byte state) {
        int px = getPosX();
        int py = getPosY();
        int dx = px - lastX;
        int dy = py - lastY;
        lastX = (short) px;
        lastY = (short) py;
        if (dx == 0 && dy == 0)
            return;
        int direction;
        if (Math.abs(dx) > Math.abs(dy))
            direction = dx > 0 ? 4 : 3;
        else
            direction = dy > 0 ? 2 : 1;
        setStateAndDirection(state, (byte) direction);
    }

    @Override
    public void update() {
        if (spawnDelay > 0) {
            --spawnDelay;
            return;
        }
        if (isRemoved())
            return;
        pursuit.updatePath();

        switch (state3) {
            case 1: {
                map.update();
                updateFacing((byte) 3);
            }
            if (canSeePlayer()) {
                if (isHostile())
                    setState2((byte) 5);
                else
                    setState2((byte) 2);
            }
            break;
            case 2:
                tickPursuit();
                break;
            case 3: {
                byte speedLimit = 3;
                byte obstaclePenalty = 3;
                byte penalty = applyTerrainFlags(pathFinder, speedLimit, obstaclePenalty, template.speed, template.speed);
                if (canSeePlayer()) {
                    if (isHostile())
                        setState2((byte) 5);
                    else
                        setState2((byte) 2);
                }
                if (penalty == 16) {
                    map.restart();
                    setState2((byte) 1);
                }
                updateFacing((byte) 3);
            }
            break;
            case 4:
                tickCooldown();
                break;
            case 5:
                if (getState() == 55) {
                    if (Game.world.rootItem.isCapturing()) {
                        setState2((byte) 3);
                    } else {
                        interactPlayer();
                        requestState((byte) 3);
                    }
                    break;
                }
                ++timer4;
                if (canChase() && !Game.world.rootItem.isCapturing()) {
                    ++timer4;
                    ++chaseSteps;
                    boolean atGoal = pursuit.advance(5, 5);
                    updateFacing((byte) 8);
                    if (atGoal) {
                        setState2((byte) 3);
                        break;
                    }
                    if (isNear() && chaseSteps > 30) {
                        chaseSteps = 0;
                        faceTowards((Entity) Game.world.rootItem);
                        setState((byte) 55);
                    }
                } else {
                    pursuit.stop();
                    setState2((byte) 3);
                }
                break;
        }

        setBusy(false);
        if (!isBusy()) {
            view.advanceFrame();
        }

    }

    private void interactPlayer() {
        Rect bnd = view.getRectAt(0);
        if (bnd == null)
            return;
        if (!Game.world.rootItem.canAutoAct())
            return;
        if (Game.world.rootItem.containsBounds(bnd))
            Game.world.rootItem.onAction(1);
    }


    public void startCooldown() {
        cooldown = template.cooldownTicks;
        setState2((byte) 4);
        setState((byte) 44);
    }

    public void freeze(int ticks) {
        startCooldown();
        cooldown = ticks;
    }

    private boolean canChase() {
        return pursuit.path.size() < 30 && timer4 < 100 && !Game.world.rootItem.isCapturing();
    }


    protected void tickCooldown() {
        if (cooldown < 0)
            return;
        --cooldown;
        if (cooldown == 0) {
            setState2((byte) 3);
        }
    }


    private void tickPursuit() {
        --resetTimer;
        if (resetTimer < 0) {
            setState2((byte) 3);
        }
        if (canSeePlayer())
            resetTimer = 40;

        moveStep();
    }


    private void moveStep() {
        boolean blocked = false;
        switch (moveState) {
            case 1:
                blocked = moveAlongAxis(-template.chaseSpeed, 1);
                break;
            case 2:
                blocked = moveAlongAxis(template.chaseSpeed, 1);
                break;
            case 3:
                blocked = tryMove(-template.chaseSpeed, 1);
                break;
            case 4:
                blocked = tryMove(template.chaseSpeed, 1);
                break;
        }
        if (blocked)
            chooseDirection();
        updateFacing((byte) 8);
    }

    private void setDirection2(byte moveState) {
        previousMoveState = this.moveState;
        this.moveState = moveState;
    }

    private void chooseDirection() {
        final Entity player = Game.world.rootItem;

        int px = getPosX();
        int py = getPosY();

        int ox = px - player.getPosX();
        int oy = py - player.getPosY();

        byte bestMoveState;

        if (Math.abs(ox) > Math.abs(oy)) {
            if (ox > 0) {
                bestMoveState = 4;
            } else {
                bestMoveState = 3;
            }
        } else {
            if (oy > 0) {
                bestMoveState = 2;
            } else {
                bestMoveState = 1;
            }
        }

        // avoid turning straight back to the previous direction
        if (bestMoveState == previousMoveState) {
            boolean flipFlop = Measure.randomBelow(100) > 50;
            switch (bestMoveState) {
                case 1:
                case 2:
                    bestMoveState = flipFlop ? (byte) 3 : (byte) 4;
                    break;

                case 3:
                case 4:
                    bestMoveState = flipFlop ? (byte) 1 : (byte) 2;
                    break;
            }
        }


        setDirection2(bestMoveState);
    }


    public void onAction(int cmd) {
        if (cmd <= 0) return;
        setState((byte) 25);
    }

    private void updateHitBox() {
        hitBox.setBounds(-template.sightLeft, -template.sightUp, template.sightLeft + template.sightRight, template.sightUp + template.sightDown);
    }

    private boolean canSeePlayer() {
        final Actor plr = Game.world.rootItem;
        if (!plr.canMove())
            return false;
        if (!plr.canAct())
            return false;
        fillBounds(searchArea, hitBox);
        return containsBoundsOf(plr, searchArea);
    }

    public boolean isHostile() {
        return template.recordId != 1;
    }

    private boolean isNear() {
        final Entity player = Game.world.rootItem;

        int px = getPosX();
        int py = getPosY();

        int ox = px - player.getPosX();
        int oy = py - player.getPosY();
        if (ox * ox + oy * oy < 200 ) {
            return true;
        }
        return false;
    }

    public boolean canAutoAct() {
        if (!canAct())
            return false;
        return true;
    }

    @Override
    public void drawAll(Graphics graphics) {
        super.drawAll(graphics);
        graphics.setColor(0xff0000);
        fillBounds(searchArea, hitBox);
        world.getViewport().paint(graphics, searchArea);
    }

    @Override
    public void draw(Graphics g) {
        if (spawnDelay > 0)
            return;
        if (isRemoved())
            return;
        sprite.paint(g, getScreenX(), getScreenY());
        super.draw(g);
    }

    @Override
    public void setRemoved(boolean value) {
        super.setRemoved(value);
        if (!value)
            return;
        if (listener != null)
            listener.release(this);
        Game.world.removeActive(this);
        Dispatcher.getInstance().register(this, Game.world.rootItem);
    }

    public Monster() {
        hitbox.width = 2;
        searchArea = new Rect();
        hitBox = new Rect();
        pathFinder = new game.path.PathFollower(this);
        pursuit = new game.actor2.PathFollower(this);
    }
}
