package unnamed;

/**
 * Implementers must define handle and all three lifecycle hooks, since none has a default.
 */
public interface Callback {
	
	public boolean handle(Object sender, Object[] params);
	
	public void onShow();
	
	public void onHide();
	
	public void onDestroy();
	
}
