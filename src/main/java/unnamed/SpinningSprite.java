/*
 * A sprite that spins through 16 steps: four image frames, each drawn in four rotations.
 * randomizeDirection picks a speed and keeps the old sign. paintFrame advances one step every
 * delay+1 paints, then the parent draws.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpinningSprite extends RinkSprite {

	private static final int UNIT_SIZE = 1 * FixedMath.ONE;
	public static final int FRAME_SIZE = 24 * FixedMath.ONE;
	private static final int MOVE_STEP = 15 * FixedMath.ONE / 30;
	private int frame = 0;
	private int lastGroup = -1;
	private byte direction = 0;
	private byte tick = 0;
	private byte delay;
	private Random random = new Random();

	public SpinningSprite(int worldX, int worldY, Image spriteImage) {
		// The image is split into four frames of equal width.
		super(worldX, worldY, spriteImage, spriteImage.getWidth() / 4, spriteImage.getHeight(),
				0xFF0000, UNIT_SIZE, FRAME_SIZE, MOVE_STEP, 0, false);
	}

	public final void randomizeDirection() {
		byte oldDirection = direction;
		direction = (byte) random.nextInt(5);

		if (oldDirection < 0) {
			direction = (byte) -direction;
		}

		// Direction 4 gives delay 0, which steps on every paint; direction 1 gives delay 3, which
		// steps every fourth paint; 0 stops the spin.
		delay = (byte) (4 - direction);
	}

	protected final void paintFrame(Graphics g) {
		if (direction != 0) {
			if (++tick > delay) {
				tick = 0;

				// movement
				if (direction > 0) {
					if (++frame >= 4 * 4) {
						frame = 0;
					}
				} else if (direction < 0) {
					if (--frame < 0) {
						// Going backward wraps from step 0 to step 15.
						frame = 3 + 3 * 4;
					}
				}

				// update transform
				int group = frame / 4;
				if (group != lastGroup) {
					switch (group) {
						case 0:
							sprite.setTransform(Sprite.TRANS_NONE);
							break;
						case 1:
							sprite.setTransform(Sprite.TRANS_ROT90);
							break;
						case 2:
							sprite.setTransform(Sprite.TRANS_ROT180);
							break;
						case 3:
							sprite.setTransform(Sprite.TRANS_ROT270);
							break;
					}
					lastGroup = group;
				}

				sprite.setFrame(frame - (group << 2));
			}
		}

		super.paintFrame(g);
	}
}
