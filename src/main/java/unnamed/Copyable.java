package unnamed;

/**
 * A record of a RecordCache. getKey must equal the first four bytes of toBytes, read big-endian.
 */
public interface Copyable extends RmsRecord {

	int getKey();

	/**
	 * Merges the fields that another copy of the same record brings.
	 */
	void copyFrom(Copyable other);
}
