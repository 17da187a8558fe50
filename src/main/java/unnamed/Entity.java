package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The data provider of the widgets. Properties are read by name through the getProperty hook, then
 * from the item lists (as a NodeIterator through the list's filter), then from the added
 * children. Widgets attached to it are told about property and item changes, its children's
 * included.
 */
public class Entity implements Sortable {

	private Entity next;
	private Entity prev;

	private final Vector widgets = new Vector();
	private final Hashtable lists = new Hashtable();
	private final Hashtable mappings = new Hashtable();
	private final Vector children = new Vector();
	private final Vector parents = new Vector();

	/**
	 * The property hook of the subclasses; null when the name is unknown.
	 */
	protected Object getProperty(String property) {
		return null;
	}

	public Object getValue(String property) {
		Object value = getProperty(property);
		if (value == null) {
			NodeList list = (NodeList) lists.get(property);
			if (list != null) {
				value = list.iterator((Matcher) mappings.get(property));
			}
		}
		for (int i = 0; value == null && i < children.size(); i++) {
			value = ((Entity) children.elementAt(i)).getValue(property);
		}
		return value;
	}

	public String resolve(String property) {
		Object value = getValue(property);
		return value != null ? value.toString() : null;
	}

	public void addChild(Entity child) {
		if (child != null && !children.contains(child)) {
			children.addElement(child);
			child.parents.addElement(this);
		}
	}

	public void removeChild(Entity child) {
		if (children.removeElement(child)) {
			child.parents.removeElement(this);
		}
	}

	/**
	 * Binds the widget (and its subtree) to this provider and fills its bindings.
	 */
	public void attach(Widget widget) {
		if (widget.dataProvider != null && widget.dataProvider != this) {
			widget.dataProvider.detach(widget);
		}
		if (!widgets.contains(widget)) {
			widgets.addElement(widget);
		}
		widget.dataProvider = this;
		widget.onPropertyChanged(null);
	}

	public void detach(Widget widget) {
		widgets.removeElement(widget);
		if (widget.dataProvider == this) {
			widget.dataProvider = null;
		}
	}

	/**
	 * Tells the bound widgets; from another thread than the UI's, on the UI thread.
	 */
	public void notifyPropertyChanged(String property) {
		if (!later((byte) 0, property, null)) {
			for (int i = widgets.size() - 1; i >= 0; i--) {
				((Widget) widgets.elementAt(i)).onPropertyChanged(property);
			}
			for (int i = parents.size() - 1; i >= 0; i--) {
				((Entity) parents.elementAt(i)).notifyPropertyChanged(property);
			}
		}
	}

	private boolean later(final byte cmd, final String property, final Entity item) {
		if (widgets.isEmpty() && parents.isEmpty() || Animator.instance.isCurrentThread()) {
			return false;
		}
		Animator.instance.post(new Action() {
			public boolean execute() {
				if (cmd == 0) {
					notifyPropertyChanged(property);
				} else {
					notifyItems(cmd, property, item);
				}
				return true;
			}
		});
		return true;
	}

	private void notifyItems(byte cmd, String property, Entity item) {
		NodeList list = (NodeList) lists.get(property);
		if (list != null && !later(cmd, property, item)) {
			Matcher filter = (Matcher) mappings.get(property);
			if (item != null && filter != null && cmd < 4 && filter.match(item) == 0) {
				return;
			}
			itemsChanged(cmd, property, item, list, filter);
		}
	}

	/**
	 * Tells the bound widgets, and those of the entities this one is a child of, about a change of
	 * an item list.
	 */
	private void itemsChanged(byte cmd, String property, Entity item, NodeList list, Matcher filter) {
		for (int i = widgets.size() - 1; i >= 0; i--) {
			((Widget) widgets.elementAt(i)).onItemsChanged(cmd, property, item, list.iterator(filter));
		}
		for (int i = parents.size() - 1; i >= 0; i--) {
			((Entity) parents.elementAt(i)).itemsChanged(cmd, property, item, list, filter);
		}
	}

	private NodeList getList(String property) {
		NodeList list = (NodeList) lists.get(property);
		if (list == null) {
			lists.put(property, list = new NodeList());
		}
		return list;
	}

	public void addItem(String property, Entity item) {
		if (item != null) {
			getList(property).add(item);
			notifyItems((byte) 1, property, item);
		}
	}

	public void removeItem(String property, Entity item) {
		NodeList list = (NodeList) lists.get(property);
		if (list != null && item != null) {
			list.remove(item);
			notifyItems((byte) 4, property, item);
		}
	}

	public void removeAllItems(String property) {
		NodeList list = (NodeList) lists.get(property);
		if (list != null) {
			list.clear();
			notifyItems((byte) 7, property, null);
		}
	}

	public int countItems(String property) {
		NodeList list = (NodeList) lists.get(property);
		return list != null ? list.size() : 0;
	}

	public void sort(String property, int field) {
		NodeList list = (NodeList) lists.get(property);
		if (list != null) {
			list.sort(field);
			notifyItems((byte) 5, property, null);
		}
	}

	/**
	 * Sets (null clears) the filter of an item list; bound lists show the matching items only.
	 */
	public void putMapping(String property, Matcher filter) {
		if (filter != null) {
			mappings.put(property, filter);
		} else {
			mappings.remove(property);
		}
		notifyItems((byte) 6, property, null);
	}

	public Sortable next() {
		return next;
	}

	public Sortable prev() {
		return prev;
	}

	public void setNext(Sortable next) {
		this.next = (Entity) next;
	}

	public void setPrev(Sortable prev) {
		this.prev = (Entity) prev;
	}

	public int compareByField(Sortable other, int field) {
		return 0;
	}
}
