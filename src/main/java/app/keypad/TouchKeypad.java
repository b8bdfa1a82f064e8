/*
 * Maps touches on a fixed 19-key on-screen pad to logical key events in a shared KeyState. Key
 * rectangles are laid out once in pad-local coordinates, and each key number 1..19 holds the
 * KeyBindings found in the KeyMap for its masks. Touch points are shifted by gridOrigin before hit
 * testing. handleTouch keeps currentKey as the key under the finger and sends releases for the old
 * key when the finger slides to another key or off all keys; the press, hold and release handlers
 * then act on the new current key. Only isTouchOnPanel checks visibility, activity and the panel
 * bounds.
 */
package app.keypad;

import app.geom.Point;
import app.geom.Rect;

/**
 * 虚拟触屏键盘，使用一组区域表示逻辑按键
 */
public class TouchKeypad {

    // 各键位的显示名称
    private String[] keyLabels = new String[] { "左软", "右软", "确定", "上", "下",
            "左", "右", "1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#", };
    /**
     * Outer bounds, used only by isTouchOnPanel.
     */
    private Rect panelArea;
    private Rect[] keyAreas;
    /**
     * Offset subtracted from screen coordinates; every key rectangle is relative to it.
     */
    private Point gridOrigin;
    private KeyBinding[][] keyBindings;
    private KeyState keyState;
    /**
     * 1-based number of the key under the finger at the last handled touch, 0 for none.
     */
    private int currentKey;
    private boolean visible;
    private boolean active;

    /**
     * 使用给定的 KeyState 定义一个新的 TouchKeypad 实例
     */
    public TouchKeypad(KeyState keyState) {
        this.keyState = keyState;

        createAreas();
        layoutKeys();
        bindDefaultKeys();
        setVisible(false);
        setActive(false);
    }

    /**
     * 为每个按键键位创建相应区域
     */
    private void createAreas() {
        // Two soft keys, fire, four arrows and a twelve-key grid.
        final int numKeys = 19;
        this.keyBindings = new KeyBinding[numKeys][];
        this.keyAreas = new Rect[numKeys];

        for (int i = 0; i < this.keyAreas.length; i++) {
            this.keyAreas[i] = new Rect();
        }

        this.panelArea = new Rect();
        this.gridOrigin = new Point();
    }

    /**
     * 设置各按键区域的默认坐标
     */
    private void layoutKeys() {
        Rect area = null;
        int index;
        // 键盘面板的总体边界

        this.panelArea.setBounds(0, -10, 242, 222);

        // 排列各个键位
        // 软键尺寸
        final int width_E = 44;
        // Rect bounds are given as x, y, width, height in pad-local units.
        final int height_E = 18;

        // 方向键尺寸与间距
        final int width_A = 30;
        final int height_A = 22;
        final int hw_A = 4;
        final int hh_A = 4;
        final int stride_W_A = width_A + hw_A;
        // Arrow keys are 30 by 22 with a 4-unit gap, so neighbours are 34 apart across and 26
        // apart down.
        final int stride_H_A = height_A + hh_A;

        // 方向键中心位置
        final int left_A = 108;
        // Key 3 sits at (108,22); up lands at y 22 - 26 = -4, down at 48, left at x 74 and right
        // at 142, all inside the panel, which starts at y -10.
        final int top_A = 22;

        // toZeroBased turns the 1-based key number into its array slot.
        area = this.keyAreas[toZeroBased(1)];
        area.setBounds(17, 12, width_E, height_E);
        area = this.keyAreas[toZeroBased(2)];
        area.setBounds(180, 12, width_E, height_E);

        area = this.keyAreas[toZeroBased(3)];
        area.setBounds(left_A, top_A, width_A, height_A);

        index = toZeroBased(4);
        area = this.keyAreas[index];
        area.setBounds(left_A, top_A - stride_H_A, width_A, height_A);

        index = toZeroBased(5);
        area = this.keyAreas[index];
        area.setBounds(left_A, top_A + stride_H_A, width_A, height_A);

        index = toZeroBased(6);
        area = this.keyAreas[index];
        area.setBounds(left_A - stride_W_A, top_A, width_A, height_A);

        index = toZeroBased(7);
        area = this.keyAreas[index];
        area.setBounds(left_A + stride_W_A, top_A, width_A, height_A);

        final int firstIndex = toZeroBased(8);
        final int lastIndex = toZeroBased(19);
        int row = 0;
        int col = 0;

        final int width = 62;
        final int height = 22;
        final int hw = 15;
        final int hh = 12;
        final int stride_W = hw + width;
        final int stride_H = hh + height;
        int x = 0;
        final int left = 13;
        final int top = 85;

        // Keys 8..19 fill a 3-column grid row by row: key 12 is offset 4, row 1 column 1, so x =
        // 13 + 77 = 90 and y = 85 + 34 = 119; key 19 ends at y 187 + 22 = 209, inside the panel
        // bottom at 212.
        for (int i = firstIndex; i <= lastIndex; i++) {
            row = (i - firstIndex) / 3;
            col = (i - firstIndex) % 3;
            x = left + (col * stride_W);
            index = i;
            area = this.keyAreas[index];
            area.setBounds(x, top + (row * stride_H), width, height);
        }
    }

