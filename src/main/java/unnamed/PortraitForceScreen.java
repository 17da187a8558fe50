/*
 * Shows a screen asking for portrait orientation and removes its own frame once the canvas is
 * taller than wide; handleAction returns false for every event.
 */
package unnamed;

public final class PortraitForceScreen extends BaseScreen {

	@Override
	public final void onShow() {
		dialog = org.kalmeo.kuix.core.Kuix.loadScreen("/force_portrait_s.xml", null);
		showScreen();
	}

	@Override
	public final boolean handleAction(Object event, Object[] params) {
		return false;
	}

	@Override
	public final void onLayoutChanged() {
		if (org.kalmeo.kuix.core.Kuix.getCanvas().getWidth() < org.kalmeo.kuix.core.Kuix.getCanvas().getHeight()) {
			org.kalmeo.kuix.core.Kuix.getFrameHandler().removeFrame(this);
		}
	}
}
