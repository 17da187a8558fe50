package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * The base of every widget: a node of the widget tree with bounds, a style (from /style.css by tag,
 * class, id and state, then the inline "style" attribute, then getProperty's defaults), a layout
 * (getLayout) and a data provider (Entity) that its AttributeBinding bindings read.
 */
public class Widget {

	/**
	 * Default margin, border and padding, and the default alignment and gap.
	 */
	protected static final Insets defaultMargin = new Insets();
	protected static final Insets defaultBorder = new Insets();
	protected static final Insets defaultPadding = new Insets();
	protected static final Alignment defaultAlignment = null;
	protected static final Spacing defaultGap = new Spacing(0, 0);

	private static final Layout defaultLayout = new StackLayout(false, Alignment.FILL);
	private static final Object NONE = new Object();
	private static final String[] noStates = new String[0];

	public Widget parent;
	public Widget nextSibling;
	public Widget previousSibling;
	private Widget firstChild;
	private Widget lastChild;

	private final String tagName;
	private String id;
	private String[] classes;
	private Hashtable inlineStyle;
	private Hashtable styleCache;
	private Insets insets;

	private boolean visible = true;
	private int x;
	private int y;
	private int width;
	private int height;
	private boolean layoutValid;
	private Dimension preferredSize;
	private int preferredWidth = -1;

	Entity dataProvider;
	protected NodeList bindings;

	public Widget() {
		this(null);
	}

	public Widget(String tagName) {
		this.tagName = tagName;
	}

	// ----------------------------------------------------------------
	// Tree
	// ----------------------------------------------------------------

	public String getTagName() {
		return tagName;
	}

	public final String getId() {
		return id;
	}

	public Widget getChild() {
		return firstChild;
	}

	public final Widget getLastChild() {
		return lastChild;
	}

	public Widget addChild(Widget widget) {
		insertChild(widget, null, true);
		return this;
	}

	/**
	 * Adds the widget before or after ref, or at the end when ref is not a child.
	 */
	public final void insertChild(Widget widget, Widget ref, boolean after) {
		if (widget == null || widget == this) {
			return;
		}
		if (widget.parent != null) {
			widget.detach();
		}
		if (ref == null || ref.parent != this) {
			ref = lastChild;
			after = true;
		}
		link(widget, ref, after);
		widget.parent = this;
		onChildAdded(widget);
		widget.onAttached(this);
		invalidate();
	}

	private void link(Widget widget, Widget ref, boolean after) {
		if (ref == null) {
			firstChild = lastChild = widget;
			widget.previousSibling = widget.nextSibling = null;
		} else if (after) {
			widget.previousSibling = ref;
			widget.nextSibling = ref.nextSibling;
			if (ref.nextSibling != null) {
				ref.nextSibling.previousSibling = widget;
			} else {
				lastChild = widget;
			}
			ref.nextSibling = widget;
		} else {
			widget.nextSibling = ref;
			widget.previousSibling = ref.previousSibling;
			if (ref.previousSibling != null) {
				ref.previousSibling.nextSibling = widget;
			} else {
				firstChild = widget;
			}
			ref.previousSibling = widget;
		}
	}

	private void unlink(Widget widget) {
		if (widget.previousSibling != null) {
			widget.previousSibling.nextSibling = widget.nextSibling;
		} else {
			firstChild = widget.nextSibling;
		}
		if (widget.nextSibling != null) {
			widget.nextSibling.previousSibling = widget.previousSibling;
		} else {
			lastChild = widget.previousSibling;
		}
		widget.previousSibling = widget.nextSibling = null;
	}

	/**
	 * Moves a child before or after another child (to the front when ref is null).
	 */
	public final void moveChild(Widget widget, Widget ref, boolean after) {
		if (widget != null && widget.parent == this && widget != ref) {
			unlink(widget);
			link(widget, ref != null ? ref : firstChild, ref != null && after);
			invalidate();
		}
	}

	public final void moveToFront(Widget widget) {
		moveChild(widget, null, false);
	}

	/**
	 * Takes all the children of another widget.
	 */
	public final void takeChildrenFrom(Widget source) {
		if (source != null) {
			while (source.firstChild != null) {
				addChild(source.firstChild);
			}
		}
	}

	/**
	 * Removes this widget from its parent.
	 */
	public void detach() {
		Widget oldParent = parent;
		if (oldParent != null) {
			oldParent.unlink(this);
			parent = null;
			oldParent.onChildRemoved(this);
			onRemoved();
			oldParent.invalidate();
		}
	}

	public void removeAllChildren() {
		while (firstChild != null) {
			firstChild.detach();
		}
	}

	/**
	 * Releases the data bindings of this widget and its children.
	 */
	public void dispose() {
		if (dataProvider != null) {
			dataProvider.detach(this);
		}
		clearChildren();
	}

	public final void clearChildren() {
		for (Widget child = firstChild; child != null; child = child.nextSibling) {
			child.dispose();
		}
	}

	public Widget findComponent(String id) {
		if (id != null && id.equals(this.id)) {
			return this;
		}
		for (Widget child = firstChild; child != null; child = child.nextSibling) {
			Widget found = child.findComponent(id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * The internal child of a tag ("menupopup", "screenfirstmenu" ...), made on first use; null
	 * when the tag names none.
	 */
	public Widget findChild(String tagName) {
		return null;
	}

	public Desktop getDesktop() {
		return parent != null ? parent.getDesktop() : null;
	}

	public boolean isAttached() {
		return getDesktop() != null;
	}

	// ----------------------------------------------------------------
	// Bounds and visibility
	// ----------------------------------------------------------------

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	/**
	 * The position on the display.
	 */
	public final int getAnchorX() {
		return parent != null ? parent.getAnchorX() + x : x;
	}

	public final int getAnchorY() {
		return parent != null ? parent.getAnchorY() + y : y;
	}

	public void setBounds(int x, int y, int width, int height) {
		if (this.x != x || this.y != y || this.width != width || this.height != height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			layoutValid = false;
			refresh();
		}
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		if (this.visible != visible) {
			this.visible = visible;
			invalidate();
		}
	}

	// ----------------------------------------------------------------
	// Data
	// ----------------------------------------------------------------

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

	/**
	 * Binds an attribute to the provider's properties: a pattern of "@{name}" (null for an object
	 * attribute, which takes the one property's value).
	 */
	public final void addBinding(String attribute, String[] properties, String pattern) {
		if (bindings == null) {
			bindings = new NodeList();
		}
		bindings.add(new AttributeBinding(this, attribute, properties, pattern));
	}

	protected final boolean hasBindings() {
		return bindings != null && !bindings.isEmpty();
	}

	/**
	 * Re-evaluates the bindings that read the property (all of them for null), down the subtree to
	 * the widgets bound to a provider of their own.
	 */
	void onPropertyChanged(String property) {
		if (hasBindings()) {
			for (Sortable node = bindings.getFirst(); node != null; node = node.next()) {
				if (property == null || ((AttributeBinding) node).readsProperty(property)) {
					((AttributeBinding) node).apply();
				}
			}
		}
		for (Widget child = firstChild; child != null; child = child.nextSibling) {
			if (child.dataProvider == null) {
				child.onPropertyChanged(property);
			}
		}
	}

	void onItemsChanged(byte cmd, String property, Entity item, NodeIterator items) {
		if (!applyItemsChange(cmd, property, item, items)) {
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
	public boolean applyItemsChange(byte cmd, String property, Entity item, NodeIterator items) {
		return false;
	}

	// ----------------------------------------------------------------
	// Attributes
	// ----------------------------------------------------------------

	/**
	 * Sets an attribute from the XML; false when the name is unknown.
	 */
	public boolean setAttribute(String name, String value) {
		if ("id".equals(name)) {
			id = value;
		} else if ("class".equals(name)) {
			classes = org.kalmeo.kuix.core.Kuix.split(value.trim(), ' ');
			invalidate(true);
		} else if ("style".equals(name)) {
			inlineStyle = org.kalmeo.kuix.core.Kuix.parseStyle(value);
			invalidate(true);
		} else if ("visible".equals(name)) {
			setVisible(BooleanUtil.parseBool(value));
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Sets an object attribute; false when the name is unknown.
	 */
	public boolean setAttribute(String name, Object value) {
		return false;
	}

	/**
	 * Whether the attribute takes an object (bound to one property) rather than a text.
	 */
	public boolean hasAttribute(String name) {
		return false;
	}

	public Object getAttribute(String name) {
		if ("id".equals(name)) {
			return id;
		}
		if ("dataprovider".equals(name)) {
			return dataProvider;
		}
		return null;
	}

	// ----------------------------------------------------------------
	// Style
	// ----------------------------------------------------------------

	/**
	 * The default value of a style property when the style sheet sets none.
	 */
	protected Object getProperty(String name) {
		return null;
	}

	/**
	 * The value of a style property (from the parent when inherited and not set here).
	 */
	protected Object lookup(String name, boolean inherited) {
		if (styleCache == null) {
			styleCache = new Hashtable();
		}
		Object value = styleCache.get(name);
		if (value == null) {
			value = inlineStyle != null ? inlineStyle.get(name) : null;
			if (value == null) {
				value = findStyle(name);
			}
			if (value == null) {
				value = getProperty(name);
			}
			if (value == null && inherited && parent != null) {
				value = parent.lookup(name, true);
			}
			styleCache.put(name, value != null ? value : NONE);
		}
		return value != NONE ? value : null;
	}

	private Object findStyle(String name) {
		String[] states = getStates();
		String tag = getTagName();
		for (int s = 0; s <= states.length; s++) {
			String suffix = "";
			if (s < states.length) {
				if (!isInState(states[s])) {
					continue;
				}
				suffix = ":" + states[s];
			}
			Object value = null;
			if (id != null) {
				value = org.kalmeo.kuix.core.Kuix.styleOf("#" + id + suffix, name);
			}
			for (int i = 0; classes != null && value == null && i < classes.length; i++) {
				value = org.kalmeo.kuix.core.Kuix.styleOf(tag + "." + classes[i] + suffix, name);
				if (value == null) {
					value = org.kalmeo.kuix.core.Kuix.styleOf("." + classes[i] + suffix, name);
				}
			}
			if (value == null && tag != null) {
				value = org.kalmeo.kuix.core.Kuix.styleOf(tag + suffix, name);
			}
			if (value != null) {
				return value;
			}
		}
		return null;
	}

	/**
	 * Drops the cached style values (of the subtree too), then lays out again.
	 */
	public void clearCachedStyles(boolean propagate) {
		styleCache = null;
		insets = null;
		if (propagate) {
			for (Widget child = firstChild; child != null; child = child.nextSibling) {
				child.clearCachedStyles(true);
			}
		}
	}

	public final void invalidate(boolean propagate) {
		clearCachedStyles(propagate);
		invalidate();
	}

	public Layout getLayout() {
		Object layout = lookup("layout", false);
		return layout instanceof Layout ? (Layout) layout : defaultLayout;
	}

	/**
	 * The layout data read by the parent's layout.
	 */
	public LayoutData getLayoutData() {
		return (LayoutData) lookup("layout-data", false);
	}

	public Insets getMargin() {
		Object margin = lookup("margin", false);
		return margin != null ? (Insets) margin : defaultMargin;
	}

	public Insets getBorder() {
		Object border = lookup("border", false);
		return border != null ? (Insets) border : defaultBorder;
	}

	public Insets getPadding() {
		Object padding = lookup("padding", false);
		return padding != null ? (Insets) padding : defaultPadding;
	}

	/**
	 * Margin, border and padding together.
	 */
	public final Insets getInsets() {
		if (insets == null) {
			Insets margin = getMargin();
			Insets border = getBorder();
			Insets padding = getPadding();
			insets = new Insets(margin.top + border.top + padding.top, margin.right + border.right + padding.right, margin.bottom + border.bottom + padding.bottom, margin.left + border.left + padding.left);
		}
		return insets;
	}

	public Dimension getMinSize() {
		Object size = lookup("min-size", false);
		Dimension minSize = new Dimension();
		if (size != null) {
			minSize.width = ((int[]) size)[0];
			minSize.height = ((int[]) size)[1];
		}
		return minSize;
	}

	public Spacing getSpacing() {
		Object gap = lookup("gap", false);
		return gap != null ? (Spacing) gap : defaultGap;
	}

	public Alignment getAlignment() {
		Object align = lookup("align", false);
		return align != null ? (Alignment) align : defaultAlignment;
	}

	public Color getTextColor() {
		return (Color) lookup("color", true);
	}

	/**
	 * The background colour, or null for none (also "bg-color: none", so that a widget can drop the
	 * one its tag has).
	 */
	public Color getBackground() {
		Object background = lookup("bg-color", false);
		return background instanceof Color ? (Color) background : null;
	}

	/**
	 * The colour that hatches the display behind this widget when it is the top popup.
	 */
	public Color getGrayedColor() {
		return (Color) lookup("grayed-color", false);
	}

	public String[] getStates() {
		return noStates;
	}

	public boolean isInState(String state) {
		return false;
	}

	// ----------------------------------------------------------------
	// Layout
	// ----------------------------------------------------------------

	/**
	 * Marks this widget and its parents for a new layout.
	 */
	public final void invalidate() {
		invalidate(this);
	}

	public void invalidate(Widget widget) {
		layoutValid = false;
		preferredWidth = -1;
		if (parent != null) {
			parent.invalidate(widget);
		}
	}

	/**
	 * Lays out the children (and those that need it below them).
	 */
	protected void updateLayout() {
		Layout layout = getLayout();
		if (layout != null) {
			layout.layoutAll(this);
		}
		for (Widget child = firstChild; child != null; child = child.nextSibling) {
			if (child.isVisible() && !child.layoutValid) {
				child.updateLayout();
			}
		}
		finishLayout();
	}

	protected final void finishLayout() {
		layoutValid = true;
	}

	/**
	 * Whether the preferred size must be measured again for this width.
	 */
	protected final boolean needsMeasure(int width) {
		return preferredSize == null || preferredWidth != width;
	}

	protected final Dimension getCachedPreferredSize() {
		if (preferredSize == null) {
			preferredSize = new Dimension();
		}
		return preferredSize;
	}

	/**
	 * The preferred size for a width, measured by the layout (insets and minimum size without one).
	 */
	public Dimension getPreferredSize(int width) {
		if (needsMeasure(width)) {
			Dimension size = new Dimension();
			Layout layout = getLayout();
			if (layout != null) {
				layout.layoutChildren(this, width, size);
			} else {
				Insets insets = getInsets();
				Dimension minSize = getMinSize();
				size.width = insets.left + insets.right + minSize.width;
				size.height = insets.top + insets.bottom + minSize.height;
			}
			preferredSize = size;
			preferredWidth = width;
		}
		return preferredSize;
	}

	// ----------------------------------------------------------------
	// Paint
	// ----------------------------------------------------------------

	/**
	 * Paints this widget and its children; g is at the parent's origin.
	 */
	public void paint(Graphics g) {
		if (!visible || width <= 0 || height <= 0) {
			return;
		}
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		g.translate(x, y);
		g.clipRect(0, 0, width, height);
		if (g.getClipWidth() > 0 && g.getClipHeight() > 0) {
			render(g);
			paintForeground(g);
		}
		g.translate(-x, -y);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * Paints the background, then the border.
	 */
	public void render(Graphics g) {
		paintBackground(g);
		Insets margin = getMargin();
		Insets border = getBorder();
		Color color = (Color) lookup("border-color", false);
		if (color != null) {
			int left = margin.left;
			int top = margin.top;
			int right = width - margin.right;
			int bottom = height - margin.bottom;
			g.setColor(color.getRgb());
			g.fillRect(left, top, right - left, border.top);
			g.fillRect(left, bottom - border.bottom, right - left, border.bottom);
			g.fillRect(left, top, border.left, bottom - top);
			g.fillRect(right - border.right, top, border.right, bottom - top);
		}
	}

	/**
	 * Paints the background colour inside the margin.
	 */
	protected void paintBackground(Graphics g) {
		Insets margin = getMargin();
		Color background = getBackground();
		if (background != null) {
			g.setColor(background.getRgb());
			g.fillRect(margin.left, margin.top, width - margin.left - margin.right, height - margin.top - margin.bottom);
		}
	}

	/**
	 * Paints what lies over the background: the children here, a text or an image in subclasses.
	 */
	protected void paintForeground(Graphics g) {
		for (Widget child = firstChild; child != null; child = child.nextSibling) {
			child.paint(g);
		}
	}

	/**
	 * Asks for a repaint of a region of this widget.
	 */
	protected void repaintRegion(int x, int y, int width, int height) {
		if (parent != null) {
			parent.repaintRegion(this.x + x, this.y + y, width, height);
		}
	}

	public final void refresh() {
		repaintRegion(0, 0, width, height);
	}

	// ----------------------------------------------------------------
	// Hooks
	// ----------------------------------------------------------------

	/**
	 * This widget was added to a parent.
	 */
	protected void onAttached(Widget parent) {
	}

	/**
	 * This widget was removed from its parent.
	 */
	protected void onRemoved() {
	}

	/**
	 * A child was added.
	 */
	protected void onChildAdded(Widget child) {
	}

	/**
	 * A child was removed.
	 */
	protected void onChildRemoved(Widget child) {
	}

	// ----------------------------------------------------------------
	// Focus and events
	// ----------------------------------------------------------------

	/**
	 * Tells this widget and its parents that a widget below gained or lost the focus.
	 */
	protected void notifyFocusChange(Widget widget, boolean lost) {
		if (lost) {
			onFocusLost(widget);
		} else {
			onFocusGained(widget);
		}
		if (parent != null) {
			parent.notifyFocusChange(widget, lost);
		}
	}

	protected void onFocusGained(Widget widget) {
	}

	protected void onFocusLost(Widget widget) {
	}

	public FocusManager getFocusManager() {
		return parent != null ? parent.getFocusManager() : null;
	}

	public boolean isFocusable() {
		return false;
	}

	/**
	 * Whether the children may take the focus.
	 */
	public boolean allowsFocus() {
		return true;
	}

	/**
	 * The focusable widget after (forward) or before the focused one in root, in tree order; the
	 * first or last when focused is null.
	 */
	public Widget getOtherFocus(Widget root, Widget focused, Widget candidate, boolean forward, Alignment orientation, boolean checkItself, boolean checkChild, boolean checkParent) {
		java.util.Vector found = new java.util.Vector();
		collectFocusable(root, found);
		int index = focused != null ? found.indexOf(focused) : -1;
		if (index < 0) {
			return found.isEmpty() ? null : (Widget) found.elementAt(forward ? 0 : found.size() - 1);
		}
		index += forward ? 1 : -1;
		return index >= 0 && index < found.size() ? (Widget) found.elementAt(index) : null;
	}

	private static void collectFocusable(Widget widget, java.util.Vector found) {
		if (widget.isVisible()) {
			if (widget.isFocusable() && widget.isInteractive()) {
				found.addElement(widget);
			}
			if (widget.allowsFocus()) {
				for (Widget child = widget.firstChild; child != null; child = child.nextSibling) {
					collectFocusable(child, found);
				}
			}
		}
	}

	/**
	 * The deepest visible widget at a point given in the parent's coordinates.
	 */
	public Widget getWidgetAt(int x, int y) {
		if (visible && x >= this.x && y >= this.y && x < this.x + width && y < this.y + height) {
			for (Widget child = lastChild; child != null; child = child.previousSibling) {
				Widget found = child.getWidgetAt(x - this.x, y - this.y);
				if (found != null) {
					return found;
				}
			}
			return this;
		}
		return null;
	}

	/**
	 * A key event (10 pressed, 11 released, 12 repeated) for the focused widget; true when used.
	 */
	public boolean onKeyEvent(byte type, int keyCode) {
		return false;
	}

	/**
	 * A pointer event (20 pressed, 21 released, 22 dragged, 23 dropped); passed up when not used.
	 */
	public boolean onPointerEvent(byte type, int x, int y) {
		return parent != null && parent.onPointerEvent(type, x, y);
	}

	/**
	 * A focus event (30 gained, 31 lost).
	 */
	public boolean handleFocusEvent(byte type) {
		return false;
	}

	/**
	 * Runs this widget's action.
	 */
	public boolean handleClick() {
		return false;
	}

	// ----------------------------------------------------------------
	// Shortcuts
	// ----------------------------------------------------------------

	/**
	 * Registers the widgets that have shortcuts with the focus manager; no screen gives one any.
	 */
	public void registerShortcuts(FocusManager focusManager, boolean first) {
	}

	/**
	 * Whether the shortcuts must be registered again.
	 */
	public boolean j() {
		return false;
	}

	public boolean isInteractive() {
		return visible && (parent == null || parent.isInteractive());
	}

	/**
	 * Whether the key is one of the shortcuts.
	 */
	public boolean a(int keyCode, byte type) {
		return false;
	}

	/**
	 * Whether shortcuts act on this event type.
	 */
	public boolean a(byte type) {
		return false;
	}

	/**
	 * Runs the shortcut.
	 */
	public boolean b(byte type, int keyCode) {
		return handleClick();
	}
}
