package unnamed;

/**
 * A Persistable that knows the RMS store and record it lives in.
 */
public interface RmsRecord extends Persistable {

	String getStoreName();

	void setStoreName(String storeName);

	int getRecordId();

	void setRecordId(int recordId);
}
