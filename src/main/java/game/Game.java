/*
 * Runs the level being played. update and draw branch on state, and when GameController's screen
 * becomes a new object, loadLevel rebuilds the world, map, camera and texts at the end of that
 * frame. In state 2, play drains net.PacketQueue, holds back actor updates while the clock is
 * below frozenUntil, and still moves the camera, effects and bars every frame. The create*Action
 * methods build script tiles as a kind number plus an int array, which handleTile starts and
 * checkTile finishes. Music and sounds are two static SoundManagers that share the stored volume.
 */
package game;

import app.audio.SoundManager;
import app.board.TiledImage;
import app.draw.DrawUtil;
import app.draw.ScreenSize;
import app.layout.text.Paragraphs;
import app.map.Region;
import app.map.Shaker;
import app.map.TileMap;
import app.screens.GameScreen;
import app.screens.PauseMenu;
import app.stage.GameController;
import app.stage.StageScreen;
import app.util.MediaFactory;
import game.actor.ActorSet;
import game.actor.Hud;
import game.actor2.Actor;
import game.actor2.Follower;
import game.actor2.Monster;
import game.stage.EnemyLayer;
import game.stage.ParticleSystem;
import game.stage.PopupManager;
import game.ui.OverlayScreen;
import game.ui.Tile;
import net.PacketQueue;
import ui.story.StoryScreen;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

// The level being played: its world, map and camera, the frame loop of the level, the script tiles and the audio.
public class Game {

    /**
     * Static, so it outlives the per-level instance fields; loadLevel replaces it and release sets
     * it to null.
     */
    public static GameWorld world;
    public static int stageCount;
    private static Game instance;
    private static SoundManager music = new SoundManager(true);
    private static SoundManager sounds = new SoundManager(true);
    /**
     * Time in milliseconds before which play skips the actor updates; pause sets it to now and
     * setDelay adds to it, so pause() then setDelay(500) holds the actors for half a second.
     */
    private static long frozenUntil;
    /**
     * Last level passed to setVolume, applied again by playSound after each load.
     */
    private static int volume;

    public PathMapView map;
    public MenuCursor camera;
    public Paragraphs texts;
    public String dialogFile;
    // 0 none, 1 intro, 2 play, 3 result, 4 movie, 21 pause
    public byte state;
    private StageScreen screen;
    private Shaker shaker;
    private EnemyLayer comets;
    private ParticleSystem particles;
    private String sceneName;
    private Follower effect;
    private boolean talking;
    /**
     * Height of the black letterbox bars drawn at the top and bottom of the canvas, moved toward
     * barTarget by barStep once per play frame.
     */
    private int barHeight;
    private int barTarget;
    private int barStep;
    /**
     * Counts down once per play frame; paint whitens the screen on odd values, so flash = 4 gives
     * white frames at 3 and 1.
     */
    private int flash;

    public static Game getInstance() {
        if (instance == null) {
            instance = new Game();
        }
        return instance;
    }

    public static void reset() {
        music.clear();
        sounds.clear();
    }

    public static void loadMusic(String pack, String name, int priority) {
        music.load(pack, name, priority);
    }

    public static void playMusic(String name, int loops) {
        music.play(name, loops);
    }

    /**
     * Only restarts the current track when it is stopped, so a call while it plays does not cut
     * it.
     */
    public static void playMusic(int loops) {
        if (music.isStopped()) {
            music.loopCurrent(loops);
        }
    }

    public static void pauseMusic() {
        music.stop();
    }

    public static boolean hasMusic() {
        return music.getCurrentName() != null;
    }

    public static void setVolume(int level) {
        volume = level;
        music.setVolume(level);
        sounds.setVolume(level);
    }

    /**
     * Loads the sound from /r4 on every call, with priority 0, and reapplies the stored volume
     * before playing it.
     */
    public static void playSound(String wav, int loops) {
        sounds.load("/r4", wav, 0);
        sounds.setVolume(volume);
        sounds.play(wav, loops);
    }

    public static void vibrate(int ms) {
        // Vibration is gated on the sound setting, so turning sound off also stops vibration.
        if (PlayerData.soundOn) {
            GameMidlet.getInstance().vibrate(ms);
        }
    }

    public static void pause() {
        frozenUntil = System.currentTimeMillis();
    }

    public static void setDelay(int ms) {
        frozenUntil += ms;
    }

