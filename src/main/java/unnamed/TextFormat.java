package unnamed;

public final class TextFormat {
	/**
	 * Format the given text replacing previously massed arguments contained in
	 * "{[0..n]}".
	 * 
	 * @param text The text to format
	 * @param arguments The values for the indexes
	 * @return The formatted string
	 */
	public static String format(final String text, final Object[] arguments) {
		if (text != null) {
			final StringBuffer result = new StringBuffer();
			final int len = text.length();
			int groupDepth = 0;
			int placeholderStart = -1;
			int copiedTo = 0;
			for (int i = 0; i < len; i++) {
				// Only outermost braces mark a placeholder; nested braces stay in its index text,
				// which then fails to parse and gives "?".
				if (text.charAt(i) == '{') {
					groupDepth++;
					if (groupDepth == 1) {
						placeholderStart = i;
						result.append(text.substring(copiedTo, i));
						copiedTo = i;
					}
				}
				if (text.charAt(i) == '}') {
					if (groupDepth == 1) {
						result.append(formatIndex(text.substring(placeholderStart + 1, i),
								arguments));
						placeholderStart = -1;
						copiedTo = i + 1;
					}
					if (groupDepth > 0) {
						groupDepth--;
					}
				}
			}
			// An unclosed brace makes the rest a placeholder, e.g. "a{1" gives "a" followed by
			// argument 1.
			if (groupDepth > 0) {
				result.append(formatIndex(text.substring(placeholderStart + 1), arguments));
			} else {
				result.append(text.substring(copiedTo));
			}
			return result.toString();
		}
		return null;
	}

	/**
	 * Non-numeric, negative, out-of-range or null arguments all render as "?".
	 */
	private static String formatIndex(final String indexString, final Object[] arguments) {
		int index;
		try {
			index = Integer.parseInt(indexString);
		} catch (NumberFormatException e) {
			return "?";
		}

		if (arguments == null || index < 0 || index >= arguments.length
				|| arguments[index] == null) {
			return "?";
		}

		return arguments[index].toString();
	}

	/**
	 * Extract the contents of an argument. Example, for input: extractArg("name", "name(value)") the returned value is "value".
	 * 
	 * @param prefix The prefix defining the argument
	 * @param expr The string to parse
	 * @return The extracted value, null if invalid
	 */
	public static String extractArg(final String prefix, final String expr) {
		if (expr.startsWith(prefix)) {
			int start = expr.indexOf(prefix + "(");
			// Uses the first closing parenthesis, so prefix "f" on "f(a(b))" yields "a(b".
			int end = expr.indexOf(")");
			if (start != -1 && end != -1 && start < end) {
				return expr.substring(start + prefix.length() + 1, end);
			}
		}
		return null;
	}
}
