package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * Chat in a session: bobby's line and his writing show on alice's screen; hers reaches him, with
 * her writing state; reporting the chat sends both lines to the server.
 */
public class ChatTest {

	@Test
	public void chatAndReport() throws Exception {
		RelayPeer bob = RelayPeer.session();
		bob.connection.sendChat("hi alice");
		bob.connection.sendChatState((byte) 1);
		Phone.await(null, "<bobby> hi alice Your opponent is writing...");

		StandIn.type(RelayPeer.game, "pndMsgTxt", "hello bob");
		assertEquals(1, bob.expect(37)[0]);
		GameDriver.select("Send");
		assertEquals(2, bob.expect(37)[0]);
		assertEquals("hello bob", new String(bob.expect(26), "UTF-8"));
		Phone.await(null, "<alice> hello bob");

		ByteArrayOutputStream server = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(server, true));
		try {
			RelayPeer.action("askReportChat");
			StandIn.popup("Send this chat to the moderators?");
			GameDriver.key(GameDriver.SOFT1);
			GamesTest.await(() -> server.toString().indexOf("hello bob") >= 0);
		} finally {
			System.setOut(out);
		}
		assertEquals(true, server.toString().indexOf("alice reports bobby:\n<bobby> hi alice\n<alice> hello bob\n") >= 0);
		StandIn.server.stop();
	}
}
