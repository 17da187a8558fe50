/*
 * Tracks which widget under a root holds focus and routes input to it. A key goes first to the
 * focused widget, then to the pending shortcut widgets, and only then moves focus by direction.
 * moveFocus asks the widget tree for the next candidate and lets an enclosing scroll pane refuse
 * it or have the search enter it. Pointer events are hit-tested in root coordinates, and one
 * target is kept across consecutive type 22 events.
 */
package unnamed;

import java.util.Vector;

public class FocusManager {
	
	protected Widget root;
	
	/**
	 * When true, running off the end of the focus order clears focus and searches once more from
	 * the root.
	 */
	private boolean loop;
	protected Widget focused;
	
	/**
	 * Filled by registerShortcuts, kept free of duplicates, and scanned newest first.
	 */
	private Vector pending;
	
	private boolean firstTime = true;
	private Widget cachedTarget = null;
	
	public FocusManager(Widget root, boolean loop) {
		this.root = root;
		this.loop = loop;
	}
	
	public final void setLoop(boolean loop) {
		this.loop = loop;
	}
	
	public final Widget getFocused() {
		return focused;
	}
	
	public final void addPending(Widget w) {
		if(w != null) {
			if(pending == null) {
				pending = new Vector();
			}
			if(!pending.contains(w)) {
				pending.addElement(w);
			}
		}
	}
	
	/**
	 * A repeated widget is ignored. Otherwise the old one gets event 31 before the new one gets
	 * event 30, and focused is already updated when both run.
	 */
	public final void setFocused(Widget focused) {
		if(this.focused != focused) {
			final Widget oldFocused = this.focused;
			this.focused = focused;
			if (oldFocused != null) {
				oldFocused.handleFocusEvent((byte) 31);
			}
			if (this.focused != null) {
				this.focused.handleFocusEvent((byte) 30);
			}
		}
	}
	
	private void moveFocus(Widget focused, boolean forward, Alignment orientation, int level) {
		// At most one wrap-around retry
		if(level > 1) {
			return;
		}
		Widget next = (focused == null ? root : focused).getOtherFocus(root, focused, null, forward, orientation, true, true, true);
		if(next != null) {
			final ScrollPane scrollPane;
			if((scrollPane = org.kalmeo.kuix.core.Kuix.findScrollPane(next)) != null) {
				if(!scrollPane.acceptFocus(next, focused != null)) {
					// The scroll pane refuses focus for this child
					return;
				}
				// A focus container is not focused itself; the search goes on inside it, and an
				// empty one sends a looping search back to the root.
				if(scrollPane.isFocusContainer(next)) {
					final Widget nextChild;
					if((nextChild = next.getOtherFocus(root, next, null, forward, orientation, false, true, true)) == null) {
						if(loop) {
							setFocused(null);
							moveFocus(null, forward, orientation, level + 1);
						}
						return;
					}
					// Keeps next when the child is in the same scroll pane and is either unselected or
					// itself a focus container.
					if(!(org.kalmeo.kuix.core.Kuix.findScrollPane(nextChild) == scrollPane && (!scrollPane.isSelected(nextChild) || scrollPane.isFocusContainer(nextChild)))) {
						next = nextChild;
					}
				}
			}
			setFocused(next);
		} else if(loop || this.focused == null) {
			if(loop) {
				setFocused(null);
				moveFocus(null, forward, orientation, level + 1);
			}
		} else {
			final ScrollPane scrollPane;
			// Focus stays put and its scroll pane is asked again to accept it; the answer is
			// ignored.
			if ((scrollPane = org.kalmeo.kuix.core.Kuix.findScrollPane(this.focused)) != null) {
				scrollPane.acceptFocus(this.focused, true);
			}
		}
	}
	
	public final void requestFocus(boolean forward, Alignment orientation) {
		moveFocus(focused, forward, orientation, 0);
	}
	
	public final void clearFocus() {
		setFocused(null);
		requestFocus(true, null);
	}
	
	public boolean handleKey(byte type, int keyCode) {
		if(focused != null && focused.onKeyEvent(type, keyCode)) {
			return true;
		}
		// The pending list is emptied before root.registerShortcuts runs, on the first key and later only when
		// root.j() is true.
		if(root != null && (firstTime || root.j())) {
			if(pending != null) {
				pending.removeAllElements();
			}
			root.registerShortcuts(this, firstTime);
			firstTime = false;
		}
		boolean processDirectionKey = true;
		if(pending != null && !pending.isEmpty()) {
			Widget widget = null;
			// The first widget from the end that is interactive and passes both a checks gets
			// b(type, keyCode). True consumes the key; false ends the scan and lets the key fall
			// through.
			for(int i = pending.size() - 1; i >= 0; i--) {
				widget = (Widget) pending.elementAt(i);
				if(processDirectionKey && type == 10 && (widget.a(keyCode, (byte) 11) || widget.a(keyCode, (byte) 12))) {
					processDirectionKey = false;
				}
				if(widget != null && widget.isInteractive() && widget.a(type) && widget.a(keyCode, type)) {
					if(widget.b(type, keyCode)) {
						return true;
					}
					break;
				}
			}
		}
		if(!processDirectionKey) {
			// A pending widget is bound to this key, so focus is not moved
			return true;
		}
		// For types 10 and 12, key codes 1, 2, 4 and 8 move focus up, down, left and right; other
		// keys stay unhandled.
		switch(type) {
			case 10:
			case 12:
				switch(keyCode) {
					case 1:
						requestFocus(false, Alignment.TOP);
						return true;

					case 2:
						requestFocus(true, Alignment.BOTTOM);
						return true;

					case 4:
						requestFocus(false, Alignment.LEFT);
						return true;

					case 8:
						requestFocus(true, Alignment.RIGHT);
						return true;
				}
		}
		return false;
	}
	
	protected final boolean handleMenuKey(byte type, int keyCode) {
		switch(type) {
			case 10:
			case 12:
				if(keyCode == 32 || keyCode == 64) {
					// Once a current panel exists the key is consumed, even if the panel has no
					// menu for this code.
					final Screen dialog = root.getDesktop().getCurrentPanel();
					if(dialog != null) {
						final MenuContainer menuContainer = dialog.getMenu(keyCode); 
						if(menuContainer != null) {
							menuContainer.handleClick();
						}
						return true;
					}
				}
		}
		return false;
	}

	public boolean handlePointer(byte type, int eventX, int eventY) {
		// Convert the coordinates to the root's space
		Widget parent = root.parent;
		while(parent != null) {
			eventX -= parent.getX();
			eventY -= parent.getY();
			parent = parent.parent;
		}
		if(type == 22) {
			if(cachedTarget == null) {
				cachedTarget = root.getWidgetAt(eventX, eventY);
			}
			if(cachedTarget != null) {
				return cachedTarget.onPointerEvent(type, eventX, eventY);
			}
		} else {
			cachedTarget = null;
			final Widget eventTarget;
			if((eventTarget = root.getWidgetAt(eventX, eventY)) != null) {
				return eventTarget.onPointerEvent(type, eventX, eventY);
			}
		}
		return false;
	}
}
