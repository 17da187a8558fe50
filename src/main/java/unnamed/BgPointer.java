package unnamed;

/**
 * The pattern behind the Bluetooth arena (@{bgPtr}): two sizes and a colour. Nothing draws it yet.
 */
public final class BgPointer {

	public BgPointer(int a, int b, int rgb) {
	}
}
