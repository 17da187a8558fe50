package unnamed;

public final class MapItemScreen extends FocusableWidget {

    public MapItemScreen() {
        super("mapitem");
    }

    public final boolean onKeyPressed(byte keyCode, int gameAction) {
        switch (keyCode) {
            case 10:
            case 12:
                // Game actions 1 and 4 expand the host, and 2 and 8 collapse it. Anything else
                // goes to the base handler.
                switch (gameAction) {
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
        return super.onKeyPressed(keyCode, gameAction);
    }    
    
}
