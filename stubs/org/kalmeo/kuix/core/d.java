/*
 * Stand-in for the toolkit facade of the outside UI library (its obfuscated class "d"), written
 * from this project's callers: messages, screen and popup loading, alerts, actions and the frame
 * handler. Called members only.
 */
package org.kalmeo.kuix.core;

import java.io.InputStream;
import java.util.Hashtable;

public final class d {

	private static Hashtable messages = new Hashtable();

	private d() {
	}

	/**
	 * Loads the messages of a locale from a UTF-8 properties file ("key=value" lines, "#"
	 * comments, "\n" escapes); they replace the loaded ones.
	 */
	public static void a(String path, String locale) {
		Hashtable table = new Hashtable();
		try {
			InputStream in = d.class.getResourceAsStream(path);
			if (in != null) {
				java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
				byte[] buffer = new byte[512];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
				in.close();
				String text = new String(out.toByteArray(), "UTF-8");
				int start = 0;
				while (start < text.length()) {
					int end = text.indexOf('\n', start);
					if (end < 0) {
						end = text.length();
					}
					String line = text.substring(start, end).trim();
					start = end + 1;
					int eq = line.indexOf('=');
					if (line.length() > 0 && line.charAt(0) != '#' && eq > 0) {
						table.put(line.substring(0, eq).trim(), unescape(line.substring(eq + 1).trim()));
					}
				}
			}
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
		messages = table;
	}

	private static String unescape(String value) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' && i + 1 < value.length()) {
				c = value.charAt(++i);
				c = c == 'n' ? '\n' : c == 't' ? '\t' : c;
			}
			buffer.append(c);
		}
		return buffer.toString();
	}

	/**
	 * The message of a key; the key itself when there is none.
	 */
	public static String a_13(String key) {
		String message = (String) messages.get(key);
		return message != null ? message : key;
	}

	/**
	 * The message of a key with its "{0}", "{1}" ... placeholders replaced by the arguments.
	 */
	public static String a(String key, Object[] args) {
		String message = a_13(key);
		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				String mark = "{" + i + "}";
				int at;
				while ((at = message.indexOf(mark)) >= 0) {
					message = message.substring(0, at) + args[i] + message.substring(at + mark.length());
				}
			}
		}
		return message;
	}

	/**
	 * Replaces each "%KEY%" or "%KEY(a,b)%" of a pattern by its message.
	 */
	public static String b_2(String pattern) {
		if (pattern == null) {
			return null;
		}
		StringBuffer buffer = new StringBuffer();
		int from = 0;
		int start;
		int end;
		while ((start = pattern.indexOf('%', from)) >= 0 && (end = pattern.indexOf('%', start + 1)) > start) {
			buffer.append(pattern.substring(from, start));
			String key = pattern.substring(start + 1, end);
			int open = key.indexOf('(');
			if (open > 0 && key.endsWith(")")) {
				Object[] args = split(key.substring(open + 1, key.length() - 1), ',');
				buffer.append(a(key.substring(0, open), args));
			} else if (key.length() == 0) {
				buffer.append('%');
			} else {
				buffer.append(a_13(key));
			}
			from = end + 1;
		}
		return buffer.append(pattern.substring(from)).toString();
	}

	static String[] split(String text, char separator) {
		java.util.Vector parts = new java.util.Vector();
		int from = 0;
		for (int at; (at = text.indexOf(separator, from)) >= 0; from = at + 1) {
			parts.addElement(text.substring(from, at).trim());
		}
		parts.addElement(text.substring(from).trim());
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}
}
