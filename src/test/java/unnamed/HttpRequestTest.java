/*
 * Sends GET requests through the worker queue to a loopback HttpServer that replies with the
 * status named in the path, and checks what reaches onResponse: the body text, or the error
 * message for each failing status. Each request carries a fresh token, and get matches it against
 * the reply taken from a one-slot queue that onResponse fills. The test also checks how the query
 * is encoded and the error once the server is stopped. It then checks that stopping and restarting
 * the queue lets the old worker thread end.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * HttpRequest on the worker queue, its reply handed to the listener on the UI thread, against a
 * loopback server that answers with the status the path names.
 */
public class HttpRequestTest implements ResponseHandler {

	/**
	 * Holds one reply at a time; get polls it for up to ten seconds, so a reply that never comes
	 * leaves reply null and fails the test.
	 */
	private final BlockingQueue<Object[]> replies = new ArrayBlockingQueue<Object[]>(1);
	private String query;

	public void onResponse(Object data, ResponseHolder response) {
		Object result = response.getResult();
		Object text = response.getError() != null ? response.getError().getMessage() : null;
		try {
			if (result instanceof InputStream) {
				byte[] bytes = new byte[100];
				// A single read of at most 100 bytes is enough for the short body the server
				// writes.
				text = new String(bytes, 0, ((InputStream) result).read(bytes), "UTF-8");
			}
		} catch (Exception e) {
			text = e.toString();
		}
		replies.add(new Object[] { data, text });
	}

	private String get(String url, NameValue[] params) throws Exception {
		Object token = new Object();
		WorkerQueue.getInstance().enqueue(HttpRequest.get(url, params, null, null, false, false, this, token));
		Object[] reply = replies.poll(10, TimeUnit.SECONDS);
		assertEquals(token, reply[0]);
		return (String) reply[1];
	}

	@Test
	public void repliesAndStatusesReachTheListener() throws Exception {
		Emulator.start(null);
		Animator.instance.start();
		WorkerQueue.getInstance().start();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			query = exchange.getRequestURI().getRawQuery();
			int status = Integer.parseInt(exchange.getRequestURI().getPath().substring(1));
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			// A length of -1 sends no body for 204, and 0 sends a chunked body of any length.
			exchange.sendResponseHeaders(status, status == 204 ? -1 : 0);
			exchange.getResponseBody().write("<rsp stat=\"ok\"/>".getBytes("UTF-8"));
			exchange.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		try {
			// the body is still readable once the connection is closed; null pairs leave no "&&"
			assertEquals("<rsp stat=\"ok\"/>", get(base + "200", new NameValue[] { new NameValue("a", "1 2"), null, new NameValue("c", "ö") }));
			assertEquals("a=1+2&c=%C3%B6", query);
			assertEquals("E_HTTP_3", get(base + "401", null));
			assertEquals("E_HTTP_5", get(base + "404", null));
			assertEquals("E_HTTP_4 [503]", get(base + "503", null));
			assertEquals("E_HTTP_2 [204]", get(base + "204", null));
		} finally {
			server.stop(0);
		}
		assertEquals("E_HTTP_1", get(base + "200", null));
		// stop() ends the waiting worker, so a restart leaves one worker
		Thread thread = (Thread) GamesTest.field(WorkerQueue.getInstance(), "workerThread");
		WorkerQueue.getInstance().stop();
		WorkerQueue.getInstance().start();
		thread.join(2000);
		assertFalse(thread.isAlive());
	}
}
