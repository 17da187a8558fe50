package unnamed;

import org.kalmeo.kuix.core.KuixMIDlet;

/**
 * What the about screen shows: "version", "platform", "freeMemory" (the device's, else the VM's)
 * and "totalMemory", in KB.
 */
public final class DebugInfoProvider extends Entity {

	public DebugInfoProvider(AboutScreen screen) {
	}

	protected final Object getProperty(String name) {
		if ("version".equals(name)) {
			return KuixMIDlet.getDefault().getAppVersion();
		}
		if ("platform".equals(name)) {
			return System.getProperty("microedition.platform");
		}
		if ("freeMemory".equals(name)) {
			long free = AboutScreen.getFreeMemory();
			return String.valueOf((free >= 0 ? free : Runtime.getRuntime().freeMemory()) / 1024);
		}
		if ("totalMemory".equals(name)) {
			return String.valueOf(Runtime.getRuntime().totalMemory() / 1024);
		}
		return null;
	}
}
