package unnamed;

public final class PortraitForceScreen extends BaseScreen {

	@Override
	public final void onShow() {
		dialog = org.kalmeo.kuix.core.Kuix.a_7("/force_portrait_s.xml", null);
		showScreen();
	}

	@Override
	public final boolean handleAction(Object event, Object[] params) {
		return false;
	}

	@Override
	public final void onLayoutChanged() {
		// Acts only when width is strictly less than height; a square screen does nothing.
		if (org.kalmeo.kuix.core.Kuix.a_3().getWidth() < org.kalmeo.kuix.core.Kuix.a_3().getHeight()) {
			org.kalmeo.kuix.core.Kuix.a().removeFrame(this);
		}
	}
}
