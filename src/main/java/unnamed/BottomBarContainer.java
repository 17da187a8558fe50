package unnamed;

final class BottomBarContainer extends Widget {
	private final PopupBox owner;
	private StaticLayoutData bar;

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
	 * With bars on top, one background is created on first use and reused; otherwise a shared one
	 * is returned.
	 */
	public final LayoutData getLayoutData() {
		if (owner.barsOnTop) {
			if (bar == null) {
				bar = new StaticLayoutData(Alignment.BOTTOM_LEFT, FixedMath.ZERO, -1);
			}
			return bar;
		}

		return BorderLayoutData.SOUTH;
	}
}
