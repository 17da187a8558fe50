/*
 * Input bytes fill a 64-byte block, and each full block is folded by transform into the four state
 * words. count holds the bytes fed since the last reset, and doFinal pads through update, so the
 * padding also triggers transform.
 */
package unnamed;

/**
 * MD5 digest (RFC 1321): update with bytes, then doFinal writes the 16-byte digest and resets.
 */
public final class DigestState {

	private static final int[] SHIFTS = { 7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21 };

	private static final int[] SINES = new int[64];

	static {
		for (int i = 0; i < 64; i++) {
			// Floor of |sin(i+1)| times 2^32; casting through long keeps values above 2^31 as
			// their low 32 bits.
			SINES[i] = (int) (long) (Math.abs(Math.sin(i + 1)) * 4294967296.0);
		}
	}

	private final int[] state = new int[4];
	private final byte[] block = new byte[64];
	private long count;

	public DigestState() {
		reset();
	}

	private void reset() {
		state[0] = 0x67452301;
		state[1] = 0xefcdab89;
		state[2] = 0x98badcfe;
		state[3] = 0x10325476;
		count = 0;
	}

	public void update(byte[] data, int offset, int length) {
		for (int i = 0; i < length; i++) {
			block[(int) (count++ & 63)] = data[offset + i];
			if ((count & 63) == 0) {
				transform();
			}
		}
	}

	public void doFinal(byte[] out, int offset) {
		// Length in bits, read before padding changes count.
		final long bits = count << 3;
		update(new byte[] { (byte) 0x80 }, 0, 1);
		// Zero-pads to 56 bytes into a block, leaving eight for the length; e.g. 55 message bytes
		// plus 0x80 land there at once.
		while ((count & 63) != 56) {
			update(new byte[1], 0, 1);
		}
		for (int i = 0; i < 8; i++) {
			update(new byte[] { (byte) (bits >>> 8 * i) }, 0, 1);
		}
		for (int i = 0; i < 16; i++) {
			out[offset + i] = (byte) (state[i >> 2] >>> 8 * (i & 3));
		}
		reset();
	}

	private void transform() {
		final int[] x = new int[16];
		for (int i = 0; i < 64; i++) {
			x[i >> 2] |= (block[i] & 0xff) << 8 * (i & 3);
		}
		int a = state[0], b = state[1], c = state[2], d = state[3];
		for (int i = 0; i < 64; i++) {
			int f;
			int g;
			if (i < 16) {
				f = b & c | ~b & d;
				g = i;
			} else if (i < 32) {
				f = d & b | ~d & c;
				g = 5 * i + 1 & 15;
			} else if (i < 48) {
				f = b ^ c ^ d;
				g = 3 * i + 5 & 15;
			} else {
				f = c ^ (b | ~d);
				g = 7 * i & 15;
			}
			final int t = d;
			d = c;
			c = b;
			final int sum = a + f + SINES[i] + x[g];
			// Row i>>4 is the round and i&3 the step, e.g. i=17 uses SHIFTS[5], which is 9.
			final int s = SHIFTS[(i >> 4) * 4 + (i & 3)];
			b = b + (sum << s | sum >>> 32 - s);
			a = t;
		}
		state[0] += a;
		state[1] += b;
		state[2] += c;
		state[3] += d;
	}
}
