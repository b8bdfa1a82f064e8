/*
 * Steps an integer counter through 0 to period minus one: mode 1 wraps around, mode 2 bounces back
 * and forth, and any other mode leaves it unchanged. Callers pick the mode, call advance
 * repeatedly and read getValue.
 */
package app.anim;

public class PingPongCounter {
    private int value;
    private int period;
    private byte mode;
    private byte step;

    PingPongCounter(int period) {
        this.period = period;
        this.value = 0;
        this.mode = 1;
        this.step = 1;
    }

    public void setMode(byte m) {
        this.mode = m;
    }

    public int getValue() {
        return this.value;
    }

    public void advance() {
        if (this.mode == 1) {
            this.value += this.step;
            this.value %= this.period;
        } else if (this.mode == 2) {
            this.value += this.step;
            // With period 4 and step 1 this bounce yields 0,1,2,3,3,2,1,0,1, so the top value
            // repeats once while the reflection below zero skips repeating 0.
            if (this.value == this.period) {
                this.value = this.period - 1;
                this.step = (byte) (-this.step);
            } else if (this.value > this.period) {
                this.value %= this.period;
                this.value = this.period - this.value;
                this.step = (byte) (-this.step);
            } else if (this.value < 0) {
                this.value %= this.period;
                this.value = -this.value;
                this.step = (byte) (-this.step);
            }
        }
    }
}
