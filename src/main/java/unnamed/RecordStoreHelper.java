/*
 * Static helpers over the MIDP record store that delete stores, load records of an RmsRecord type,
 * save, update or add one record, and dump a text summary. Every method that opens a store closes
 * it in a finally block, so no handle outlives the call. In the load, write and dump methods,
 * failures are rethrown unchanged through sneakyThrow rather than wrapped.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class RecordStoreHelper {

	/**
	 * A missing store is ignored; any other failure is logged, not thrown.
	 */
	public static void deleteStore(String storeName) {
		try {
			RecordStore.deleteRecordStore(storeName);
		} catch (RecordStoreNotFoundException e) {
		} catch (Exception e) {
			new StringBuffer().append("RecordStoreHelper.deleteRecordStore(").append(storeName).append(")").toString();
			LogStore.logError(e);
		}
	}

	/**
	 * A null keptStoreName deletes every store. listRecordStores returns null when no stores
	 * exist.
	 */
	public static void deleteAllStoresExcept(String keptStoreName) {
		String[] stores = RecordStore.listRecordStores();
		if (stores != null) {
			for (int i = 0; i < stores.length; i++) {
				String currentStoreName = stores[i];
				try {
					if (keptStoreName == null || !keptStoreName.equals(currentStoreName)) {
						deleteStore(currentStoreName);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Store is created if absent. type must be an RmsRecord with a public no-arg constructor. A
	 * max of -1 means no limit; otherwise at most max records load, and max 0 loads none.
	 */
	public static Vector loadRecords(String storeName, Class type, int max) {
		try {
			int counter = 0;

			RecordStore rs = null;
			RecordEnumeration re = null;
			Vector vector = new Vector();
			try {
				rs = RecordStore.openRecordStore(storeName, true);
				re = rs.enumerateRecords(null, null, false);
				// ++counter runs before the max test each round, so with max 2 the third round
				// sees 3 and stops; with -1 that test fails, but the second lets every record
				// through.
				while (re.hasNextElement() && (++counter <= max || max == -1)) {
					int recordId = re.nextRecordId();

					// Each record keeps its store name and id, so saveRecord or updateRecord can
					// later write it back to the same slot.
					RmsRecord record = (RmsRecord) type.newInstance();
					record.setStoreName(storeName);
					record.setRecordId(recordId);
					record.fromBytes(rs.getRecord(recordId));
					vector.addElement(record);
				}
			} finally {
				if (re != null) {
					// The enumeration is destroyed before its store is closed.
					re.destroy();
				}
				if (rs != null) {
					rs.closeRecordStore();
				}
			}
			return vector;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Creates the store if absent and returns null when it is empty; otherwise it reads record id
	 * 1, the first id a record store assigns. The instance is built before the store is opened.
	 */
	public static RmsRecord loadFirstRecord(String storeName, Class type) {
		try {
			RecordStore rs = null;
			RmsRecord result = (RmsRecord) type.newInstance();
			try {
				rs = RecordStore.openRecordStore(storeName, true);
				if (rs.getNumRecords() < 1) {
					// Returning here still runs the finally block, which closes the store.
					return null;
				}
				int firstId = 1;
				result.fromBytes(rs.getRecord(firstId));
				result.setStoreName(storeName);
				result.setRecordId(firstId);
			} finally {
				if (rs != null) {
					rs.closeRecordStore();
				}
			}
			return result;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * An empty store gets the bytes as a new record; otherwise the record's own id is overwritten
	 * and must exist. This suits single-record stores such as GameConfig.
	 */
	public static void saveRecord(RmsRecord record) {
		try {
			RecordStore rs = null;
			byte[] bytes = record.toBytes();
			try {
				rs = RecordStore.openRecordStore(record.getStoreName(), true);
				if (rs.getNumRecords() < 1) {
					rs.addRecord(bytes, 0, bytes.length);
				} else {
					rs.setRecord(record.getRecordId(), bytes, 0, bytes.length);
				}
			} finally {
				if (rs != null) {
					rs.closeRecordStore();
				}
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Unlike saveRecord, this opens without creating, so a missing store ends in an exception, and
	 * the id must already exist.
	 */
	public static void updateRecord(RmsRecord record) {
		try {
			RecordStore rs = null;
			try {
				rs = RecordStore.openRecordStore(record.getStoreName(), false);
				byte[] bytes = record.toBytes();
				rs.setRecord(record.getRecordId(), bytes, 0, bytes.length);
			} finally {
				if (rs != null) {
					rs.closeRecordStore();
				}
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public static void addRecord(RmsRecord record) {
		try {
			RecordStore rs = null;
			byte[] bytes = record.toBytes();
			try {
				rs = RecordStore.openRecordStore(record.getStoreName(), true);
				// The next id is read on the same open store before addRecord, so the record
				// learns the id it is about to be given.
				record.setRecordId(rs.getNextRecordID());
				rs.addRecord(bytes, 0, bytes.length);
			} finally {
				if (rs != null) {
					rs.closeRecordStore();
				}
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * For each store, lists its name, record count and used and available size in kilobytes, then
	 * each record id with the int read from the first four bytes of its data.
	 */
	public static synchronized String dumpStores(boolean values) {
		try {
			RecordEnumeration re = null;
			RecordStore rs = null;
			try {
				StringBuffer sb = new StringBuffer();
				String[] recordStores = RecordStore.listRecordStores();
				if (recordStores == null) {
					sb.append("\nThere are currently no record stores.");
				} else {
					sb.append(new StringBuffer().append("\nThere are ").append(recordStores.length).append(" record stores.").toString());
					for (int i = 0; i < recordStores.length; i++) {
						rs = RecordStore.openRecordStore(recordStores[i], false);
						sb.append("\n-----");
						sb.append(new StringBuffer().append("\nRS ").append(i).append(": ").append(rs.getName()).append(" has ")
								.append(rs.getNumRecords()).append(" records.").toString());
						sb.append(new StringBuffer().append("\nSize: ").append(ByteUtils.toKilobytes(rs.getSize())).append("/")
								.append(ByteUtils.toKilobytes(rs.getSizeAvailable())).append(" kB.").toString());
						sb.append("\n-----");

						re = rs.enumerateRecords(null, null, false);
						while (re.hasNextElement()) {
							int r = re.nextRecordId();
							byte[] data = rs.getRecord(r);
							int id = ByteUtils.readInt(data, 0);
							sb.append(new StringBuffer().append("\nRID: ").append(r).append(", OID: ").append(id).toString());
						}
						// Handles are released and nulled per store, so the finally block closes
						// only what a failure left open.
						re.destroy();
						re = null;
						rs.closeRecordStore();
						rs = null;
					}
				}
				return sb.toString();
			} finally {
				if (re != null) {
					re.destroy();
				}
				if (rs != null) {
					rs.closeRecordStore();
				}
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	// rethrows checked record store exceptions without declaring them
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call sites, so this unchecked cast lets any
		// throwable, checked or not, propagate unchanged; the return type only lets callers write
		// throw.
		throw (T) thrown;
	}
}
