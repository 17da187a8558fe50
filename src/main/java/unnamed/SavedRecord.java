package unnamed;

/**
 * Only value is persisted, as 4 bytes. Store name and record ID are set by RecordStoreHelper after
 * loading.
 */
public class SavedRecord implements RmsRecord {

	private String storeName;
	
	private int recordId;
	
	private int value;

	/**
	 * Needed by RecordStoreHelper.loadRecords, which creates records by reflection.
	 */
	public SavedRecord() {
	}

	public SavedRecord(User user) {
		value = user.getId();
	}

	// get the store name
	public final String getStoreName() {
		return storeName;
	}

	// set the store name
	public final void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	// get the saved record id
	public final int getRecordId() {
		return recordId;
	}

	// set the record id
	public final void setRecordId(int recordId) {
		this.recordId = recordId;
	}

	public final int getValue() {
		return value;
	}

	public final byte[] toBytes() {
		return ByteUtils.intToBytes(value);
	}

	public final void fromBytes(byte[] bytes) {
		value = ByteUtils.readInt(bytes, 0);
	}
}