    /**
     * 设置键盘当前是否是可见状态
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * 设置键盘当前是否为活动状态
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Key numbers follow the order of keyLabels.
     */
    private void bindDefaultKeys() {
        bindKey(1, KeyMap.KEY_SOFT_LEFT);
        bindKey(2, KeyMap.KEY_SOFT_RIGHT);
        bindKey(3, KeyMap.KEY_FIRE);
        bindKey(4, KeyMap.KEY_UP);
        bindKey(5, KeyMap.KEY_DOWN);
        bindKey(6, KeyMap.KEY_LEFT);
        bindKey(7, KeyMap.KEY_RIGHT);
        bindKey(8, KeyMap.KEY_1);
        bindKey(9, KeyMap.KEY_2);
        bindKey(10, KeyMap.KEY_3);
        bindKey(11, KeyMap.KEY_4);
        bindKey(12, KeyMap.KEY_5);
        bindKey(13, KeyMap.KEY_6);
        bindKey(14, KeyMap.KEY_7);
        bindKey(15, KeyMap.KEY_8);
        bindKey(16, KeyMap.KEY_9);
        bindKey(17, KeyMap.KEY_STAR);
        bindKey(18, KeyMap.KEY_0);
        bindKey(19, KeyMap.KEY_POUND);
    }

    /**
     * 将键位绑定到单个逻辑按键
     *
     * @param key 从 1 开始的键位索引
     * @param mask 逻辑按键掩码
     */
    public void bindKey(int key, long mask) {
        long[] masks = new long[1];
        masks[0] = mask;
        bindKeys(key, masks);
    }

    /**
     * 将键绑定到 1..N 个逻辑按键
     *
     * @param key 从 1 开始的键位索引
     * @param masks 逻辑按键掩码
     */
    public void bindKeys(int key, long[] masks) {
        // Key 0 means no key and is ignored; numbers above 19 fall outside keyBindings.
        if (key == 0) {
            return;
        }

        final int count = masks.length;
        int zeroBased = toZeroBased(key);
        KeyBinding[] bindings = new KeyBinding[count];
        KeyBinding binding = null;
        for (int i = 0; i < count; i++) {
            // Each logical mask is resolved through the KeyState's KeyMap, so the keyCode sent
            // later is the device code bound to it.
            binding = this.keyState.keyMap.findBinding(masks[i]);
            bindings[i] = binding;
        }
        this.keyBindings[zeroBased] = bindings;
    }

    /**
     * 将按键信息响应给给定的状态跟踪器
     * @param x 触屏 x 坐标
     * @param y 触屏 y 坐标
     */
    public void onTouchPressed(int x, int y) {
        KeyBinding[] bindings = null;

        bindings = handleTouch(x, y);
        if (bindings != null) {
            for (int i = 0; i < bindings.length; i++) {
                // handleTouch may already have released a key the finger left; this presses every
                // key bound to the key now under the finger.
                this.keyState.onKeyPressed(bindings[i].keyCode);
            }
        }
    }

