package unnamed;

/**
 * Linked-list node binding a widget attribute to properties of the data provider. compareByField
 * reports every pair as equal, so sorting imposes no order among bindings.
 */
public final class AttributeBinding implements Sortable {

	private final Widget owner;
	private final String attribute;
	private final String[] properties;
	private final String pattern;

	private AttributeBinding next;
	protected AttributeBinding previous;

	AttributeBinding(Widget owner, String attribute, String[] properties, String pattern) {
		this.owner = owner;
		this.attribute = attribute;
		this.properties = properties;
		this.pattern = pattern;
	}

	public final Sortable prev() {
		return previous;
	}

	public final Sortable next() {
		return next;
	}

	public final void setPrev(Sortable sortable) {
		previous = (AttributeBinding) sortable;
	}

	public final void setNext(Sortable sortable) {
		next = (AttributeBinding) sortable;
	}

	static String attributeOf(AttributeBinding binding) {
		return binding.attribute;
	}

	public final int compareByField(Sortable sortable, int lessOrGreater) {
		return 0;
	}

	protected final boolean readsProperty(String property) {
		if (properties != null) {
			for (int index = 0 ; index < properties.length ; index++) {
				if (properties[index].equals(property)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Does nothing while the owner has no context. With a pattern, the resolved pattern is set;
	 * otherwise a single property's context value is set. Rejection throws IllegalArgumentException
	 * carrying the attribute.
	 */
	protected final void apply() {
		if (Widget.getContext(owner) != null) {

			if (pattern != null) {
				if (!owner.setAttribute(attribute, org.kalmeo.kuix.core.Kuix.localize(resolveTemplate(pattern)))) {
					throw new IllegalArgumentException(attribute);
				}
			} else if (properties != null && properties.length == 1) {
				if (!owner.setAttribute(attribute, Widget.getContext(owner).getValue(properties[0]))) {
					throw new IllegalArgumentException(attribute);
				}
			}
		}
	}

	/**
	 * Replaces each "@{name}" or "@{name|fallback}", left to right, recursing on the rest. An
	 * unresolved name with no fallback becomes empty, and "@{" with no closing brace is kept as
	 * is. Example: "a@{x|5}b" with x unresolved gives "a5b".
	 */
	private String resolveTemplate(String template) {
		int symbolStart;
		int symbolEnd;
		if ((symbolStart = template.indexOf("@{")) == -1 || (symbolEnd = template.indexOf("}", symbolStart)) == -1) {
			return template;
		}

		StringBuffer result = new StringBuffer(template.substring(0, symbolStart));

		String placeholder = template.substring(symbolStart + 2, symbolEnd);
		String value = null;

		int pipeIndex;
		// Splits at the first "|"; the text after it is the fallback.
		if ((pipeIndex = placeholder.indexOf("|")) != -1) {
			// default value
			if (Widget.getContext(owner) != null) {
				value = Widget.getContext(owner).resolve(placeholder.substring(0, pipeIndex));
			}
			if (value == null) {
				value = placeholder.substring(pipeIndex + 1);
			}
		} else {
			if (Widget.getContext(owner) != null) {
				value = Widget.getContext(owner).resolve(placeholder);
			}
		}
		if (value != null) {
			result.append(value);
		}

		return result.append(resolveTemplate(template.substring(symbolEnd + 1))).toString();
	}
}
