/*
 * Encodes bytes as Base64 text: each group of three bytes is packed into a 24-bit number and
 * written as four 6-bit alphabet characters.
 */
package unnamed;

/**
 * Base64 (RFC 4648 alphabet, "=" padding, no line breaks) for the Basic authorization header.
 */
public final class Base64 {

	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	public static String encode(byte[] data) {
		// Each group that is started gives four characters: 4 bytes give (4 + 2) / 3 * 4 = 8.
		final StringBuffer buffer = new StringBuffer((data.length + 2) / 3 * 4);
		for (int i = 0; i < data.length; i += 3) {
			final int n = (data[i] & 0xff) << 16 | (i + 1 < data.length ? (data[i + 1] & 0xff) << 8 : 0) | (i + 2 < data.length ? data[i + 2] & 0xff : 0);
			buffer.append(ALPHABET.charAt(n >> 18 & 63)).append(ALPHABET.charAt(n >> 12 & 63));
			// A missing second or third byte is written as '='. One leftover byte gives two
			// characters plus "==".
			buffer.append(i + 1 < data.length ? ALPHABET.charAt(n >> 6 & 63) : '=');
			buffer.append(i + 2 < data.length ? ALPHABET.charAt(n & 63) : '=');
		}
		return buffer.toString();
	}
}
