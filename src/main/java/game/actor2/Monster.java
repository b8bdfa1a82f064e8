/*
 * Runs one enemy that walks a waypoint route and reacts when the player enters its sight box.
 * Waypoints come from readData, which converts cell coordinates to pixels, or from setPositions,
 * which takes them as given; onEnter then resets the monster, starts the route and holds it idle
 * for 8 frames. Each update dispatches on aiState: 1 patrols, 2 flees, 3 walks back to the route
 * through pathFinder, 4 is stunned and 5 chases the player through pursuit. setAiState runs the
 * entry work for states 2, 3 and 5, so state changes should go through it. Setting removed to true
 * releases the monster from its spawner and the world's active list.
 */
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
    public byte patrolPattern;
    private byte aiState;
    private byte facing;
    /**
     * Refuses chase requests after a failed path search: it is set to 20 when no path to the
     * player exists, and each refused request lowers it by one and keeps the monster in state 1.
     */
    private byte chaseRetryDelay;
    public int positionIndex;
    public boolean looping = true;
    /**
     * Waypoints as {x, y} pixel pairs; positionIndex must be a valid index into this array
     * whenever initPositions runs.
     */
    private short[][] positions;
    public EnemyRecord template;
    public PathFollower patrol;
    private Spawner listener;
    /**
     * Position at the previous updateFacing call; the heading comes from the change since then,
     * and onEnter also places its spawn effect here.
     */
    private short lastX;
    private short lastY;
    private Rect searchArea;
    private Rect sightBox;
    /**
     * Flee heading for moveStep: 1 moves toward negative y, 2 toward positive y, 3 toward negative
     * x, 4 toward positive x.
     */
    private byte moveState;
    /**
     * chooseDirection turns aside from this value so a flee does not repeat the heading it just
     * used.
     */
    private byte previousMoveState;
    private short fleeTimer;
    private int stunTimer;

    /**
     * pathFinder builds a tile path to a target; pursuit holds a copy of that path and walks it
     * during a chase.
     */
    private game.actor2.PathFollower pursuit;
    private game.path.PathFollower pathFinder;
    /**
     * Rises by 2 on each frame the chase continues and by 1 when it does not, so canChase gives up
     * after about 50 active frames because it requires a value under 100.
     */
    private int chaseTimer = 0;
    /**
     * Counts pursuit steps; a lunge needs more than 30 of them, then the count starts again from
     * 0.
     */
    private byte chaseSteps = 0;

    // frames to wait after entering before updating and drawing
    private int spawnDelay = 0;

    public void setListener(Spawner listener) {
        this.listener = listener;
    }

    /**
     * Takes the template for the given id and copies its image set and sprite table ids; the
     * palette is always 0.
     */
    public void loadStage(int stageId) {
        this.template = DataLoader.getEnemy((short) stageId);
        info.setImageId(template.imageSetId);
        info.setDataId(template.spriteTableId);
        info.setPaletteId(0);
    }

    /**
     * Field order must match the stream: short id, short template id, one ignored byte, facing,
     * patrol pattern, short start index, looping flag, short waypoint count, then that many cell
     * pairs.
     */
    public void readData(DataInputStream in) throws Exception {
        info.id = in.readShort();
        template = DataLoader.getEnemy(in.readShort());
        in.readByte();
        facing = in.readByte();
        patrolPattern = in.readByte();
        positionIndex = in.readShort();
        looping = in.readBoolean();
        positions = new short[in.readShort()][2];
        for (int i = 0; i < positions.length; i++) {
            positions[i][0] = in.readShort();
            positions[i][1] = in.readShort();
            positions[i][0] = (short) cellToX(positions[i][0]);
            positions[i][1] = (short) cellToY(positions[i][1]);
        }
        info.setImageId(template.imageSetId);
        info.setDataId(template.spriteTableId);
    }

    /**
     * The pairs are copied into new arrays and used as pixels without cell conversion, then the
     * monster jumps straight to waypoint positionIndex.
     */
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
        info.kind = this.template.recordId;
        applyFrameBounds(this.template.anchorFrame);
        updateSightBox();
        setStateAndDirection((byte) 1, facing);
        setMode((byte) 1);
        // initPositions must run before the spawn effect so that lastX and lastY hold the start
        // waypoint; with no waypoints they keep their old values.
        initPositions();
        clearWaiting();

        // setAiState has no entry action for state 1, so this only starts patrolling.
        setAiState((byte) 1);
        Game.world.spawnEffect(2611010, 0, (byte) 3, lastX, lastY);
        // For these 8 frames update and draw both return early.
        spawnDelay = 8;
        motion.setBounds(-1, -1, 2, 1);
        sprite = SpriteCache.getSprite(2611013);
        // The overlay sprite shows cell 0 for template record 2 and cell 1 for any other record.
        if (template.recordId == 2)
            sprite.selectCell(0);
        else
            sprite.selectCell(1);

    }


    /**
     * Builds a new route follower on each call, so the route restarts from positionIndex with the
     * template speed and patrol pattern.
     */
    private void initPositions() {
        if (positions == null)
            return;
        setPosition(positions[positionIndex][0], positions[positionIndex][1]);
        patrol = new PathFollower(this);
        patrol.setTiming(template.speed, 0, patrolPattern);
        patrol.setPath(positions, positionIndex, looping);
        lastX = (short) getPosX();
        lastY = (short) getPosY();
        patrol.restart();
    }

    /**
     * Direction 1 adds 2, 3 adds 1, 4 adds 3 and any other adds 0; state 8 with direction 4 gives
     * frame 4 + 3 = 7. States other than 3, 8, 44 and 55 show frame 0.
     */
    @Override
    protected void applyState(byte state, byte direction) {
        byte frame = 0;
        int directionOffset = 0;
        switch (direction) {
            case 1:
                directionOffset = 2;
                break;
            case 3:
                directionOffset = 1;
                break;
            case 4:
                directionOffset = 3;
                break;
        }
        switch (state) {
            case 3:
                frame = (byte) (0 + directionOffset);
                break;
            case 8:
                frame = (byte) (4 + directionOffset);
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


    private void setAiState(byte value) {
        aiState = value;
        switch (aiState) {
            case 3: {
                // Returning to the route heads for the patrol follower's current point, not for
                // the start waypoint.
                Point tile = patrol.currentPoint();
                pathFinder.moveToTile(tile.x, tile.y);
            }
            break;
            case 2:
                chooseDirection();
                fleeTimer = 40;
                break;
            case 5: {
                if (chaseRetryDelay > 0) {
                    aiState = (byte) 1;
                    --chaseRetryDelay;
                    return;
                }

                chaseTimer = 0;

                int px = Game.world.player.getPosX();
                int py = Game.world.player.getPosY();
                pathFinder.moveToTile(px, py);
                // An empty path means the player cannot be reached, so the monster keeps
                // patrolling and ignores the next 20 chase requests.
                if (pathFinder.path.size() == 0) {
                    aiState = 1;
                    chaseRetryDelay = 20;
                    break;
                }
                // pathFinder's path is appended to pursuit in reverse order, and the current tile
                // is taken from element 0 of pathFinder's path.
                pursuit.follow(Game.world.player);
                for (int i = pathFinder.path.size(); --i >= 0; )
                    pursuit.path.addElement(pathFinder.path.elementAt(i));
                pursuit.currentTile = (PathNode) pathFinder.path.elementAt(0);
            }
            break;
        }
    }

    /**
     * Only the larger axis of the move sets the heading, and a tie goes to the vertical axis: dx =
     * 3, dy = -3 gives direction 1. With no move since the last call, state and facing stay as
     * they are.
     */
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
        // The pursuit path is updated on every active frame, whatever the AI state.
        pursuit.updatePath();

        switch (aiState) {
            case 1: {
                patrol.update();
                updateFacing((byte) 3);
            }
            if (canSeePlayer()) {
                if (isHostile())
                    setAiState((byte) 5);
                else
                    setAiState((byte) 2);
            }
            break;
            case 2:
                tickFlee();
                break;
            case 3: {
                byte stoppedState = 3;
                byte walkingState = 3;
                // A flags result of 16 restarts the patrol and returns to state 1 after the sight
                // check has run.
                byte flags = applyTerrainFlags(pathFinder, stoppedState, walkingState, template.speed, template.speed);
                if (canSeePlayer()) {
                    if (isHostile())
                        setAiState((byte) 5);
                    else
                        setAiState((byte) 2);
                }
                if (flags == 16) {
                    patrol.restart();
                    setAiState((byte) 1);
                }
                updateFacing((byte) 3);
            }
            break;
            case 4:
                tickStun();
                break;
            case 5:
                // State 55 is the lunge: it either breaks off when the player is capturing or
                // applies a hit and asks for state 3.
                if (getState() == 55) {
                    if (Game.world.player.isCapturing()) {
                        setAiState((byte) 3);
                    } else {
                        interactPlayer();
                        requestState((byte) 3);
                    }
                    break;
                }
                ++chaseTimer;
                if (canChase() && !Game.world.player.isCapturing()) {
                    ++chaseTimer;
                    ++chaseSteps;
                    // advance returns true once pursuit reaches the end of its path, which sends
                    // the monster back toward its route.
                    boolean atGoal = pursuit.advance(5, 5);
                    updateFacing((byte) 8);
                    if (atGoal) {
                        setAiState((byte) 3);
                        break;
                    }
                    // A lunge needs the player within squared distance 200 and more than 30
                    // pursuit steps since the last one.
                    if (isNear() && chaseSteps > 30) {
                        chaseSteps = 0;
                        faceTowards(Game.world.player);
                        setState((byte) 55);
                    }
                } else {
                    pursuit.stop();
                    setAiState((byte) 3);
                }
                break;
        }

        setStateChanged(false);
        if (!isStateChanged()) {
            view.advanceFrame();
        }

    }

    /**
     * Uses the first rectangle of the current view frame; with none, or when the player cannot be
     * hit, nothing happens, otherwise an overlap costs the player 1 damage.
     */
    private void interactPlayer() {
        Rect bounds = view.getRectAt(0);
        if (bounds == null)
            return;
        if (!Game.world.player.canBeHit())
            return;
        if (Game.world.player.overlaps(bounds))
            Game.world.player.takeDamage(1);
    }


    /**
     * The stun lasts the template's cooldownTicks and shows frame 8 through state 44.
     */
    public void stun() {
        stunTimer = template.cooldownTicks;
        setAiState((byte) 4);
        setState((byte) 44);
    }

    /**
     * stun sets the template duration first, and this then replaces it with the given tick count.
     */
    public void freeze(int ticks) {
        stun();
        stunTimer = ticks;
    }

    private boolean canChase() {
        return pursuit.path.size() < 30 && chaseTimer < 100 && !Game.world.player.isCapturing();
    }


    /**
     * A negative timer means no stun is running; freeze(3) counts 2, 1, 0 and moves to state 3 on
     * the third tick.
     */
    protected void tickStun() {
        if (stunTimer < 0)
            return;
        --stunTimer;
        if (stunTimer == 0) {
            setAiState((byte) 3);
        }
    }


    /**
     * Seeing the player resets the timer to 40, so the flee ends 41 frames after the player was
     * last seen; moveStep still runs on the frame that switches to state 3.
     */
    private void tickFlee() {
        --fleeTimer;
        if (fleeTimer < 0) {
            setAiState((byte) 3);
        }
        if (canSeePlayer())
            fleeTimer = 40;

        moveStep();
    }


    /**
     * Moves chaseSpeed pixels along moveState, and a blocked move picks a new heading right away.
     */
    private void moveStep() {
        boolean blocked = false;
        switch (moveState) {
            case 1:
                blocked = tryMoveY(-template.chaseSpeed, 1);
                break;
            case 2:
                blocked = tryMoveY(template.chaseSpeed, 1);
                break;
            case 3:
                blocked = tryMoveX(-template.chaseSpeed, 1);
                break;
            case 4:
                blocked = tryMoveX(template.chaseSpeed, 1);
                break;
        }
        if (blocked)
            chooseDirection();
        updateFacing((byte) 8);
    }

    private void setMoveState(byte moveState) {
        previousMoveState = this.moveState;
        this.moveState = moveState;
    }

    /**
     * The offsets run from player to monster, so the heading leads away along the larger axis:
     * monster (100, 50) and player (60, 40) give ox = 40, oy = 10 and heading 4.
     */
    private void chooseDirection() {
        final Entity player = Game.world.player;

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


        setMoveState(bestMoveState);
    }


    /**
     * Any positive amount sets state 25, for which applyState shows frame 0; zero or negative
     * amounts are ignored.
     */
    public void takeDamage(int cmd) {
        if (cmd <= 0) return;
        setState((byte) 25);
    }

    /**
     * The box is relative to the monster's origin, reaching sightLeft to the left, sightRight to
     * the right, sightUp upward and sightDown downward.
     */
    private void updateSightBox() {
        sightBox.setBounds(-template.sightLeft, -template.sightUp, template.sightLeft + template.sightRight, template.sightUp + template.sightDown);
    }

    /**
     * A player that cannot move, as in Player2's capture states 31 and 32, or cannot act is never
     * seen; searchArea is refilled from sightBox before each overlap test.
     */
    private boolean canSeePlayer() {
        final Actor player = Game.world.player;
        if (!player.canMove())
            return false;
        if (!player.canAct())
            return false;
        fillBounds(searchArea, sightBox);
        return overlaps(player, searchArea);
    }

    /**
     * Template record 1 flees from the player and every other record chases.
     */
    public boolean isHostile() {
        return template.recordId != 1;
    }

    /**
     * Strictly under squared distance 200: ox = 10, oy = 10 gives exactly 200 and counts as not
     * near.
     */
    private boolean isNear() {
        final Entity player = Game.world.player;

        int px = getPosX();
        int py = getPosY();

        int ox = px - player.getPosX();
        int oy = py - player.getPosY();
        if (ox * ox + oy * oy < 200 ) {
            return true;
        }
        return false;
    }

    public boolean canBeHit() {
        if (!canAct())
            return false;
        return true;
    }

    /**
     * Paints the current sight area in red on top of the base debug drawing.
     */
    @Override
    public void drawDebug(Graphics graphics) {
        super.drawDebug(graphics);
        graphics.setColor(0xff0000);
        fillBounds(searchArea, sightBox);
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

    /**
     * Clearing the flag only resets it; setting it notifies the spawner, leaves the world's active
     * list and registers the monster with the dispatcher against the player.
     */
    @Override
    public void setRemoved(boolean value) {
        super.setRemoved(value);
        if (!value)
            return;
        if (listener != null)
            listener.release(this);
        Game.world.removeActive(this);
        Dispatcher.getInstance().register(this, Game.world.player);
    }

    /**
     * The rectangles and both path followers are created here because onEnter, updateSightBox and
     * update use them without null checks.
     */
    public Monster() {
        info.width = 2;
        searchArea = new Rect();
        sightBox = new Rect();
        pathFinder = new game.path.PathFollower(this);
        pursuit = new game.actor2.PathFollower(this);
    }
}
