/*
 * Returns 1 when the object equals the stored entity, 0 otherwise, including null.
 */
package unnamed;

final class EqualsMatcher implements Matcher {
	EqualsMatcher(Entity unused, Entity expected) {
		this.expected = expected;
	}

	public final int match(Object object) {
		if (object != null && object.equals(this.expected)) {
			return 1;
		} else {
			return 0;
		}
	}

	private final Entity expected;
}
