/*
 * While the label is visible, shifts its text one step each run and reverses direction once textX
 * leaves the min–max range. Returns true once the label is detached.
 */
package unnamed;

final class TextSlideAction implements Action {
	TextSlideAction(final TextLabel owner, final int minValue,
			final int maxValue) {
		this.owner = owner;
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public final boolean execute() {
		if (this.owner.isVisible()) {
			if (this.owner.textX < this.minValue
					|| this.owner.textX > this.maxValue) {
				TextLabel.reverseSlideDirection(this.owner, -1);
			}

			this.owner.textX += TextLabel.getSlideDirection(this.owner);
			this.owner.refresh();
		}

		return !this.owner.isAttached();
	}

	private final TextLabel owner;
	private final int minValue;
	private final int maxValue;
}
