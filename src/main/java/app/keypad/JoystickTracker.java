/*
 * Turns touch-pointer events into direction keys for an eight-way virtual stick. A press that
 * lands within tapRadius of the origin claims the stick for that pointer id and starts a drag.
 * Each later press or drag position goes through updateStick, which places the drawn stick within
 * maxRadius, finds the direction with computeDirection, clears the previous direction's masks in
 * the shared KeyState and returns the bindings to press for the new direction. A release sends
 * releases for the current direction and ends the drag, which recenters the stick and frees the
 * pointer. The onPointer handlers do not filter pointer ids themselves; only isTapInside and
 * isDraggingInside do.
 */
package app.keypad;

import app.geom.Point;

/**
 * 虚拟摇杆，根据摇杆的移动更新逻辑按键或动作
 * 多方向键组合逻辑：
 * 1. 在原点附近按下时开始拖拽并更改颜色
 * 2. 拖拽过程中，计算当前摇杆方向，释放之前方向的按键，按下当前方向对应的按键
 * 3. 松开时释放按键并结束拖拽
 */
public class JoystickTracker {

    private Point originPoint;
    /**
     * Drawn stick position: the touch point pulled back along its line to originPoint so it lies
     * no farther than maxRadius from the origin.
     */
    private Point stickPoint;
    private int maxRadius;    // 摇杆偏移的最大半径
    private int tapRadius; // 开始拖拽时距原点的最大半径
    /**
     * stepDistance capped at maxRadius; both are zero while the stick is at rest.
     */
    private int clampedDistance;
    /**
     * Unclamped distance from the origin to the latest touch, used as the divisor when scaling the
     * stick position.
     */
    private int stepDistance;
    /**
     * Direction code 0..8 as drawn below; 0 means no direction and has no bindings.
     */
    private int currentDirection;
    private boolean enabled;
    /**
     * Set between beginDrag and endDrag; while set, any position from the owning pointer is
     * accepted, not only positions within tapRadius.
     */
    private boolean dragging;
    public Point pressPoint;
    public Point releasePoint;
    public Point dragPoint;
    /**
     * Latest position of whichever pointer event came last, whatever its kind.
     */
    public Point lastPoint;
    /**
     * 摇杆方向说明

         5 1 6
         \ | /
       3 -   - 4
         / | \
         7 2 8

         0 表示摇杆位于原点
     */
    private KeyBinding[][] directionKeys;
    private KeyState keyState;
    /**
     * Pointer id that owns the drag, or Integer.MIN_VALUE when no pointer owns it.
     */
    private int activePointerId;
    public int primaryColor; // 摇杆主颜色
    public int secondaryColor; // 摇杆副颜色

    public JoystickTracker(KeyState keyState) {
        this.keyState = keyState;
        this.originPoint = new Point();
        this.stickPoint = new Point();
        this.pressPoint = new Point();
        this.releasePoint = new Point();
        this.dragPoint = new Point();
        this.lastPoint = new Point();
        // One slot per direction 1..8, stored at direction - 1; direction 0 has no slot.
        this.directionKeys = new KeyBinding[8][];

        bindDefaultDirections();
        // Bindings are set up first; disabling then runs endDrag, which puts the free-pointer
        // sentinel, idle colors and rest position in place before any event arrives.
        setEnabled(false); // 初始禁用摇杆
    }

    /**
     * 设置摇杆的启用状态
     * @param enabled 启用：true；禁用：false
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // endDrag only resets the stick, colors and owner; it sends nothing to KeyState.
        if (!this.enabled) {
            endDrag();
        }
    }

    /**
     * 检查该指针是否不是已保存的活动指针
     * @param pointerId 指针id
     */
    private boolean isForeignPointer(int pointerId) {
        // With the MIN_VALUE sentinel every pointer passes; otherwise only the owning id does.
        return (this.activePointerId != Integer.MIN_VALUE)
                && (this.activePointerId != pointerId);
    }

