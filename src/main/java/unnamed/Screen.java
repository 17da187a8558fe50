package unnamed;

import org.kalmeo.kuix.core.Kuix;

/**
 * A screen: a top bar with the title, the content (a scroll pane) and a bottom bar with the two
 * soft-key menus ("screenfirstmenu", "screensecondmenu"). It has its own focus manager, which
 * gives the soft keys to the menus.
 */
public class Screen extends Widget {

	/**
	 * Disposes the screen once it is removed from the desktop.
	 */
	public boolean cleanUpWhenRemoved;

	/**
	 * The bars lie over the content instead of beside it.
	 */
	public boolean customLayout;

	private final FocusManager focusManager;
	private final ScrollPane content;
	private ScreenBar topBar;
	private ScreenBar bottomBar;
	private TextLabel title;
	private ScreenMenu firstMenu;
	private ScreenMenu secondMenu;

	public Screen() {
		this("screen");
	}

	public Screen(String tagName) {
		super(tagName);
		focusManager = new FocusManager(this, false) {
			public boolean handleKey(byte type, int keyCode) {
				return super.handleKey(type, keyCode) || handleMenuKey(type, keyCode);
			}
		};
		content = new ScrollPane("screencontent");
		super.addChild(content);
	}

	public boolean setAttribute(String name, String value) {
		if ("title".equals(name)) {
			if (title == null) {
				title = new TextLabel("screentitle");
				findChild("screentopbar").addChild(title);
			}
			title.setText(value);
		} else if ("barsontop".equals(name)) {
			customLayout = BooleanUtil.parseBool(value);
			invalidate();
		} else {
			return super.setAttribute(name, value);
		}
		return true;
	}

	public Widget findChild(String tagName) {
		if ("screentopbar".equals(tagName)) {
			if (topBar == null) {
				topBar = new ScreenBar(this, tagName, true);
				super.addChild(topBar);
			}
			return topBar;
		}
		if ("screenbottombar".equals(tagName)) {
			if (bottomBar == null) {
				bottomBar = new ScreenBar(this, tagName, false);
				super.addChild(bottomBar);
			}
			return bottomBar;
		}
		if ("screenfirstmenu".equals(tagName)) {
			if (firstMenu == null) {
				firstMenu = new ScreenMenu(this, tagName, true, false);
				findChild("screenbottombar").addChild(firstMenu);
			}
			return firstMenu;
		}
		if ("screensecondmenu".equals(tagName)) {
			if (secondMenu == null) {
				secondMenu = new ScreenMenu(this, tagName, false, false);
				findChild("screenbottombar").addChild(secondMenu);
			}
			return secondMenu;
		}
		return super.findChild(tagName);
	}

	public Widget addChild(Widget widget) {
		content.addChild(widget);
		return this;
	}

	public Layout getLayout() {
		return customLayout ? (Layout) StaticLayout.LAYOUT : BorderLayout.DEFAULT;
	}

	public FocusManager getFocusManager() {
		return focusManager;
	}

	/**
	 * Focuses the first focusable widget when shown with none focused.
	 */
	protected void onAttached(Widget parent) {
		if (focusManager.getFocused() == null) {
			focusManager.clearFocus();
		}
	}

	protected void onRemoved() {
		if (cleanUpWhenRemoved) {
			dispose();
		}
	}

	/**
	 * Makes this screen the desktop's current one.
	 */
	public final void setCurrent() {
		Kuix.getCanvas().getDesktop().setCurrentPanel(this);
	}

	public final Widget getBottomBar() {
		return bottomBar;
	}

	public final boolean isBottomBarShown() {
		return bottomBar != null && bottomBar.isVisible();
	}

	public final Transition getTransition() {
		return (Transition) lookup("transition", false);
	}

	/**
	 * The menu of a soft key (32 left, 64 right), when shown.
	 */
	public final MenuContainer getMenu(int keyCode) {
		ScreenMenu menu = Kuix.firstItemOnLeft == (keyCode == 32) ? firstMenu : secondMenu;
		return menu != null && menu.isVisible() ? menu : null;
	}

	/**
	 * Runs an internal menu's own action; false leaves the menu to its onaction.
	 */
	protected boolean processMenuAction(MenuContainer menu, boolean internal, boolean first) {
		return false;
	}

	/**
	 * Shows the screen's own menus again after a menu popup closed.
	 */
	public final void updatePosition() {
		invalidate();
	}

	static ScreenMenu getFocusedButton(Screen screen) {
		return null;
	}

	static ScreenMenu getFirstMenu(Screen screen) {
		return screen.firstMenu;
	}
}
