package unnamed;

public final class DragAndDropContainer extends Widget {

    public DragAndDropContainer() {
        super("dndcontainer");
    }

    /**
     * Code 22 starts a drag of the child, at x and y. Code 23
     * takes back the dragged child when the drag ends unconfirmed. Other codes are left unhandled.
     */
    public final boolean onPointerEvent(byte type, int x, int y) {
        if (type == 22) {
            this.getDesktop().startDrag(this.getChild(), x, y);
            this.finishLayout();
            return true;
        }
        if (type == 23) {
            Widget dragged;
            if ((dragged = this.getDesktop().endDrag(false)) != null) {
                this.addChild(dragged);
            }
            return true;
        }
        return false;
    }
}
