package unnamed;

/**
 * The languages offered at the first start ("languages": LanguageEntry items, English as the code
 * names no other) and the focused one ("focusedLang": its name).
 */
public final class LanguageSelector extends Entity {

	private LanguageEntry focused;

	public LanguageSelector() {
		addItem("languages", new LanguageEntry(this, "en", "English", "/messages.en.properties", "English", "English"));
	}

	public final void focusLanguage(LanguageEntry entry) {
		focused = entry;
		notifyPropertyChanged("focusedLang");
	}

	protected final Object getProperty(String name) {
		if ("focusedLang".equals(name)) {
			return focused != null ? focused.getValue("langName") : "";
		}
		return null;
	}
}
