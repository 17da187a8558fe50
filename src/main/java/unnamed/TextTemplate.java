package unnamed;

/**
 * Linked-list node for a text template. compare reports every pair as equal, so sorting imposes no
 * order among templates.
 */
public final class TextTemplate implements Sortable {

	private final Widget owner;
	private final String key;
	private final String[] args;
	private final String defaultValue;

	private TextTemplate next;
	protected TextTemplate previous;

	TextTemplate(Widget owner, String key, String[] args, String defaultValue) {
		this.owner = owner;
		this.key = key;
		this.args = args;
		this.defaultValue = defaultValue;
	}

	public final Sortable prev() {
		return previous;
	}

	public final Sortable next() {
		return next;
	}

	public final void setPrev(Sortable sortable) {
		previous = (TextTemplate) sortable;
	}

	public final void setNext(Sortable sortable) {
		next = (TextTemplate) sortable;
	}

	static String nameOf(TextTemplate textTemplate) {
		return textTemplate.key;
	}

	public final int compareByField(Sortable sortable, int lessOrGreater) {
		return 0;
	}

	protected final boolean containsArg(String arg) {
		if (args != null) {
			for (int index = 0 ; index < args.length ; index++) {
				if (args[index].equals(arg)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Does nothing while the owner has no context. With a default value, the resolved template is
	 * checked; otherwise a single argument's context value is checked. Rejection throws
	 * IllegalArgumentException carrying the key.
	 */
	protected final void validate() {
		if (Widget.getContext(owner) != null) {

			if (defaultValue != null) {
				if (!owner.setAttribute(key, org.kalmeo.kuix.core.Kuix.b_2(resolveTemplate(defaultValue)))) {
					throw new IllegalArgumentException(key);
				}
			} else if (args != null && args.length == 1) {
				if (!owner.setAttribute(key, Widget.getContext(owner).getValue(args[0]))) {
					throw new IllegalArgumentException(key);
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

		int colonIndex;
		// Splits at the first "|"; the text after it is the fallback.
		if ((colonIndex = placeholder.indexOf("|")) != -1) {
			// default value
			if (Widget.getContext(owner) != null) {
				value = Widget.getContext(owner).resolve(placeholder.substring(0, colonIndex));
			}
			if (value == null) {
				value = placeholder.substring(colonIndex + 1);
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