    /**
     * 将按键信息响应给给定的状态跟踪器
     * @param x 触屏 x 坐标
     * @param y 触屏 y 坐标
     */
    public void onTouchReleased(int x, int y) {
        KeyBinding[] bindings = null;

        bindings = handleTouch(x, y);
        // Cleared so the next touch starts with no previous key and sends no extra release.
        this.currentKey = 0;

        if (bindings != null) {
            for (int i = 0; i < bindings.length; i++) {
                // After a slide, the previous key was already released inside handleTouch, and the
                // key under the finger at release time is released here.
                this.keyState.onKeyReleased(bindings[i].keyCode);
            }
        }
    }

    /**
     * 将按键信息响应给给定的状态跟踪器
     * @param x 触屏 x 坐标
     * @param y 触屏 y 坐标
     */
    public void onTouchHeld(int x, int y) {
        KeyBinding[] bindings = null;

        bindings = handleTouch(x, y);

        if (bindings != null) {
            for (int i = 0; i < bindings.length; i++) {
                // markHeld keeps the bits held without new press edges or tap times.
                this.keyState.markHeld(bindings[i].keyCode);
            }
        }
    }

    /**
     * 根据给定的坐标找到按键
     * @param x 触屏 x 坐标
     * @param y 触屏 y 坐标
     * @return 1-based 按键索引，未找到时为 0
     */
    private int findKeyIndex(int x, int y) {
        int localX = toLocalX(x);
        int localY = toLocalY(y);
        Rect area = null;
        int index = 0;
        // The first containing rectangle wins; a point between keys yields 0.
        for (int i = 0; i < this.keyAreas.length; i++) {
            area = this.keyAreas[i];
            if (area.contains(localX, localY)) {
                index = toOneBased(i); // 转换为从 1 开始的索引
                break;
            }
        }
        return index;
    }

    private KeyBinding[] getKeyBindings(int key) {
        if (key == 0) {
            return null;
        }
        else {
            return this.keyBindings[toZeroBased(key)];
        }
    }

    /**
     * 使用键盘原点将屏幕坐标转换为键盘本地坐标
     */
    private int toLocalX(int x) {
        return (x - this.gridOrigin.x);
    }

    /**
     * 使用键盘原点将屏幕坐标转换为键盘本地坐标
     */
    private int toLocalY(int y) {
        return (y - this.gridOrigin.y);
    }

    /**
     * 键盘可见且处于活动状态，并且触点位于面板区域内时返回 true
     */
    public boolean isTouchOnPanel(int x, int y) {
        if (!this.visible) {
            return false;
        }

        if (!this.active) {
            return false;
        }

        final int localX = toLocalX(x);
        final int localY = toLocalY(y);

        // Both the panel and the touch are compared in pad-local coordinates.
        if (!this.panelArea.contains(localX, localY)) {
            return false;
        }

        return true;
    }

    /**
     * 更新当前按下的键位
     * @param x 触屏 x 坐标
     * @param y 触屏 y 坐标
     * @return 对应的逻辑动作
     */
    private KeyBinding[] handleTouch(int x, int y) {
        int previousKey = this.currentKey;
        KeyBinding[] bindings = null;

        this.currentKey = findKeyIndex(x, y);
        // the finger left the key it pressed: that key is released
        bindings = getKeyBindings(previousKey);
        // Staying on the same key sends no release, so the key stays held while the finger moves
        // within it.
        if (bindings != null && previousKey != this.currentKey) {
            for (int i = 0; i < bindings.length; i++) {
                this.keyState.onKeyReleased(bindings[i].keyCode);
            }
        }

        bindings = getKeyBindings(this.currentKey);
        return bindings;
    }

    private int toZeroBased(int key) {
        return (key - 1);
    }

    private int toOneBased(int zeroBased) {
        return (zeroBased + 1);
    }

}
