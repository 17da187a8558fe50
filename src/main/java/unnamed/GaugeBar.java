package unnamed;

final class GaugeBar
extends Widget {
	private final Gauge owner;

	GaugeBar(Gauge owner, String name) {
		super(name);
		this.owner = owner;
	}

	/**
	 * owner is fixed at construction, so every call passes the same owner to Gauge.getBarLayoutData.
	 */
	public final LayoutData getLayoutData() {
		return Gauge.getBarLayoutData(this.owner);
	}
}
