package unnamed;

final class BottomBarContainer extends Widget {
	private final PopupBox owner;
	private StaticLayoutData layoutData;

	BottomBarContainer(final PopupBox owner, final String name) {
		super(name);
		this.owner = owner;
	}

	public final String getTagName() {
		return "screenbottombar";
	}

	public final Layout getLayout() {
		return StaticLayout.LAYOUT;
	}

	/**
	 * With bars on top, one layout data is created on first use and reused; otherwise a shared one
	 * is returned.
	 */
	public final LayoutData getLayoutData() {
		if (owner.barsOnTop) {
			if (layoutData == null) {
				layoutData = new StaticLayoutData(Alignment.BOTTOM_LEFT, FixedMath.ZERO, -1);
			}
			return layoutData;
		}

		return BorderLayoutData.SOUTH;
	}
}
