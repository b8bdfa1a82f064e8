/*
 * Holds the screen dimensions and their halves, a 1-based index into a table of known resolutions,
 * a layout mode and a set of feature flags, all as static fields. setScreenSize fills the
 * dimensions and index together, so they stay consistent.
 */
package app.draw;

public class ScreenSize {

    public static boolean enableLong = true;
    public static boolean enableByte = true;
    public static boolean enableAlpha = true;
    public static boolean enableVibration = true;
    public static boolean enableNew = false;
    // When set, the two soft key codes are swapped
    public static boolean swapSoftKeys = false;
    public static boolean enableInt = false;

    public static int screenWidth;
    public static int screenHeight;
    public static int halfWidth;
    public static int halfHeight;

    // Known device resolutions: {width, height}
    // resolutionIndex is the 1-based position in this table, 0 = not listed
    private static final short[][] resolutionTable = {
        {128,128},{128,149},{128,160},{176,204},{176,205},{176,206},{176,208},{208,208},
        {176,220},{240,304},{240,320},{320,240},{360,360}
    };
    public static byte resolutionIndex;

    public static int layoutMode;
    
    /**
     * For example, 240 by 320 gives halves 120 and 160 and matches the eleventh entry, so the
     * index becomes 11. Orientation matters here: 320 by 240 gives 12, and an unlisted size such
     * as 100 by 100 gives 0.
     */
    public static void setScreenSize(int w, int h) {
        screenWidth = w;
        screenHeight = h;
        halfWidth = screenWidth >> 1;
        halfHeight = screenHeight >> 1;

        resolutionIndex = 0;
        for (int i = 0; i < resolutionTable.length; i++) {
            if (w == resolutionTable[i][0] && h == resolutionTable[i][1]) {
                resolutionIndex = (byte)(i + 1);
                break;
            }
        }
    }

    static void resetLayoutMode() { layoutMode = 7; }
}
