/*
 * Runs a three-page chapter browser and hands over to StageSelect. In state 0, update advances the
 * slide and cursor tweens and reads no input until the slide ends. After that, left/right keys or
 * the arrow actors call move, the upperRight action releases everything and switches GameCanvas to
 * state 4, and the upperLeft action enters state 1 with the chosen chapter loaded. In state 1,
 * update and paint only forward to StageSelect. loadIcons must run before paint, since state 0
 * draws titleIcon.
 */
package app.screens;

import app.board.Piece;
import app.draw.ScreenSize;
import app.util.Measure;
import game.GameCanvas;
import game.SpriteCache;
import game.actor.ActorSet;
import game.actor.AnimatedActor;
import javax.microedition.lcdui.Graphics;
import ui.story.Tween;

/**
 * 滑动菜单，支持通过屏幕滑动切换不同分类，并可进入关卡选择界面
 * 实现滑动菜单的动画、输入处理和渲染逻辑
 */
public class SlideMenu {
    // 滑动方向常量
    private final int leftX = -ScreenSize.screenWidth;
    private final int centerX = ScreenSize.halfWidth;
    /**
     * Start points for the page slide: a page coming from the right begins at twice the screen
     * width, one from the left at minus one width.
     */
    private final int rightX = ScreenSize.screenWidth * 2;
    private final int rowY = ScreenSize.halfHeight + 60;
    /**
     * Title icon x offset for each page index; move tweens between two entries, e.g. from 0 to -30
     * when going from page 0 to page 1.
     */
    private final int[] slotOffsets = {0, -30, -60};
    private final int initialIndex = 0;

    // 单例实例
    private static SlideMenu instance;
    // 每个关卡项对应的子菜单
    private StageIcon[] items = new StageIcon[3];
    // 切换按钮
    private AnimatedActor nextButton;
    private AnimatedActor prevButton;

    // 滑动动画控制
    private Tween slide;
    // 选项移动动画
    private Tween cursor;

    // 当前选中索引
    public int index;

    // 移动方向 (0:无, 1:向左, 2:向右)
    private byte moveDir;

    // 当前状态 (0:滑动模式, 1:关卡选择模式)
    public byte state;

    // 滑动方向图标数组
    public static Piece[] icons = new Piece[3];

    // 标题图标
    public static Piece titleIcon;

    /**
     * 获取单例实例
     *
     * @return SlideMenu实例
     */
    public static SlideMenu getInstance() {
        if (instance == null) {
            instance = new SlideMenu();
        }
        return instance;
    }

    /**
     * 初始化滑动菜单
     * <p>
     * 包括动画、图标、按钮等资源
     */
    public void init() {
        // 初始化滑动动画
        slide = new Tween();
        slide.setTiming(20, 10);
        slide.setRange(0, 0, 0, 0);
        // Target is the centre of the page row; move later gives the tween an off-screen start.
        slide.setTarget(centerX, rowY);

        // 初始化移动动画
        cursor = new Tween();
        cursor.setTiming(1, 1);
        cursor.setRange(0, 0, 0, 0);
        cursor.setTarget(slotOffsets[initialIndex], 0);

        // 初始化各页项目
        items[0] = new StageIcon();
        items[0].init(0, 0, 0, 0, 0, 0);
        items[1] = new StageIcon();
        items[1].init(0, 0, 0, 0, 0, 1);
        items[2] = new StageIcon();
        items[2].init(0, 0, 0, 0, 0, 2);

        // 加载切换按钮精灵
        Piece buttonSprite = SpriteCache.getSprite(5010013);

        // 创建切换按钮角色
        nextButton = new AnimatedActor(buttonSprite, 1, 1, false);
        // Frame 0 is the previous arrow and frame 1 the next arrow, placed 65 px either side of
        // the centre and 60 px above the row.
        prevButton = new AnimatedActor(buttonSprite, 0, 0, false);
        // 设置按钮位置
        prevButton.setPosition(ScreenSize.halfWidth - 65, rowY - 60);
        nextButton.setPosition(ScreenSize.halfWidth + 65, rowY - 60);

        setState((byte) 0);
    }

    /**
     * 移动滑动位置
     *
     * @param direction 移动方向
     */
    private void move(int direction) {
        // Cleared first so a step past either end leaves moveDir 0 and paint draws no outgoing
        // page.
        moveDir = 0;
        // Valid indices are 0 to 2, matching the three items.
        if (index + direction < 0) {
            return;
        }
        if (index + direction > 2) {
            return;
        }

        // 2 marks a step to the next page, 1 a step to the previous one.
        moveDir = direction > 0 ? (byte) 2 : (byte) 1;

        // 设置选项移动动画
        cursor.setRange(slotOffsets[index], 0, slotOffsets[index + direction], 0);
        // 更新当前索引
        index = index + direction;

        // A step right starts the slide at rightX, a step left at leftX; both end at centerX on
        // the same row.
        if (direction > 0) {
            slide.setTiming(20, 10);
            slide.setRange(rightX, rowY, centerX, rowY);
        } else {
            slide.setTiming(20, 10);
            slide.setRange(leftX, rowY, centerX, rowY);
        }
    }

