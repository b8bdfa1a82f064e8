/*
 * Serves as the MIDlet entry point: the constructor records the single instance, gets the Display
 * and builds the root GameCanvas, and startApp starts that canvas's loop before showing it. Other
 * code reaches the running MIDlet through getInstance, switches screens with setScreen, and can
 * vibrate only while ScreenSize.enableVibration is set.
 */
package game;

import app.draw.BaseCanvas;
import app.draw.ScreenSize;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/** 应用主类 */
public final class GameMidlet extends MIDlet {

    /* 单例 */
    private static GameMidlet instance;

    /* 显示管理器 */
    protected Display display;

    /* 根画布 */
    protected BaseCanvas canvas;

    /**
     * 构造函数
     *
     */
    public GameMidlet() {
        // Set here, so getInstance returns null until the platform has constructed the MIDlet.
        instance = this;

        // 初始化显示管理器
        display = Display.getDisplay(this);

        // 初始化主界面
        canvas = new GameCanvas();
    }

    /** 启动应用 */
    protected void startApp() {
        // If startLoop throws, setScreen is skipped; the exception is only printed, so startApp
        // still returns normally.
        try {
            // 启动游戏主循环
            canvas.startLoop();

            // 设置主画面
            this.setScreen(canvas);

        } catch (Exception ex) {
            // 打印异常堆栈
            ex.printStackTrace();
        }
    }

    /** 暂停应用 */
    protected void pauseApp() {
        canvas.tickGame();
    }

    /** 退出应用 */
    public void exitApp() {
        // 销毁游戏对象
        this.destroyApp(true);

        // 通知系统通知销毁成功
        this.notifyDestroyed();
    }

    /**
     * 销毁应用
     *
     * @param aborted 是否为强行销毁的标志
     */
    protected void destroyApp(boolean aborted) {
        canvas.reloadAssets();
    }

    /** 返回 GameMidlet 单例对象 */
    public static GameMidlet getInstance() {
        return instance;
    }

    /**
     * 切换屏幕显示
     *
     * @param screen 要显示的屏幕对象
     */
    public void setScreen(Displayable screen) {
        display.setCurrent(screen);
    }

    /**
     * 触发震动功能
     *
     * @param duration 震动持续的毫秒数
     *
     * @return 震动功能是否触发成功
     */
    public boolean vibrate(int duration) {
        // With the flag set, the result is whatever Display.vibrate reports, which in MIDP is
        // false when the device cannot control a vibrator.
        if (ScreenSize.enableVibration) {
            // 触发震动功能
            return display.vibrate(duration);
        }

        return false;
    }
}
