package unnamed;

/**
 * Compares dotted versions held as byte parts, most significant first.
 */
public final class VersionUtil {

	/**
	 * True when current is not older than newest. A missing part counts as 0.
	 */
	public static boolean isUpToDate(byte[] current, byte[] newest) {
		int length = Math.max(current.length, newest.length);
		for (int i = 0; i < length; i++) {
			int have = i < current.length ? current[i] : 0;
			int want = i < newest.length ? newest[i] : 0;
			if (have != want) {
				return have > want;
			}
		}
		return true;
	}
}
