/*
 * Holds one selectable language and serves it to the UI as named properties: name, code, a flag
 * image path built from the code, and whether it matches the account user's language. Unknown
 * property names give null.
 */
package unnamed;

import org.nordetec.MainMidlet;

public final class LanguageEntry extends Entity {

	private String code;

	private String name;

	private String source;

	private String label;

	private String tooltip;

	public LanguageEntry(final LanguageSelector configMgr, final String code, final String name, final String source, final String label, final String tooltip) {
		this.code = code;
		this.name = name;
		this.source = source;
		this.label = label;
		this.tooltip = tooltip;
	}

	public final String getCode() {
		return code;
	}

	protected final Object getProperty(final String name) {
		if ("langName".equals(name)) {
			return this.name;
		}
		if ("langImgSrc".equals(name)) {
			// Code "de" gives "/flag.de.png".
			return new StringBuffer().append("/flag.").append(code).append(".png").toString();
		}
		if ("langCode".equals(name)) {
			return code;
		}
		if ("isSelected".equals(name)) {
			// Compared case-insensitively; the answer is returned as the string "true" or "false".
			if (MainMidlet.account.getAccountUser().getLanguageCode().equalsIgnoreCase(code)) {
				return String.valueOf(true);
			}
			return String.valueOf(false);
		} else {
			return null;
		}
	}
}
