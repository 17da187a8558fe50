/*
 * Draws a vertical bar with a slider that swings along it as the sine of the milliseconds elapsed.
 * start sets the position and resets the clock, update moves the slider each frame while it runs,
 * and paint draws both images right-aligned to x. getPhase gives the current sine value, from -1
 * to 1.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.nordetec.MainMidlet;

public final class SwingSlider {

	private static final int RAW_BAR_WIDTH = FixedMath.ONE * 48;
	private static final int RAW_BAR_HEIGHT = FixedMath.ONE * 240;
	public static final int BAR_WIDTH = BaseGameScreen.toScreenY(RAW_BAR_WIDTH);
	public static final int BAR_HEIGHT = BaseGameScreen.toScreenY(RAW_BAR_HEIGHT);
	/**
	 * Half the bar height is both the centre and the amplitude, so sliderY stays between 0 and
	 * BAR_HEIGHT.
	 */
	private static int halfRange = BAR_HEIGHT / 2;

	private float phase = 0, speed=0.25f;
	private boolean running;
	private int x, y, sliderY;
	private long startTime;
	private Image barImage, sliderImage;

	public SwingSlider(float speed_) throws IOException {
		speed=speed_;
		barImage = Image.createImage("/g9_bar.png");
		sliderImage = Image.createImage("/g9_slider.png");
	}

	public final void start(int x_, int y_) {
		x=x_;
		y=y_;
		phase=0;
		startTime=MainMidlet.currentTimeMillis();
		running=true;
	}
	public final int getX() {
		return x;
	}
	public final void stop() {
		running=false;
	}

	public final void update(long time) {
		// When stopped, phase and sliderY keep their last values, so the slider stays where it is.
		if(!running) return;
		int ticks = (int)(time-startTime);
		// speed converts milliseconds to radians; at a speed of 0.01, one full swing takes about
		// 628 ms.
		phase = (float) Math.sin(ticks * speed);
		// For example, a halfRange of 120 and a phase of 0.5 give a sliderY of 180.
		sliderY = (int) (halfRange + phase * halfRange);
	}

	public final float getPhase() { return phase; }

	public final void paint(Graphics g) {
		g.translate(x, y);
		g.drawImage(barImage, 0, 0, Graphics.TOP | Graphics.RIGHT);
		g.drawImage(sliderImage, 0, sliderY, Graphics.VCENTER | Graphics.RIGHT);
		// Translating back restores the caller's origin.
		g.translate(-x, -y);
	}


}
