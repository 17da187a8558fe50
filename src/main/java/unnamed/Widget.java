package unnamed;

/**
 * The base of every widget: a node of the widget tree, bound to a data provider (Entity) through
 * its TextTemplate bindings.
 */
public class Widget {

	public Widget parent;
	public Widget nextSibling;
	public Widget previousSibling;
	private Widget firstChild;
	private Widget lastChild;

	Entity dataProvider;
	protected NodeList itemNodes;

	public Widget getChild() {
		return firstChild;
	}

	public Entity getDataProvider() {
		return dataProvider;
	}

	public void setDataProvider(Entity dataProvider) {
		if (this.dataProvider != null) {
			this.dataProvider.detach(this);
		}
		if (dataProvider != null) {
			dataProvider.attach(this);
		}
	}

	/**
	 * The nearest data provider from this widget up.
	 */
	public static Entity getContext(Widget widget) {
		for (; widget != null; widget = widget.parent) {
			if (widget.dataProvider != null) {
				return widget.dataProvider;
			}
		}
		return null;
	}

	protected final boolean hasItemNodes() {
		return itemNodes != null && !itemNodes.isEmpty();
	}

	/**
	 * Re-evaluates the bindings that read the property (all of them for null), down the subtree to
	 * the widgets bound to a provider of their own.
	 */
	void onPropertyChanged(String property) {
		if (hasItemNodes()) {
			for (Sortable node = itemNodes.getFirst(); node != null; node = node.next()) {
				if (property == null || ((TextTemplate) node).containsArg(property)) {
					((TextTemplate) node).validate();
				}
			}
		}
		for (Widget child = firstChild; child != null; child = child.nextSibling) {
			if (child.dataProvider == null) {
				child.onPropertyChanged(property);
			}
		}
	}

	void onItemsChanged(byte cmd, String property, Entity item, MessageIterator items) {
		if (!handleCommand(cmd, property, item, items)) {
			for (Widget child = firstChild; child != null; child = child.nextSibling) {
				if (child.dataProvider == null) {
					child.onItemsChanged(cmd, property, item, items);
				}
			}
		}
	}

	/**
	 * Applies an item list change (1 add, 2 add before, 3 add after, 4 remove, 5 sort, 6 filter,
	 * 7 clear); true when this widget took it.
	 */
	public boolean handleCommand(byte cmd, String property, Entity item, MessageIterator items) {
		return false;
	}

	public boolean setAttribute(String name, String value) {
		return false;
	}

	public boolean setAttribute(String name, Object value) {
		return false;
	}
}
