/*
 * Formats sizes with selectable units and decodes big-endian 32-bit ints.
 */
package unnamed;

public final class NumberUtil {

	/**
	 * Bit 1 of maxUnit allows megabytes and bit 2 kilobytes, and values are truncated: with
	 * maxUnit 3, 1500000 gives "1M" and 5000 gives "4K".
	 */
	public static String formatSize(int size, int maxUnit) {
		if (size > 1024 * 1024 && (maxUnit & 1) == 1) {
			return new StringBuffer().append(Integer.toString(size / (1024 * 1024))).append("M").toString();
		}
		if (size > 1024 && (maxUnit & 2) == 2) {
			return new StringBuffer().append(Integer.toString(size / 1024)).append("K").toString();
		}
		return Integer.toString(size);
	}

	/**
	 * Reads four bytes at offset, high byte first: 00 00 01 02 gives 258. Null or arrays shorter
	 * than four give 0.
	 */
	public static int readInt32(byte[] data, int offset) {
		int result = 0;
		if (data != null && data.length >= 4) {
			for (int i = 0; i < 4; i++) {
				result += (0xff & data[offset + i]) << ((3 - i << 3));
			}
		}
		return result;
	}
}
