package unnamed;

final class ScreenLayoutContainer extends Widget {
	private final PopupBox owner;

	ScreenLayoutContainer(final PopupBox owner) {
		this.owner = owner;
	}

	public final Layout getLayout() {
		return StaticLayout.LAYOUT;
	}

	/**
	 * The layout data follows the popup's barsOnTop flag, read on every call.
	 */
	public final LayoutData getLayoutData() {
		if (owner.barsOnTop) {
			return ChallengeInfo2.DEFAULT;
		}
		return BorderLayoutData.CENTER;
	}
}
