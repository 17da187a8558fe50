package unnamed;

public final class DragAndDropContainer extends Widget {

    public DragAndDropContainer() {
        super("dndcontainer");
    }

    /**
     * Code 22 moves the child into a desktop popup, using key and modifier as x and y. Code 23
     * takes back a popup closed without confirmation. Other codes are left unhandled.
     */
    public final boolean onPointerEvent(byte keyCode, int key, int modifier) {
        if (keyCode == 22) {
            this.getDesktop().openPopup(this.getChild(), key, modifier);
            this.finishLayout();
            return true;
        }
        if (keyCode == 23) {
            Widget closePopup;
            if ((closePopup = this.getDesktop().closePopup(false)) != null) {
                this.addChild(closePopup);
            }
            return true;
        }
        return false;
    }
}
