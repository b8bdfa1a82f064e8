/*
 * Static helpers that pack and unpack the 8-bit channels of a 32-bit ARGB int, with alpha in the
 * top byte.
 */
package app.board;

public final class ColorUtil {
	private ColorUtil() {}
	
	public static int getRed(int color)   {return (color>>>16)&0xff;}
	public static int getGreen(int color) {return (color>>>8 )&0xff;}
	public static int getBlue(int color)  {return  color     &0xff;}
	public static int getAlpha(int color) {return (color>>>24)&0xff;}
	
	public static int withAlpha(int alpha, int RGB) {return (alpha << 24) | (RGB&0xffffff);}
	/**
	 * Inputs are not masked, so each must lie in 0..255.
	 */
	public static int makeArgb(int r, int g, int b, int a) {
		return (a<<24) | (r<<16) | (g<<8) | b;
	}
	
	/**
	 * Rounds down: 50 percent gives 127.
	 */
	public static int percentToAlpha(int percent) {return (255*percent)/100;}
}