    /**
     * Must run before the first loadLevel, which calls load on comets and particles; those two
     * objects are created only here and reused for every level.
     */
    public void init() {
        comets = new EnemyLayer();
        particles = new ParticleSystem();
        release();
    }

    public void setSceneName(String name) {
        sceneName = name;
    }

    // Loads the level GameController.start has just set up: /r15 texts, /r3 map and level file, then the intro.
    private void loadLevel() {
        GameController controller = GameController.getInstance();
        screen = controller.screen;
        // Drops the previous level's world, map, camera and texts first, and empties the packet
        // queue so its tiles cannot act on the new level.
        release();
        PacketQueue.getInstance().clear();
        int chapter = controller.stage;
        // Level key "stage_index", for example stage 2, index 5 gives "2_5", which selects
        // "map2_5" and "level2_5".
        String name = chapter + "_" + controller.index;
        controller.update();
        texts = new Paragraphs();
        // Text file layout: a short entry count, then for each entry a short id, a byte line count
        // and that many UTF strings. On an exception the entries read so far stay in texts.
        try {
            DataInputStream in = new DataInputStream(new MediaFactory("/r15").open(dialogFile).openStream());
            for (int n = in.readShort(); --n >= 0;) {
                int id = in.readShort();
                String[] lines = new String[in.readByte()];
                for (int i = 0; i < lines.length; i++) {
                    lines[i] = in.readUTF();
                }
                texts.setLines(id, lines);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        world = new GameWorld();
        world.loadTileSets();
        map = new PathMapView(16, 16);
        // Tiles are 16 by 16 pixels from image set 700000 + chapter (chapter 2 uses 700002), and
        // only the first layer of the loaded map is used.
        map.setTileMap(TiledImage.createByCount(SpriteCache.getBaseImageSet(700000 + chapter), 16, 16),
                TileMap.loadTileMap(new MediaFactory("/r3").open("map" + name))[0]);
        // The same Region, covering the canvas area, is handed to the map, the shaker and the
        // camera.
        Region view = new Region(GameCanvas.offsetX, GameCanvas.offsetY, GameCanvas.canvasWidth, GameCanvas.canvasHeight);
        map.setViewport(view);
        shaker = new Shaker();
        shaker.setTarget(view);
        camera = new MenuCursor(view, map, shaker);
        // Actors get the map before the level file and sprites load, since the steps below create
        // and place them.
        Actor.world = map;
        controller.show();
        comets.load();
        particles.load();
        world.loadLevel("level" + name);
        world.loadSprites();
        world.resetGroups();
        world.setupPlayer();
        world.initMonsters();
        world.enterRecords();
        // The camera starts on the player; a talk or focus tile can move it later.
        camera.start(world.player, true);
        controller.reset();
        screen.onEnter();
        barHeight = barTarget = flash = 0;
        talking = false;
        // Each new level begins in the intro state with no bars, no flash and no open dialogue.
        state = 1;
    }

    public void release() {
        world = null;
        map = null;
        camera = null;
        texts = null;
        effect = null;
        Actor.world = null;
        // Keeps state 4, so a story movie started by startLevel is not reset. Any other state
        // drops to 0, which draw shows as a black screen.
        if (state != 4) {
            state = 0;
        }
    }

    public void startLevel(int chapter) {
        // A negative result from runScript means the chapter has no script to run, so level 1 of
        // the chapter starts directly; otherwise the game starts in the story state.
        if (GameCanvas.runScript(chapter) < 0) {
            GameController.getInstance().start(chapter, 1);
            return;
        }
        GameCanvas.getInstance().startGame();
        setState((byte) 4);
    }

    public void setState(byte s) {
        switch (s) {
        // The result screen is set up with the current stage and index before state changes, so
        // its first update already has them.
        case 3:
            GameScreen.getInstance().setup(GameController.getInstance().stage, GameController.getInstance().index);
            break;
        case 4:
            StoryScreen.getInstance().setState((byte) 1);
            break;
        }
        state = s;
    }

    // One frame of the level (game.GameCanvas state 8).
    public void update() {
        GameController controller = GameController.getInstance();
        switch (state) {
        case 1:
            camera.update();
            screen.updateTip();
            break;
        case 2:
            play(controller);
            break;
        case 3:
            GameScreen.getInstance().update();
            break;
        case 4:
            StoryScreen.getInstance().update();
            break;
        case 21:
            PauseMenu.getInstance().update();
            break;
        }
        // Checked after the state's step, so the frame that swaps the screen still runs the old
        // state once; the test compares object references.
        if (controller.screen != null && controller.screen != screen) {
            loadLevel();
        }
    }

    private void play(GameController controller) {
        // A finished upper-right actor opens the pause menu and skips the rest of this frame.
        if (ActorSet.upperRight.isFinished()) {
            PauseMenu.getInstance().show();
            return;
        }
        // processAll runs every frame, even while frozen. The actors only move once it returns
        // true, a tile has not moved state away from 2, and the freeze has expired.
        if (PacketQueue.getInstance().processAll() && state == 2 && System.currentTimeMillis() >= frozenUntil) {
            if (controller.isDone()) {
                // Once the controller is done, nothing moves; the level is settled as won only
                // when the screen reports ready.
                if (screen.ready) {
                    screen.settle(true);
                }
            } else {
                world.player.update();
                Actor.updateAndRemove(world.monsters);
                world.updateGroups();
                Actor.updateAll(world.records);
            }
        }
        world.updateEffects();
        camera.update();
        comets.update();
        particles.update();
        PopupManager.getInstance().update();
        // Moves the bars by barStep and clamps at the target: from 0 toward 30 with step 10 gives
        // 10, 20, 30.
        if (barHeight < barTarget) {
            barHeight = Math.min(barTarget, barHeight + barStep);
        } else if (barHeight > barTarget) {
            barHeight = Math.max(barTarget, barHeight - barStep);
        }
        if (flash > 0) {
            flash--;
        }
    }

    public void draw(Graphics g) {
        switch (state) {
        case 1:
            paint(g);
            // The intro draws the tip box and, when a scene name is set, the name in gold centred
            // 20 pixels below the canvas top.
            screen.paintTip(g);
            if (sceneName != null) {
                DrawUtil.drawStringOutline(g, sceneName, ScreenSize.halfWidth, GameCanvas.offsetY + 20, 0xffd700, 0, 17);
            }
            ActorSet.draw(g, (byte) 1);
            break;
        case 2:
            paint(g);
            break;
        case 3:
            paint(g);
            GameScreen.getInstance().paint(g);
            break;
        case 4:
            StoryScreen.getInstance().paint(g);
            break;
        case 21:
            PauseMenu.getInstance().paint(g);
            break;
        default:
            DrawUtil.clearWithColor(g, 0);
        }
    }

    // The level scene: map, actors, effects, HUD and the cut-scene overlays.
    public void paint(Graphics g) {
        // Layers are drawn back to front; the bars come after the overlays, and only the flash and
        // the talk box are drawn over them.
        DrawUtil.clearWithColor(g, 0);
        // The visible area is set from the viewport before any actor is drawn.
        Actor.setVisibleArea(map.getViewport().getBounds());
        map.paint(g);
        particles.render(g);
        if (GameInfo.debugMode) {
            world.paintGroups(g);
        }
        world.paintEffects(g);
        world.paintAll(g);
        world.paintPriority(g);
        comets.render(g);
        PopupManager.getInstance().render(g);
        GameController.getInstance().paintScreen(g);
        GameController.getInstance().paint(g);
        OverlayScreen.draw(g);
        g.setColor(0);
        g.fillRect(GameCanvas.offsetX, GameCanvas.offsetY, GameCanvas.canvasWidth, barHeight);
        g.fillRect(GameCanvas.offsetX, GameCanvas.offsetY + GameCanvas.canvasHeight - barHeight, GameCanvas.canvasWidth, barHeight);
        if ((flash & 1) == 1) {
            DrawUtil.clearWithColor(g, 0xffffff);
        }
        if (talking) {
            Hud.getInstance().draw(g);
        }
    }

    private static Tile newTile(int kind, int[] data) {
        Tile t = new Tile(kind);
        t.data = data;
        return t;
    }

    public Tile createScrollAction(int x, int y, int speed) {
        return newTile(1, new int[] {x, y, speed});
    }

    public Tile createCameraAction(int group, int kind, int id, int speed) {
        return newTile(2, new int[] {group, kind, id, speed});
    }

    public Tile createWaitAction(int frames) {
        return newTile(3, new int[] {frames});
    }

    public Tile createEffectAction(int spriteId, int variant, int x, int y, int dir, int wait) {
        return newTile(4, new int[] {spriteId, variant, x, y, dir, wait});
    }

    public Tile createRespawnAction(int frames) {
        return newTile(5, new int[] {frames});
    }

    public Tile createTalkAction(int textId) {
        return newTile(6, new int[] {textId});
    }

    public Tile createBarsAction(int height, int frames) {
        return newTile(7, new int[] {height, frames});
    }

    public Tile createFocusAction(int group, int kind, int id) {
        return newTile(8, new int[] {group, kind, id});
    }

    public Tile createFlashAction(int frames) {
        return newTile(9, new int[] {frames});
    }

    public Tile createStateAction(int state) {
        return newTile(10, new int[] {state});
    }

    public Tile createTriggerAction(int id, int unused) {
        return newTile(11, new int[] {id, unused});
    }

    // Starts a tile of net.PacketQueue; checkTile is then polled every frame until it is done.
    public void handleTile(Tile t) {
        int[] d = t.data;
        Region view = map.getViewport();
        switch (t.kind) {
        case 1:
            // The target is the view centre, so x and y give the top-left corner wanted: x = 100
            // with a 240-wide view aims at 220.
            camera.setTarget(d[0] + view.getWidth() / 2, d[1] + view.getHeight() / 2, d[2], false);
            break;
        case 2:
            // Moves the camera to the actor's current position; checkTile then makes the camera
            // follow that actor once it arrives.
            Actor target = world.getComponent(d[0], d[1], d[2]);
            camera.setTarget(target.getPosX(), target.getPosY(), d[3], false);
            break;
        case 3:
            // depth counts down in checkTile, so a wait of 3 finishes on the fourth check (2, 1,
            // 0, -1).
            t.depth = d[0];
            break;
        case 4:
            // Data order is sprite, variant, x, y, dir, wait; spawnEffect receives the direction
            // before the coordinates.
            effect = world.spawnEffect(d[0], d[1], (byte) d[4], d[2], d[3]);
            break;
        case 5:
            world.player.resetPosition();
            t.depth = d[0];
            break;
        case 6:
            // Fills the HUD with the joined lines of the text id; paint shows it while talking
            // stays true.
            Hud.getInstance().setText(Hud.joinLines(texts.getLines(d[0])));
            talking = true;
            break;
        case 7:
            barTarget = d[0];
            // Step is distance over frames, at least 1, and a frame count of 0 counts as 1: from 0
            // to 30 over 4 frames gives step 7, reached in five frames (7, 14, 21, 28, 30).
            barStep = Math.max(1, Math.abs(d[0] - barHeight) / Math.max(1, d[1]));
            break;
        case 8:
            camera.start(world.getComponent(d[0], d[1], d[2]), true);
            break;
        case 9:
            flash = d[0];
            break;
        case 10:
            setState((byte) d[0]);
            break;
        case 11:
            world.fireTrigger(d[0]);
            break;
        case 30:
            // Data is monster type, x, y and direction.
            Monster npc = world.createMonster(d[0]);
            npc.setPosition(d[1], d[2]);
            npc.setDirection((byte) d[3]);
            break;
        case 31:
            // A monster id that is not found is ignored.
            Actor gone = world.findById(world.monsters, d[0]);
            if (gone != null) {
                gone.setRemoved(true);
            }
            break;
        case 35:
            shaker.start(1);
            shaker.startLinear();
            break;
        case 81:
            OverlayScreen.applyFrame(t);
            break;
        case 82:
            OverlayScreen.runAction(t);
            break;
        }
    }

    public boolean checkTile(Tile t) {
        switch (t.kind) {
        case 1:
            return camera.isFinished();
        case 2:
            if (camera.isFinished()) {
                camera.start(world.getComponent(t.data[0], t.data[1], t.data[2]), true);
                return true;
            }
            return false;
        case 3:
        case 5:
            // Wait and respawn tiles share the depth countdown set in handleTile.
            return --t.depth < 0;
        case 4:
            // Only a wait flag of 1 holds the tile until the spawned effect is removed; any other
            // value finishes at once.
            return t.data[5] != 1 || effect.isRemoved();
        case 6:
            // The dialogue ends on an OK press, and the tile finishes in that same check.
            if (GameCanvas.isOkPressed()) {
                talking = false;
            }
            return !talking;
        case 7:
            return barHeight == barTarget;
        case 9:
            return flash == 0;
        case 35:
            return !shaker.isActive();
        case 81:
            return OverlayScreen.isFrameDone(t);
        case 82:
            return OverlayScreen.runActionDone(t);
        // Kinds that need no waiting, such as focus, state, trigger, spawn and remove, finish on
        // their first check.
        default:
            return true;
        }
    }
}
