package unnamed;

final class PopupBoxContentBox extends Widget {
	private final PopupBox owner;

	PopupBoxContentBox(final PopupBox owner) {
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
			return StaticLayoutData.DEFAULT;
		}
		return BorderLayoutData.CENTER;
	}
}
