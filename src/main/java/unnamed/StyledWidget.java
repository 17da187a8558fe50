package unnamed;

final class StyledWidget
extends Widget {
	private final fq owner;

	StyledWidget(fq owner, String name) {
		super(name);
		this.owner = owner;
	}

	/**
	 * owner is fixed at construction, so every call passes the same owner to fq.a.
	 */
	public final LayoutData getLayoutData() {
		return fq.a(this.owner);
	}
}