    /**
     * 检查是否处于摇杆可交互范围之内
     * @param x 触屏 x 坐标
     * @param y 触屏 y 坐标
     * @param pointerId 指针id
     * @return 布尔值
     */
    public boolean isTapInside(int x, int y, int pointerId) {
        if (!this.enabled) {
            return false;
        }
        if (isForeignPointer(pointerId)) {
            return false;
        }

        // Before a drag starts, the touch must lie within tapRadius of the origin; once dragging,
        // the owner may be anywhere, even beyond maxRadius.
        if (!this.dragging) {
            if (!isNearOrigin(x, y, this.tapRadius)) {
                return false;
            }
        }

        return true;
    }

    /**
     * 检查该指针是否正在拖拽摇杆
     * @param x 触屏 x 坐标
     * @param y 触屏 y 坐标
     * @param pointerId 指针id
     * @return 布尔值
     */
    public boolean isDraggingInside(int x, int y, int pointerId) {
        if (!this.enabled) {
            return false;
        }
        if (isForeignPointer(pointerId)) {
            return false;
        }
        // Unlike isTapInside, this refuses any pointer until a drag has started.
        if (!this.dragging) {
            return false;
        }

        return true;
    }

    /**
     * 检查起始点是否可以放置摇杆
     * @param x 触屏 x 坐标
     * @param y 触屏 y 坐标
     * @param pointerId 指针id
     * @return 布尔值
     */
    public boolean canStartPress(int x, int y, int pointerId) {
        return this.isTapInside(x, y, pointerId);
    }

    /**
     * 为摇杆处理指针按下
     * @param x 触屏 x 坐标
     * @param y 触屏 y 坐标
     * @param pointerId 指针id
     */
    public void onPointerPressed(int x, int y, int pointerId) {
        this.pressPoint.setLocation(x, y);
        this.lastPoint.setLocation(x, y);
        // Press and drag share one path, so a drag that begins away from the origin can still
        // start the stick once it comes within tapRadius.
        pressDirectionKeys(x, y, pointerId);
    }

    /**
     * 处理指针松开并结束拖拽
     * @param x 触屏 x 坐标
     * @param y 触屏 y 坐标
     * @param pointerId 指针id
     */
    public void onPointerReleased(int x, int y, int pointerId) {
        this.releasePoint.setLocation(x, y);
        this.lastPoint.setLocation(x, y);
        releaseDirectionKeys(x, y, pointerId);
    }

    /**
     * 处理指针拖动，通过移动点位更改摇杆位置
     * @param x 触屏 x 坐标
     * @param y 触屏 y 坐标
     * @param pointerId 指针id
     */
    public void onPointerDragged(int x, int y, int pointerId) {
        this.dragPoint.setLocation(x, y);
        this.lastPoint.setLocation(x, y);
        pressDirectionKeys(x, y, pointerId);
    }

    /**
     * 进入摇杆范围时进行处理
     * @param x 触屏 x 坐标
     * @param y 触屏 y 坐标
     * @param pointerId 指针id
     */
    private void pressDirectionKeys(int x, int y, int pointerId) {
        KeyBinding[] bindings = null;

        if (!this.dragging) {
            if (isNearOrigin(x, y, this.tapRadius)) {
                // pointerId is recorded only here, on the first qualifying position; later calls
                // keep the stored owner.
                beginDrag(pointerId);
            }
        }

        if (this.dragging) {
            // updateStick has already cleared the previous direction's masks, so staying in one
            // direction clears and then re-presses the same keys, and onKeyPressed reports them as
            // newly pressed each time because their held bits were cleared.
            bindings = updateStick(x, y);

            if (bindings != null) {
                KeyBinding key = null;
                for (int i = 0; i < bindings.length; i++) {
                    key = bindings[i];
                    this.keyState.onKeyPressed(key.keyCode);
                }
            }
        }
    }

    /**
     * 松开摇杆时进行处理
     * @param x 触屏 x 坐标
     * @param y 触屏 y 坐标
     * @param pointerId 指针id
     */
    private void releaseDirectionKeys(int x, int y, int pointerId) {
        KeyBinding[] bindings = null;

        if (this.dragging) {
            // Moving to the release point first clears the masks of the direction held before; the
            // keys of the direction at the release point are then sent as releases.
            bindings = updateStick(x, y);

            if (bindings != null) {
                KeyBinding key = null;
                for (int i = 0; i < bindings.length; i++) {
                    key = bindings[i];
                    this.keyState.onKeyReleased(key.keyCode);
                }
            }

            endDrag();
        }
    }

