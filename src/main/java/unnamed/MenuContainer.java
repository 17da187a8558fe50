/*
 * Menu item that owns a MenuPopup, created on the first findChild("menupopup"). A submenu lives
 * inside a parent's MenuPopup, and getNestingDepth counts these levels. Only a top-level menu
 * closes every open menu popup before showing its own. goBack climbs to the top-level menu and
 * hides from there. findComponent and registerShortcuts reach into the popup as well.
 */
package unnamed;

import org.kalmeo.kuix.core.Kuix;

public class MenuContainer extends MenuItem {

    protected MenuPopup popupMenu;

    public MenuContainer() {
        this("menu");
    }

    public MenuContainer(String tagName) {
        super(tagName);
    }

    public final Widget findChild(String tagName) {
        if ("menupopup".equals(tagName)) {
            if (this.popupMenu == null) {
                this.popupMenu = new MenuPopup(this);
            }
            return this.popupMenu;
        }
        return super.findChild(tagName);
    }

    /**
     * Example: a menu inside the popup of a top-level menu returns 1, and the top-level menu
     * returns 0.
     */
    private int getNestingDepth() {
        if (this.parent instanceof MenuPopup) {
            return ((MenuPopup) this.parent).getMenu().getNestingDepth() + 1;
        }
        return 0;
    }

    public final Widget findComponent(String id) {
        Widget component;
        if ((component = super.findComponent(id)) == null && this.popupMenu != null) {
            return this.popupMenu.findComponent(id);
        }
        return component;
    }

    public final void registerShortcuts(FocusManager focusManager, boolean first) {
        super.registerShortcuts(focusManager, first);
        if (this.popupMenu != null) {
            this.popupMenu.registerShortcuts(focusManager, first);
        }
    }

    public void updatePosition() {
        // Places the popup at the bottom-right corner of this item.
        this.showPopupAt(this.getAnchorX() + this.getWidth(), this.getAnchorY() + this.getHeight());
    }

    public final void showPopupAt(int x, int y) {
        // Only a top-level menu calls closeMenuPopups before showing. Submenus skip it.
        if (this.getNestingDepth() == 0) {
            closeMenuPopups();
        }
        if (this.popupMenu != null) {
            this.popupMenu.showAt(this.getDesktop(), x, y);
        }
    }

    public final void hidePopup() {
        if (this.popupMenu != null) {
            this.popupMenu.goBack();
        }
    }

    public void goBack() {
        if (this.parent != null && this.parent instanceof MenuPopup) {
            ((MenuPopup) this.parent).getMenu().goBack();
        } else {
            this.hidePopup();
        }
    }

    protected static void closeMenuPopups() {
        // Removes every widget tagged "menupopup" from the desktop's popup layer.
        Kuix.getCanvas().getDesktop().removeWidgetsNamed("menupopup");
    }

    public final void dispose() {
        super.dispose();
        this.hidePopup();
        if (this.popupMenu != null) {
            this.popupMenu.dispose();
        }
    }

    public final void removeAllChildren() {
        super.removeAllChildren();
        if (this.popupMenu != null) {
            // The popup reference is dropped, so the next findChild("menupopup") builds a new one.
            this.popupMenu.removeAllChildren();
            this.popupMenu = null;
        }
    }

    public boolean handleClick() {
        if (this.popupMenu != null) {
            // A popup without a parent is not shown yet, so it opens; the click counts as handled
            // either way.
            if (this.popupMenu.parent == null) {
                this.updatePosition();
            }
            return true;
        }
        return super.handleClick();
    }
}
