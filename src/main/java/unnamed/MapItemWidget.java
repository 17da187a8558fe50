package unnamed;

public final class MapItemWidget extends FocusableWidget {

    public MapItemWidget() {
        super("mapitem");
    }

    public final boolean onKeyEvent(byte type, int keyCode) {
        switch (type) {
            case 10:
            case 12:
                // Keys 1 and 4 expand the host, and 2 and 8 collapse it. Anything else
                // goes to the base handler.
                switch (keyCode) {
                    case 1:
                    case 4: {
                        getHost().setExpanded(true, null);
                        return true;
                    }
                    case 2:
                    case 8: {
                        getHost().setExpanded(false, null);
                        return true;
                    }
                }
        }
        return super.onKeyEvent(type, keyCode);
    }

    private static final String[] states = new String[]{"hover", "disabled", "expanded"};

    private boolean expanded;

    /**
     * The widget that shows this item's details: the item itself.
     */
    private MapItemWidget getHost() {
        return this;
    }

    /**
     * Shows the details or hides them: the "expanded" state of the style sheet.
     */
    private void setExpanded(boolean expanded, Object unused) {
        this.expanded = expanded;
        invalidate(true);
    }

    public final String[] getStates() {
        return states;
    }

    public final boolean isInState(String state) {
        return "expanded".equals(state) ? expanded : super.isInState(state);
    }
}
