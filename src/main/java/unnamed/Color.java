/*
 * Wraps a 24-bit RGB value, set only in the constructor, with shared constants for five basic
 * colors.
 */
package unnamed;

public final class Color {

	public static final Color RED = new Color(0xFF0000);
	public static final Color GREEN = new Color(0x00FF00);
	public static final Color BLUE = new Color(0x0000FF);
	public static final Color BLACK = new Color(0x000000);
	public static final Color WHITE = new Color(0xFFFFFF);
	
	private int rgb;
	
	public Color(int rgb) {
		this.rgb = rgb;
	}

	public final int getRgb() {
		return rgb;
	}
}
