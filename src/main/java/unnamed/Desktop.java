/*
 * Root widget that holds one current panel as its only regular child, a popup layer drawn above
 * it, a stack of focus screens and a drag handler. setCurrentPanel swaps the panel through
 * super.addChild, because the public addChild is overridden to add nothing. onChildAdded and
 * onChildRemoved keep rootScreen in step with the panel's focus manager. getTopScreen returns the
 * last pushed screen, falling back to rootScreen when the stack is empty. findComponent searches
 * the panel tree before the popup layer. paint draws the background, the panel and an optional
 * hatched overlay, then draws the popup layer last so popups stay on top.
 */
package unnamed;

import java.util.Stack;

import javax.microedition.lcdui.Graphics;

import org.kalmeo.kuix.core.Kuix;

public final class Desktop extends Widget {

    private final StaticLayoutData dragLayoutData;
    /**
     * FocusManager entries; pushScreen keeps them free of duplicates.
     */
    private final Stack screenStack;
    /**
     * Focus manager of the current panel, set in onChildAdded and cleared in onChildRemoved.
     */
    private FocusManager rootScreen;
    private final PopupLayer popupLayer;
    private Screen currentPanel;
    private final DragHandler dragHandler;

    public Desktop() {
        super("desktop");
        this.dragLayoutData = new StaticLayoutData(null, -1, -1);
        this.screenStack = new Stack();
        this.rootScreen = null;
        this.popupLayer = new PopupLayer(this);
        this.dragHandler = new DragHandler(this);
    }

