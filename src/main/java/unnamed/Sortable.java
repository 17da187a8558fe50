package unnamed;

/**
 * A node of a NodeList: it holds its own links, and compareByField orders two nodes by a field
 * index for NodeList.sort.
 */
public interface Sortable {

	Sortable next();

	Sortable prev();

	void setNext(Sortable next);

	void setPrev(Sortable prev);

	int compareByField(Sortable other, int field);
}
