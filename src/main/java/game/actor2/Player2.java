/*
 * Drives the keypad-controlled player as a state machine on sprite states: 1 stands, 3 walks, 5
 * throws, 6 slides, 25 dies and 31 to 33 start, run and end a capture. Standing, walking and
 * capturing call tryCapture, which removes a monster in range from the world and stacks it in
 * captured, and the throw releases the top one as an AutoAttack that flies in the facing
 * direction. Energy from addEnergy fills a boost; while boostTimer is positive the player can hold
 * 10 monsters instead of 1, captures at a wider radius and moves faster while capturing. Health of
 * 5 and 3 lives lead to a respawn sequence sent as a three-action packet, or to settling the stage
 * when lives run out. Monster reads canMove, isCapturing and canBeHit from here.
 */
package game.actor2;

import app.draw.BaseCanvas;
import app.keypad.KeyMap;
import app.stage.GameController;
import app.stage.StageScreen;
import app.util.Counter;
import app.control.Dispatcher;
import game.Game;
import game.GameCanvas;
import game.SpriteCache;
import game.entity.Bounds;
import game.ui.Tile;
import net.PacketBuilder;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Player2 extends Actor {
    /**
     * Scroll, effect and respawn actions, built in onEnter and queued in that order on each
     * respawn.
     */
    private Tile[] spawnActions;
    /**
     * Set to 8 by a capture; only draw counts it down, and while it is positive update returns at
     * once and draw paints nothing.
     */
    private int hitPause;

    public static long keyLeft;
    public static long keyRight;
    public static long keyUp;
    public static long keyDown;
    public static long keyFire;

    /**
     * Added to walking and capture speeds; while positive an extra overlay sprite is drawn over
     * the player.
     */
    private int speedBonus;
    /**
     * Bounds id that initFromTemplate uses when passed -1, so readStartInfoId must run before
     * onEnter.
     */
    private int startInfoId;

    public Counter health;
    public Vector captured = new Vector();
    public Counter boostTimer = new Counter();
    public Counter energy = new Counter();
    public int lives;
    /**
     * Standing and walking cells for empty and full hands are added to a direction offset; the
     * capture and dying cells are fixed.
     */
    private static byte standEmptyBase = 0;
    private static byte walkEmptyBase = 1;
    private static byte standFullBase = 2;
    private static byte walkFullBase = 3;
    private static byte frameCaptureStart = 24;
    private static byte frameCapture = 25;
    private static byte frameCaptureEnd = 26;
    private static byte frameDying = 27;


    public static void loadKeyMasks() {
        keyLeft = KeyMap.COMBO_LEFT_KEY4;
        keyRight = KeyMap.COMBO_RIGHT_KEY6;
        keyUp = KeyMap.COMBO_UP_KEY2;
        keyDown = KeyMap.COMBO_DOWN_KEY8;
        // Fire accepts either key 5 or the fire key.
        keyFire = KeyMap.KEY_5 | KeyMap.KEY_FIRE;

    }

    public void readStartInfoId(DataInputStream in) throws Exception {
        startInfoId = in.readByte();

    }

    public Player2() {
        this.health = new Counter();
        info.width = 1;
        loadKeyMasks();
        initEnergy();
    }

    /**
     * The health counter is replaced with limit 5, and the spawn actions are anchored on world
     * bounds id 1, not on startInfoId.
     */
    @Override
    public void onEnter() {
        health = new Counter();
        health.setLimit(5);
        health.reset();
        clearWaiting();
        setRemoved(false);
        stopTimer();
        initFromTemplate(-1);
        createSpawnActions();
        lives = 3;
    }

    /**
     * At zero lives the current screen settles with false; otherwise the respawn sequence plays.
     */
    public void loseLife() {
        --lives;
        if (lives <= 0)
            GameController.getInstance().screen.settle(false);
        else
            showSpawnEffect();
    }

    public void resetPosition() {
        health.reset();
        setRemoved(false);
        initFromTemplate(-1);
        Game.getInstance().camera.start(this, true);
    }

    /**
     * The scroll target centres the canvas on the anchor: anchor (400, 300) on a 240 by 320 canvas
     * scrolls to (280, 140).
     */
    private void createSpawnActions() {
        spawnActions = new Tile[3];
        Bounds initInfo = Game.world.getBounds(1);
        int anchorPx = cellToX(initInfo.x);
        int anchorPy = cellToY(initInfo.y);

        spawnActions[0] = Game.getInstance().createScrollAction(anchorPx - GameCanvas.canvasWidth / 2, anchorPy - GameCanvas.canvasHeight / 2, 10);
        spawnActions[1] = Game.getInstance().createEffectAction(2611009, 0, anchorPx, anchorPy, 3, 1);
        spawnActions[2] = Game.getInstance().createRespawnAction(7);
    }

    private void showSpawnEffect() {
        PacketBuilder pb = PacketBuilder.getInstance();
        pb.startPacket(3);
        pb.enqueue(spawnActions[0]);
        pb.enqueue(spawnActions[1]);
        pb.enqueue(spawnActions[2]);
        pb.commit();
    }

    /**
     * Directions 4, 2, 3 and 1 start blocks of 6 cells at 0, 6, 12 and 18; state 3 facing
     * direction 1 with one monster held shows walkFullBase 3 + 18 = 21. Other states show cell 0.
     */
    @Override
    protected void applyState(byte state, byte direction) {
        if (view == null)
            return;

        int cell = 0;
        int directionOffset = 0;
        switch (direction) {
            case 3:
                directionOffset = 12;
                break;
            case 2:
                directionOffset = 6;
                break;
            case 1:
                directionOffset = 18;
                break;
            case 4:
                directionOffset = 0;
                break;
        }

        switch (state) {
            case 5:
                cell = 4 + directionOffset;
                break;
            case 6:
                cell = 5 + directionOffset;
                break;
            case 1:
                cell = (isEmpty() ? standEmptyBase : standFullBase) + directionOffset;
                break;
            case 3:
                cell = (isEmpty() ? walkEmptyBase : walkFullBase) + directionOffset;
                break;
            case 25:
                cell = frameDying;
                break;
            case 31:
                cell = frameCaptureStart;
                break;
            case 32:
                cell = frameCapture;
                break;
            case 33:
                cell = frameCaptureEnd;
                break;
        }
        view.selectCell(cell);
        resetBounds(state);
    }

    /**
     * False during capture start and capture, which hides the player from monsters' sight checks.
     */
    public boolean canMove() {
        byte state = getState();
        if (state != 32 && state != 31)
            return true;
        return false;
    }

    @Override
    public void update() {
        if (view == null)
            return;
        if (isRemoved())
            return;
        if (hitPause > 0)// pause after capturing
            return;
        byte state = getState();
        // Clearing the flag first lets any state change made by a handler skip this frame's
        // advanceFrame.
        setStateChanged(false);
        switch (state) {
            case 1: {
                handleStanding();
            }
            break;
            case 3:
                handleWalking();
                break;
            case 5:
                // The monster leaves on frame 3 of the throw animation.
                if (view.getFrame() == 3)
                    releaseMonster();
                requestState((byte) 1);
                break;
            case 6:
                handleSliding();
                break;
            case 25:
                handleDying();
                break;
            case 31:
                requestState((byte) 32);
                break;
            case 32:
                handleCapturing();
                break;
            case 33:
                if (hitPause > 0)
                    return;
                requestState((byte) 1);
                break;
        }
        // Boost countdown, hazard checks and the timer run after the state handler on every active
        // frame.
        tickBoostTimer();
        if (canAct())
            checkHazards();
        tickTimer(true);
        if (!isStateChanged()) {
            view.advanceFrame();
        }

    }

    /**
     * Counts down one per update while positive; at 0 the base image set 600001 comes back.
     */
    private void tickBoostTimer() {
        if (boostTimer.getValue() > 0) {
            boostTimer.tick(1);
            if (boostTimer.getValue() == 0) {
                view.frameSet = SpriteCache.getBaseImageSet(600001);
            }
        }
    }

    /**
     * Capture moves 2 pixels, or 5 with a boost, plus speedBonus along one axis per frame, with
     * left, right, up, down priority. It takes hostile monsters too, and ends on fire or when
     * full, starting a one-second timer in the full case.
     */
    private void handleCapturing() {
        {
            int speed = 2;
            if (hasAttackBoost())
                speed = 5;
            if (BaseCanvas.stateManager.wasHeld(keyLeft)) {
                tryMoveX(-applySpeedBonus(speed), 1);
                setPending(2);
            } else if (BaseCanvas.stateManager.wasHeld(keyRight)) {
                tryMoveX(applySpeedBonus(speed), 1);
                setPending(3);
            } else if (BaseCanvas.stateManager.wasHeld(keyUp)) {
                tryMoveY(-applySpeedBonus(speed), 1);
                setPending(0);
            } else if (BaseCanvas.stateManager.wasHeld(keyDown)) {
                tryMoveY(applySpeedBonus(speed), 1);
                setPending(1);
            }
            if (BaseCanvas.stateManager.wasPressed(keyFire)) {
                setState((byte) 33);
            }
            tryCapture(true);
            if (isFull()) {
                startTimer(BaseCanvas.framesPerSecond);
                setState((byte) 33);
            }
        }
    }

    private void setPending(int state) {

    }

    /**
     * Health is ticked down by the damage; with some left a one-second timer starts, at zero the
     * dying state begins, and every hit vibrates and raises the stage count.
     */
    @Override
    public void takeDamage(int damage) {
        if (damage <= 0)
            return;
        health.tick(damage);
        if (health.getValue() > 0) {
            startTimer(BaseCanvas.framesPerSecond);
            Game.getInstance().map.fireChanged();
        } else
            setState((byte) 25);
        Game.vibrate(500);
        Game.stageCount++;

    }

    /**
     * The first held direction starts walking with a 3-pixel step and may start a slide. Fire
     * starts a capture when empty and a throw otherwise; the frame then asks for state 1 and tries
     * a capture of non-hostile monsters.
     */
    private void handleStanding() {
        if (BaseCanvas.stateManager.wasHeld(keyLeft)) {
            setStateAndDirection((byte) 3, (byte) 3);
            maybeStartSlide((byte) 3);
            tryMoveX(-3, 1);
        } else if (BaseCanvas.stateManager.wasHeld(keyRight)) {
            setStateAndDirection((byte) 3, (byte) 4);
            maybeStartSlide((byte) 4);
            tryMoveX(3, 1);
        } else if (BaseCanvas.stateManager.wasHeld(keyUp)) {
            setStateAndDirection((byte) 3, (byte) 1);
            maybeStartSlide((byte) 1);
            tryMoveY(-3, 1);
        } else if (BaseCanvas.stateManager.wasHeld(keyDown)) {
            setStateAndDirection((byte) 3, (byte) 2);
            maybeStartSlide((byte) 2);
            tryMoveY(3, 1);
        } else if (BaseCanvas.stateManager.wasPressed(keyFire)) {
            if (isEmpty()) {
                setState((byte) 31);
                Game.playSound("mf.wav", 1);
            } else {
                setState((byte) 5);
                Game.playSound("tu.wav", 1);
                Game.vibrate(500);
            }

        }
        requestState((byte) 1);
        tryCapture(false);
    }

    private void tryCapture(boolean force) {
        if (isFull())
            return;

        Monster nearest = findNearestMonster(force);
        if (nearest != null) {
            captureMonster(nearest);
        }
    }

    /**
     * Returns the first monster in world list order that is in range, not the closest one; hostile
     * monsters count only when includeHostiles is true.
     */
    private Monster findNearestMonster(boolean includeHostiles) {
        Vector monsters = Game.world.monsters;

        int len = monsters.size();
        for (int i = 0; i < len; i++) {
            Monster mon = (Monster) monsters.elementAt(i);

            if (includeHostiles) {
                if (isInRange(mon))
                    return mon;
            } else {
                if (!mon.isHostile()) {
                    if (isInRange(mon))
                        return mon;
                }
            }
        }
        return null;
    }

    /**
     * The squared radius is 400, about 20 pixels, with a boost during capture, and 200, about 14
     * pixels, otherwise.
     */
    private boolean isInRange(Monster mon) {
        if (hasAttackBoost() && getState() == 32)
            return isWithinRadius(mon, 400);
        else {
            return isWithinRadius(mon, 200);
        }
    }

    /**
     * Strict comparison: dx = 10, dy = 10 gives 200 and fails a threshold of 200.
     */
    private boolean isWithinRadius(Monster mon, int thresholdSq) {
        int px = getPosX();
        int py = getPosY();

        int dx = px - mon.getPosX();
        int dy = py - mon.getPosY();
        if (dx * dx + dy * dy < thresholdSq) {
            return true;
        }
        return false;
    }


    private void initEnergy() {
        energy.setLimit(140); // full bar point
        boostTimer.setLimit(1000);
    }

    /**
     * Ignored while a boost runs. At 140 it sends event 71, empties the bar, resets boostTimer and
     * swaps in image set 600002.
     */
    public void addEnergy(int amount) {
        if (hasAttackBoost())
            return;
        energy.add(amount);

        if (energy.isFull()) {
            Dispatcher.getInstance().dispatch(71, 1);
            energy.setValue(0);
            boostTimer.reset();
            view.frameSet = SpriteCache.getBaseImageSet(600002);
        }
    }


    private int maxCaptured() {
        return hasAttackBoost() ? 10 : 1;
    }

    private boolean isFull() {
        return captured.size() >= maxCaptured();

    }

    public boolean isEmpty() {
        return captured.size() == 0;
    }

    public boolean isCapturing() {
        return getState() == 32;
    }


    public boolean hasAttackBoost() {
        return boostTimer.getValue() > 0;
    }


    /**
     * Removing the monster makes it leave its spawner and the active list; the effect spawns 8
     * pixels above the player and hitPause freezes the player for 8 drawn frames.
     */
    private void captureMonster(Monster mon) {
        mon.setRemoved(true);
        Game.world.spawnEffect(2611004, 0, (byte) 0, getPosX(), getPosY() - 8);
        Game.playSound("fit.wav", 1);
        captured.addElement(mon);
        hitPause = 8;
    }

    /**
     * Needs at least one monster held, because lastElement throws on an empty Vector; state 5 is
     * entered from handleStanding only when not empty. The projectile starts 12 pixels ahead of
     * the centre at speed 10, and for an upward throw the effect sits 40 pixels up.
     */
    private void releaseMonster() {
        int x = getCenterX();
        int y = getCenterY();
        int offset = 12;
        int speed = 10;

        int velX = 0;
        int velY = 0;

        int form = 0;

        int effX = getCenterX();
        int effY = getCenterY();

        switch (getDirection()) {
            case 2:
                y += offset;
                velY = speed;
                effY += offset;
                form = 1;
                break;

            case 1:
                y -= offset;
                velY = -speed;
                effY -= 40;
                break;

            case 4:
                x += offset;
                velX = speed;
                effX += offset;
                form = 3;
                break;

            case 3:
                x -= offset;
                velX = -speed;
                effX -= offset;
                form = 2;
                break;
        }
        Game.world.spawnEffect(2611011, form, (byte) 3, effX, effY);
        Monster mon = (Monster) captured.lastElement();
        Actor atk = new AutoAttack(mon);
        atk.applyPos(x, y);
        atk.setVelocity(velX, velY);
        Game.world.overlays.addElement(atk);
        // Removing the last element keeps captured a stack: the most recent capture leaves first.
        captured.removeElementAt(captured.size() - 1);

    }

    /**
     * Walking moves 8 pixels plus speedBonus, turns only when the direction changes and drops to
     * standing when no direction is held.
     */
    private void handleWalking() {
        if (BaseCanvas.stateManager.wasHeld(keyLeft)) {
            if (getDirection() != 3)
                setStateAndDirection((byte) 3, (byte) 3);
            tryMoveX(-applySpeedBonus(8), 1);
            maybeStartSlide((byte) 3);

        } else if (BaseCanvas.stateManager.wasHeld(keyRight)) {
            if (getDirection() != 4)
                setStateAndDirection((byte) 3, (byte) 4);
            tryMoveX(applySpeedBonus(8), 1);
            maybeStartSlide((byte) 4);
        } else if (BaseCanvas.stateManager.wasHeld(keyUp)) {
            if (getDirection() != 1)
                setStateAndDirection((byte) 3, (byte) 1);
            tryMoveY(-applySpeedBonus(8), 1);
            maybeStartSlide((byte) 1);
        } else if (BaseCanvas.stateManager.wasHeld(keyDown)) {
            if (getDirection() != 2)
                setStateAndDirection((byte) 3, (byte) 2);
            tryMoveY(applySpeedBonus(8), 1);
            maybeStartSlide((byte) 2);
        } else {
            setState((byte) 1);
        }
        tryCapture(false);
    }

    /**
     * Slides 10 pixels per frame in the facing direction until blocked or until lookupTile(256)
     * returns 0.
     */
    private void handleSliding() {
        int amount = 10;
        boolean blocked = false;
        switch (getDirection()) {
            case 4:
                blocked = tryMoveX(amount, 1);
                break;
            case 3:
                blocked = tryMoveX(-amount, 1);
                break;
            case 1:
                blocked = tryMoveY(-amount, 1);
                break;
            case 2:
                blocked = tryMoveY(amount, 1);
                break;
        }
        if (lookupTile(256) == 0 || blocked)
            setState((byte) 1);
    }

    private void maybeStartSlide(byte direction) {
        if (lookupTile(257) == 256)
            setStateAndDirection((byte) 6, direction);
    }

    /**
     * Moves by the given steps for an external caller; nothing happens without health, and a
     * blocked move never starts a slide.
     */
    public void moveDirection(byte direction, int steps) {
        if (!canAct())
            return;
        boolean blocked = false;
        switch (direction) {
            case 2:
                blocked = tryMoveY(steps, 1);
                break;
            case 4:
                blocked = tryMoveX(steps, 1);
                break;
            case 3:
                blocked = tryMoveX(-steps, 1);
                break;
            case 1:
                blocked = tryMoveY(-steps, 1);
                break;
        }
        if (!blocked)
            maybeStartSlide(direction);
    }

    @Override
    public boolean canBeHit() {
        // Not hittable with no health, on a frame where the state has changed, or while dying.
        if (!canAct() | isStateChanged())
            return false;
        if (isDying()) {
            return false;
        }
        return true;
    }

    /**
     * On the last dying frame the player leaves the world, the map is told it changed and a life
     * is lost.
     */
    private void handleDying() {
        if (view.isLastFrame()) {
            setRemoved(true);
            Game.getInstance().map.fireChanged();
            loseLife();
        }
    }

    private void resetBounds(byte state) {
        applyFrameBounds(0);
    }

    protected boolean isDying() {
        if (getState() == 25)
            return true;
        return false;
    }

    private int applySpeedBonus(int value) {
        return value + speedBonus;
    }

    public void setSpeedBonus(int value) {
        speedBonus = value;
    }

    @Override
    public void draw(Graphics g) {
        // hitPause is counted down here, so the capture pause is measured in drawn frames.
        if (hitPause > 0) {
            hitPause--;
            return;
        }
        if (getState() != 32) {
            GameCanvas.lockSprite.paint(g, getScreenX(), getScreenY());
        } else {
            GameCanvas.tagSprite.paint(g, getScreenX(), getScreenY() - 8);
            GameCanvas.tagSprite.advanceFrame();
        }
        if (speedBonus > 0) {
            StageScreen.bossSprite.paint(g, getScreenX(), getScreenY());
            StageScreen.bossSprite.advanceFrame();
        }
        super.draw(g);
    }

    /**
     * The bounds record supplies the start cell, the facing through its type and the trigger fired
     * through its width.
     */
    public void initFromTemplate(int infoId) {
        if (infoId == -1)
            infoId = startInfoId;
        Bounds bnd = Game.world.getBounds(infoId);
        setCell(bnd.x, bnd.y);
        setStateAndDirection((byte) 1, bnd.type);
        setMode((byte) 1);
        Game.world.fireTrigger(bnd.width);
    }

    public boolean canAct() {
        return health.getValue() > 0;
    }

    /**
     * Unlike moveDirection, these steps skip the health check and advance the animation frame
     * directly.
     */
    public void moveLeft() {
        {
            if (getDirection() != 3)
                setStateAndDirection((byte) 3, (byte) 3);
            tryMoveX(-applySpeedBonus(8), 1);
            view.advanceFrame();
        }
    }

    public void moveRight() {
        {
            if (getDirection() != 4)
                setStateAndDirection((byte) 3, (byte) 4);
            tryMoveX(applySpeedBonus(8), 1);
            view.advanceFrame();
        }
    }

    public void moveUp() {
        {
            if (getDirection() != 1)
                setStateAndDirection((byte) 3, (byte) 1);
            tryMoveY(-applySpeedBonus(8), 1);
            view.advanceFrame();
        }
    }

    public void moveDown() {
        {
            if (getDirection() != 2)
                setStateAndDirection((byte) 3, (byte) 2);
            tryMoveY(applySpeedBonus(8), 1);
            view.advanceFrame();
        }
    }

    /**
     * Starts a capture whatever the player is holding.
     */
    public void fire() {
        setState((byte) 31);
    }

}