    /**
     * 开始拖拽摇杆
     * @param pointerId 指针id
     */
    private void beginDrag(int pointerId) {
        this.activePointerId = pointerId;
        this.dragging = true;
        useActiveColors();
    }

    /**
     * 结束拖拽摇杆
     */
    private void endDrag() {
        resetStick();
        this.activePointerId = Integer.MIN_VALUE;
        this.dragging = false;
        useIdleColors();
    }

    /**
     * 将摇杆还原至原始位置并重置状态
     */
    private void resetStick() {
        this.stepDistance = 0;
        this.clampedDistance = 0;
        this.stickPoint.set(this.originPoint);
        this.currentDirection = 0;
    }

    /**
     * 移动摇杆并计算当前的方向
     * @param x 触屏 x 坐标
     * @param y 触屏 y 坐标
     * @return 当前摇杆方向所对应的按键绑定
     */
    private KeyBinding[] updateStick(int x, int y) {
        KeyBinding[] bindings = null;
        int previousDirection = this.currentDirection;

        // Exactly on the origin there is no direction and the distance is zero, so the stick is
        // reset rather than dividing by it.
        if ((x == this.originPoint.x) && (y == this.originPoint.y)) {
            resetStick();
        }
        else {
            this.stepDistance = Point.distance(x, y, this.originPoint.x, this.originPoint.y);
            // Example: origin (0,0), touch (30,40), distance 50 and maxRadius 20 give clamped 20
            // and stick (20*30/50, 20*40/50) = (12,16); multiplying before dividing keeps integer
            // precision.
            this.clampedDistance = (this.stepDistance > this.maxRadius) ? this.maxRadius : this.stepDistance;
            this.stickPoint.x = this.clampedDistance * (x - this.originPoint.x) / this.stepDistance + this.originPoint.x;
            this.stickPoint.y = this.clampedDistance * (y - this.originPoint.y) / this.stepDistance + this.originPoint.y;
            // The direction comes from the raw touch, not from the clamped stick point.
            this.currentDirection = computeDirection(this.originPoint.x,
                    this.originPoint.y, x, y);
        }

        // 释放先前的方向
        releaseDirection(previousDirection);

        // Clearing happens before the caller presses the new direction, so a key shared by both
        // directions, such as UP in 1 and 5, ends up set again.
        bindings = getDirectionBindings(this.currentDirection);
        return bindings;
    }

    /**
     * 清除给定方向对应的按键状态
     * @param direction 摇杆方向
     */
    private void releaseDirection(int direction) {
        KeyBinding[] bindings = null;
        KeyBinding key = null;

        bindings = getDirectionBindings(direction);
        if (bindings != null) {
            for (int i = 0; i < bindings.length; i++) {
                key = bindings[i];
                // Null entries in a binding list are skipped.
                if (key != null) {
                    // clearKeys removes the mask from both current and previous-frame state, so
                    // queries stop reporting the old direction at once rather than after the next
                    // advanceFrame.
                    this.keyState.clearKeys(key.mask);
                }
            }
        }
    }

    /**
     * 为指定方向绑定键位
     * @param direction 摇杆方向
     * @param masks 需绑定的键位
     */
    public void setDirectionKeys(int direction, long[] masks) {
        // Direction 0 is the rest state and cannot be bound; valid directions are 1..8, and any
        // other value indexes outside directionKeys.
        if (direction == 0) {
            return;
        }

        final int count = masks.length;
        int zeroBased = toZeroBased(direction);
        KeyBinding[] bindings = new KeyBinding[count];
        KeyBinding binding = null;
        for (int i = 0; i < count; i++) {
            // Each logical mask is looked up in the shared KeyMap, so the keyCode sent later is
            // the device code bound to that mask.
            binding = this.keyState.keyMap.findBinding(masks[i]);
            bindings[i] = binding;
        }
        this.directionKeys[zeroBased] = bindings;
    }

