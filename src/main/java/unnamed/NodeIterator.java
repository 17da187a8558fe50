package unnamed;

/**
 * Walks a NodeList in order, giving only the nodes that the filter matches (all nodes without a
 * filter).
 */
public final class NodeIterator {

	private final NodeList list;
	private final Matcher filter;
	private Sortable current;

	public NodeIterator(NodeList list, Matcher filter) {
		this.list = list;
		this.filter = filter;
		reset();
	}

	public final void reset() {
		current = seek(list.getFirst());
	}

	public final boolean hasNext() {
		return current != null;
	}

	public final Sortable next() {
		Sortable node = current;
		if (node != null) {
			current = seek(node.next());
		}
		return node;
	}

	public final NodeList getList() {
		return list;
	}

	private Sortable seek(Sortable node) {
		while (node != null && filter != null && filter.match(node) == 0) {
			node = node.next();
		}
		return node;
	}
}
