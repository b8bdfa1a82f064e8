/*
 * Keeps pressed, held and released state as bit masks over the logical keys of a KeyMap, driven by
 * device key codes. Events during a frame build up the current masks; advanceFrame copies them
 * into the previous-frame fields and clears the one-frame pressed and released masks, while held
 * bits carry over. Every query reads only the previous-frame copies, so an event becomes visible
 * after the next advanceFrame. Each new press also stamps the time per key bit for double-tap
 * checks.
 */
package app.keypad;

import app.math.MathUtil;
import javax.microedition.lcdui.Canvas;

public class KeyState {
    protected long pressedKeys; // 本帧新按下的按键
    protected long heldKeys; // 当前按住的按键
    protected long releasedKeys; // 本帧新松开的按键
    // 上一帧的按键状态
    private long prevPressedKeys;
    private long prevHeldKeys;
    private long prevReleasedKeys;
    protected Canvas canvas;
    protected KeyMap keyMap;
    /**
     * Per key bit index: row 0 holds the time of the press before last, row 1 the latest press, in
     * milliseconds.
     */
    private long[][] tapTimes;
    private int doubleTapWindowMs = 200; // 双击判定的时间窗口（毫秒）

    KeyState(Canvas canvas, KeyMap keyMap) {
        this.canvas = canvas;
        this.keyMap = keyMap;
        // Columns are indexed by bit position, so the log2 of any mask stamped here must be below
        // getBindingCount.
        tapTimes = new long[2][keyMap.getBindingCount()];
    }

    /**
     * 更新按键状态，轮转按键状态
     */
    public void advanceFrame() {
        this.prevPressedKeys = this.pressedKeys;
        this.prevHeldKeys = this.heldKeys;
        this.prevReleasedKeys = this.releasedKeys;

        // Held keys persist across frames; only the one-frame edges are reset.
        this.pressedKeys = 0L; // 重置掩码
        this.releasedKeys = 0L;
    }

    /**
     * 按键被按下（MIDP 按键码）
     * @param code 按键码
     */
    public void onKeyPressed(int code) {
        long prevHeldKeys = this.heldKeys;
        long diff;
        int numKeys = this.keyMap.getBindingCount();

        KeyBinding binding = null;
        int itemCode;
        for (int i = 0; i < numKeys; i++) {
            binding = this.keyMap.getBinding(i);
            itemCode = code;
            // Each binding chooses whether it is compared with the raw code or with the canvas's
            // game action for that code.
            if (binding.useGameAction) {
                itemCode = this.canvas.getGameAction(code);
            }
            // 如果找到按键则更改按键掩码
            if (binding.keyCode == itemCode) {
                this.heldKeys |= binding.mask;
                break;
            }
            binding = null;
        }

        // Example: held 0b0010 before and binding mask 0b0100 give held 0b0110; the XOR yields
        // 0b0100, and masking with ~prevHeldKeys keeps only newly set bits, so pressing an already
        // held key gives 0 and records no tap.
        diff = this.heldKeys ^ prevHeldKeys;  // 找到刚按下的按键
        diff = diff & ~prevHeldKeys;
        this.pressedKeys |= diff;
        if (diff != 0L) {
            recordTap(diff);
        }
    }

    /**
     * 按键被松开（MIDP 按键码）
     * @param code 按键码
     */
    public void onKeyReleased(int code) {
        long prevHeldKeys = this.heldKeys;
        long diff;
        int numKeys = this.keyMap.getBindingCount();

        KeyBinding binding = null;
        int itemCode;
        for (int i = 0; i < numKeys; i++) {
            binding = this.keyMap.getBinding(i);
            itemCode = code;
            if (binding.useGameAction) {
                itemCode = this.canvas.getGameAction(code);
            }
            if (binding.keyCode == itemCode) {
                this.heldKeys &= ~binding.mask;
                break;
            }
            binding = null;
        }

        diff = this.heldKeys ^ prevHeldKeys; // 找出状态变化的按键
        // Bits that changed and were set before are the ones just cleared; releasing a key that
        // was not held gives 0.
        diff = diff & prevHeldKeys; // 只保留刚松开的按键
        this.releasedKeys |= diff;
    }

