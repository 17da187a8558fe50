/*
 * Tab widget built from two fixed children: a horizontal, single-selection strip of tab buttons
 * and a container of tab items. Adding a TabItem puts its button in the strip and the item in the
 * container. setCurrentTabItem keeps the chosen item selected and enabled, and deselects and
 * disables the previous one. A default tab item, created on first lookup by id, stands in when no
 * tab is current, and the button strip is hidden while it shows. Configurable keys cycle through
 * the buttons, and all other keys go to the current item's focus manager.
 */
package unnamed;

public final class TabFolder extends ItemListWidget {
    private TabItem defaultTabItem;

    /**
     * Key codes that onKeyEvent compares against. The backwardtabkey and forwardtabkey attributes
     * can replace the defaults.
     */
    private int backwardTabKey;

    private int forwardTabKey;

    private final ScrollPane buttonsContainer;

    private final Widget tabContainer;
    private TabItem currentTabItem;

    public TabFolder() {
        this("tabfolder");
    }

    private TabFolder(String tagName) {
        super(tagName);
        this.backwardTabKey = 4;
        this.forwardTabKey = 8;
        this.buttonsContainer = new TabButtonsContainer(this, "tabfolderbuttonscontainer", false);
        this.buttonsContainer.setSingleSelection(true);
        this.buttonsContainer.setShowScrollBar(false);
        this.buttonsContainer.setHorizontal(true);
        super.addChild(this.buttonsContainer);
        this.tabContainer = new TabFolderContainer(this, "tabfoldercontainer");
        super.addChild(this.tabContainer);
    }

    public final boolean setAttribute(String key, String value) {
        if ("backwardtabkey".equals(key)) {
            this.backwardTabKey = org.kalmeo.kuix.core.KuixConverter.convertKeys(value);
            return true;
        }
        if ("forwardtabkey".equals(key)) {
            this.forwardTabKey = org.kalmeo.kuix.core.KuixConverter.convertKeys(value);
            return true;
        }
        return super.setAttribute(key, value);
    }

    public final Object getAttribute(String key) {
        if ("currenttabitem".equals(key)) {
            return this.currentTabItem;
        }
        return super.getAttribute(key);
    }

    /**
     * The default tab item is created and added to the container only on the first lookup by this
     * id. Until then no default tab exists, and tab changes leave the strip's visibility alone.
     */
    public final Widget findChild(String id) {
        if ("tabfolderdefaulttabitem".equals(id)) {
            if (this.defaultTabItem == null) {
                this.defaultTabItem = new TabItem();
                this.updateDefaultTab();
            }
            return this.defaultTabItem;
        } else if ("tabfolderbuttonscontainer".equals(id)) {
            return this.buttonsContainer;
        } else {
            if ("tabfoldercontainer".equals(id)) {
                return this.tabContainer;
            }
            return super.findChild(id);
        }
    }

    public final boolean allowsFocus() {
        return false;
    }

    public final Layout getLayout() {
        return BorderLayout.TAB_FOLDER;
    }

    public final TabItem getCurrentTabItem() {
        return this.currentTabItem;
    }

    /**
     * A non-null item whose parent is not the tab container is ignored. Null clears the selection;
     * if a default tab exists, this enables it and hides the button strip.
     */
    public final void setCurrentTabItem(TabItem tabItem) {
        if (tabItem == null || tabItem.parent == this.tabContainer) {
            if (this.currentTabItem != null) {
                this.currentTabItem.setSelected(false, false);
                this.currentTabItem.setEnabled(false);
            }
            this.currentTabItem = tabItem;
            if (this.currentTabItem != null) {
                this.currentTabItem.setSelected(true, false);
                this.currentTabItem.setEnabled(true);
                this.buttonsContainer.acceptFocus(this.currentTabItem.getButton(), false);
            }
            if (this.defaultTabItem != null) {
                this.defaultTabItem.setEnabled(this.currentTabItem == null);
                this.buttonsContainer.setVisible(this.currentTabItem != null);
            }
        }
    }

