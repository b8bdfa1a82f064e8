/*
 * Provides static integer helpers: floor division and modulo, a bitwise floor square root, floor
 * log2, and min, max and abs.
 */
package app.math;

public final class MathUtil {
    
    private MathUtil() {
        
    }
    
    /**
     * For a negative dividend, adding one before truncating and then subtracting one rounds down:
     * with divisor 2, -7 gives (-6)/2-1 = -4.
     */
    public static int floorDiv(int dividend, int divisor) {
        return dividend < 0 ? (dividend + 1) / divisor - 1 : dividend / divisor;
    }

    /**
     * Keeps the result in [0, divisor) for a positive divisor: -7 mod 2 gives 2-1+(-6%2) = 1.
     */
    public static int floorMod(int dividend, int divisor) {
        return dividend < 0 ? divisor -1 + (dividend + 1) % divisor : dividend % divisor;
    }    
    
    // Returns the square root of the specified number (floor sqrt)
    public static long sqrt(long x) {
        // Uses the digit-by-digit method: place steps down through powers of four while result
        // collects root bits, so 10 yields 3; a negative x never passes the test and returns 0.
        long remainder = x;
        long result = 0;
        long place = 0x4000000000000000L; // set second-to-top bit
    
        while (place > 0) {
          if (remainder >= result + place) {
            remainder -= result + place;
            result = (result >> 1) + place;
          } else {
            result >>= 1;
          }
    
          place >>= 2;
        }
        return result;
    }    
    
    /**
     * Counts right shifts until the value reaches zero, so both 8 and 9 give 3.
     */
    public static int log2(long value) {
        if (value <= 0) throw new IllegalArgumentException();
        int count = 0;
        
        while ( (value >>= 1) != 0 ) count++;
        
        return count;
    }

    public static int max(int value, int value2) {
        return value > value2 ? value : value2;
    }

    public static int min(int value, int value2) {
        return value < value2 ? value : value2;
    }

    /**
     * For Integer.MIN_VALUE, negation wraps, so that value comes back negative.
     */
    public static int abs(int value) {
        return value >= 0 ? value : -value;
    }    
    
}
