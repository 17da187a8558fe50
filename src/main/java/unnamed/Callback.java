package unnamed;

/**
 * Implementers must define handleAction and all three lifecycle hooks, since none has a default.
 */
public interface Callback {
	
	public boolean handleAction(Object sender, Object[] params);
	
	public void onShow();
	
	public void onHide();
	
	public void onLayoutChanged();
	
}
