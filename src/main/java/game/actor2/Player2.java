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
    private Tile[] hudTiles;
    private int hitPause;

    public static long keyLeft;
    public static long keyRight;
    public static long keyUp;
    public static long keyDown;
    public static long keyFire;

    private int speedBonus;
    private int defaultLevel;

    public Counter moveTimer;
    public Vector captured = new Vector();
    public Counter attackCooldown = new Counter();
    public Counter energy = new Counter();
    public int lives;
    private static byte leftEmptyBase = 0;
    private static byte rightEmptyBase = 1;
    private static byte leftFullBase = 2;
    private static byte rightFullBase = 3;
    private static byte frameBlink = 24;
    private static byte frameCapture = 25;
    private static byte frameFire = 26;
    private static byte frameLocked = 27;


    public static void loadKeyMasks() {
        keyLeft = KeyMap.COMBO_LEFT_KEY4;
        keyRight = KeyMap.COMBO_RIGHT_KEY6;
        keyUp = KeyMap.COMBO_UP_KEY2;
        keyDown = KeyMap.COMBO_DOWN_KEY8;
        keyFire = KeyMap.KEY_5 | KeyMap.KEY_FIRE;

    }

    public void readDefaultLevel(DataInputStream in) throws Exception {
        defaultLevel = in.readByte();

    }

    public Player2() {
        this.moveTimer = new Counter();
        info.width = 1;
        loadKeyMasks();
        initEnergy();
    }

    @Override
    public void onEnter() {
        moveTimer = new Counter();
        moveTimer.setLimit(5);
        moveTimer.reset();
        clearWaiting();
        setRemoved(false);
        stopTimer();
        initFromTemplate(-1);
        loadSprites();
        lives = 3;
    }

    public void loseLife() {
        --lives;
        if (lives <= 0)
            GameController.getInstance().screen.settle(false);
        else
            showSpawnEffect();
    }

    public void resetPosition() {
        moveTimer.reset();
        setRemoved(false);
        initFromTemplate(-1);
        Game.getInstance().camera.start(this, true);
    }

    private void loadSprites() {
        hudTiles = new Tile[3];
        Bounds initInfo = Game.world.getInfo(1);
        int anchorPx = cellToX(initInfo.x);
        int anchorPy = cellToY(initInfo.y);

        hudTiles[0] = Game.getInstance().createScrollAction(anchorPx - GameCanvas.canvasWidth / 2, anchorPy - GameCanvas.canvasHeight / 2, 10);
        hudTiles[1] = Game.getInstance().createAnimatedTile(2611009, 0, anchorPx, anchorPy, 3, 1);
        hudTiles[2] = Game.getInstance().createStaticTile(7);
    }

    private void showSpawnEffect() {
        PacketBuilder pb = PacketBuilder.getInstance();
        pb.startPacket(3);
        pb.enqueue(hudTiles[0]);
        pb.enqueue(hudTiles[1]);
        pb.enqueue(hudTiles[2]);
        pb.commit();
    }

    @Override
    protected void applyState(byte what, byte where) {
        if (view == null)
            return;

        int mode = 0;
        int idx2 = 0;
        switch (where) {
            case 3:
                idx2 = 12;
                break;
            case 2:
                idx2 = 6;
                break;
            case 1:
                idx2 = 18;
                break;
            case 4:
                idx2 = 0;
                break;
        }

        switch (what) {
            case 5:
                mode = 4 + idx2;
                break;
            case 6:
                mode = 5 + idx2;
                break;
            case 1:
                mode = (isEmpty() ? leftEmptyBase : leftFullBase) + idx2;
                break;
            case 3:
                mode = (isEmpty() ? rightEmptyBase : rightFullBase) + idx2;
                break;
            case 25:
                mode = frameLocked;
                break;
            case 31:
                mode = frameBlink;
                break;
            case 32:
                mode = frameCapture;
                break;
            case 33:
                mode = frameFire;
                break;
        }
        view.selectCell(mode);
        resetTimerState(what);
    }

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
        setBusy(false);
        switch (state) {
            case 1: {
                handleLeftPress();
            }
            break;
            case 3:
                handleFirePress();
                break;
            case 5:
                if (view.getFrame() == 3)
                    releaseMonster();
                requestState((byte) 1);
                break;
            case 6:
                handleIdle();
                break;
            case 25:
                handleExit();
                break;
            case 31:
                requestState((byte) 32);
                break;
            case 32:
                handleFire();
                break;
            case 33:
                if (hitPause > 0)
                    return;
                requestState((byte) 1);
                break;
        }
        tickAttackCooldown();
        if (canAct())
            updateAi();
        tickTimer(true);
        if (!isBusy()) {
            view.advanceFrame();
        }

    }

    private void tickAttackCooldown() {
        if (attackCooldown.getValue() > 0) {
            int value = 1;
            attackCooldown.tick(value);
            if (attackCooldown.getValue() == 0) {
                view.frameSet = SpriteCache.getBaseImageSet(600001);
            }
        }
    }

    private void handleFire() {
        {
            int speed = 2;
            if (hasAttackBoost())
                speed = 5;
            if (BaseCanvas.stateManager.wasHeld(keyLeft)) {
                tryMove(-applySpeedBonus(speed), 1);
                setPending(2);
            } else if (BaseCanvas.stateManager.wasHeld(keyRight)) {
                tryMove(applySpeedBonus(speed), 1);
                setPending(3);
            } else if (BaseCanvas.stateManager.wasHeld(keyUp)) {
                moveAlongAxis(-applySpeedBonus(speed), 1);
                setPending(0);
            } else if (BaseCanvas.stateManager.wasHeld(keyDown)) {
                moveAlongAxis(applySpeedBonus(speed), 1);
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

    @Override
    public void onAction(int cmd) {
        if (cmd <= 0)
            return;
        moveTimer.tick(cmd);
        if (moveTimer.getValue() > 0) {
            startTimer(BaseCanvas.framesPerSecond);
            Game.getInstance().map.fireChanged();
        } else
            setState((byte) 25);
        Game.vibrate(500);
        Game.stageCount++;

    }

    private void handleLeftPress() {
        if (BaseCanvas.stateManager.wasHeld(keyLeft)) {
            setStateAndDirection((byte) 3, (byte) 3);
            maybeSendAttack((byte) 3);
            tryMove(-3, 1);
        } else if (BaseCanvas.stateManager.wasHeld(keyRight)) {
            setStateAndDirection((byte) 3, (byte) 4);
            maybeSendAttack((byte) 4);
            tryMove(3, 1);
        } else if (BaseCanvas.stateManager.wasHeld(keyUp)) {
            setStateAndDirection((byte) 3, (byte) 1);
            maybeSendAttack((byte) 1);
            moveAlongAxis(-3, 1);
        } else if (BaseCanvas.stateManager.wasHeld(keyDown)) {
            setStateAndDirection((byte) 3, (byte) 2);
            maybeSendAttack((byte) 2);
            moveAlongAxis(3, 1);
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

    private Monster findNearestMonster(boolean includeHostiles) {
        Vector monsters = Game.world.items;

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

    private boolean isInRange(Monster mon) {
        if (hasAttackBoost() && getState() == 32)
            return isWithinRadius(mon, 400);
        else {
            return isWithinRadius(mon, 200);
        }
    }

    private boolean isWithinRadius(Monster mon, int thresholdSq) {
        int px = getPosX();
        int py = getPosY();

        int ox = px - mon.getPosX();
        int oy = py - mon.getPosY();
        if (ox * ox + oy * oy < thresholdSq) {
            return true;
        }
        return false;
    }


    private void initEnergy() {
        energy.setLimit(140); // full bar point
        attackCooldown.setLimit(1000);
    }

    public void addEnergy(int amount) {
        if (hasAttackBoost())
            return;
        energy.add(amount);

        if (energy.isFull()) {
            Dispatcher.getInstance().dispatch(71, 1);
            energy.setValue(0);
            attackCooldown.reset();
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
        return attackCooldown.getValue() > 0;
    }


    private void captureMonster(Monster mon) {
        mon.setRemoved(true);
        Game.world.spawnEffect(2611004, 0, (byte) 0, getPosX(), getPosY() - 8);
        Game.playSound("fit.wav", 1);
        captured.addElement(mon);
        hitPause = 8;
    }

    private void releaseMonster() {
        int cellX = getCellX();
        int cellY = getCellY();
        int offset = 12;
        int speed = 10;

        int velX = 0;
        int velY = 0;

        int form = 0;

        int effX = getCellX();
        int effY = getCellY();

        switch (getDirection()) {
            case 2:
                cellY += offset;
                velY = speed;
                effY += offset;
                form = 1;
                break;

            case 1:
                cellY -= offset;
                velY = -speed;
                effY -= 40;
                break;

            case 4:
                cellX += offset;
                velX = speed;
                effX += offset;
                form = 3;
                break;

            case 3:
                cellX -= offset;
                velX = -speed;
                effX -= offset;
                form = 2;
                break;
        }
        Game.world.spawnEffect(2611011, form, (byte) 3, effX, effY);
        Monster mon = (Monster) captured.lastElement();
        Actor atk = new AutoAttack(mon);
        atk.applyPos(cellX, cellY);
        atk.setTarget(velX, velY);
        Game.world.overlays.addElement(atk);
        captured.removeElementAt(captured.size() - 1);

    }

    private void handleFirePress() {
        if (BaseCanvas.stateManager.wasHeld(keyLeft)) {
            if (getDirection() != 3)
                setStateAndDirection((byte) 3, (byte) 3);
            tryMove(-applySpeedBonus(8), 1);
            maybeSendAttack((byte) 3);

        } else if (BaseCanvas.stateManager.wasHeld(keyRight)) {
            if (getDirection() != 4)
                setStateAndDirection((byte) 3, (byte) 4);
            tryMove(applySpeedBonus(8), 1);
            maybeSendAttack((byte) 4);
        } else if (BaseCanvas.stateManager.wasHeld(keyUp)) {
            if (getDirection() != 1)
                setStateAndDirection((byte) 3, (byte) 1);
            moveAlongAxis(-applySpeedBonus(8), 1);
            maybeSendAttack((byte) 1);
        } else if (BaseCanvas.stateManager.wasHeld(keyDown)) {
            if (getDirection() != 2)
                setStateAndDirection((byte) 3, (byte) 2);
            moveAlongAxis(applySpeedBonus(8), 1);
            maybeSendAttack((byte) 2);
        } else {
            setState((byte) 1);
        }
        tryCapture(false);
    }

    private void handleIdle() {
        int amount = 10;
        boolean bounced = false;
        switch (getDirection()) {
            case 4:
                bounced = tryMove(amount, 1);
                break;
            case 3:
                bounced = tryMove(-amount, 1);
                break;
            case 1:
                bounced = moveAlongAxis(-amount, 1);
                break;
            case 2:
                bounced = moveAlongAxis(amount, 1);
                break;
        }
        if (lookupTile(256) == 0 || bounced)
            setState((byte) 1);
    }

    private void maybeSendAttack(byte value) {
        if (lookupTile(257) == 256)
            setStateAndDirection((byte) 6, value);
    }

    public void moveDirection(byte value, int steps) {
        if (!canAct())
            return;
        boolean bounced = false;
        switch (value) {
            case 2:
                bounced = moveAlongAxis(steps, 1);
                break;
            case 4:
                bounced = tryMove(steps, 1);
                break;
            case 3:
                bounced = tryMove(-steps, 1);
                break;
            case 1:
                bounced = moveAlongAxis(-steps, 1);
                break;
        }
        if (!bounced)
            maybeSendAttack(value);
    }

    @Override
    public boolean canAutoAct() {
        if (!canAct() | isBusy())
            return false;
        if (isLocked()) {
            return false;
        }
        return true;
    }

    private void handleExit() {
        if (view.isLastFrame()) {
            setRemoved(true);
            Game.getInstance().map.fireChanged();
            loseLife();
        }
    }

    private void resetTimerState(byte state) {
        applyFrameBounds(0);
    }

    protected boolean isLocked() {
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

    public void initFromTemplate(int level) {
        if (level == -1)
            level = defaultLevel;
        Bounds bnd = Game.world.getInfo(level);
        setCell(bnd.x, bnd.y);
        setStateAndDirection((byte) 1, bnd.type);
        setMode((byte) 1);
        Game.world.hasFlag(bnd.width);
    }

    public boolean canAct() {
        return moveTimer.getValue() > 0;
    }

    public void moveLeft() {
        {
            if (getDirection() != 3)
                setStateAndDirection((byte) 3, (byte) 3);
            tryMove(-applySpeedBonus(8), 1);
            view.advanceFrame();
        }
    }

    public void moveRight() {
        {
            if (getDirection() != 4)
                setStateAndDirection((byte) 3, (byte) 4);
            tryMove(applySpeedBonus(8), 1);
            view.advanceFrame();
        }
    }

    public void moveUp() {
        {
            if (getDirection() != 1)
                setStateAndDirection((byte) 3, (byte) 1);
            moveAlongAxis(-applySpeedBonus(8), 1);
            view.advanceFrame();
        }
    }

    public void moveDown() {
        {
            if (getDirection() != 2)
                setStateAndDirection((byte) 3, (byte) 2);
            moveAlongAxis(applySpeedBonus(8), 1);
            view.advanceFrame();
        }
    }

    public void fire() {
        setState((byte) 31);
    }

}
