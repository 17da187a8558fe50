/*
 * Drags a widget across the screen: attachChild centres the drag rectangle on the pointer and
 * adopts the widget, which puts this handler onto the owner's popup layer. Pointer events keep it
 * centred, and removing the child clears hovered and detaches the handler.
 */
package unnamed;

/**
 * Carries a dragged widget. Its screen position is kept in the rectangle that
 * Desktop.getDragLayoutData returns for owner.
 */
final class DragHandler extends Widget {
	private Widget hovered;
	private final Desktop owner;
	
	DragHandler(Desktop owner) {
		this.owner = owner;
	}

	public final LayoutData getLayoutData() {
		return Desktop.getDragLayoutData(this.owner);
	}

	protected final void attachChild(Widget child, int positionX, int positionY) {
		if (parent == null) {
			Desktop.getDragLayoutData(this.owner).x = positionX - child.getWidth() / 2;
			Desktop.getDragLayoutData(this.owner).y = positionY - child.getHeight() / 2;
			// hovered is the child's parent from before super.addChild.
			this.hovered = child.parent;
			super.addChild(child);
		}
	}
	
	/**
	 * Plain addChild does nothing, so children come only through attachChild.
	 */
	public final Widget addChild(Widget child) {
		return this;
	}

	public final Widget getHovered() {
		return this.hovered;
	}

	public final boolean onPointerEvent(byte type, int x, int y) {
		// Centres on the pointer. For example, a 40x20 handler at (100,50) goes to (80,40).
		Desktop.getDragLayoutData(this.owner).x = x - getWidth() / 2;
		Desktop.getDragLayoutData(this.owner).y = y - getHeight() / 2;
		invalidate();
		return true;
	}

	protected final void onChildAdded(Widget draggedWidget) {
		Desktop.getPopupLayer(this.owner).addChild(this);
	}

	protected final void onChildRemoved(Widget draggedWidget) {
		this.hovered = null;
		detach();
	}
}
