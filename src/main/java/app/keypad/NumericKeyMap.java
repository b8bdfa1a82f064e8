/*
 * Binds digits, star and pound by character code, then the Canvas direction actions, then the
 * three caller-supplied soft key codes, and finally builds the combo masks.
 */
package app.keypad;

/**
 * 适用于大多数基于数字布局的键盘类按键布局
 */
final class NumericKeyMap extends KeyMap {
    /**
     * 绑定按键
     */
    public NumericKeyMap(int softLeftCode, int softRightCode, int extraCode) {
        KEY_0 = bindKeyCode('0');
        KEY_1 = bindKeyCode('1');
        KEY_2 = bindKeyCode('2');
        KEY_3 = bindKeyCode('3');
        KEY_4 = bindKeyCode('4');
        KEY_5 = bindKeyCode('5');
        KEY_6 = bindKeyCode('6');
        KEY_7 = bindKeyCode('7');
        KEY_8 = bindKeyCode('8');
        KEY_9 = bindKeyCode('9');
        KEY_STAR = bindKeyCode('*');
        KEY_POUND = bindKeyCode('#');
        bindDirectionKeys();
        KEY_SOFT_LEFT = bindKeyCode(softLeftCode);
        KEY_SOFT_RIGHT = bindKeyCode(softRightCode);
        KEY_EXTRA = bindKeyCode(extraCode);

        // Must come last, since the combos read the soft and extra keys assigned just above.
        buildCombinedKeys();
    }
}
