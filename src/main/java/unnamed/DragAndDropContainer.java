package unnamed;

public final class DragAndDropContainer extends Widget {

    public DragAndDropContainer() {
        super("dndcontainer");
    }

    /**
     * Code 22 starts a drag of the child, using key and modifier as x and y. Code 23
     * takes back the dragged child when the drag ends unconfirmed. Other codes are left unhandled.
     */
    public final boolean onPointerEvent(byte keyCode, int key, int modifier) {
        if (keyCode == 22) {
            this.getDesktop().startDrag(this.getChild(), key, modifier);
            this.finishLayout();
            return true;
        }
        if (keyCode == 23) {
            Widget closePopup;
            if ((closePopup = this.getDesktop().endDrag(false)) != null) {
                this.addChild(closePopup);
            }
            return true;
        }
        return false;
    }
}
