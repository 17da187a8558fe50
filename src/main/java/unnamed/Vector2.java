/*
 * Mutable 2D vector with int components that change in place. Scaling, dividing, dot products and
 * length go through FixedMath, while add and subtract are plain int arithmetic. writeTo and
 * readFrom store x then y as two ints and return the offset after them, so calls can chain.
 */
package unnamed;

public final class Vector2 {

	public int x;
	public int y;

	/**
	 * The fields are public, so a change through ZERO is seen by every other user of it.
	 */
	public static final Vector2 ZERO = new Vector2();

	public Vector2() {
		x = 0;
		y = 0;
	}

	public Vector2(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public Vector2(Vector2 other) {
		this.set(other);
	}

	public final void set(Vector2 other) {
		x = other.x;
		y = other.y;
	}

	public final void set(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final void add(Vector2 other) {
		this.x += other.x;
		this.y += other.y;
	}

	public final void subtract(Vector2 other) {
		this.x -= other.x;
		this.y -= other.y;
	}

	public final void scale(int s) {
		this.x = FixedMath.mul(this.x, s);
		this.y = FixedMath.mul(this.y, s);
	}

	public final void divide(int s) {
		this.x = FixedMath.divide(this.x, s);
		this.y = FixedMath.divide(this.y, s);
	}

	public final void difference(Vector2 a, Vector2 b) {
		this.x = a.x - b.x;
		this.y = a.y - b.y;
	}

	public final void setScaled(Vector2 other, int s) {
		this.x = FixedMath.mul(other.x, s);
		this.y = FixedMath.mul(other.y, s);
	}

	public final int lengthSquared() {
		return FixedMath.mul(x, x) + FixedMath.mul(y, y);
	}

	public final int length() {
		return FixedMath.sqrt(this.lengthSquared());
	}

	public final int dot(Vector2 other) {
		return FixedMath.mul(this.x, other.x) + FixedMath.mul(this.y, other.y);
	}

	public static Vector2 scaledByDot(Vector2 a, Vector2 b) {
		// Returns b scaled by a·b as a new vector; neither a nor b changes.
		Vector2 result = new Vector2(b);
		result.scale(a.dot(b));
		return result;
	}

	public final void mirror(int centerX, int centerY) {
		// Example: centerX 10 and x 3 give 7.
		this.x = centerX - this.x;
		this.y = centerY - this.y;
	}

	public final int writeTo(byte[] targetBuffer, int offset) {
		ByteUtils.writeInt(targetBuffer, offset, x);
		offset += ByteUtils.INT_SIZE;
		ByteUtils.writeInt(targetBuffer, offset, y);
		offset += ByteUtils.INT_SIZE;
		return offset;
	}

	public final int readFrom(byte[] sourceBuffer, int offset) {
		x = ByteUtils.readIntLittle(sourceBuffer, offset);
		offset += ByteUtils.INT_SIZE;
		y = ByteUtils.readIntLittle(sourceBuffer, offset);
		offset += ByteUtils.INT_SIZE;
		return offset;
	}

	public final String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		sb.append(x);
		sb.append(", ");
		sb.append(y);
		sb.append("]");
		return sb.toString();
	}
}
