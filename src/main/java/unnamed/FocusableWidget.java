package unnamed;

/**
 * A widget that can take the focus and can be enabled or disabled.
 */
public class FocusableWidget extends Widget {

    /**
     * The order matches the states tested in isInState: "hover" reports focus, and "disabled"
     * reports not enabled.
     */
    private static String[] stateNames = new String[]{ "hover", "disabled" };

    protected boolean focusable = true;
    
    private boolean focused = false;

    private String onFocusHandler;

    private String onLostFocusHandler;

    private boolean enabled = true;

    private boolean focusPending = false;

    /**
     * Creates an unnamed "focusable" widget.
     * 
     * @see Widget#Widget()
     */
    public FocusableWidget() {
        super();
    }

    /**
     * Creates a named and "focusable" widget.
     * 
     * @see Widget#Widget(String)
     */
    public FocusableWidget(final String tagName) {
        super(tagName);
    }

    public boolean setAttribute(final String name, final String value) {
        if ("onfocus".equals(name)) {
            onFocusHandler = value;
            return true;
        } else if ("onlostfocus".equals(name)) {
            onLostFocusHandler = value;
            return true;
        } else if ("enabled".equals(name)) {
            setEnabled(BooleanUtil.parseBool(value));
            return true;
        } else if ("focusable".equals(name)) {
            setFocusable(BooleanUtil.parseBool(value));
            return true;
        } else if ("focused".equals(name)) {
            // A false "focused" value does nothing; it never removes focus.
            if (BooleanUtil.parseBool(value)) {
                requestFocus();
            }
            return true;
        }
        return super.setAttribute(name, value);
    }

    public Object getAttribute(final String name) {
        if ("focused".equals(name)) {
            return BooleanUtil.toText(focused);
        }
        return super.getAttribute(name);
    }

    /**
     * Sets whether or not this widget is focusable.
     * 
     * @param focusable
     */
    public final void setFocusable(final boolean focusable) {
        this.focusable = focusable;
        // Turning focusability off also gives up the focus if this widget holds it.
        if (!focusable) {
            releaseFocus();
        }
    }

    /**
     * Gets whether or not this widget is focusable.
     * 
     * @return <code>true</code> if focusable
     */
    public boolean isFocusable() {
        return focusable;
    }

    /**
     * Gets whether or not this widget is focused.
     * 
     * @return <code>true</code> if focused
     */
    public final boolean isFocused() {
        return focused;
    }

    /**
     * Gets whether or not this widget is enabled.
     * 
     * @return <code>true</code> if enabled
     */
    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets whether or not this widget is enabled.
     * 
     * @param enabled
     */
    public final void setEnabled(final boolean enabled) {
        this.enabled = enabled;
        // The widget is repainted because the "disabled" state changes. A disabled widget is also
        // not interactive.
        invalidate(true);
    }
    
    public void setVisible(final boolean visible) {
        // Focus is given up before the parent changes visibility.
        if (!visible) {
            releaseFocus();
        }
        
       super.setVisible(visible);
    }

    public final boolean isInteractive() {
        return super.isInteractive() && enabled;
    }

    public String[] getStates() {
        return stateNames;
    }

    public boolean isInState(final String state) {
        if ("hover".equals(state)) {
            return focused;
        } else if ("disabled".equals(state)) {
            return !enabled;
        }
        return false;
    }
    
    /**
     * Gives the focus away if this widget holds it.
     */
    private void releaseFocus() {
        // The focus manager is asked to move focus, first with true and then with false. If the focus
        // still stays on this widget, it is cleared outright.
        if (focused) {
            FocusManager focusManager = getFocusManager();
            
            if (focusManager != null) {
                focusManager.requestFocus(true, null);
                
                if (focusManager.getFocused() == this) {
                    focusManager.requestFocus(false, null);

                    if (focusManager.getFocused() == this) {
                        focusManager.setFocused(null);
                    }
                }
            }
        }
    }
    
    public final void detach() {
        // Focus is released before the widget is detached.
        releaseFocus();
        super.detach();
    }

    /**
     * Focuses this widget, or marks the focus as pending until the widget
     * is attached.
     */
    public final void requestFocus() {
        // Ignored when not focusable. Without a focus manager the request is kept pending and
        // replayed by onAttached.
        if (isFocusable()) {
            final FocusManager focusManager = getFocusManager();
            if (focusManager != null) {
                ScrollPane scrollPane;
                if ((scrollPane
                        = org.kalmeo.kuix.core.Kuix.findScrollPane(this)) != null) {
                    // The scroll pane scrolls this widget into view before the focus moves to it.
                    scrollPane.acceptFocus(this, false);
                }

                focusManager.setFocused(this);
            } else {
                focusPending = true;
            }
        }
    }

    public final boolean handleFocusEvent(final byte type) {
        switch (type) {
        // Type 30 marks the widget focused and 31 marks it unfocused. Both repaint, run the
        // optional handler and notify listeners before consuming the event.
        case 30:
            focused = true;
            invalidate(true);
            if (onFocusHandler != null) {
                org.kalmeo.kuix.core.Kuix.sendAction(org.kalmeo.kuix.core.Kuix
                        .parseAction(onFocusHandler, this));
            }
            notifyFocusChange(this, false);
            return true;
        case 31:
            focused = false;
            invalidate(true);
            if (onLostFocusHandler != null) {
                org.kalmeo.kuix.core.Kuix.sendAction(org.kalmeo.kuix.core.Kuix.parseAction(
                        onLostFocusHandler, this));
            }
            notifyFocusChange(this, true);
            return true;
        }
        return super.handleFocusEvent(type);
    }

    public boolean onPointerEvent(final byte type, final int x, final int y) {
        if (isFocusable()) {
            // Type 20 is consumed only by focusable widgets. The scroll pane sees it first, then the
            // widget takes focus.
            if (type == 20) {
                ScrollPane scrollPane = null;
                if ((scrollPane 
                        = org.kalmeo.kuix.core.Kuix.findScrollPane(this)) != null) {
                    scrollPane.onPointerEvent(type, x, y);
                }
                
                requestFocus();
                return true;
            }
        }
        return super.onPointerEvent(type, x, y);
    }

    protected void onAttached(final Widget newParent) {
        // A focus request made while detached is applied on attach.
        if (focusPending) {
            focusPending = false;
            requestFocus();
        }
    }

}
