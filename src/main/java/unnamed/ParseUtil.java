/*
 * Turns loosely typed input into trimmed strings and byte arrays.
 */
package unnamed;

public final class ParseUtil {
	/**
	 * o must be a String when not null; null gives the empty string.
	 */
	public static String trimToString(Object o) {
		if (o != null) {
			return ((String) o).trim();
		}
		return "";
	}

	/**
	 * Parses each trimmed token as a signed byte; any bad or out-of-range token is logged and null
	 * returned.
	 */
	public static byte[] parseBytes(String source, String delim) {
		Tokenizer st = new Tokenizer(source, delim);

		byte[] resultBytes = new byte[st.countTokens()];
		int count = 0;

		try {
			while (st.hasMoreTokens()) {
				String token = st.nextToken().trim();
				resultBytes[count++] = Byte.parseByte(token);
			}
		} catch (Exception e) {
			LogStore.logError(e);
			return null;
		}
		return resultBytes;
	}
}
