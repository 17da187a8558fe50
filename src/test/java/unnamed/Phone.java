package unnamed;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.bluetooth.LocalDevice;

/**
 * A second phone: the game in a JVM of its own, on the emulated Bluetooth of the test's JVM (which
 * serves it over RMI, air()). It is driven by lines on its stdin (main below): "select label"
 * and "key code" act as GameDriver's, and each command is answered by one line "@@" and
 * what the phone shows then (state()).
 */
final class Phone {

	/** The RMI port of the test JVM's emulated Bluetooth. */
	private static String port;

	/** The test's player, who hosts. */
	private final String host;
	private final Process process;
	private final BufferedReader out;
	private final PrintWriter in;

	/**
	 * Starts the test's game and then the other phone, each signed up as a player of its own with
	 * the test's game-server stand-in.
	 */
	Phone(String nickname, String otherNickname) throws Exception {
		air();
		host = nickname;
		GameDriver.startRegistered(nickname);
		process = spawn("-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + StandIn.server.getHttpPort(), Phone.class.getName(), otherNickname);
		out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
		in = new PrintWriter(process.getOutputStream(), true);
		call("state");
	}

	/** Serves the test JVM's emulated Bluetooth over RMI, for the phones and programs of other JVMs. */
	static void air() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		port = String.valueOf(socket.getLocalPort());
		socket.close();
		System.setProperty("bluecove.emu.rmiRegistry", "true");
		System.setProperty("bluecove.emu.rmiRegistryPort", port);
	}

	/**
	 * Starts a Java program (JVM options, class, arguments) in a JVM of its own, on the emulated
	 * Bluetooth of the test's game, which must have started.
	 */
	static Process spawn(String... command) throws Exception {
		LocalDevice.getLocalDevice();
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

	/**
	 * The other phone searches for the hosts its picks choose (such as "Any host"); returns what it
	 * shows once the search ends.
	 */
	String search(String... picks) throws Exception {
		select("Bluetooth arena");
		select("Join a game");
		for (String pick : picks) {
			select(pick);
		}
		return await("challengers found");
	}

	/**
	 * The other phone searches, then joins the host's player named; the test's phone is asked.
	 * Returns what the other phone showed once its search ended.
	 */
	String join(String host) throws Exception {
		String found = search("Any host");
		select(host);
		await(null, "challenges you. Accept?");
		return found;
	}

	/** The test's phone hosts, the other joins, the host accepts: both are in the session. */
	void meet() throws Exception {
		host(false);
		join(host);
		GameDriver.key(GameDriver.SOFT1);
		await("GameChallengeScreen");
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

	/** The other phone: signs up as the player named, then follows the commands. */
	public static void main(String[] args) throws Exception {
		GameDriver.startRegistered(args[0]);
		BufferedReader commands = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line; (line = commands.readLine()) != null;) {
			String answer;
			try {
				String[] words = line.split(" ");
				if (line.startsWith("select ")) {
					GameDriver.select(line.substring(7));
				} else if (words[0].equals("key")) {
					GameDriver.key(Integer.parseInt(words[1]));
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
