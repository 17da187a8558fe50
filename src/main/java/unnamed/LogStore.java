package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Single shared "Log" record store, opened lazily and guarded by storeLock for open, close and
 * read.
 */
public final class LogStore {

	private static final Object storeLock = new Object();
	private static RecordStore store = null;

	public static void printLine(Object o) {
		System.err.println(o);
	}
	
	public static void closeStore() {
		synchronized (storeLock) {
			try {
				if (store != null) {
					store.closeRecordStore();
					store = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void deleteStore() {
		try {
			if (store != null) {
				closeStore();
			}
			// A missing store is ignored; any open handle is closed first because an open store
			// cannot be deleted.
			RecordStore.deleteRecordStore("Log");
		} catch (RecordStoreNotFoundException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String readAll() {
		return readRecords(-1);
	}
	
	/**
	 * Returns records newest first, one per line; -1 reads all, and a limit of n yields up to n+1
	 * records because the count is tested before incrementing. The records are read forward:
	 * MicroEmulator's enumerations cannot step backwards from their start, and forward they give
	 * the newest record first.
	 */
	public static String readRecords(int limit) {
		synchronized (storeLock) {
			try {
				if (store == null) {
					store = RecordStore.openRecordStore("Log", true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			StringBuffer buffer = new StringBuffer();
			buffer.append("");
			
			RecordEnumeration enumer = null;
			int i = 0;
			try {
				for (enumer = store.enumerateRecords(null, null, false) ; enumer.hasNextElement() && (limit == -1 || i++ <= limit) ; ) {
					byte[] data = enumer.nextRecord();
					buffer.append(new String(data));
					buffer.append("\n");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (enumer != null) {
					// The enumeration is released even when reading fails partway.
					enumer.destroy();
				}
			}
	
			return buffer.toString();
		}
	}
	
	/**
	 * Prints the error and appends the time and the error's text to the "Log" store.
	 */
	public static final void logError(Throwable e) {
		e.printStackTrace();
		synchronized (storeLock) {
			try {
				if (store == null) {
					store = RecordStore.openRecordStore("Log", true);
				}
				byte[] data = new StringBuffer().append(System.currentTimeMillis()).append(" ").append(e.toString()).toString().getBytes();
				store.addRecord(data, 0, data.length);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	public static final void logErrorQuiet(Throwable t) {
		t.printStackTrace();
	}
}
