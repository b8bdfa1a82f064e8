/*
 * Lets the player toggle two settings shown as rows of a ScrollLayout: row type 0, kept in
 * vibrationOn and saved to PlayerData.soundOn, and row type 1, a music level saved to
 * PlayerData.musicVolume. Four button actors form an on/off pair per setting, and itemIndex picks
 * the member of each pair that is updated and drawn. Up/down moves the RingIndex cursor. The
 * upperLeft action or a finished button toggles the row under the cursor, applies it and writes
 * both values back.
 */
package app.screens;

import app.board.Piece;
import app.draw.ScreenSize;
import app.geom.Rect;
import game.Game;
import game.GameCanvas;
import game.GameInfo;
import game.GameMidlet;
import game.PlayerData;
import game.SpriteCache;
import game.actor.ActorCallback;
import game.actor.ActorSet;
import game.actor.AnimatedActor;
import game.ui.RingIndex;
import game.ui.ScrollLayout;
import javax.microedition.lcdui.Graphics;

public class OptionsScreen implements ActorCallback {
    // == singleton ==
    private static OptionsScreen instance;

    // == state ==
    private boolean vibrationOn;
    /**
     * A level rather than the stored PlayerData value; toggling flips it between 0 and 3.
     */
    private int volume;

    // == layout ==
    public Rect background = new Rect();
    private ScrollLayout listView;
    private AnimatedActor[] buttons = new AnimatedActor[4];
    /**
     * Frame per button: buttons 0 and 2 (frames 0 and 1) are the on and off pair for row type 0,
     * buttons 1 and 3 (frames 2 and 3) the pair for row type 1.
     */
    private final int[] rowOrder = {0, 2, 1, 3};
    private RingIndex cursor;
    private byte[] rows;
    /**
     * Indexed by row type, gives the button currently standing for that row; set by updateOrder.
     */
    private int[] itemIndex = new int[2];

    public static OptionsScreen getInstance() {
        if (instance == null) {
            instance = new OptionsScreen();
        }
        return instance;
    }

    private OptionsScreen() {
        background = GameCanvas.progressBar.getFrameBounds();
        background = new Rect(background.x, background.y, 176, 137);
    }

    public void enter() {
        refresh();

        // Rebuilt on each enter from the two flags: both rows, only row 0 or only row 1.
        if (ScreenSize.enableVibration && GameInfo.soundEnabled) {
            rows = new byte[]{0, 1};
        } else if (ScreenSize.enableVibration) {
            rows = new byte[]{0};
        } else if (GameInfo.soundEnabled) {
            rows = new byte[]{1};
        }

        listView = new ScrollLayout(background, rows.length, 65, 5);
        cursor = listView.getRing();

        setVibration(PlayerData.soundOn);
        setVolume(volumeToLevel(PlayerData.musicVolume));

        Piece buttonImg = SpriteCache.getSprite(5010011);
        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = new AnimatedActor(buttonImg, rowOrder[i], rowOrder[i], false);
            buttons[i].setListener(this);
        }
        updateOrder();
    }

    public void update() {
        for (int i = 0; i < rows.length; i++) {
            buttons[itemIndex[rows[i]]].update();
        }
        if (GameCanvas.isUpKeyPressed()) {
            if (rows.length > 1) {
                cursor.retreat(1);
                syncItems();
            }
        } else if (GameCanvas.isDownKeyPressed()) {
            if (rows.length > 1) {
                cursor.advance(1);
                syncItems();
            }
        } else if (ActorSet.upperLeft.isFinished()) {
            activate();
        }
    }

    public void activate() {
        int index = cursor.getIndex();
        switch (rows[index]) {
            case 0:
                vibrationOn = !vibrationOn;
                setVibration(vibrationOn);
                break;
            case 1:
                // Level 0 maps to a volume of 0 and level 3 to 3 * 80 / 5 = 48.
                volume = volume == 0 ? 3 : 0;
                setVolume(volume);
                break;
        }
        updateOrder();
        save();
    }

    public void paint(Graphics g) {
        GameCanvas.progressBar.paint(g, true, 9275115);
        GameCanvas.getInstance().drawSprite(g, 0, ScreenSize.halfWidth, background.y - 13);
        int windowStart = cursor.getWindowStart();
        int windowEnd = cursor.getWindowEnd();
        int selected = cursor.getIndex();
        int scrollY = listView.getItemSize() / 2;

        for (int i = windowStart; i <= windowEnd; i++) {
            byte rowType = rows[i];
            int rowY = listView.positionOf(i);
            switch (rowType) {
                case 0:
                    GameCanvas.getInstance().drawSprite(g, 5, ScreenSize.halfWidth, rowY);
                    break;
                case 1:
                    GameCanvas.getInstance().drawSprite(g, 4, ScreenSize.halfWidth, rowY);
                    break;
            }
            // Button positions are set only here, so they follow the visible window each paint.
            buttons[itemIndex[rowType]].setPosition(ScreenSize.halfWidth, rowY + scrollY);
            buttons[itemIndex[rowType]].draw(g);
        }

        GameCanvas.drawDot(
                g,
                buttons[itemIndex[rows[selected]]].getPosX(),
                buttons[itemIndex[rows[selected]]].getPosY() - 17);

        ActorSet.draw(g, (byte) 1);
        ActorSet.draw(g, (byte) 2);
    }

    private void refresh() {
        setVibration(PlayerData.soundOn);
        setVolume(volumeToLevel(PlayerData.musicVolume));
    }

    public void save() {
        PlayerData.soundOn = vibrationOn;
        PlayerData.musicVolume = (byte) levelToVolume(volume);
    }

    private void setVibration(boolean enable) {
        if (enable) {
            GameMidlet.getInstance().vibrate(500);
        }
        vibrationOn = enable;
    }

    private void setVolume(int level) {
        volume = (byte) level;
        Game.setVolume(levelToVolume(level));
    }

    /**
     * Example: musicVolume 48 gives 5 * 48 / 80 = 3 and back 3 * 80 / 5 = 48; with integer
     * division 50 also gives 3 and is saved back as 48.
     */
    private int volumeToLevel(int volume) {
        return 5 * volume / 80;
    }

    private int levelToVolume(int level) {
        return level * 80 / 5;
    }

    private void updateOrder() {
        itemIndex[0] = vibrationOn ? 0 : 2;
        itemIndex[1] = volume > 0 ? 1 : 3;
    }

    public void onFinished(AnimatedActor actor) {
        activate();
    }

    public void onTrigger(AnimatedActor actor) {
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i] == actor) {
                buttons[i].setSelected(true);
                // i % 2 maps buttons 0 and 2 to cursor position 0 and buttons 1 and 3 to position
                // 1.
                cursor.seek(i % 2);
            } else {
                buttons[i].setSelected(false);
            }
        }
    }

    /**
     * Only called when rows is {0, 1}, so the cursor position equals the row type used with
     * itemIndex.
     */
    private void syncItems() {
        int index = cursor.getIndex();

        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setSelected(false);
        }
        buttons[itemIndex[index]].setSelected(true);
    }
}
