/*
 * Named resource entry whose value is converted lazily from its source text by the Kuix converter
 * on first read, and which also serves as a node in a doubly linked Sortable list. compareByField
 * returns 0 for every pair, so no field orders one entry before another.
 */
package unnamed;

public final class ResourceEntry implements Sortable {
    private final String key;
    private String source;
    private Object value;
    private ResourceEntry next;
    private ResourceEntry previous;

    public ResourceEntry(final String key, final String source) {
        // Keys are stored in lower case whatever case is passed in.
        this.key = key.toLowerCase();
        this.source = source;
    }

    public final Sortable prev() {
        return previous;
    }

    public final Sortable next() {
        return next;
    }

    public final void setPrev(Sortable previous) {
        this.previous = (ResourceEntry) previous;
    }

    public final void setNext(Sortable next) {
        this.next = (ResourceEntry) next;
    }

    public final int compareByField(final Sortable other, final int id) {
        return 0;
    }

    public final String getKey() {
        return key;
    }

    public final Object getValue() {
        if (source != null) {
            value = org.kalmeo.kuix.core.Kuix.getConverter().convertStyleProperty(key, source);
            // Clearing source makes the conversion run once; later calls return the cached value.
            source = null;
        }

        return value;
    }

    public final ResourceEntry copy() {
        // The copy keeps the unconverted source if there is one, or else the converted value; list
        // links are not copied.
        final ResourceEntry copy = new ResourceEntry(key, source);
        copy.value = value;

        return copy;
    }
}
