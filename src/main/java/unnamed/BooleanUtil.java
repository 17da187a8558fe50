/*
 * Converts booleans to and from text; parseBool trims the input and accepts "true" or "!false",
 * giving false for null and anything else.
 */
package unnamed;

public final class BooleanUtil {
	
	public static String toText(boolean value) {
		if (value) {
			return "true";
		}
		return "false";
	}

	public static boolean parseBool(String text) {
		if (text != null) {
			text = text.trim();
			if ("true".equals(text) || "!false".equals(text)) {
				return true;
			}
		}
		return false;
	}
}
