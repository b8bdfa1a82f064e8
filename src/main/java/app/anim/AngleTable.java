/*
 * Holds the quarter, half, three-quarter and full turns as constants, each built by passing whole
 * degrees to FixedPoint.toFixed.
 */
package app.anim;

import app.math.FixedPoint;

// Angles in fixed-point degrees.
public abstract class AngleTable {
    public static final long quarterTurn = FixedPoint.toFixed(90L);
    public static final long halfTurn = FixedPoint.toFixed(180L);
    public static final long threeQuarterTurn = FixedPoint.toFixed(270L);
    public static final long fullTurn = FixedPoint.toFixed(360L);
}
