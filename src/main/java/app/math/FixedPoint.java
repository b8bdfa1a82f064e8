package app.math;

import java.util.Random;

public final class FixedPoint {

    private static int precision = 24;

    private static int digits = 8;

    private static long one = 1 << precision;

    private static long mask = one - 1;

    private static long decimalScale = 100000000L;

    private static long shift = 0;

    // these values use 24 fractional bits
    private static long pi = 52707178; // pi

    private static long[] expTable = { one, 45605201, 123967790, 336979391, 916004956 }; // e^n

    // these values are scaled to the current precision
    public static long scaledPi;

    public static long scaledE;

    private static Random random = new Random();

    private FixedPoint() {
    }

    static {
        // This block runs after the field initializers, so pi and expTable already hold their
        // 24-bit values when they are rescaled here.
        setPrecision(16);
    }

    /**
     * Sets the precision that the Fixed Point library needs to operate on.
     * 
     * @param p
     *            The precision to use, range 0-24
     * @return The number of digits of precision supported
     */
    public static int setPrecision(int p) {
        // An out-of-range precision changes nothing and returns the current digit count.
        if (p > 24 || p < 0) {
            return digits;
        }
        precision = p;
        one = ((long) 1) << precision;
        shift = 24 - precision;
        digits = 0;
        decimalScale = 1;
        mask = one - 1L;

        scaledPi = pi >> (int) shift;
        scaledE = expTable[1] >> (int) shift;
        long tmp = one;
        // Counts the decimal digits of one. With precision 16, one is 65536, which gives 5 digits
        // and a decimalScale of 100000.
        while (tmp != 0) {
            tmp /= 10L;
            digits++;
            decimalScale *= 10L;
        }
        return digits;
    }

    public static long toFixed(long value) {
        // Overflows silently once the value needs more than 63 - precision bits.
        return value << precision;
    }    

}
