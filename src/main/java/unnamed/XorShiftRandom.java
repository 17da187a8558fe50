/*
 * Xorshift generator over five 64-bit words. The seeded constructor replaces only the first word.
 */
package unnamed;

public final class XorShiftRandom {

	private long state0 = 123456789;
	private long state1 = 362436069;
	private long state2 = 521288629;
	private long state3 = 88675123;
	private long state4 = 886756453;

	public XorShiftRandom(long seed) {
		this.state0 = seed;
	}

	public XorShiftRandom() {
	}

	public final int nextRandom()
	{
		long t = (state0 ^ (state0 >> 7));
		state0 = state1;
		state1 = state2;
		state2 = state3;
		state3 = state4;
		state4 = ((state4 ^ (state4 << 6)) ^ (t ^ (t << 13)));

		// Masking the sign bit keeps results in 0 to Integer.MAX_VALUE.
		return ((int) (2 * state1 + 1) * (int) (state4)) & 0x7fffffff;
	}
}
