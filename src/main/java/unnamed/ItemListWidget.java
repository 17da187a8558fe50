/*
 * Renders one child widget per Entity item from a renderer template given as a string attribute.
 * renderedItems maps each item to its widget, so later changes can find, insert next to or remove
 * it. The "items" attribute rebuilds the whole list from a NodeIterator. applyItemsChange applies
 * step-by-step commands, but only when some binding reads the changed field.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import org.kalmeo.kuix.core.Kuix;

public class ItemListWidget extends Widget {

	// Layout
	private static final Alignment align = Alignment.TOP_FILL;
	private static final Layout layout = new StackLayout(false, Alignment.FILL);

	// Item template
	private ByteArrayInputStream rendererStream;

	// Mapping
	private final Hashtable renderedItems = new Hashtable();

	public ItemListWidget() {
		this("list");
	}

	public ItemListWidget(String name) {
		super(name);
	}

	public boolean setAttribute(String key, String value) {
		if ("renderer".equals(key)) {
			if (value == null || value.length() == 0) {
				return false;
			}
			// The template is kept as bytes so it can be rewound and parsed again for each item.
			rendererStream = new ByteArrayInputStream(value.getBytes());
			return true;
		}
		return super.setAttribute(key, value);
	}

	public final boolean setAttribute(String key, Object value) {
		if ("items".equals(key)) {
			// null clears the list; any value that is neither an iterator nor null is refused.
			if (value instanceof NodeIterator) {
				setItems((NodeIterator) value);
				return true;
			} else if (value == null) {
				setItems(null);
				return true;
			}
			return false;
		}
		return super.setAttribute(key, value);
	}

	public final boolean hasAttribute(String key) {
		if ("items".equals(key)) {
			return true;
		}
		return super.hasAttribute(key);
	}

	protected final Object getProperty(String property) {
		if ("layout".equals(property)) {
			return layout;
		}
		if ("align".equals(property)) {
			return align;
		}
		return super.getProperty(property);
	}

	private void setItems(NodeIterator items) {
		clear();
		if (items != null) {
			try {
				items.reset();
				while (items.hasNext()) {
					renderItem((Entity) items.next(), null, false);
				}
			} catch (ClassCastException e) {
				e.printStackTrace();
			}
		}
	}

	private Widget renderItem(Entity item, Entity refs, boolean after) {
		// An item shown already (the list was bound after the change that is told now) keeps its
		// one widget.
		if (rendererStream != null && getRenderedItem(item) == null) {
			// Rewinds the template to its start before every parse.
			rendererStream.reset();
			// With refs, the widget goes next to refs' widget; if refs has no widget, it is
			// appended at the end.
			return renderItemWith(item, rendererStream, refs != null ? getRenderedItem(refs) : null, after);
		}
		// Without a renderer, or for an item shown already, nothing is rendered and null is returned.
		return null;
	}

	private Widget renderItemWith(Entity item, InputStream renderer, Widget refWidget, boolean after) {
		Widget widget = Kuix.loadWidget(renderer, item);
		widget.setDataProvider(item);
		if (refWidget != null) {
			insertChild(widget, refWidget, after);
		} else {
			addChild(widget);
		}
		renderedItems.put(item, widget);
		return widget;
	}

	private void removeItem(Widget widget) {
		if (widget != null) {
			// The map entry is removed through the widget's data provider, which renderItemWith
			// set to the item.
			renderedItems.remove(widget.getDataProvider());
			widget.detach();
			widget.dispose();
		}
	}

	public void clear() {
		clearChildren();
		removeAllChildren();
		renderedItems.clear();
	}

	private Widget getRenderedItem(Entity item) {
		return (Widget) renderedItems.get(item);
	}

	/**
	 * Walks the bindings in order, and the first one that reads field handles cmd. Codes run from
	 * 1 to 7: append, insert before the next item's widget, insert after the previous one, remove,
	 * reorder, sync and clear. An unknown code moves on to the next binding, and false means
	 * nothing handled it.
	 */
	public final boolean applyItemsChange(byte cmd, String field, Entity changed, NodeIterator items) {
		if (hasBindings()) {
			AttributeBinding node = (AttributeBinding) bindings.getFirst();
			while (node != null) {
				if (node.readsProperty(field)) {
					switch (cmd) {
					case 1:
						renderItem(changed, null, false);
						return true;
					case 2:
						// If the next item is null or has no widget, the new widget is appended.
						renderItem(changed, (Entity) changed.next(), false);
						return true;
					case 3:
						renderItem(changed, (Entity) changed.prev(), true);
						return true;
					case 4:
						removeItem(getRenderedItem(changed));
						return true;
					case 5: {
						Widget widget = null;
						// Re-order all components...
						items.reset();
						if (items.hasNext()) {
							widget = getRenderedItem((Entity) items.next());
							moveToFront(widget);
						}
						while (items.hasNext()) {
							Widget child = getRenderedItem((Entity) items.next());
							if (child != null) {
								moveChild(child, widget, true);
								widget = child;
							}
						}
						return true;
					}
					case 6: {
						// Re-order and add missing or remove non existing
						// elements
						items.reset();
						if (items.hasNext()) {
							NodeList currentList = items.getList();
							Sortable desiredNext = items.next();
							Widget widget = getChild();
							for (Sortable current = currentList.getFirst(); current != null; current = current.next()) {
								boolean isCurrentDesired = current.equals(desiredNext);
								boolean isCurrentRendered = widget != null && current.equals(widget.getDataProvider());
								if (isCurrentRendered || isCurrentDesired) {
									if (isCurrentRendered && isCurrentDesired) {
										// Nothing to remove or add, no
										// reordering...
										desiredNext = items.hasNext() ? items.next() : null;
										widget = widget.nextSibling;
										if (desiredNext == null && widget == null) {
											break;
										}
										continue;
									}
									if (!isCurrentRendered && isCurrentDesired) {
										// add this element
										if (widget != null) {
											if (rendererStream != null) {
												rendererStream.reset();
											}
											renderItemWith((Entity) desiredNext, rendererStream, widget, false);
										} else {
											renderItem((Entity) desiredNext, null, false);
										}
										desiredNext = items.hasNext() ? items.next() : null;
										if (desiredNext == null && widget == null) {
											break;
										}
										continue;
									}
									if (isCurrentRendered && !isCurrentDesired) {
										// Remove existing element
										Widget nextWidget = widget.nextSibling;
										removeItem(widget);
										widget = nextWidget;
										if (desiredNext == null && widget == null) {
											break;
										}
										continue;
									}
								}
							}
						} else {
							clear();
						}
						return true;
					}
					case 7:
						clear();
						return true;
					default:
					}
				}
				node = (AttributeBinding) node.next();
			}
		}
		return false;
	}
}
