/*
 * Minimal layout that binds only raw key code 1, as mask 0x1.
 */
package app.keypad;

/**
 * 默认的按键布局
 */
final class DefaultKeyMap extends KeyMap {
    /**
     * 绑定按键
     */
    DefaultKeyMap() {
        DEFAULT_KEY_1 = bindKeyCode(1);
    }
}
