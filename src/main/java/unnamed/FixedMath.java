package unnamed;

/**
 * 16.16 fixed point arithmetic.
 */
public final class FixedMath {

	public static final int ONE = 1 << 16;
	public static final int ZERO = 0;
	public static final int DEFAULT = ONE;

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
}