    /**
     * The popup layer gets the same bounds so popups are placed over the whole desktop.
     */
    public final void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        this.popupLayer.setBounds(x, y, width, height);
    }

    /**
     * Always visible and attached, so checks that climb the widget tree treat the root as shown.
     */
    public final boolean isVisible() {
        return true;
    }

    public final boolean isAttached() {
        return true;
    }

    public final Desktop getDesktop() {
        return this;
    }

    public final Screen getCurrentPanel() {
        return this.currentPanel;
    }

    /**
     * Setting the same panel again does nothing; otherwise the old panel is detached and any open
     * menu popups are closed before the new one is added.
     */
    public final void setCurrentPanel(Screen currentPanel) {
        if (this.currentPanel == currentPanel) {
            return;
        }
        if (this.currentPanel != null) {
            this.currentPanel.detach();
        }
        MenuContainer.closeMenuPopups();
        Transition transition;
        if (currentPanel != null && (transition = currentPanel.getTransition()) != null && this.currentPanel != null) {
            Kuix.getCanvas();
        }
        this.currentPanel = currentPanel;
        if (currentPanel != null) {
            // Uses super.addChild because this class's own addChild returns null without adding.
            super.addChild(currentPanel);
        }
    }

    public final Widget findComponent(String id) {
        Widget component;
        if ((component = super.findComponent(id)) == null) {
            component = this.popupLayer.findComponent(id);
        }
        return component;
    }

    public final FocusManager getFocusManager() {
        return null;
    }

    public final FocusManager getTopScreen() {
        if (this.screenStack.isEmpty()) {
            return this.rootScreen;
        }
        return (FocusManager) this.screenStack.lastElement();
    }

    /**
     * Null or already stacked screens are ignored; a new screen with no focused widget gets
     * clearFocus.
     */
    public final void pushScreen(FocusManager screen) {
        if (screen != null && !this.screenStack.contains(screen)) {
            this.screenStack.push(screen);
            if (screen.getFocused() == null) {
                screen.clearFocus();
            }
        }
    }

    /**
     * Removes that instance wherever it sits in the stack; an absent screen leaves the stack
     * unchanged.
     */
    public final void removeScreen(FocusManager screen) {
        this.screenStack.removeElement(screen);
    }

    public final Layout getLayout() {
        return GridLayout.DEFAULT;
    }

    public final LayoutData getLayoutData() {
        return null;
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

    public final void startDrag(Widget widget, int x, int y) {
        if (widget != null) {
            this.dragHandler.attachChild(widget, x, y);
        }
    }

    public final Widget getDragged() {
        return this.dragHandler.getChild();
    }

    /**
     * A confirmed end of the drag with a hovered target moves the dragged widget into that
     * target. Otherwise the dragged widget is removed. The dragged widget, possibly null, is
     * returned either way.
     */
    public final Widget endDrag(boolean confirmed) {
        Widget dragged = this.dragHandler.getChild();
        Widget hovered = this.dragHandler.getHovered();
        if (confirmed && hovered != null) {
            hovered.addChild(dragged);
        } else if (dragged != null) {
            // Without a confirmed target the widget is detached; DragAndDropContainer calls
            // endDrag(false) and re-adds the returned widget to itself.
            dragged.detach();
        }
        return dragged;
    }

    public final void addWidget(Widget widget) {
        this.popupLayer.addChild(widget);
    }

    /**
     * The next sibling is saved before detach so the walk goes on from the old neighbour even if
     * detaching changes the links.
     */
    public final void removeWidgetsNamed(String tagName) {
        Widget child = this.popupLayer.getChild();
        while (child != null) {
            if (tagName.equals(child.getTagName())) {
                Widget nextSibling = child.nextSibling;
                child.detach();
                child = nextSibling;
            } else {
                child = child.nextSibling;
            }
        }
    }

    /**
     * Adds nothing and returns null; panels enter only through setCurrentPanel.
     */
    public final Widget addChild(Widget widget) {
        return null;
    }

    /**
     * Clears focus on the top screen first, then empties the stack and removes the panel.
     */
    public final void removeAllChildren() {
        FocusManager topScreen;
        if ((topScreen = this.getTopScreen()) != null) {
            topScreen.setFocused(null);
        }
        this.screenStack.removeAllElements();
        this.setCurrentPanel(null);
    }

    /**
     * Also asks the canvas to revalidate on the next frame.
     */
    public final void invalidate(Widget widget) {
        super.invalidate(widget);
        Kuix.getCanvas().revalidateNextFrame();
    }

    public final void refreshLayout() {
        this.updateLayout();
    }

    protected final void updateLayout() {
        super.updateLayout();
        this.popupLayer.updateLayout();
    }

    protected final void repaintRegion(int x, int y, int width, int height) {
        Kuix.getCanvas().repaintRegion(x, y, width, height);
    }

    public final void paint(Graphics graphics) {
        // Without a background the area is filled white (RGB 16777215) before children paint.
        if (this.getBackground() == null) {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        }
        super.paint(graphics);
        if (this.popupLayer.getFocused() != null) {
            Color grayedColor = this.popupLayer.getFocused().getGrayedColor();
            if (grayedColor != null) {
                int height = this.getHeight();
                Widget focused;
                if ((focused = this.popupLayer.getFocused()) instanceof MenuPopup) {
                    MenuPopup menuPopup = (MenuPopup) focused;
                    MenuContainer menuContainer;
                    // Walks up through nested popups. If the chain reaches a ScreenMenu and
                    // the panel shows its bottom bar, the hatched height shrinks by that bar's height.
                    while (menuPopup != null) {
                        if ((menuContainer = menuPopup.getMenu()) instanceof ScreenMenu) {
                            if (this.currentPanel != null && this.currentPanel.isBottomBarShown()) {
                                height -= this.currentPanel.getBottomBar().getHeight();
                            }
                            break;
                        }
                        if (menuContainer != null && menuContainer.parent instanceof MenuPopup) {
                            menuPopup = (MenuPopup) menuContainer.parent;
                            continue;
                        }
                        break;
                    }
                }
                // Example: width 240, height 300 gives max 300 and min 240; the first loop draws
                // lines from (v,0) to (0,v) for v = 0, 2, ..., 298 and leaves value at 300; the
                // second draws lines from (300,j) to (j,300) for j = 0, 2, ..., 238.
                int max = Math.max(this.getWidth(), height);
                int min = Math.min(this.getWidth(), height);
                graphics.setColor(grayedColor.getRgb());
                // diagonal hatching behind the focused overlay
                int value;
                for (value = 0; value < max; value += 2) {
                    graphics.drawLine(value, 0, 0, value);
                }
                for (int j = 0; j < min; j += 2) {
                    graphics.drawLine(value, j, j, value);
                }
            }
        }
        // Painted after the hatching so popups cover it.
        this.popupLayer.paint(graphics);
    }

    public final void render(Graphics graphics) {
        paintBackground(graphics);
    }

    protected final void onChildAdded(Widget widget) {
        FocusManager activeScreen;
        if ((activeScreen = widget.getFocusManager()) != null) {
            this.rootScreen = activeScreen;
        }
    }

    protected final void onChildRemoved(Widget widget) {
        this.rootScreen = null;
    }

    /**
     * Counts only pushed screens; rootScreen alone gives false.
     */
    public final boolean hasScreens() {
        if (!this.screenStack.empty()) {
            return true;
        }
        return false;
    }

    /**
     * Package-level accessors for helper classes such as the drag handler and popup layer.
     */
    static StaticLayoutData getDragLayoutData(Desktop desktop) {
        return desktop.dragLayoutData;
    }

    static PopupLayer getPopupLayer(Desktop desktop) {
        return desktop.popupLayer;
    }
}
