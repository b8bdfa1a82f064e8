package app.keypad;

import app.geom.Point;
import app.geom.Rect;
import javax.microedition.lcdui.Canvas;

/**
 * {@link KeyState} 的扩展，记录触屏坐标并将触屏事件映射为键码 1 的按键事件
 */
public final class TouchKeyState extends KeyState {

    public Point pressPoint = new Point();
    public Point releasePoint = new Point();
    public Point holdPoint = new Point();
    public Point touchPoint = new Point();

    TouchKeyState(Canvas canvas, KeyMap keyMap) {
        super(canvas, keyMap);
    }

    /**
     * 触屏被按下
     * @param x 触屏 x 坐标
     * @param y 触屏 y 坐标
     */
    public void onPressAt(int x, int y) {
        this.pressPoint.setLocation(x, y);
        this.touchPoint.setLocation(x, y);
        // Touches act as the key with code 1, so the KeyMap needs a binding matching that code.
        onKeyPressed(1);
    }

    /**
     * 触屏被松开
     * @param x 触屏 x 坐标
     * @param y 触屏 y 坐标
     */
    public void onReleaseAt(int x, int y) {
        this.releasePoint.setLocation(x, y);
        this.touchPoint.setLocation(x, y);
        onKeyReleased(1);
    }

    /**
     * 触屏一直处于被按下状态
     * @param x 触屏 x 坐标
     * @param y 触屏 y 坐标
     */
    public void onHoldAt(int x, int y) {
        holdPoint.setLocation(x, y);
        this.touchPoint.setLocation(x, y);
        // A hold only marks the key held, with no pressed flag or tap time.
        markHeld(1);
    }

    /**
     * 检查触屏是否位于给定区域内
     * @param area 触屏区域
     * @return 布尔值
     */
    public boolean isInTouchArea(Rect area) {
        // touchPoint is whichever press, release or hold came last.
        return area.contains(this.touchPoint.x, this.touchPoint.y);
    }
}
