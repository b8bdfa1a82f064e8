/*
 * Checks digit splitting and the RMS save and load helpers of Measure.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import support.Emulator;

public class MeasureTest {

    @Test
    public void digitsComeLeastSignificantFirstAndPadWithZeros() {
        // Digits come least significant first: 305 gives 5, 0, 3; 0 still gives one digit; 7 with
        // width 2 is padded to 7, 0.
        assertArrayEquals(new int[] { 5, 0, 3 }, Measure.toDigits(305));
        assertArrayEquals(new int[] { 0 }, Measure.toDigits(0));
        assertArrayEquals(new int[] { 7, 0 }, Measure.toDigits(7, 2));
    }

    @Test
    public void aSavedRecordIsLoadedBackAndAnUnknownStoreIsNull() throws Exception {
        // Sets up the emulator, which the record store needs.
        Emulator.init();
        assertNull(Measure.load("measureTestNone"));
        Measure.save("measureTest", new byte[] { 60, 1 });
        // The second save replaces the first rather than adding to it.
        Measure.save("measureTest", new byte[] { 40, 0 });
        assertArrayEquals(new byte[] { 40, 0 }, Measure.load("measureTest"));
    }
}
