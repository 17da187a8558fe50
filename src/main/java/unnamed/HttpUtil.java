/*
 * Helpers for talking to the game server: build URLs from GameConfig, read the rsp envelope of XML
 * replies, apply a config reply to GameConfig and save it, and build a Basic authorization header.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.xmlpull.v1.XmlPullParser;

public final class HttpUtil {

	public static final String DEFAULT_VALUE = null;

	public static String buildUrl(final String urlPattern) {
		final StringBuffer strbuf = new StringBuffer(128);
		if (GameConfig.instance.getServerPort() == 80) {
			strbuf.append(GameConfig.instance.getServerType()).append("://").append(GameConfig.instance.getServerAddress()).append(urlPattern);
		} else {
			strbuf.append(GameConfig.instance.getServerType()).append("://").append(GameConfig.instance.getServerAddress()).append(":").append(GameConfig.instance.getServerPort())
					.append(urlPattern);
		}
		return strbuf.toString();
	}

	/**
	 * Returns null for stat "ok", the err element's msg for "fail", and a descriptive text for any
	 * other status, a missing one included. The reader is left on the rsp start tag, or on err
	 * after a failure.
	 */
	public static String parseStatus(XmlReader reader) throws IOException, ParseException {
		reader.nextTag();
		reader.require(XmlPullParser.START_TAG, null, "rsp");
		String status = reader.getAttributeValue(null, "stat");
		if ("ok".equals(status)) {
			return null;
		}
		if ("fail".equals(status)) {
			reader.nextTag();
			reader.require(XmlPullParser.START_TAG, null, "err");
			return reader.getAttributeValue(null, "msg");
		}
		return new StringBuffer().append("Unknown XML status: ").append(status).toString();
	}

	/**
	 * Expects the body as an InputStream in result. On success it reads config, skips one sibling
	 * element, then reads games into the shared GameConfig and saves it; the error text is
	 * returned otherwise.
	 */
	public static String parseResponse(ResponseHolder response) throws IOException, ParseException {
		XmlReader reader = new XmlReader();
		reader.open((InputStream) response.getResult(), "UTF-8");
		String errorMessage = parseStatus(reader);
		if (errorMessage == null) {
			reader.nextTag();
			reader.require(XmlPullParser.START_TAG, null, "config");
			GameConfig config = GameConfig.instance;
			config.readFrom(reader);
			reader.nextTag();
			reader.skipSubTree();
			reader.nextTag();
			reader.require(XmlPullParser.START_TAG, null, "games");
			config.readFrom(reader);
			// update the store
			RecordStoreHelper.saveRecord(GameConfig.instance);
		}
		return errorMessage;
	}

	/**
	 * Encodes "name:pass" as UTF-8, falling back to the platform encoding if UTF-8 is unsupported,
	 * then Base64-encodes it after "Basic ".
	 */
	public static String basicAuth(String name, String pass) {
		String base64string = new StringBuffer().append(name).append(":").append(pass).toString();
		try {
			base64string = Base64.encode(base64string.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			LogStore.logErrorQuiet(e);
			base64string = Base64.encode(base64string.getBytes());
		}
		return new StringBuffer().append("Basic ").append(base64string).toString();
	}
}
