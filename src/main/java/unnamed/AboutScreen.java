/*
 * Shows the about screen, loaded from /about_s.xml with a DebugInfoProvider, and removes it from
 * the frame handler on the "back" action. The free-memory figure is read once, when the class
 * loads.
 */
package unnamed;

public final class AboutScreen extends BaseScreen {

    /**
     * Stays -1 when the platform property is absent or is not a number.
     */
    private static long freeMemory = -1;

    static {
        String m = System.getProperty("com.nokia.memoryramfree");
        if (m != null) {
            try {
                freeMemory = Long.parseLong(m);
            } catch (NumberFormatException ignored) {}
        }
    }

	public final boolean handleAction(Object source, Object[] results) {
		if("back".equals(source)) {
			org.kalmeo.kuix.core.Kuix.getFrameHandler().removeFrame(this);
			return false;
		}
		return true;
	}

	public final void onShow() {
		dialog = org.kalmeo.kuix.core.Kuix.loadScreen("/about_s.xml", new DebugInfoProvider(this));
		showScreen();
		System.gc();
	}
    
    public static long getFreeMemory() {
        return freeMemory;
    }
}
