package unnamed;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;

/**
 * The PC bridge turned on from the welcome screen with no bridge around: the search tells so, and
 * the sign-up's request then fails with the same message instead of going out directly. Once the
 * bridge stand-in runs, turning the bridge on again searches anew and finds it.
 */
public class BridgeNotFoundTest {

	@Test
	public void noBridgeThenFound() throws Exception {
		Phone.air();
		Emulator game = GameDriver.start(false);
		GameDriver.select("English");
		bridgeOn();
		Phone.await(null, "No PC bridge found.");
		GameDriver.key(GameDriver.SOFT1);
		GameDriver.key(GameDriver.SOFT1);
		GameDriver.select("New player");
		StandIn.submit(game, "bobby", "secret2", "Create player");
		Phone.await(null, "No PC bridge found.");
		GameDriver.key(GameDriver.SOFT1);
		GameDriver.key(GameDriver.SOFT1);

		Process bridge = Phone.spawn("bridge.PcBridge");
		try {
			ready(bridge);
			bridgeOn();
			Phone.await(null, "Found the PC bridge.");
		} finally {
			bridge.destroy();
		}
	}

	/** Waits until the bridge stand-in says it is ready. */
	static void ready(Process bridge) throws Exception {
		BufferedReader out = new BufferedReader(new InputStreamReader(bridge.getInputStream()));
		while (out.readLine().indexOf("PC bridge ready") < 0) {
		}
	}

	/** Asks for the bridge on the welcome screen and answers yes; the relay's absence is told last. */
	static void bridgeOn() throws Exception {
		GameDriver.select("Connect through a PC");
		GameDriver.key(GameDriver.SOFT1);
		Phone.await(null, "The PC bridge has no online arena relay.");
		GameDriver.key(GameDriver.SOFT1);
	}
}