    /**
     * 将给定的 MIDP 键码标记为持续按住
     * @param code MIDP 键码
     */
    public void markHeld(int code) {
        // Sets held bits without touching pressedKeys or the tap times, so it never counts as a
        // new press.
        KeyBinding binding = null;
        int numKeys = this.keyMap.getBindingCount();
        int itemCode;

        for (int i = 0; i < numKeys; i++) {
            binding = this.keyMap.getBinding(i);
            itemCode = code;
            if (binding.useGameAction) {
                itemCode = this.canvas.getGameAction(code);
            }
            if (binding.keyCode == itemCode) {
                this.heldKeys |= binding.mask; // 更改 heldKeys 掩码中的按键状态
                break;
            }
            binding = null;
        }
    }

    /**
     * 布尔值，指定是否按下了一些按键，不包括持续按住
     *
     * @param mask 按键/逻辑动作
     */
    public boolean wasPressed(long mask) {
        // Reads the copy made at the last advanceFrame, not events of the current frame.
        return (this.prevPressedKeys & mask) != 0L;
    }

    /**
     * 布尔值，指定是否松开了一些按键，不包括持续按住
     *
     * @param mask 按键/逻辑动作
     */
    public boolean wasReleased(long mask) {
        return (this.prevReleasedKeys & mask) != 0L;
    }

    /**
     * 布尔值，指定是否持续按住指定逻辑动作
     *
     * @param mask 按键/逻辑动作
     */
    public boolean wasHeld(long mask) {
        return (this.prevHeldKeys & mask) != 0L;
    }

    /**
     * 将所有按键状态重置为 false
     */
    public void resetState() {
        this.pressedKeys = 0L;
        this.heldKeys = 0L;
        this.releasedKeys = 0L;
        this.prevPressedKeys = 0L;
        this.prevHeldKeys = 0L;
        this.prevReleasedKeys = 0L;
    }

    /**
     * 清除指定的按键/逻辑动作
     *
     * @param mask 按键/逻辑动作
     */
    public void clearKeys(long mask) {
        this.pressedKeys &= ~mask;
        this.heldKeys &= ~mask;
        this.releasedKeys &= ~mask;
        this.prevPressedKeys &= ~mask;
        this.prevHeldKeys &= ~mask;
        this.prevReleasedKeys &= ~mask;
    }

    public boolean wasAnyKeyPressed() {
        return this.prevPressedKeys != 0L;
    }

    /**
     * 检查某键是否被点击或持续保持
     */
    public boolean isActive(long mask) {
        return wasPressed(mask) || wasHeld(mask);
    }

    /**
     * 检查是否发生了双击事件
     */
    public boolean isDoubleTapped(long mask) {
        if (!this.wasPressed(mask)) {
            return false;
        }

        final int numKeys = this.tapTimes[0].length;
        long keyBit;
        long bit;

        for (int i = 0; i < numKeys; i++) {
            // Each bit of mask is tested on its own; a mask with several bits reports a double tap
            // if any of them has one.
            keyBit = 1L << i;
            bit = mask & keyBit;
            if (bit != 0L) {
                if (isDoubleTapBit(keyBit)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 检查对应按键是否发生双击
     */
    private boolean isDoubleTapBit(long mask) {
        if (!this.wasPressed(mask)) {
            return false;
        }

        int log = MathUtil.log2(mask);
        long last = this.tapTimes[0][log];
        long current = this.tapTimes[1][log];
        // Example: presses at 1000 and 1150 ms give 150, within the 200 ms window; on a key's
        // first press row 0 is still 0, so delta equals the full clock value and the check fails.
        long delta = current - last;

        if (delta <= this.doubleTapWindowMs) { // 判断是否在给定时间限制内
            return true; // 时间差足够小则判定为双击
        }

        return false;
    }

    /**
     * 按下按键时记录其时间戳
     *
     * @param mask 掩码
     */
    private void recordTap(long mask) {
        int log = MathUtil.log2(mask);
        // The latest time moves into row 0 before the new one is stored.
        this.tapTimes[0][log] = this.tapTimes[1][log];
        this.tapTimes[1][log] = System.currentTimeMillis();
    }

    /**
     * 创建 KeyState 实例
     *
     * @param canvas 游戏使用的实际画布
     * @param keyMap 设备专用按键映射
     */
    public static KeyState createKeyState(Canvas canvas, KeyMap keyMap) {
        return new KeyState(canvas, keyMap);
    }

    /**
     * 创建支持触屏的 TouchKeyState 实例
     *
     * @param canvas 游戏使用的实际画布
     * @param keyMap 设备专用按键映射
     */
    public static TouchKeyState createTouchKeyState(Canvas canvas, KeyMap keyMap) {
        return new TouchKeyState(canvas, keyMap);
    }
}
