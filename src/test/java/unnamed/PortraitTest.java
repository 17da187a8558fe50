/*
 * Rotates the emulated display to landscape and back, checking that the game swaps the main menu
 * for the portrait notice and then returns to the menu.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.Rectangle;

/**
 * Portrait forcing: in landscape the portrait notice shows; back in portrait it goes away.
 */
public class PortraitTest {

	/**
	 * Resizes both the display and the paintable rectangles, then tells the MIDlet its size
	 * changed, and waits for the UI to settle so that the next frame check sees the result.
	 */
	private static void turn(int width, int height) throws Exception {
		DeviceDisplayImpl display = (DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay();
		display.setDisplayRectangle(new Rectangle(0, 0, width, height));
		display.setDisplayPaintable(new Rectangle(0, 0, width, height));
		MIDletBridge.getMIDletAccess().getDisplayAccess().sizeChanged();
		GameDriver.idle();
	}

	@Test
	public void noticeInLandscape() throws Exception {
		GameDriver.start(true);
		turn(320, 240);
		assertTrue(GameDriver.frame() instanceof PortraitForceScreen);
		assertTrue(GameDriver.text(GameDriver.screen()).startsWith("Please turn"));
		turn(240, 320);
		assertTrue(GameDriver.frame() instanceof MainMenuFrame);
		assertTrue(GameDriver.text(GameDriver.screen()).indexOf("Settings\n") >= 0);
	}
}
