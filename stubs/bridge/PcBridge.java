/*
 * Stand-in for the PC program of the game's Bluetooth bridge, which cannot be had: it advertises
 * the bridge service (RFCOMM, UUID E075D486-E23D-4887-8AF5-DAA1F6A5B173) on the Bluetooth stack it
 * runs on, takes one HTTP request on each connection as the phone's BluetoothBridge writes it,
 * performs it over HTTP and writes the reply back as the phone reads it.
 *
 *   java -Dbluecove.stack=emulator -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8080 \
 *       -cp "target/phonegame.jar:$(cat target/classpath.txt)" bridge.PcBridge
 *
 * With -Dbluecove.stack=emulator it is a device of bluecove-emu's emulated air (hosted by the first
 * phone, or by com.intel.bluetooth.emu.EmuServer); the JVM's proxy setting takes the game's
 * requests to the game-server stand-in.
 *
 * Request: writeUTF of <req><address>url</address><method>GET|POST</method><headers>
 * (<header><name>n</name><value>v</value></header>)*</headers><params>body</params></req>; its
 * texts are not escaped, so the fields are cut out by search. A GET's url holds its query already.
 * Reply: two blocks, each a 4-byte little-endian length and its bytes: <rsp><code>status</code>
 * <headers count="n"><header><name>n</name><value>v</value></header>..</headers></rsp> (UTF-8),
 * then the body.
 */
package bridge;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

public final class PcBridge {

	public static void main(String[] args) throws Exception {
		LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
		StreamConnectionNotifier notifier = (StreamConnectionNotifier) Connector
				.open("btspp://localhost:E075D486E23D48878AF5DAA1F6A5B173;name=PC bridge");
		System.out.println("PC bridge ready");
		while (true) {
			StreamConnection connection = notifier.acceptAndOpen();
			try {
				serve(connection);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				connection.close();
			}
		}
	}

	static void serve(StreamConnection connection) throws IOException {
		String request = new DataInputStream(connection.openInputStream()).readUTF();
		OutputStream out = connection.openOutputStream();
		HttpURLConnection http = (HttpURLConnection) new URL(field(request, "address")).openConnection();
		String method = field(request, "method");
		http.setRequestMethod(method);
		for (int i = request.indexOf("<header>"); i >= 0; i = request.indexOf("<header>", i + 1)) {
			String header = request.substring(i, request.indexOf("</header>", i));
			http.setRequestProperty(field(header, "name"), field(header, "value"));
		}
		if ("POST".equals(method)) {
			http.setDoOutput(true);
			http.getOutputStream().write(field(request, "params").getBytes("UTF-8"));
		}
		int code = http.getResponseCode();
		InputStream in = code < 400 ? http.getInputStream() : http.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int n; in != null && (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		StringBuilder headers = new StringBuilder();
		int count = 0;
		for (int i = 0; http.getHeaderField(i) != null; i++) {
			if (http.getHeaderFieldKey(i) != null) {
				headers.append("<header><name>").append(http.getHeaderFieldKey(i)).append("</name><value>")
						.append(http.getHeaderField(i)).append("</value></header>");
				count++;
			}
		}
		block(out, ("<rsp><code>" + code + "</code><headers count=\"" + count + "\">" + headers + "</headers></rsp>").getBytes("UTF-8"));
		block(out, body.toByteArray());
	}

	/** The text between <tag> and </tag>. */
	static String field(String xml, String tag) {
		int start = xml.indexOf("<" + tag + ">") + tag.length() + 2;
		return xml.substring(start, xml.indexOf("</" + tag + ">", start));
	}

	/**
	 * Writes a block's length and bytes, the length in two pieces a moment apart, as a wireless
	 * link may deliver them.
	 */
	static void block(OutputStream out, byte[] data) throws IOException {
		byte[] frame = new byte[4 + data.length];
		for (int i = 0; i < 4; i++) {
			frame[i] = (byte) (data.length >>> (8 * i));
		}
		System.arraycopy(data, 0, frame, 4, data.length);
		out.write(frame, 0, 2);
		out.flush();
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
		}
		out.write(frame, 2, frame.length - 2);
		out.flush();
	}
}
