/*
 * Abstract base whose subclasses supply the single no-argument action onConfirm.
 */
package app.score;

public abstract class Callback {
   public abstract void onConfirm();
}
