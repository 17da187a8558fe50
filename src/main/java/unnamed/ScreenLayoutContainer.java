package unnamed;

final class ScreenLayoutContainer extends Widget {
	private final PopupBox owner;

	ScreenLayoutContainer(final PopupBox owner) {
		this.owner = owner;
	}

	public final Layout getStyle() {
		return StaticLayout.LAYOUT;
	}

	/**
	 * The layout data follows the popup's barsOnTop flag, read on every call.
	 */
	public final LayoutData getContainer() {
		if (owner.barsOnTop) {
			return ChallengeInfo2.DEFAULT;
		}
		return BorderLayoutData.CENTER;
	}
}