    /**
     * 更新滑动菜单状态
     */
    public void update() {
        // 更新滑动动画
        slide.advance();
        // 更新选项移动动画
        cursor.advance();

        switch (state) {
            case 0:
                // 滑动模式
                // 检查滑动动画是否完成
                if (!slide.isFinished()) {
                    // No keys or arrow actors are read while the page is still sliding.
                    return;
                }

                // 更新按钮
                prevButton.update();
                nextButton.update();

                // 处理输入 - 左键向左移动
                if (GameCanvas.isLeftKeyPressed() || prevButton.isFinished()) {
                    // Left is tested first, so a left and a right in the same frame move left.
                    move(-1);
                }
                // 处理输入 - 右键向右移动
                else if (GameCanvas.isRightKeyPressed() || nextButton.isFinished()) {
                    move(1);
                } else if (ActorSet.upperRight.isFinished()) {

                    // Leaving releases icons and cached resources before GameCanvas moves to state
                    // 4, so loadIcons must run again before this menu is painted.
                    release();
                    GameCanvas.getInstance().setState((byte) 4);

                } else if (ActorSet.upperLeft.isFinished()) {
                    // index is 0-based while chapters are 1-based.
                    setState((byte) 1);
                    StageSelect.getInstance().loadChapter(index + 1);
                }
                break;
            case 1:
                StageSelect.getInstance().update();
                break;
        }

    }

    /**
     * 设置滑动菜单状态
     *
     * @param state 新状态 (0=滑动模式, 1=关卡选择模式)
     */
    public void setState(byte state) {
        // Only stores the state; update and select pair the switch to 1 with
        // StageSelect.loadChapter.
        this.state = state;
    }

    /**
     * 渲染滑动菜单界面
     *
     * @param g 图形上下文
     */
    public void paint(Graphics g) {
        // 获取滑动动画当前X坐标
        int slideX = slide.getX();
        // 获取滑动动画当前Y坐标
        int slideY = slide.getY();
        // 获取选项移动动画当前X坐标 + 游戏画布X偏移
        int cursorX = cursor.getX() + GameCanvas.offsetX;
        // 获取选项移动动画当前Y坐标 + 游戏画布Y偏移
        int cursorY = cursor.getY() + GameCanvas.offsetY;

        switch (state) {
            // Slide trace with a 240 px screen (centerX 120): stepping right, the tween starts at
            // 480, the new page is drawn there and the outgoing page at 480 - 360 = 120. As the
            // tween ends at 120, the old page reaches -240. Stepping left mirrors this, starting
            // from -240 with offset +360.
            case 0: // 滑动模式
                // 绘制标题图标（跟随选项移动）
                titleIcon.paint(g, cursorX, cursorY);
                // 检查滑动动画是否完成
                if (!slide.isFinished()) {
                    // 如果有移动方向，绘制移动中的项目
                    if (moveDir != 0) {
                        // 根据移动方向计算目标项目索引
                        int itemIndex = moveDir == 1 ? index + 1 : index - 1;
                        // 计算项目绘制位置偏移
                        int offset = moveDir == 1 ? ScreenSize.screenWidth + ScreenSize.screenWidth / 2 : -ScreenSize.screenWidth - ScreenSize.screenWidth / 2;
                        // 绘制移动中的项目
                        items[itemIndex].draw(g, slideX + offset, slideY);
                    }
                } else {
                    // 滑动完成后绘制切换按钮
                    if (index > 0) {
                        // 非首项时绘制上一项按钮
                        prevButton.draw(g);
                    }
                    if (index < 2) {
                        // 非末项时绘制下一项按钮
                        nextButton.draw(g);
                    }
                }
                // 绘制当前选中的项目
                items[index].draw(g, slideX, slideY);
                // 绘制页码指示器
                GameCanvas.getInstance().drawNumberRow(g, ScreenSize.halfWidth, ScreenSize.screenHeight - 5, index + 1, 3);
                // 绘制底部插槽
                ActorSet.draw(g, (byte) 1);
                ActorSet.draw(g, (byte) 2);
                break;
            case 1: // 关卡选择模式
                // 绘制关卡选择界面
                StageSelect.getInstance().render(g);
                break;
        }
    }

    /**
     * 加载滑动方向图标资源
     */
    public void loadIcons() {
        // Layout mode 18 loads a single sprite and uses it for all three icons and the title.
        if (ScreenSize.layoutMode == 18) {

            SpriteCache.loadBank("/r22", new int[]{
                    220004
            }, null, false);

            // 设置滑动方向图标
            icons[0] = SpriteCache.getSprite(220004);
            icons[1] = SpriteCache.getSprite(220004);
            icons[2] = SpriteCache.getSprite(220004);

            // 加载标题图标
            titleIcon = SpriteCache.getSprite(220004);
        } else {

            SpriteCache.loadBank("/r22", new int[]{
                    220001,
                    220002,
                    220003,
                    220004
            }, null, false);

            // 设置滑动方向图标
            icons[0] = SpriteCache.getSprite(220001);
            icons[1] = SpriteCache.getSprite(220002);
            icons[2] = SpriteCache.getSprite(220003);
            // 加载标题图标
            titleIcon = SpriteCache.getSprite(220004);
        }

    }

    /**
     * pos is 1-based: select(2) sets index 1 and jumps straight to state 1 without any slide.
     */
    public void select(int pos) {
        setState((byte) 1);
        index = pos - 1;
        StageSelect.getInstance().loadChapter(index + 1);
    }

    /**
     * 释放资源
     */
    public void release() {
        // 清空图标数组
        Measure.clearArray(this.icons, null);
        // 释放主解包资源
        StageIcon.releaseResources();
        // 释放主面板资源
        Panel.clear();
        // 清理临时资源缓存
        SpriteCache.clearTemp();
        // 释放标题图标
        titleIcon = null;
    }

}