    private void updateDefaultTab() {
        if (this.defaultTabItem != null) {
            this.tabContainer.addChild(this.defaultTabItem);
            this.defaultTabItem.setEnabled(this.currentTabItem == null);
            this.buttonsContainer.setVisible(this.currentTabItem != null);
        }
    }

    /**
     * Children that are not TabItems, and items already in the container, are ignored. A new item
     * becomes current if it is selectable and either no tab is current yet or the item is enabled;
     * otherwise it is disabled.
     */
    public final Widget addChild(Widget child) {
        if (child instanceof TabItem) {
            TabItem tabItem = (TabItem) child;
            if (tabItem != null && tabItem.parent != this.tabContainer) {
                this.buttonsContainer.addChild(tabItem.getButton());
                this.tabContainer.addChild(tabItem);
                if (this.currentTabItem == null || tabItem.isEnabled()) {
                    if (tabItem.isSelectable()) {
                        this.setCurrentTabItem(tabItem);
                        return this;
                    }
                }
                tabItem.setEnabled(false);
            }
        }
        return this;
    }

    public final void dispose() {
        if (this.defaultTabItem != null) {
            this.defaultTabItem.clear();
        }
        super.dispose();
    }

    /**
     * Removing all children also removes the default tab, so it is added back before the current
     * item is cleared. Clearing then enables it and hides the strip.
     */
    public final void removeAllChildren() {
        this.tabContainer.removeAllChildren();
        this.updateDefaultTab();
        this.setCurrentTabItem(null);
    }

    /**
     * Walks the button strip from the current tab's button, or from the first (forward) or last
     * (backward) button when none is current, wrapping at either end. It clicks the first other
     * button that can take focus and stops when it gets back to where it started. If nothing is
     * clicked and defaultTab is true, the current tab is cleared. An empty strip skips the walk.
     */
    protected final void selectTab(final boolean forward, final boolean defaultTab) {
        Widget start;
        if (this.currentTabItem != null) {
            start = this.currentTabItem.getButton();
        } else if (forward) {
            start = this.buttonsContainer.getItemList().getChild();
        } else {
            start = this.buttonsContainer.getItemList().getLastChild();
        }
        Widget selected = start;
        while (selected != null) {
            selected = forward ? selected.nextSibling : selected.previousSibling;
            if (selected == null) {
                if (forward) {
                    selected = this.buttonsContainer.getItemList().getChild();
                } else {
                    selected = this.buttonsContainer.getItemList().getLastChild();
                }
            }
            if (selected != null) {
                if (selected == start) {
                    break;
                }
                if (((TabButton) selected).canTakeFocus()) {
                    selected.handleClick();
                    return;
                }
            }
        }
        if (defaultTab) {
            this.setCurrentTabItem(null);
        }
    }

    public final void selectNext() {
        this.selectTab(true, false);
    }

    /**
     * With no current tab the event is left unhandled. Otherwise the configured tab keys switch
     * tabs for actions 10 and 12, and every other event goes to the current item's focus manager.
     */
    public final boolean onKeyEvent(final byte action, final int keyCode) {
        if (this.currentTabItem == null) {
            return false;
        }
        if (action == 10 || action == 12) {
            if (keyCode == this.backwardTabKey) {
                this.selectTab(false, false);
                return true;
            } else if (keyCode == this.forwardTabKey) {
                this.selectTab(true, false);
                return true;
            }
        }
        return this.currentTabItem.getFocusManager().handleKey(action, keyCode);
    }

    protected final void notifyFocusChange(final Widget child, boolean lost) {
        if (lost) {
            this.onFocusLost(child);
        } else {
            this.onFocusGained(child);
        }
    }

    /**
     * Takes focus in its focus manager when one exists.
     */
    protected final void onAttached(final Widget child) {
        final FocusManager focusManager;
        if ((focusManager = this.getFocusManager()) != null) {
            focusManager.setFocused(this);
        }
    }

    /**
     * Static read of currentTabItem for other classes in the package.
     */
    static TabItem currentTabItemOf(TabFolder folder) {
        return folder.currentTabItem;
    }
}
