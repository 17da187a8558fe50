/*
 * Draws numbers from a single-row strip image of equal-width glyphs, where indices 0 to 9 are the
 * digits and, when the strip holds more than ten glyphs, index 10 is the minus sign. Glyph width
 * is the image width divided by the glyph count, twelve by default.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DigitFont {

	private final int glyphsPerRow;
	private final Image image;
	private final int glyphWidth;
	private final int glyphHeight;

	public DigitFont(Image image) {
		this(image, 12);
	}

	public DigitFont(Image image, int glyphsPerRow) {
		this.image = image;
		this.glyphsPerRow = glyphsPerRow;
		// Integer division: a 125-pixel strip of 12 glyphs gives width 10 and leaves 5 pixels
		// unused.
		glyphWidth = image.getWidth() / glyphsPerRow;
		glyphHeight = image.getHeight();
	}

	public final int getGlyphWidth() {
		return glyphWidth;
	}

	public final int drawGlyph(Graphics g, int x, int y, int anchor, int glyphIndex) {
		g.drawRegion(image, glyphIndex * glyphWidth, 0, glyphWidth, glyphHeight, 0, x, y, anchor);
		return x + glyphWidth;
	}

	/**
	 * chars must be non-empty. Returns the total width drawn, not the end x. A right or centered
	 * anchor becomes a left anchor, with xPos starting at minus the full or half width; three
	 * glyphs of width 10 anchored right at x 100 start at 70.
	 */
	public final int drawChars(Graphics g, int x, int y, int anchor, char[] chars) {
		int startIndex = 0;
		int xPos = 0;
		int len = chars.length;
		if ((anchor & Graphics.RIGHT) != 0) {
			anchor ^= Graphics.RIGHT;
			anchor |= Graphics.LEFT;
			xPos = -(len * glyphWidth);
		} else if ((anchor & Graphics.HCENTER) != 0) {
			anchor ^= Graphics.HCENTER;
			anchor |= Graphics.LEFT;
			// The shift rounds toward negative infinity, so five glyphs of width 5 give -25 >> 1 =
			// -13.
			xPos = -(len * glyphWidth) >> 1;
		}
		if (chars[0] == '-' && glyphsPerRow > 10) {
			startIndex++;
			g.drawRegion(image, 10 * glyphWidth, 0, glyphWidth, glyphHeight, 0, x + xPos, y, anchor);
			xPos += glyphWidth;
		}
		for (int i = startIndex; i < len; i++) {
			char digitChar = chars[i];
			int digitIndex = digitChar - '0';
			// Characters that are not digits take a glyph width but draw nothing.
			if (digitIndex >= 0 && digitIndex <= 9) {
				g.drawRegion(image, digitIndex * glyphWidth, 0, glyphWidth, glyphHeight, 0, x + xPos, y, anchor);
			}
			xPos += glyphWidth;
		}
		return xPos;
	}

	public final int drawNumber(Graphics g, int x, int y, int anchor, int number) {
		return drawChars(g, x, y, anchor, String.valueOf(number).toCharArray());
	}

	/**
	 * Clamps to 99 and writes two digits into to[0] and to[1], so 7 gives "07" and 123 gives "99".
	 */
	public static void formatTwoDigits(int value, char[] to) {
		value = Math.min(99, value);
		to[0] = value < 10 ? '0' : (char) ('0' + value / 10);
		to[1] = (char) ('0' + value % 10);
	}
}
