/*
 * Maps physical key codes or Canvas game actions to single-bit masks: each bind call appends a
 * KeyBinding and returns the next power of two, which subclass constructors store in the shared
 * static KEY_ fields. The combo fields OR several of those masks together, so buildCombinedKeys
 * has to run after every key it combines is bound. findBinding turns a single mask back into its
 * binding by linear search. Layouts are created through the two static factory methods.
 */
package app.keypad;

import javax.microedition.lcdui.Canvas;

/**
 * 按键映射，管理不同机型中实体按键与游戏内逻辑按键之间的映射关系
 */
public abstract class KeyMap {
    // 基本按键
    public static long KEY_0, KEY_1, KEY_2, KEY_3, KEY_4, KEY_5,
    KEY_6, KEY_7, KEY_8, KEY_9, KEY_STAR, KEY_POUND, KEY_UP,
    KEY_DOWN, KEY_LEFT, KEY_RIGHT, KEY_FIRE,
    KEY_SOFT_LEFT, KEY_SOFT_RIGHT, KEY_EXTRA;

    // 组合按键
    public static long COMBO_UP_KEY2,
                       COMBO_DOWN_KEY8,
                       COMBO_LEFT_KEY4,
                       COMBO_RIGHT_KEY6,
                       COMBO_FIRE_KEY5_SOFT_LEFT,
                       COMBO_SOFT_RIGHT_EXTRA;
    public static long DEFAULT_KEY_1;

    /**
     * {@link KeyBinding} 容器，最多保存 64 个绑定
     */
    private KeyBinding[] bindings = new KeyBinding[64];
    /**
     * Count of bindings so far, and also the shift for the next mask, so binding n (from 0) gets
     * 1L << n; it must stay below 64 to fit both the array and the long.
     */
    private int bindingCount = 0;

    KeyMap() {

    }

    /**
     * 将给定的键码绑定到新的掩码位（2 的幂）
     *
     * @param keyCode 游戏内使用的实际键码
     * @return 与给定键码关联的掩码
     */
    long bindKeyCode(int keyCode) {
        return addBinding(keyCode, false);
    }

    /**
     * 将给定的游戏动作绑定到新的掩码
     *
     * @param gameAction 游戏内使用的实际游戏动作
     * @return 与给定动作关联的掩码
     */
    long bindGameAction(int gameAction) {
        return addBinding(gameAction, true);
    }

    /**
     * 添加新按键
     *
     * @param keyCode 游戏内使用的实际键码
     * @return 与给定键码关联的掩码
     */
    private long addBinding(int keyCode, boolean useGameAction) {
        // 掩码位依次为 0x1、0x2、0x4 等形式，根据已绑定的数量决定
        long bit = 1L << bindingCount;

        // Example: with 12 bindings already made, the next one gets 1L << 12 = 0x1000 and is
        // stored in bindings[12].
        KeyBinding binding = new KeyBinding();
        binding.keyCode = keyCode;
        binding.mask = bit;
        binding.useGameAction = useGameAction;
        bindings[bindingCount] = binding;
        bindingCount++;

        return bit; // 返回刚绑定的位
    }

    int getBindingCount() {
        return bindingCount;
    }

    /**
     * 返回给定索引处的按键信息
     */
    KeyBinding getBinding(int index) {
        return bindings[index];
    }

    /**
     * 根据给定按键掩码获取对应的按键信息
     * @param mask 按键掩码
     * @return 按键信息
     */
    KeyBinding findBinding(long mask) {
        // Returns null when no binding has exactly this mask; a combo mask never matches, because
        // every stored mask has a single bit.
        KeyBinding binding = null;
        for (int i = 0; i < bindingCount; i++) {
            binding = getBinding(i);
            if (binding.mask == mask) {
                break;
            }
            // Reset on each miss so that finishing the loop without a match yields null rather
            // than the last binding checked.
            binding = null;
        }

        return binding;
    }

    /**
     * 绑定方向键
     */
    protected void bindDirectionKeys() {
        // Bound with useGameAction set, so each stored keyCode is a Canvas action constant rather
        // than a key code.
        KEY_UP = bindGameAction(Canvas.UP);
        KEY_DOWN = bindGameAction(Canvas.DOWN);
        KEY_LEFT = bindGameAction(Canvas.LEFT);
        KEY_RIGHT = bindGameAction(Canvas.RIGHT);
        KEY_FIRE = bindGameAction(Canvas.FIRE);
    }

    /**
     * 建立方向键与常规按键的组合
     */
    protected void buildCombinedKeys() {
        // An unassigned static is still 0 and adds nothing to a combo. In NumericKeyMap, KEY_2 =
        // 0x4 and KEY_UP = 0x1000, giving 0x1004.
        COMBO_UP_KEY2 = KEY_2 | KEY_UP;
        COMBO_DOWN_KEY8 = KEY_8 | KEY_DOWN;
        COMBO_LEFT_KEY4 = KEY_4 | KEY_LEFT;
        COMBO_RIGHT_KEY6 = KEY_6 | KEY_RIGHT;
        COMBO_FIRE_KEY5_SOFT_LEFT = KEY_5 | KEY_FIRE | KEY_SOFT_LEFT;
        COMBO_SOFT_RIGHT_EXTRA = KEY_SOFT_RIGHT | KEY_EXTRA;
    }

    /**
     * 创建数字布局的按键布局
     */
    public static KeyMap createNumericKeyMap(int softLeftCode, int softRightCode, int extraCode) {
        return new NumericKeyMap(softLeftCode, softRightCode, extraCode);
    }

    /**
     * 创建默认按键布局
     */
    public static KeyMap createDefaultKeyMap() {
        return new DefaultKeyMap();
    }
}
