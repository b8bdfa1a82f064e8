/*
 * Drives the results panel shown after a level, as one shared instance. setup reads the level's
 * SaveRecord, turns best score, score and play time into cell arrays, adds the score to a running
 * total under key 10001 and builds two or three buttons. update first plays one icon animation per
 * earned star. After the last one, the buttons take left/right input and the upperLeft action,
 * which opens a restart or quit confirmation or starts the next level. loadResources must run
 * before setup and paint, since both use its sprites.
 */
package app.screens;

import app.board.Piece;
import app.board.TiledImage;
import app.draw.DrawUtil;
import app.score.ScoreUploader;
import app.stage.GameController;
import app.stage.SaveRecord;
import app.util.Measure;
import game.Game;
import game.GameCanvas;
import game.PlayerData;
import game.SpriteCache;
import game.actor.ActorCallback;
import game.actor.ActorSet;
import game.actor.AnimatedActor;
import game.actor.Hud;
import game.ui.FrameBorder;
import javax.microedition.lcdui.Graphics;

public class GameScreen implements ActorCallback {
    // ==================== 单例 ====================
    private static GameScreen instance;

    // 游戏结果面板尺寸
    private final int panelWidth = 176, panelHeight = 204;

    private final int panelX, panelY;
    /**
     * Allocated in setup with three entries when the next level's record is unlocked, otherwise
     * two; index 2 is the next-level button.
     */
    private AnimatedActor[] buttons;
    private final String[] buttonLabels = {"重新开始", "退出游戏", "下一关"};
    /**
     * First frame of each button; initButtons passes it and the following frame to AnimatedActor,
     * e.g. 4 and 5 for the restart button.
     */
    private final int[] buttonFrames = {4, 6, 8};
    /**
     * One icon per possible star; icon k rests on cell 3k, shows cell 3k+1 while its frames
     * advance and is left on cell 3k+2 when done.
     */
    private Piece[] icons = new Piece[3];
    private Piece iconSheet;
    private TiledImage digitSheet;
    private Piece newBestIcon, numberStrip;
    private FrameBorder titleBar;
    private final int[] labelOffset = {5, 30}, bestOffset = {115, 30}, starOffset = {89, 43};
    private final int[][] iconPositions = {{36, 117}, {90, 117}, {139, 117}};
    private final int[] scoreOffset = {48, 138};
    private final int[] timeOffset = {48, 158};
    private final int[] newBestOffset = {164, 162};
    private final int[][] buttonPositions = {{36, 202}, {87, 202}, {136, 202}};

    private boolean newBest;
    private int[] bestDigits, scoreDigits, timeDigits;
    private int starCount;
    /**
     * stepIndex counts star icons that have finished, and buttons ignore input until it reaches
     * starCount; selected is the highlighted button index.
     */
    private int stepIndex, selected;
    private int[] levelLabel;
    private int chapter, level;
    private boolean won;
    private boolean perfect;
    int score;

    // game state


    private boolean confirmQuit = false;

    /**
     * While either confirm flag is set, update watches only the upperLeft and upperRight actors
     * and paint adds the Hud prompt on top.
     */
    private boolean confirmRestart = false;

    public static GameScreen getInstance() {
        if (instance == null) {
            instance = new GameScreen();
        }
        return instance;
    }

    private GameScreen() {
        // Centres the 176 by 204 panel in the canvas; e.g. a 240 px wide canvas at offsetX 0 gives
        // panelX = (240 - 176) / 2 = 32, and all offset arrays are added to this origin.
        panelX = GameCanvas.offsetX + (GameCanvas.canvasWidth - panelWidth) / 2;
        panelY = GameCanvas.offsetY + (GameCanvas.canvasHeight - panelHeight) / 2;

        titleBar = FrameBorder.create(
                SpriteCache.getSprite(5010010),
                176, 152, 6, 6, 6, 6
        );

        // Placed 33 px below the panel top, the same point where paint draws frame cell 12 just
        // before this border.
        titleBar.setPosition(panelX, panelY + 33);
    }

