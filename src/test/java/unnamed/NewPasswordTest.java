package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.nordetec.MainMidlet;

import gameserver.GameServer;

/**
 * A request refused with 401 (its password was changed elsewhere) shows the new-password popup;
 * the password typed there is kept and signs the next requests.
 */
public class NewPasswordTest implements ResponseHandler {

	private ResponseHolder response;

	public void onResponse(Object data, ResponseHolder response) {
		this.response = response;
	}

	/**
	 * Clears the response before enqueueing so that the await waits for this request's answer and
	 * not the previous one; onResponse sets it from the worker queue.
	 */
	private void getFriends(GameServer server) throws Exception {
		response = null;
		NameValue[] headers = { new NameValue("authorization", MainMidlet.account.getAccountKey()) };
		WorkerQueue.getInstance().enqueue(HttpRequest.get("http://127.0.0.1:" + server.getHttpPort() + "/getFriends.xml", null, null, headers, false, true, this, null));
		GamesTest.await(() -> response != null);
	}

	@Test
	public void newPasswordAfter401() throws Exception {
		GameServer server = StandIn.start();
		Emulator game = GameDriver.start(true);
		User user = MainMidlet.account.getAccountUser();
		StandIn.addUser(server, user.getUserId(), "newpass1");
		getFriends(server);
		assertEquals("Wrong nickname or password.", response.getError().getMessage());
		StandIn.popup("Enter your new password");
		StandIn.type(game, "newpw", "newpass1");
		GameDriver.key(GameDriver.SOFT1);
		assertEquals("newpass1", ((User) RecordStoreHelper.loadFirstRecord("AccUsr", User.class)).getPassword());
		getFriends(server);
		assertNull(response.getError());
		server.stop();
	}
}
