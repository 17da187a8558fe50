package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.nordetec.MainMidlet;

import gameserver.GameServer;

/**
 * The PC bridge turned on from the welcome screen, with the bridge stand-in on the emulated
 * Bluetooth: a new player signs up, each request going over Bluetooth to the bridge, which alone
 * reaches the game-server stand-in (only its JVM has the proxy setting).
 */
public class BridgeTest {

	@Test
	public void signUpThroughBridge() throws Exception {
		GameServer server = GameServer.start(0, 0, null);
		Phone.air();
		Emulator game = GameDriver.start(false);
		Process bridge = Phone.spawn("-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + server.getHttpPort(), "bridge.PcBridge");
		try {
			BridgeNotFoundTest.ready(bridge);
			GameDriver.select("English");
			BridgeNotFoundTest.bridgeOn();
			Phone.await(null, "Found the PC bridge.");
			GameDriver.key(GameDriver.SOFT1);
			Phone.await(null, "Searching for the PC bridge...");
			GameDriver.key(GameDriver.SOFT1);
			GameDriver.select("New player");
			StandIn.submit(game, "bobby", "secret2", "Create player");
			Phone.await(null, "Done! Your player is ready.");
			assertEquals("bobby", MainMidlet.account.getAccountUser().getName());
		} finally {
			bridge.destroy();
			server.stop();
		}
	}
}
