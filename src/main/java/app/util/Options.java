package app.util;

/**
 * The switch BaseScreen.settle checks before it finishes a won level in the
 * builds where GameInfo.state is 3 or 8 (not this one). Nothing in this
 * build turns it on, so that check stays in force there.
 */
public class Options {

    private static final Options instance = new Options();

    public static Options getInstance() {
        return instance;
    }

    public Options sound() {
        return this;
    }

    public boolean isOn() {
        return false;
    }
}