    /**
     * 为八个方向绑定默认按键
     */
    private void bindDefaultDirections() {
        setDirectionKeys(1, new long[] { KeyMap.KEY_UP });
        setDirectionKeys(2, new long[] { KeyMap.KEY_DOWN });
        setDirectionKeys(3, new long[] { KeyMap.KEY_LEFT });
        setDirectionKeys(4, new long[] { KeyMap.KEY_RIGHT });
        // Diagonals carry two bindings: direction 5 presses both LEFT and UP.
        setDirectionKeys(5, new long[] { KeyMap.KEY_LEFT, KeyMap.KEY_UP });
        setDirectionKeys(6, new long[] { KeyMap.KEY_RIGHT, KeyMap.KEY_UP });
        setDirectionKeys(7, new long[] { KeyMap.KEY_LEFT, KeyMap.KEY_DOWN });
        setDirectionKeys(8, new long[] { KeyMap.KEY_RIGHT, KeyMap.KEY_DOWN });
    }

    private KeyBinding[] getDirectionBindings(int direction) {
        if (direction == 0) {
            return null;
        }
        else {
            return this.directionKeys[toZeroBased(direction)];
        }
    }

    private int toZeroBased(int direction) {
        return (direction - 1);
    }

    private boolean isNearOrigin(int x, int y, int radius) {
        return isWithinRadius(this.originPoint.x,
                this.originPoint.y, radius, x, y);
    }

    public static byte computeDirection(int x1, int y1, int x2, int y2) {
        // Example: a touch 10 right of and 3 above the origin gives dx = 10 and dy = 3.
        int dx = (x2 - x1), dy = (y1 - y2); // 屏幕 Y 轴向下，取反使向上为正
        int quantizedDirection;

        // Purely vertical moves are handled separately, because the slope would divide by dx = 0.
        if (dx == 0) {
            if (dy > 0) {
                quantizedDirection = 1;
            }
            else if (dy < 0) {
                quantizedDirection = 2;
            }
            else {
                quantizedDirection = 0;
            }
            return (byte)quantizedDirection;
        }

        // Slope is scaled by 1000 to stay in integers: dx 10 and dy 3 give 300, inside the ±414
        // band, so direction 4 (right).
        int slope = (dy * 1000) / dx;

        // 分界斜率为 ±0.414 与 ±2.414（即 22.5° 与 67.5°）
        if (((slope >= -2414) && (slope < -414))) {
            // dx -10 and dy 10 give -1000, inside this band, and dx < 0 selects 5 (up-left); with
            // dx > 0 a negative slope means down-right, 8.
            quantizedDirection = (dx > 0) ? 8 : 5;
        }
        else if (((slope <= 414) && (slope >= -414))) {
            quantizedDirection = (dx > 0) ? 4 : 3;
        }
        else if (((slope < 2414) && (slope > 414))) {
            quantizedDirection = (dx > 0) ? 6 : 7;
        }
        else {
            // Slopes beyond ±2414 are near vertical, so only the sign of dy matters: dx 1 and dy
            // -100 give -100000 and direction 2.
            quantizedDirection = (dy > 0) ? 1 : 2;
        }

        return (byte)quantizedDirection;
    }

    public static boolean isWithinRadius(int x1, int y1, int radius, int x2, int y2) {
        int squareDistance = Point.squaredDistance(x1, y1, x2, y2);
        // Comparing squared distances avoids a square root.
        return (squareDistance <= (radius * radius));
    }

    /**
     * 设置摇杆拖拽时的颜色
     */
    protected void useActiveColors() {
        // Set by beginDrag; endDrag switches both colors back to white through useIdleColors.
        this.primaryColor = 0xFF0000;
        this.secondaryColor = 0x00FF00;
    }

    /**
     * 设置摇杆静止时的颜色
     */
    protected void useIdleColors() {
        this.primaryColor = 0xFFFFFF;
        this.secondaryColor = 0xFFFFFF;
    }

}
