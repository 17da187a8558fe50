package unnamed;

/**
 * Data of the challenge session screen: the games both sides can choose ("gtList"), the chat
 * lines ("chatMsgList"), the text being written, the chosen game and whether the opponent is
 * writing. The opponent's own properties (its name, rank points, ...) are read through it.
 */
public final class ChatView extends Entity {

	private final ProfileStore context;
	private String text = "";
	private GameType selectedGame;
	private boolean active;

	public ChatView(ProfileStore context, User opponent) {
		this.context = context;
		addChild(opponent);
	}

	/**
	 * True when the list holds the entry and it can be played.
	 */
	public final boolean containsEntry(String list, GameType entry) {
		for (NodeIterator i = getMessages(list, false); i.hasNext();) {
			GameType e = (GameType) i.next();
			if (e.equals(entry) && "true".equals(e.getProperty("gtAvailable"))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The items of a list; the chat's lists have no filter, so the flag changes nothing.
	 */
	public final NodeIterator getMessages(String list, boolean filtered) {
		NodeIterator i = (NodeIterator) getValue(list);
		return i != null ? i : new NodeList().iterator(null);
	}

	/**
	 * Adds a chat line; the account user's own lines have the style class "own".
	 */
	public final void addMessage(String nick, String message) {
		String cls = nick.equals(context.getAccountUser().getName()) ? "own" : "peer";
		addItem("chatMsgList", new ContentItem(this, nick, message, cls));
	}

	public final String getText() {
		return text;
	}

	public final void setText(String text) {
		this.text = text;
		notifyPropertyChanged("text");
	}

	public final void setSelectedGame(GameType game) {
		this.selectedGame = game;
		notifyPropertyChanged("selectedGame");
		notifyPropertyChanged("hasGame");
	}

	/**
	 * Whether the opponent is writing.
	 */
	public final void setActive(boolean active) {
		this.active = active;
		notifyPropertyChanged("active");
	}

	protected final Object getProperty(String name) {
		if ("text".equals(name)) {
			return text;
		}
		if ("selectedGame".equals(name)) {
			return selectedGame != null ? selectedGame.getProperty("gtName") : null;
		}
		if ("hasGame".equals(name)) {
			return BooleanUtil.toText(selectedGame != null);
		}
		if ("active".equals(name)) {
			return BooleanUtil.toText(active);
		}
		return null;
	}
}
