package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class SpriteCoords {

	/** scale factor of pixels for x and y coordinates */
	public static int pixelScale;

	/** x coordinate */
	public byte x;

	/** y coordinate */
	public byte y;

	/** y coordinate on screen in pixels (shortcut, y * pixelScale) */
	public int pixelY;

	public byte cellX;

	public byte cellY;

	/** the sprite */
	public Sprite sprite;

	/**
	 * pixelScale must be set and sprite non-null first. Byte coordinates limit x and y to
	 * -128..127.
	 */
	public final void setPosition(byte x, byte y) {
		this.x = x;
		this.y = y;
		pixelY = y * pixelScale;
		sprite.setRefPixelPosition(x * pixelScale, y * pixelScale);
	}

	/**
	 * Only pixelY changes; the sprite is not moved.
	 */
	public final void setY(byte y) {
		this.y = y;
		pixelY = y * pixelScale;
	}
}
