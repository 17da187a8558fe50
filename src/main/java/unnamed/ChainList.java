/*
 * Singly linked list of Dimension nodes chained through their next field, keeping head and tail so
 * append takes constant time.
 */
package unnamed;

final class ChainList {

	public Dimension head;
	
	private Dimension tail;

	public ChainList next;
	
	public int count, width;
	
	public final void append(Dimension dimension) {
		if(head == null) {
			tail = dimension;
			head = dimension;
		} else {
			tail.next = dimension;
			tail = dimension;
		}
	}
}
