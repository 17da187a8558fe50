package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Test harness: runs a MIDlet of this suite in-process on MicroEmulator's headless device, with
 * the record stores in memory and JSR-75 files under a temporary folder ({@link #files}; the URL
 * file:///x/ is its subfolder x). The suite's properties (MIDlet-Name, -Vendor, -Version) come
 * from the system properties midlet.name, midlet.vendor and midlet.version that the pom hands the
 * tests. MIDlet classes are loaded by the test's own class loader, so their statics live as long
 * as the test JVM: the pom gives each test class a JVM of its own.
 */
public final class Emulator {

	/** The running MIDlet; null when the emulator was started without one. */
	public final MIDlet midlet;

	/** Root folder of the emulated file system. */
	public final File files;

	private static RecordStoreManager stores;

	private Emulator(MIDlet midlet, File files) {
		this.midlet = midlet;
		this.files = files;
	}

	/**
	 * Starts the named MIDlet class, or only the emulator (its launcher) when the name is null,
	 * and waits (up to 30 s) until it shows its first screen.
	 */
	public static Emulator start(String midletClass) throws Exception {
		File files = File.createTempFile("emulator", "");
		files.delete();
		files.mkdirs();
		File jad = new File(files, "suite.jad");
		FileWriter out = new FileWriter(jad);
		out.write("MIDlet-Name: " + System.getProperty("midlet.name", "Phone Game") + "\n"
				+ "MIDlet-Vendor: " + System.getProperty("midlet.vendor", "Phone Game Developers") + "\n"
				+ "MIDlet-Version: " + System.getProperty("midlet.version", "1.0.0") + "\n");
		out.close();

		Headless headless = new Headless();
		Field field = Headless.class.getDeclaredField("emulator");
		field.setAccessible(true);
		Common common = (Common) field.get(headless);
		List<String> args = new ArrayList<String>(Arrays.asList("--rms", "memory", "--appclassloader", "system"));
		if (midletClass != null) {
			args.addAll(Arrays.asList(midletClass, "--propertiesjad", jad.getPath()));
		}
		common.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
				J2SEDevice.class);
		// A later MIDlet of the same test sees the record stores of the earlier ones, as in one suite.
		if (stores != null) {
			common.setRecordStoreManager(stores);
		}
		stores = common.getRecordStoreManager();
		Map<String, String> fileSystem = new HashMap<String, String>();
		fileSystem.put("fsRoot", files.getPath());
		common.registerImplementation("org.microemu.cldc.file.FileSystem", fileSystem, false);
		common.initMIDlet(true);

		for (int i = 0; i < 600; i++) {
			MIDlet current = MIDletBridge.getCurrentMIDlet();
			if (current != null && (midletClass == null || current.getClass().getName().equals(midletClass))
					&& display().getCurrent() != null) {
				return new Emulator(midletClass == null ? null : current, files);
			}
			Thread.sleep(50);
		}
		throw new AssertionError("MIDlet did not start: " + midletClass);
	}

	private static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** The screen shown now. */
	public Displayable current() {
		return display().getCurrent();
	}

	/**
	 * Fires the command with this label on the current screen, as the user picks it from the menu.
	 * An alert on top is dismissed first, as the user does.
	 */
	public void fire(String label) throws Exception {
		Displayable screen = current();
		if (screen instanceof Alert && command(screen, label) == null) {
			display().commandAction(Alert.DISMISS_COMMAND, screen);
			for (int i = 0; i < 100 && current() == screen; i++) {
				Thread.sleep(20);
			}
			screen = current();
		}
		Command command = command(screen, label);
		if (command == null) {
			throw new AssertionError("no command " + label + " on " + screen);
		}
		display().commandAction(command, screen);
	}

	private static Command command(Displayable screen, String label) throws Exception {
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		for (Object command : (Vector<?>) commands.invoke(screen)) {
			if (((Command) command).getLabel().equals(label)) {
				return (Command) command;
			}
		}
		return null;
	}

	/** The text of the current screen: an alert's text, or the texts of a form's items. */
	public String text() {
		Displayable screen = current();
		if (screen instanceof Alert) {
			return ((Alert) screen).getString();
		}
		StringBuilder text = new StringBuilder();
		Form form = (Form) screen;
		for (int i = 0; i < form.size(); i++) {
			text.append(((StringItem) form.get(i)).getText());
		}
		return text.toString();
	}
}
