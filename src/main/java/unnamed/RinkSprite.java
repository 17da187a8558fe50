package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A round moving sprite of the RinkGame rink. Positions are fixed point world units, the centre
 * of the sprite; velocity is in world units per millisecond. A steered sprite (a hand) moves by
 * what moveBy asked this step; a free one (the body) keeps its velocity.
 */
public class RinkSprite {

	public final Vector2 position;
	/** The move asked for this step. */
	public final Vector2 target = new Vector2();
	public final Vector2 velocity = new Vector2();
	/** The wall the sprite touches (its normals up to date), set before update reflects off it. */
	Segment contact;
	protected Sprite sprite;

	private final int colour;
	private final int unitSize;
	private final int size;
	private final int maxStep;
	private final boolean steered;
	private int stepTime;

	/**
	 * @param unitSize pixels per world unit (fixed)
	 * @param size diameter (fixed world units)
	 * @param maxStep highest speed (fixed world units per millisecond)
	 */
	public RinkSprite(int worldX, int worldY, Image image, int frameWidth, int frameHeight, int colour,
			int unitSize, int size, int maxStep, int frame, boolean steered) {
		this.position = new Vector2(worldX, worldY);
		this.sprite = new Sprite(image, frameWidth, frameHeight);
		this.sprite.defineReferencePixel(frameWidth / 2, frameHeight / 2);
		this.sprite.setFrame(frame);
		this.colour = colour;
		this.unitSize = unitSize;
		this.size = size;
		this.maxStep = maxStep;
		this.steered = steered;
	}

	public final void moveBy(Vector2 step) {
		target.add(step);
	}

	/**
	 * The length of the next step in milliseconds.
	 */
	public final void setStepTime(int millis) {
		stepTime = millis;
	}

	public final boolean touches(RinkSprite other) {
		Vector2 between = new Vector2();
		between.difference(position, other.position);
		int reach = (size + other.size) / 2;
		return Math.abs(between.x) < reach && Math.abs(between.y) < reach
				&& between.lengthSquared() < FixedMath.mul(reach, reach);
	}

	public final boolean isInside(int left, int top, int right, int bottom) {
		return position.x >= left && position.x <= right && position.y >= top && position.y <= bottom;
	}

	/**
	 * Bounces off the contact wall: the velocity loses twice its part along the wall's normal.
	 */
	public final void update() {
		if (contact != null) {
			Vector2 across = Vector2.scaledByDot(velocity, contact.rightNormal);
			across.scale(FixedMath.toFixed(2));
			velocity.subtract(across);
			contact = null;
		}
	}

	/**
	 * Moves by one step of setStepTime milliseconds, no faster than maxStep.
	 */
	public final void commit() {
		if (stepTime <= 0) {
			return;
		}
		if (steered) {
			velocity.set(target.x / stepTime, target.y / stepTime);
		}
		int length = velocity.length();
		if (length > maxStep) {
			velocity.scale(FixedMath.divide(maxStep, length));
		}
		position.x += velocity.x * stepTime;
		position.y += velocity.y * stepTime;
	}

	public final int getSize() {
		return size;
	}

	public final void paint(Graphics g) {
		sprite.setRefPixelPosition(FixedMath.toInt(FixedMath.mul(position.x, unitSize)),
				FixedMath.toInt(FixedMath.mul(position.y, unitSize)));
		paintFrame(g);
	}

	/**
	 * Draws a disc of the sprite's colour under its frame, so it shows whatever its image holds.
	 */
	protected void paintFrame(Graphics g) {
		int diameter = FixedMath.toInt(FixedMath.mul(size, unitSize));
		g.setColor(colour);
		g.fillArc(sprite.getRefPixelX() - diameter / 2, sprite.getRefPixelY() - diameter / 2, diameter, diameter, 0, 360);
		sprite.paint(g);
	}
}
