/*
 * Keeps Copyable records in memory, keyed by getKey(), and also in a MIDP record store when
 * storing is set. Each cached record is mirrored into the entity list named by mapProperty, and
 * the total is published as the "<mapProperty>Count" property. A key-to-record-id table, filled at
 * construction, lets lookups and deletes find a stored row without reading the store. The store is
 * opened and closed around each operation, except that batch methods set keepOpen so it stays open
 * for their whole loop.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class RecordCache
extends Entity {
    private final String name;
    private RecordStore store;
    private final String mapProperty;
    private final String countKey;
    private final Class type;
    private final boolean storing;
    /**
     * When true, the constructor loads every stored record into the cache; otherwise getRecord
     * reads records on demand.
     */
    private final boolean preload;
    private boolean keepOpen = false;
    /**
     * Maps each record key to its record id in the store; created only when storing.
     */
    private Hashtable keyToRecordId;
    private Hashtable cache;
    /**
     * Guards cache and keyToRecordId. Java monitors are reentrant, so batch methods may call the
     * single-record methods while holding it.
     */
    private final Object lock = new Object();

    public RecordCache(String name, String mapName, Class type, boolean storing, boolean preload) {
        this.name = name;
        this.mapProperty = mapName;
        // Example: a map name "friends" gives the count property "friendsCount".
        this.countKey = new StringBuffer().append(mapName).append("Count").toString();
        this.type = type;
        this.storing = storing;
        this.preload = preload;
        this.cache = new Hashtable();
        if (storing) {
            this.keyToRecordId = new Hashtable();
            RecordEnumeration recordEnum = null;
            // Every record is read into this shared 4096-byte buffer. A larger record makes
            // getRecord throw, and since the try wraps the whole loop, the remaining records are
            // then skipped.
            byte[] buffer = new byte[4096];
            try {
                this.openStore();
                recordEnum = this.store.enumerateRecords(null, null, false);
                while (recordEnum.hasNextElement()) {
                    Integer recordId = new Integer(recordEnum.nextRecordId());
                    this.store.getRecord(recordId.intValue(), buffer, 0);
                    // The key is taken from the first bytes of the raw record, so records that are
                    // not preloaded are indexed without building an instance.
                    Integer key = new Integer(ByteUtils.readInt(buffer, 0));
                    this.keyToRecordId.put(key, recordId);
                    if (!preload) continue;
                    Copyable record = (Copyable)type.newInstance();
                    record.fromBytes(buffer);
                    record.setStoreName(this.name);
                    record.setRecordId(recordId.intValue());
                    this.cacheRecord(key, record);
                }
            }
            catch (Exception e) {
                LogStore.logError(e);
            }
            finally {
                if (recordEnum != null) {
                    recordEnum.destroy();
                }
                // Runs after a failure too, so construction never leaves the store open.
                this.closeStore();
            }
        }
    }

    private int size() {
        // When storing, this counts every stored record, cached or not; otherwise it counts only
        // cached ones.
        return this.storing ? this.keyToRecordId.size() : this.cache.size();
    }

    private void setKeepOpen(boolean keepOpen) {
        this.keepOpen = keepOpen;
        // Turning keepOpen off closes the store at once, which ends a batch.
        if (this.storing && !keepOpen) {
            this.closeStore();
        }
    }

    private Copyable loadRecord(Integer key) {
        if (this.keyToRecordId.containsKey(key)) {
            this.openStore();
            try {
                Copyable record;
                Integer recordId = (Integer)this.keyToRecordId.get(key);
                byte[] data = this.store.getRecord(recordId.intValue());
                (record = (Copyable)this.type.newInstance()).fromBytes(data);
                record.setStoreName(this.name);
                record.setRecordId(recordId.intValue());
                return record;
            }
            catch (Exception e) {
                // A read failure is logged and null is returned, the same result as a missing key.
                LogStore.logError(e);
            }
            finally {
                this.closeStore();
            }
        }
        return null;
    }

    private void deleteRecord(Integer key) {
        if (this.keyToRecordId.containsKey(key)) {
            this.openStore();
            try {
                Integer recordId = (Integer)this.keyToRecordId.get(key);
                this.store.deleteRecord(recordId.intValue());
                // The key leaves the table only after the store delete succeeds, so a failed
                // delete keeps the mapping.
                this.keyToRecordId.remove(key);
            }
            catch (Exception e) {
                LogStore.logError(e);
            }
            this.closeStore();
        }
    }

    protected final Object getProperty(String name) {
        if (this.countKey.equals(name)) {
            return String.valueOf(this.size());
        }
        return super.getProperty(name);
    }

    private void openStore() {
        try {
            if (this.store == null) {
                // The store is created if it does not exist. If opening fails, store stays null
                // and the caller's next store call throws inside its own try, where it is logged.
                this.store = RecordStore.openRecordStore(this.name, true);
            }
        }
        catch (Exception e) {
            LogStore.logError(e);
        }
    }

    private void closeStore() {
        // Does nothing while keepOpen is set, so during a batch only setKeepOpen(false) closes the
        // store.
        if (!this.keepOpen && this.store != null) {
            try {
                this.store.closeRecordStore();
            }
            catch (Exception e) {
                LogStore.logError(e);
            }
            this.store = null;
        }
    }

    public final boolean containsRecord(Copyable record) {
        return this.containsId(record.getKey());
    }

    private boolean containsId(int id) {
        synchronized (this.lock) {
            Integer key = new Integer(id);
            // A key counts as present if it is cached or, when storing, mapped to a stored row
            // that has not been loaded.
            return this.cache.containsKey(key) || this.storing && this.keyToRecordId.containsKey(key);
        }
    }

    public final void saveRecord(Copyable record) {
        synchronized (this.lock) {
            Integer key = new Integer(record.getKey());
            // An already cached instance is kept and is not replaced by the one passed in.
            if (!this.cache.containsKey(key)) {
                this.cacheRecord(key, record);
            }
            // A key that is already stored is not rewritten, so changes to an existing record must
            // go through replaceAll, which hands them to updateAll.
            if (this.storing && !this.keyToRecordId.containsKey(key)) {
                this.openStore();
                try {
                    byte[] bytes = record.toBytes();
                    record.setStoreName(this.name);
                    // getNextRecordID gives the id that the following addRecord assigns, so the
                    // record carries its row id before it is written.
                    record.setRecordId(this.store.getNextRecordID());
                    this.store.addRecord(bytes, 0, bytes.length);
                    this.keyToRecordId.put(key, new Integer(record.getRecordId()));
                }
                catch (Exception e) {
                    LogStore.logError(e);
                }
                this.closeStore();
            }
        }
        // Sent even when the key already existed and nothing changed.
        this.notifyPropertyChanged(this.countKey);
    }

    public final void saveAll(Vector records) {
        synchronized (this.lock) {
            this.setKeepOpen(true);
            for (int i = 0; i < records.size(); ++i) {
                this.saveRecord((Copyable)records.elementAt(i));
            }
            this.setKeepOpen(false);
        }
    }

    private void updateAll(Vector records) {
        synchronized (this.lock) {
            this.setKeepOpen(true);
            for (int i = 0; i < records.size(); ++i) {
                Copyable record = (Copyable)records.elementAt(i);
                synchronized (this.lock) {
                    Integer key = new Integer(record.getKey());
                    Copyable cached = null;
                    // A cached record is updated in place, and its bytes then overwrite its stored
                    // row, which is looked up by the cached object's key after the copy.
                    if (this.cache.containsKey(key)) {
                        cached = (Copyable)this.cache.get(key);
                        cached.copyFrom(record);
                    }
                    if (this.storing) {
                        if (cached != null) {
                            key = new Integer(cached.getKey());
                            if (this.keyToRecordId.containsKey(key)) {
                                this.openStore();
                                try {
                                    Integer recordId = (Integer)this.keyToRecordId.get(key);
                                    byte[] bytes = cached.toBytes();
                                    this.store.setRecord(recordId.intValue(), bytes, 0, bytes.length);
                                }
                                catch (Exception e) {
                                    LogStore.logError(e);
                                }
                                this.closeStore();
                            }
                        } else {
                            // An uncached record is merged into a freshly read stored copy, which
                            // is written back. A key found in neither place is ignored.
                            key = new Integer(record.getKey());
                            if (this.keyToRecordId.containsKey(key)) {
                                this.openStore();
                                try {
                                    // Merge the update into the stored copy
                                    Integer recordId = (Integer)this.keyToRecordId.get(key);
                                    byte[] data = this.store.getRecord(recordId.intValue());
                                    Copyable stored;
                                    (stored = (Copyable)this.type.newInstance()).fromBytes(data);
                                    stored.copyFrom(record);
                                    byte[] bytes = stored.toBytes();
                                    this.store.setRecord(recordId.intValue(), bytes, 0, bytes.length);
                                }
                                catch (Exception e) {
                                    LogStore.logError(e);
                                }
                                this.closeStore();
                            }
                        }
                    }
                }
            }
            this.setKeepOpen(false);
        }
    }

    public final void removeEntry(Copyable record) {
        synchronized (this.lock) {
            Integer key = new Integer(record.getKey());
            if (this.cache.containsKey(key)) {
                this.cache.remove(key);
                // The record leaves the entity list only if it was cached; when storing, its row
                // is deleted either way.
                this.removeItem(this.mapProperty, (Entity)record);
            }
            if (this.storing) {
                this.deleteRecord(key);
            }
        }
        this.notifyPropertyChanged(this.countKey);
    }

    public final void removeAll(Vector keys) {
        synchronized (this.lock) {
            this.setKeepOpen(true);
            for (int i = 0; i < keys.size(); ++i) {
                Integer key = (Integer)keys.elementAt(i);
                synchronized (this.lock) {
                    if (this.cache.containsKey(key)) {
                        Object existing = this.cache.remove(key);
                        this.removeItem(this.mapProperty, (Entity)existing);
                    }
                    if (this.storing) {
                        this.deleteRecord(key);
                    }
                }
                // One notification is sent per key, while the lock is still held.
                this.notifyPropertyChanged(this.countKey);
            }
            this.setKeepOpen(false);
        }
    }

    /**
     * Splits incoming records into new ones, saved by saveAll, and known ones, merged by
     * updateAll; with removeUnused, every key not in the incoming list is then removed. Example:
     * with keys 1, 2 and 3 held and records 2 and 4 passed, 4 is saved, 2 is updated, and 1 and 3
     * are removed.
     */
    public final void replaceAll(Vector records, boolean removeUnused) {
        synchronized (this.lock) {
            Enumeration keys;
            Vector updatedRecords = new Vector();
            Vector newRecords = new Vector();
            Hashtable remaining = removeUnused ? new Hashtable() : null;
            Vector deleteKeys = removeUnused ? new Vector() : null;
            for (int i = 0; i < records.size(); ++i) {
                Copyable record = (Copyable)records.elementAt(i);
                Integer key = new Integer(record.getKey());
                if (removeUnused) {
                    remaining.put(key, record);
                }
                // A key repeated in records lands twice in the same list. For a new key,
                // saveRecord skips the second copy; for a known key, both copies are merged in
                // order.
                if (this.containsId(record.getKey())) {
                    updatedRecords.addElement(record);
                    continue;
                }
                newRecords.addElement(record);
            }
            this.saveAll(newRecords);
            this.updateAll(updatedRecords);
            if (removeUnused) {
                // When storing, keys come from the table, so stored rows that were never loaded
                // are removed too. Keys are gathered first and removed afterwards, so the table is
                // not changed while it is being enumerated.
                keys = this.storing ? this.keyToRecordId.keys() : this.cache.keys();
                while (keys.hasMoreElements()) {
                    Integer key = (Integer)keys.nextElement();
                    if (remaining.containsKey(key)) continue;
                    deleteKeys.addElement(key);
                }
                this.removeAll(deleteKeys);
            }
        }
    }

    private void cacheRecord(Integer key, Copyable record) {
        // A duplicate key keeps the first instance and leaves the list unchanged.
        if (!this.cache.containsKey(key)) {
            this.cache.put(key, record);
            this.addItem(this.mapProperty, (Entity)record);
        }
    }

    public final void reloadAll() {
        synchronized (this.lock) {
            if (this.storing) {
                this.openStore();
                try {
                    byte[] buffer = new byte[4096];
                    // Reads every stored row. Keys that are already cached keep their existing
                    // instance, so this only fills in what is missing.
                    Enumeration values = this.keyToRecordId.elements();
                    while (values.hasMoreElements()) {
                        Copyable record;
                        Integer recordId = (Integer)values.nextElement();
                        this.store.getRecord(recordId.intValue(), buffer, 0);
                        (record = (Copyable)this.type.newInstance()).fromBytes(buffer);
                        record.setStoreName(this.name);
                        record.setRecordId(recordId.intValue());
                        this.cacheRecord(new Integer(record.getKey()), record);
                    }
                }
                catch (Exception e) {
                    // A failure stops the loop and leaves the remaining rows unloaded.
                    LogStore.logError(e);
                }
                this.closeStore();
            }
        }
        this.notifyPropertyChanged(this.countKey);
    }

    public final void clearCache() {
        synchronized (this.lock) {
            // Only memory is cleared. Stored rows and the key table stay, so when storing the
            // count is unchanged and getRecord reloads rows on demand.
            this.cache.clear();
            this.removeAllItems(this.mapProperty);
        }
        this.notifyPropertyChanged(this.countKey);
    }

    public final Copyable getRecord(int id) {
        synchronized (this.lock) {
            Copyable record = null;
            Integer key = new Integer(id);
            // A cache miss loads the stored row and caches it. The result is null when the key is
            // neither cached nor stored.
            if (this.cache.containsKey(key)) {
                record = (Copyable)this.cache.get(key);
            } else if (this.storing && (record = this.loadRecord(key)) != null) {
                this.cacheRecord(key, record);
            }
            return record;
        }
    }

    public final Hashtable getRecords(Vector ids) {
        synchronized (this.lock) {
            Hashtable records = new Hashtable();
            for (int i = 0; i < ids.size(); ++i) {
                Integer id = (Integer)ids.elementAt(i);
                Copyable record = this.getRecord(id);
                // Ids with no record are left out, so the result may hold fewer entries than ids.
                if (record == null) continue;
                records.put(id, record);
            }
            return records;
        }
    }

    public final String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("record store name: ").append(this.name);
        buffer.append(", is storing: ").append(this.storing);
        buffer.append(", is preload cache: ").append(this.preload);
        buffer.append(", map property: ").append(this.mapProperty);
        // count comes from size(), which when storing includes rows not yet loaded; cache count
        // covers only loaded ones.
        buffer.append(", count: ").append(this.size());
        buffer.append(", cache count: ").append(this.cache.size());
        return buffer.toString();
    }
}
