/*
 * Content widget that passes every name lookup to its owning popup, deep flag included.
 */
package unnamed;

final class PopupBoxContentArea extends Widget {
	private final PopupBox owner;

	PopupBoxContentArea(final PopupBox owner) {
		this.owner = owner;
	}

	protected final Object lookup(String name, boolean deep) {
		return owner.lookup(name, deep);
	}
}