    /**
     * Needs buttons allocated by setup and icons fetched by loadResources; puts each star icon on
     * its idle cell and highlights the button at selected.
     */
    private void initButtons() {
        Piece buttonImg = SpriteCache.getSprite(5010011);

        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = new AnimatedActor(buttonImg, buttonFrames[i], buttonFrames[i] + 1, false);
            buttons[i].setPosition(panelX + buttonPositions[i][0], panelY + buttonPositions[i][1]);
            buttons[i].setListener(this);
        }

        icons[1].selectCell(3);
        icons[0].selectCell(0);
        icons[2].selectCell(6);
        // 获取焦点
        highlightSelected();
    }

    public void loadResources() {
        int[] dataIds = {
                120202, 120203, 120204, 120206
        };

        int[] imageIds = {120201, 120202, 120203, 120204, 120206};


        SpriteCache.loadBankType("/r12", dataIds, null, (byte) 2, false);
        SpriteCache.loadBankType("/r12", imageIds, null, (byte) 1, false);
        digitSheet = TiledImage.createBySize(SpriteCache.getBaseImageSet(120201), 1, 11);
        newBestIcon = SpriteCache.getSprite(120202);
        icons[0] = SpriteCache.getSprite(120203);
        icons[1] = SpriteCache.getSprite(120203);
        icons[2] = SpriteCache.getSprite(120203);
        iconSheet = SpriteCache.getSprite(120204);
        numberStrip = SpriteCache.getSprite(120206);
    }

    /**
     * Drops only sprite references; buttons, cell arrays and titleBar stay, so loadResources must
     * run again before the next setup or paint.
     */
    public void releaseResources() {
        digitSheet = null;
        newBestIcon = null;
        Measure.clearArray(icons, null);
        iconSheet = null;
        numberStrip = null;
    }

    public void paint(Graphics g) {
        GameCanvas.frameSprite.paintCell(g, 12, 0, this.panelX, this.panelY + 33);
        this.titleBar.paint(g, true, 9275115);
        // levelLabel holds chapter-1, cell 20, level-1, drawn as one sequence at labelOffset.
        this.numberStrip.paintCells(g, this.levelLabel, this.panelX + this.labelOffset[0], this.panelY + this.labelOffset[1], 2, 36);
        this.iconSheet.paintCell(g, 1, 0, this.panelX + this.bestOffset[0], this.panelY + this.bestOffset[1]);
        this.digitSheet.paintSequence(g, this.bestDigits, this.panelX + this.bestOffset[0], this.panelY + this.bestOffset[1], 0, 36);
        // Badge cell: 4 when no score was recorded, 5 for a cleared level with three stars, 0 for
        // any other win.
        if (!this.won) {
            this.iconSheet.paintCell(g, 4, 0, this.panelX + this.starOffset[0], this.panelY + this.starOffset[1]);
        } else if (this.perfect && this.starCount == 3) {
            this.iconSheet.paintCell(g, 5, 0, this.panelX + this.starOffset[0], this.panelY + this.starOffset[1]);
        } else {
            this.iconSheet.paintCell(g, 0, 0, this.panelX + this.starOffset[0], this.panelY + this.starOffset[1]);
        }

        if (this.perfect) {
            this.iconSheet.paintCell(g, 6, 0, this.panelX + 150, this.panelY + 70);
        }

        for (int i = 0; i < 3; ++i) {
            this.icons[i].paint(g, this.panelX + this.iconPositions[i][0], this.panelY + this.iconPositions[i][1]);
        }

        this.iconSheet.paintCell(g, 2, 0, this.panelX + this.scoreOffset[0], this.panelY + this.scoreOffset[1]);
        this.digitSheet.paintSequence(g, this.scoreDigits, this.panelX + this.scoreOffset[0], this.panelY + this.scoreOffset[1], 0, 36);
        this.iconSheet.paintCell(g, 3, 0, this.panelX + this.timeOffset[0], this.panelY + this.timeOffset[1]);
        this.digitSheet.paintSequence(g, this.timeDigits, this.panelX + this.timeOffset[0], this.panelY + this.timeOffset[1], 0, 36);

        if (this.newBest) {
            this.newBestIcon.paintCell(g, 0, 0, this.panelX + this.newBestOffset[0], this.panelY + this.newBestOffset[1]);
        }

        for (int i = 0; i < this.buttons.length; ++i) {
            this.buttons[i].draw(g);
        }

        // Marker 17 px above the selected button, then its label on a box as wide as the text;
        // anchor 17 is Graphics.HCENTER | Graphics.TOP, so the label is centred on the button's x.
        GameCanvas.drawDot(g, this.buttons[this.selected].getPosX(), this.buttons[this.selected].getPosY() - 17);
        int labelWidth = g.getFont().stringWidth(this.buttonLabels[this.selected]);
        Hud.drawRect(g, this.buttons[this.selected].getPosX() - labelWidth / 2, this.buttons[this.selected].getPosY(), labelWidth, DrawUtil.fontHeight, 0, 60, true);
        g.setColor(16766720);
        g.drawString(this.buttonLabels[this.selected], this.buttons[this.selected].getPosX(), this.buttons[this.selected].getPosY(), 17);
        if (confirmQuit || confirmRestart) {
            Hud.getInstance().draw(g);
            ActorSet.draw(g, (byte) 2);
        }
        ActorSet.draw(g, (byte) 1);
    }

    public void setup(int chapter, int level) {
        this.chapter = chapter;
        this.level = level;
        this.levelLabel = GameCanvas.concatArrays(new int[]{chapter - 1}, new int[]{20}, new int[]{level - 1});
        SaveRecord record = PlayerData.getCell(chapter, level);
        // The best shown is the larger of score and bestScore, so a new record appears as the best
        // at once; won is false only for a score of 0.
        this.newBest = record.score > record.bestScore;
        this.won = record.score != 0;
        this.bestDigits = Measure.toDigits(record.score > record.bestScore ? record.score : record.bestScore);
        this.scoreDigits = Measure.toDigits(record.score);
        // Each call adds record.score to the total stored under key 10001 and writes the sum back.
        this.score = record.score + PlayerData.getScore(10001);
        PlayerData.setScore(10001, this.score);
        this.starCount = record.stars;
        // Example: 125 seconds gives minutes 125 / 60 = 2 and seconds 125 % 60 = 5, each passed to
        // toDigits with width 2 and joined by cell 10.
        this.timeDigits = GameCanvas.concatArrays(Measure.toDigits(record.seconds / 60, 2), new int[]{10}, Measure.toDigits(record.seconds % 60, 2));
        SaveRecord nextRecord = PlayerData.nextCell(chapter, level);
        if (nextRecord != null && nextRecord.unlocked) {
            this.buttons = new AnimatedActor[3];
        } else {
            this.buttons = new AnimatedActor[2];
        }

        this.perfect = record.cleared;
        this.stepIndex = 0;
        this.selected = 0;
        this.initButtons();
        // With stars, icon 0 starts on cell 1 and update runs the rest; with none, onLevelStart
        // and the upload prompt run here instead.
        if (this.starCount > 0) {
            this.icons[0].selectCell(1);
        } else {
            this.onLevelStart();
            ScoreUploader.getInstance().promptUploadScore(score);
        }

        this.setState((byte) 0);
        PlayerData.savePlayerData();
    }

    public void onLevelStart() {
    }

    private void setState(byte state) {
        this.state = state;
        switch (this.state) {
            case 0:
            default:
        }
    }

    private byte state;

    public void update() {
        if (this.confirmRestart) {
            // upperLeft confirms and upperRight cancels; a restart releases the Game before
            // GameController starts the same chapter and level again.
            if (ActorSet.upperLeft.isFinished()) {
                this.confirmRestart = false;
                Game.getInstance().release();
                GameController.getInstance().start(this.chapter, this.level);
            } else if (ActorSet.upperRight.isFinished()) {
                this.confirmRestart = false;
            }
        } else if (this.confirmQuit) {
            if (ActorSet.upperLeft.isFinished()) {
                // Quitting hands the controller's stage to GameCanvas.selectItem.
                GameCanvas.getInstance().selectItem(GameController.getInstance().stage);
                this.confirmQuit = false;
            } else if (ActorSet.upperRight.isFinished()) {
                this.confirmQuit = false;
            }
        } else {
            // Buttons update and read input only once every star icon has finished.
            if (this.stepIndex >= this.starCount) {
                for (int i = 0; i < this.buttons.length; ++i) {
                    this.buttons[i].update();
                }

                if (GameCanvas.isLeftKeyPressed()) {
                    this.moveSelection(-1);
                } else if (GameCanvas.isRightKeyPressed()) {
                    this.moveSelection(1);
                } else if (ActorSet.upperLeft.isFinished()) {
                    this.activateSelected();
                }
            }

            if (this.starCount <= 0) {
                return;
            }

            if (this.stepIndex >= this.starCount) {
                return;
            }

            // Example with starCount 2: icon 0 advances on cell 1 until its last frame, is set to
            // cell 2 and stepIndex becomes 1; icon 1 goes to cell 4, ends on cell 5, stepIndex
            // reaches 2 and the upload prompt runs once.
            this.icons[this.stepIndex].advanceFrame();
            if (this.icons[this.stepIndex].isLastFrame()) {
                this.icons[this.stepIndex].selectCell(this.stepIndex * 3 + 2);
                ++this.stepIndex;
                if (this.stepIndex >= this.starCount) {
                    this.onLevelStart();
                    ScoreUploader.getInstance().promptUploadScore(score);
                    return;
                }

                this.icons[this.stepIndex].selectCell(this.stepIndex * 3 + 1);
            }
        }
    }

    /**
     * Clamps rather than wraps: with two buttons, selected 1 plus step 1 gives 2, which is pulled
     * back to 1.
     */
    private void moveSelection(int step) {
        this.buttons[this.selected].setSelected(false);
        this.selected = this.selected + step;
        if (this.selected < 0) {
            this.selected = 0;
        } else if (this.selected >= this.buttons.length) {
            this.selected = this.buttons.length - 1;
        }

        this.highlightSelected();
    }

    private void highlightSelected() {
        this.buttons[this.selected].setSelected(true);
    }

    public void onFinished(AnimatedActor actor) {
        this.activateSelected();
    }

    /**
     * Restart and quit only set a flag and prompt text, and update acts once the prompt is
     * answered; index 2 starts the next level straight away.
     */
    private void activateSelected() {
        switch (this.selected) {
            case 0:
                this.confirmRestart = true;
                Hud.getInstance().setText("确定要重新开始游戏吗？");
                break;
            case 1:
                this.confirmQuit = true;
                Hud.getInstance().setText("确定要退出游戏吗？");
                break;
            case 2:
                // rowSizes is read 0-based with chapter-1; e.g. with rowSizes[0] = 8, chapter 1
                // level 8 moves on to chapter 2 level 1.
                if (this.level == PlayerData.rowSizes[this.chapter - 1]) {
                    Game.getInstance().release();
                    GameController.getInstance().start(this.chapter + 1, 1);
                } else {
                    Game.getInstance().release();
                    GameController.getInstance().start(this.chapter, this.level + 1);
                }
        }

    }

    /**
     * Clears every highlight and sets selected to the triggered button, so paint and
     * activateSelected follow it.
     */
    public void onTrigger(AnimatedActor actor) {
        for (int i = 0; i < this.buttons.length; ++i) {
            this.buttons[i].setSelected(false);
            if (this.buttons[i] == actor) {
                this.buttons[i].setSelected(true);
                this.selected = i;
            }
        }
    }
}
