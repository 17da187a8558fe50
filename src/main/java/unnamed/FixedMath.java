package unnamed;

/**
 * 16.16 fixed point arithmetic.
 */
public final class FixedMath {

	public static final int ONE = 1 << 16;
	public static final int ZERO = 0;
	public static final int DEFAULT = ONE;

	/**
	 * Full scale of a plain volume value (0..SCALE).
	 */
	public static final int SCALE = 100;

	private FixedMath() {
	}

	public static int toFixed(int value) {
		return value << 16;
	}

	public static int toInt(int fixed) {
		return fixed >> 16;
	}

	public static int mul(int a, int b) {
		return (int) (((long) a * b) >> 16);
	}

	public static int divide(int a, int b) {
		return (int) (((long) a << 16) / b);
	}

	public static int floor(int fixed) {
		return fixed & ~(ONE - 1);
	}

	/**
	 * Square root of a non-negative value, by Newton steps on the fixed value.
	 */
	public static int sqrt(int fixed) {
		if (fixed <= 0) {
			return 0;
		}
		long square = (long) fixed << 16;
		long root = fixed > ONE ? fixed : ONE;
		long next;
		while ((next = (root + square / root) >> 1) < root) {
			root = next;
		}
		return (int) root;
	}

	/**
	 * The value with two decimals, e.g. "0.62".
	 */
	public static String format(int fixed) {
		int hundredths = (int) (((long) fixed * 100 + (ONE >> 1)) >> 16);
		int fraction = Math.abs(hundredths % 100);
		return (hundredths < 0 ? "-" : "") + Math.abs(hundredths / 100) + (fraction < 10 ? ".0" : ".") + fraction;
	}
}
