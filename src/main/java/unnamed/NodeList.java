/*
 * Keeps a doubly linked list of Sortable nodes whose prev and next links are stored in the nodes
 * themselves, with first, last and size kept in step by add, insert, remove and clear. findBest
 * and findAll score nodes with a Matcher, and a score of 0 leaves a node out. sort reorders the
 * links in place by a field. add and insert overwrite a node's links, so a node is linked into one
 * chain at a time.
 */
package unnamed;

import java.util.Vector;

public final class NodeList {

	private Sortable first,last;
	private int size;

	public final Sortable getFirst() { return first; }
	public final Sortable getLast() { return last; }

	public final int size() {
		return size;
	}

	/**
	 * Is there some nodes in the list
	 */
	public final boolean isEmpty() {
		return first == null;
	}

	/**
	 * Retrieve a Node depending on input test
	 */
	public final Sortable findBest(Matcher test) {
		int max=0;
		Sortable result=null;
		for (Sortable i = first; i != null; i = i.next()) {
			int score = test.match(i);
			// With max starting at 0, negative scores never win, and null is returned when no node
			// scores above 0. The >= makes a later node win a tie, so scores 3, 5, 5 pick the
			// third node.
			if (score != 0 && score >= max) {
				max = score;
				result = i;
			}
		}
		return result;
	}
	
	public final Vector findAll(Matcher test) {
		Vector scores=new Vector(), ret=new Vector();

		for(Sortable i=first;i!=null;i=i.next()) {
			int score=test.match(i);
			if(score==0) continue;
            Integer score_i = new Integer(score);
            boolean inserted=false;
			// Scores are kept in descending order. A new node goes before earlier nodes with an
			// equal score, so scores 2, 5, 2 for A, B, C give the order B, C, A.
			for (int s = 0; s < scores.size(); s++) {
                Integer current = (Integer) scores.elementAt(s);
				if (score >= current.intValue()) {
                    scores.insertElementAt(score_i, s);
					ret.insertElementAt(i, s);
					inserted = true;
					break;
				}
			}
			if(!inserted) {
				scores.addElement(score_i);
				ret.addElement(i);
			}
		}
		return ret;
	}

	/**
	 * Add a Node at the end of the list
	 */
	public final void add(Sortable element) {
		// A null element is ignored.
		if(element!=null) {
			if (first == null) {
				first = last = element;
				element.setPrev(null);
				size=1;
			} else {
				element.setPrev(last);
				last.setNext(element);
				last=element;
				size++;
			}
			// Clearing next makes the new tail end the chain, even if the element still held an
			// old link.
			element.setNext(null);
		}
	}

	public final void insert(Sortable e,Sortable pos, boolean after) {
		// With an empty list or a null pos, the element is appended instead.
		if(isEmpty()||pos==null) {
			add(e);
			return;
		}

		boolean found=false;
		// Walks back from pos until it reaches first, which shows that pos is in this list. A pos
		// from another chain throws IllegalArgumentException.
		for (Sortable i = pos; i != null; i = i.prev()) {
			if(i==first) {
				found=true;
				break;
			}
		}
		if(found) {
			if (after) {
				Sortable next = pos.next();
				pos.setNext(e);
				e.setPrev(pos);
				e.setNext(next);
				if (next != null) {
					next.setPrev(e);
				} else {
					last = e;
				}
			} else {
				Sortable prev = pos.prev();
				pos.setPrev(e);
				e.setPrev(prev);
				e.setNext(pos);
				if(prev!=null) {
					prev.setNext(e);
				} else {
					first = e;
				}
			}
			size++;
			return;
		}
		throw new IllegalArgumentException();
	}

	public final void remove(Sortable e) {
		// Nodes are matched by identity. A node that is not in the list leaves the list and size
		// unchanged.
		for (Sortable i = first; i != null; i = i.next()) {
			if(i==e) {
				if(i==first) first=i.next();
				if(i==last) last=i.prev();

				if (i.prev()!=null) i.prev().setNext(i.next());
				if (i.next()!=null) {
					i.next().setPrev(i.prev());
					i.setNext(null);
				}
				i.setPrev(null);
				size--;
				break;
			}
		}
	}

	/**
	 * Clear the list of all its nodes
	 */
	public final void clear() {
		// Only prev is cleared, because the loop needs each node's next link to keep walking.
		for (Sortable i = first; i != null; i = i.next()) {
			i.setPrev(null);
		}
		first = last = null;
		size=0;
	}

	/**
	 * Sort the list inline (using a bubble sort algorithm)
	 */
	public final void sort(int field) {
		Sortable i = null;
		Sortable next = null;
		Sortable tempCurrent = null;

		boolean haveDoSomeSwap = true;
		// Each pass swaps adjacent nodes whose compareByField result is positive. Equal nodes keep
		// their order, and the passes repeat until one makes no swap.
		while (haveDoSomeSwap) {
			haveDoSomeSwap = false;
			if ((tempCurrent = first) != null) {
				next = tempCurrent.next();
			}
			while (next != null) {
				if (tempCurrent.compareByField(next, field) > 0) {
					i = tempCurrent.prev();
					if (i != null) {
						i.setNext(next);
					} else {
						first = next;
					}

					i = next.next();
					if (i != null) {
						i.setPrev(tempCurrent);
					} else {
						last = tempCurrent;
					}

					next.setPrev(tempCurrent.prev());
					next.setNext(tempCurrent);
					tempCurrent.setPrev(next);
					tempCurrent.setNext(i);
					// After a swap, tempCurrent has moved one step forward, so it is compared
					// again with its new successor.
					next = tempCurrent.next();
					haveDoSomeSwap = true;
				} else {
					tempCurrent = next;
					next = next.next();
				}
			}
		}
	}

	/**
	 * Create an iterator on this nodelist
	 */
	public final NodeIterator iterator(Matcher filter) {
		return new NodeIterator(this, filter);
	}

	static Sortable firstOf(NodeList list) {
		return list.first;
	}

}
