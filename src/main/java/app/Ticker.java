/*
 * Applies a queued value at most once per update. onTick always runs first. A pendingValue other
 * than -1 then goes to onApply, becomes lastValue and resets tickCount; otherwise tickCount counts
 * the updates since.
 */
package app;

public abstract class Ticker {
    public int tickCount;
    public int lastValue = 0;
    public int pendingValue = -1;

    public abstract void onTick();

    public abstract void onApply(int val);

    public void update() {
        onTick();
        if (pendingValue != -1) {
            int pv = pendingValue;
            // Cleared before onApply so that a value queued by onApply itself survives to the next
            // update.
            pendingValue = -1;
            onApply(pv);
            lastValue = pv;
            tickCount = 0;
        } else {
            tickCount++;
        }
    }
}
