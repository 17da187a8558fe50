package unnamed;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.bluetooth.LocalDevice;

import org.nordetec.debug.DebugDataFactory;

/**
 * A second phone: the game in a JVM of its own, on the emulated Bluetooth of the test's JVM (which
 * serves its air over RMI), with the debug MIDlet's next preset user, so the two users differ. It
 * is driven by lines on its stdin (main below): "select label" and "key code" act as
 * GameDriver's, and each command is answered by one line "@@" and what the phone shows (state()).
 */
final class Phone {

	/** The RMI port of the test JVM's emulated Bluetooth. */
	private static String port;

	private final Process process;
	private final BufferedReader out;
	private final PrintWriter in;

	/** Starts the test's game (preset user 0) and then the other phone (preset 1). */
	Phone() throws Exception {
		startHere(true);
		process = spawn(Phone.class.getName());
		out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
		in = new PrintWriter(process.getOutputStream(), true);
		call("state");
	}

	/**
	 * Starts the test's game (with the preset user 0, or at its first run), on emulated Bluetooth
	 * that other JVMs join over RMI.
	 */
	static Emulator startHere(boolean withUser) throws Exception {
		ServerSocket socket = new ServerSocket(0);
		port = String.valueOf(socket.getLocalPort());
		socket.close();
		System.setProperty("bluecove.emu.rmiRegistry", "true");
		System.setProperty("bluecove.emu.rmiRegistryPort", port);
		preset(0);
		Emulator game = GameDriver.start(withUser);
		LocalDevice.getLocalDevice();
		return game;
	}

	/** Starts a Java program (JVM options, class, arguments) in a JVM of its own, on that Bluetooth. */
	static Process spawn(String... command) throws Exception {
		List<String> line = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
				"-Dbluecove.stack=emulator", "-Dbluecove.emu.rmiRegistryPort=" + port, "-cp", System.getProperty("java.class.path")));
		line.addAll(Arrays.asList(command));
		return new ProcessBuilder(line).redirectErrorStream(true).start();
	}

	/** Sends a command to the other phone and returns what it shows then. */
	String call(String command) throws Exception {
		in.println(command);
		for (String line; (line = out.readLine()) != null;) {
			if (line.startsWith("@@!")) {
				throw new AssertionError("other phone: " + line.substring(3).replace("\\n", "\n"));
			} else if (line.startsWith("@@")) {
				return line.substring(2).replace("\\n", "\n");
			}
		}
		throw new AssertionError("the other phone ended");
	}

	void select(String label) throws Exception {
		call("select " + label);
	}

	/** Waits until the other phone shows a text, and returns all it shows. */
	String await(String text) throws Exception {
		return await(this, text);
	}

	/**
	 * Waits (60 s at most) until a phone (null: the test's) shows a text (lines and words compared
	 * alike); returns all it shows, one line.
	 */
	static String await(Phone phone, String text) throws Exception {
		String state = "";
		for (int i = 0; i < 600 && state.indexOf(text) < 0; i++) {
			Thread.sleep(100);
			state = (phone == null ? state() : phone.call("state")).replace('\n', ' ');
		}
		if (state.indexOf(text) < 0) {
			throw new AssertionError("no " + text + " in " + state);
		}
		return state;
	}

	/** The test's phone hosts a game, to its friends only or to all. */
	static void host(boolean friendsOnly) throws Exception {
		GameDriver.select("Bluetooth arena");
		GameDriver.select("Host a game");
		GameDriver.key(friendsOnly ? GameDriver.SOFT1 : GameDriver.SOFT2);
		await(null, "Waiting for a challenger");
	}

	/** The other phone searches for any host; returns what it shows once the search ends. */
	String search() throws Exception {
		select("Bluetooth arena");
		select("Join a game");
		select("Any host");
		return await("challengers found");
	}

	/** The top frame's class, then the texts of the screen and of the top popup. */
	static String state() {
		Widget popup = GameDriver.popup();
		return GameDriver.frame().getClass().getSimpleName() + "\n" + GameDriver.text(GameDriver.screen())
				+ (popup != null ? GameDriver.text(popup) : "");
	}

	void close() {
		process.destroy();
	}

	private static void preset(int index) throws Exception {
		Field field = DebugDataFactory.class.getDeclaredField("presetIndex");
		field.setAccessible(true);
		field.setInt(null, index);
	}

	public static void main(String[] args) throws Exception {
		preset(1);
		GameDriver.start(true);
		BufferedReader commands = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line; (line = commands.readLine()) != null;) {
			String answer;
			try {
				if (line.startsWith("select ")) {
					GameDriver.select(line.substring(7));
				} else if (line.startsWith("key ")) {
					GameDriver.key(Integer.parseInt(line.substring(4)));
				}
				answer = "@@" + state();
			} catch (Throwable t) {
				answer = "@@!" + t;
			}
			System.out.println(answer.replace("\n", "\\n"));
		}
		System.exit(0);
	}
}
