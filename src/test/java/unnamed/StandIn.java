package unnamed;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import javax.microedition.lcdui.TextBox;

import gameserver.GameServer;

/**
 * The game-server stand-in for the sign-up and sign-in tests: started on free ports and reached
 * through the proxy setting, as the README's game command does; and the user's typing.
 */
final class StandIn {

	static GameServer server;

	static GameServer start() throws Exception {
		server = GameServer.start(0, 0, null);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getHttpPort()));
		return server;
	}

	/** The stand-in, with alice (password secret1) signed up, and the game's first run in English. */
	static Emulator firstRun() throws Exception {
		addUser(start(), "alice", "secret1");
		Emulator game = GameDriver.start(false);
		GameDriver.select("English");
		return game;
	}

	/** Signs a player up from another phone. */
	static void addUser(GameServer server, String nickname, String password) throws Exception {
		new URL("http://127.0.0.1:" + server.getHttpPort() + "/addUser.xml?nickname=" + URLEncoder.encode(nickname, "UTF-8") + "&password="
				+ URLEncoder.encode(password, "UTF-8")).openStream().close();
	}

	/**
	 * Sends a request to the stand-in as a player, from another phone: a form is posted when there
	 * is one. Returns the reply.
	 */
	static String call(String nickname, String password, String path, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getHttpPort() + path).openConnection();
		connection.setRequestProperty("Authorization", HttpUtil.basicAuth(nickname, password));
		if (form != null) {
			connection.setDoOutput(true);
			connection.getOutputStream().write(form.getBytes("UTF-8"));
		}
		return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}

	/** Types a text into the field of that id. */
	static void type(Emulator game, String id, String text) throws Exception {
		GameDriver.select(id);
		((TextBox) game.current()).setString(text);
		game.fire("OK");
		GameDriver.idle();
	}

	/** Fills the nickname and password fields (null leaves one as it is) and presses the button. */
	static void submit(Emulator game, String nickname, String password, String button) throws Exception {
		if (nickname != null) {
			type(game, "nick", nickname);
		}
		if (password != null) {
			type(game, "pw", password);
		}
		GameDriver.select(button);
	}

	/** Waits (up to 60 s) for a popup showing the text. */
	static void popup(String text) throws Exception {
		String shown = "";
		for (int i = 0; i < 3000 && shown.indexOf(text) < 0; i++) {
			Thread.sleep(20);
			shown = GameDriver.popup() instanceof PopupBox ? GameDriver.text(GameDriver.popup()).replace('\n', ' ') : "";
		}
		if (shown.indexOf(text) < 0) {
			throw new AssertionError("no " + text + " in " + shown);
		}
	}
}
