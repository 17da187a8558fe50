/*
 * Wraps a content box that holds a content area; addChild and setContent put widgets into that
 * area, not into the popup itself. The bottom bar and its two menu items are created on first
 * lookup, either by name through findChild or through their getters. A KeyHandler manages focus,
 * and updateLayout clears focus when the focused widget is missing or hidden. A timeout set before
 * attachment makes onAttached post a TimeoutAction, and onRemoved disposes the popup when cleanup
 * is enabled.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import org.kalmeo.kuix.core.Kuix;

public final class PopupBox extends BaseWidget {
	
	private static final LayoutData layoutData = new StaticLayoutData(Alignment.CENTER);

	/**
	 * -1 means no timeout, so onAttached posts nothing.
	 */
	private int timeout = -1;
	private final FocusManager focusManager;

	private final Widget contentBox;

	private final Widget contentArea;

	private Widget bottomBar;
	
	/**
	 * When true, onRemoved disposes the popup; BtArenaFrame enables it for its popups.
	 */
	private boolean cleanupWhenRemoved = false;
	
	/**
	 * Selects StaticLayout instead of BorderLayout in getLayout.
	 */
	public boolean barsOnTop = false;
	
	private PopupBoxMenuItem firstMenuItem;
	
	private PopupBoxMenuItem secondMenuItem;
	
	public PopupBox() {
		this("popupbox");
	}

	private PopupBox(String name) {
		super(name);
		contentBox = new PopupBoxContentBox(this);
		// super.addChild is required here because the overriding addChild forwards to contentArea,
		// which does not exist yet.
		super.addChild(contentBox);
		contentArea = new PopupBoxContentArea(this);
		contentBox.addChild(contentArea);
		focusManager = new KeyHandler(this, this, false);
	}

	public final Widget findChild(String name) {
		if ("popupboxbottombar".equals(name)) {
			return getBottomBar();
		}
		if ("popupboxfirstmenuitem".equals(name)) {
			return getFirstMenuItem();
		}
		if ("popupboxsecondmenuitem".equals(name)) {
			return getSecondMenuItem();
		}
		return super.findChild(name);
	}

	public final boolean setAttribute(String name, String value) {
		if ("focusloop".equals(name)) {
			focusManager.setLoop(BooleanUtil.parseBool(value));
			return true;
		}
		if ("cleanupwhenremoved".equals(name)) {
			setCleanupWhenRemoved(BooleanUtil.parseBool(value));
			return true;
		}
		if ("barsontop".equals(name)) {
			barsOnTop = BooleanUtil.parseBool(value);
			// getLayout depends on barsOnTop, so the layout has to be redone.
			invalidate();
			return true;
		}
		return super.setAttribute(name, value);
	}
	
	public final void setCleanupWhenRemoved(boolean cleanup) {
		cleanupWhenRemoved = cleanup;
	}

	private Widget getBottomBar() {
		if (bottomBar == null) {
			bottomBar = new BottomBarContainer(this, "popupboxbottombar");
			// super.addChild places the bar next to the content box rather than inside the content
			// area.
			super.addChild(bottomBar);
		}
		return bottomBar;
	}
	
	// ----------------------------------------------------------------
	//
	// Widget override
	//
	// ----------------------------------------------------------------

	public final FocusManager getFocusManager() {
		return focusManager;
	}
	
	public final boolean isFocusable() {
		// The popup never takes focus itself; its children are focused through focusManager.
		return false;
	}
	
	protected final Object getProperty(String name) {
		if ("layout".equals(name)) {
			return GridLayout.DEFAULT;
		}
		if ("layout-data".equals(name)) {
			return layoutData;
		}
		return super.getProperty(name);
	}

	public final Insets getMargin() {
		return defaultMargin;
	}

	public final Insets getBorder() {
		return defaultBorder;
	}

	public final Insets getPadding() {
		return defaultPadding;
	}

	public final Alignment getAlignment() {
		return defaultAlignment;
	}

	public final Spacing getSpacing() {
		return defaultGap;
	}

	public final Layout getLayout() {
		return barsOnTop ? StaticLayout.DEFAULT : BorderLayout.DEFAULT;
	}

	public final LayoutData getLayoutData() {
		return StaticLayoutData.DEFAULT;
	}

	public final Color getBackground() {
		return null;
	}

	public final Image[] getImages() {
		return null;
	}

	// ----------------------------------------------------------------
	//
	// PopupBox
	//
	// ----------------------------------------------------------------

	public final void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public final void setContent(Object content) {
		// Content is replaced, and content that is neither a String nor a Widget leaves the area
		// empty.
		contentArea.removeAllChildren();
		if (content instanceof String) {
			contentArea.addChild(new TextAreaWidget().setText((String) content));
		} else if (content instanceof Widget) {
			contentArea.addChild((Widget) content);
		}
	}

	protected final void updateLayout() {
		super.updateLayout();
		Widget focused = focusManager.getFocused();
		// A layout pass can hide the focused child, so its focus is dropped.
		if (focused == null || (focused != null && !focused.isVisible())) {
			focusManager.clearFocus();
		}
	}

	public final Widget addChild(Widget widget) {
		return contentArea.addChild(widget);
	}

	public final MenuItem getMenuItemByKey(int keyCode) {
		// Which key code picks the first item depends on Kuix.firstItemOnLeft; every other key maps to the second
		// item, and a missing or hidden item gives null.
		if ((Kuix.firstItemOnLeft && keyCode == 32) || (!Kuix.firstItemOnLeft && keyCode == 64)) {
			if (firstMenuItem != null && firstMenuItem.isVisible()) {
				return firstMenuItem;
			}
		} else {
			if (secondMenuItem != null && secondMenuItem.isVisible()) {
				return secondMenuItem;
			}
		}
		return null;
	}

	public final MenuItem getFirstMenuItem() {
		if (firstMenuItem == null) {
			// true marks the first item; both items live in the bottom bar, which is made on
			// demand.
			firstMenuItem = new PopupBoxMenuItem(this, "popupboxfirstmenuitem", true);
			getBottomBar().addChild(firstMenuItem);
		}
		return firstMenuItem;
	}

	public final MenuItem getSecondMenuItem() {
		if (secondMenuItem == null) {
			secondMenuItem = new PopupBoxMenuItem(this, "popupboxsecondmenuitem", false);
			getBottomBar().addChild(secondMenuItem);
		}
		return secondMenuItem;
	}

	protected final void onAttached(Widget child) {
		// Nothing is posted unless a timeout has been set.
		if (timeout != -1) {
			// TimeoutAction reads the delay back through the static getTimeout.
			Animator.instance.post(new TimeoutAction(this));
		}
	}

	protected final void onRemoved() {
		// The cleanup happens only with cleanup enabled; the remaining calls run either way.
		if (cleanupWhenRemoved) {
			dispose();
		}
		handleClick();
		Kuix.getCanvas().repaintNextFrame();
	}

	static int getTimeout(PopupBox box) {
		return box.timeout;
	}

}
