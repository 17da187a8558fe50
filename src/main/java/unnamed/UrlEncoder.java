package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * Form-urlencodes request parameter names and values (HttpRequest.encodeParams).
 */
public final class UrlEncoder {

	private static final String HEX = "0123456789ABCDEF";

	/**
	 * Letters, digits and ".-*_" stay, a space becomes "+", every other UTF-8 byte "%XX"; null gives
	 * "".
	 */
	public static String encode(String s) {
		if (s == null) {
			return "";
		}
		byte[] bytes;
		try {
			bytes = s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			bytes = s.getBytes();
		}
		final StringBuffer buffer = new StringBuffer(bytes.length + 16);
		for (int i = 0; i < bytes.length; i++) {
			final int c = bytes[i] & 0xff;
			if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || c == '.' || c == '-' || c == '*' || c == '_') {
				buffer.append((char) c);
			} else if (c == ' ') {
				buffer.append('+');
			} else {
				buffer.append('%').append(HEX.charAt(c >> 4)).append(HEX.charAt(c & 15));
			}
		}
		return buffer.toString();
	}
}
