package unnamed;

final class ScreenLayoutContainer extends Widget {
	private final PopupBox owner;

	ScreenLayoutContainer(final PopupBox owner) {
		this.owner = owner;
	}

	public final Style getStyle() {
		return Theme.LAYOUT;
	}

	/**
	 * The layout data follows the popup's barsOnTop flag, read on every call.
	 */
	public final Container getContainer() {
		if (owner.barsOnTop) {
			return ChallengeInfo2.DEFAULT;
		}
		return ItemKind.KIND_0;
	}
}
