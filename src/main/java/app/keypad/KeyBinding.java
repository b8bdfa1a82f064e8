package app.keypad;

/**
 * 逻辑按键与实际 MIDP 键码之间的映射关系
 */
final class KeyBinding {
    public int keyCode;    // 实际被绑定的键码或游戏动作
    public long mask;      // 逻辑按键掩码
    public boolean useGameAction;
}
