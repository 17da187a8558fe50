package unnamed;

/**
 * A head whose level or progress changed by the upload, an item of /result_updates_pp.xml.
 */
final class HeadUpdateItem extends Entity {

	private final ResultsUploadFrame host;
	private final Record oldHead;
	private final Record newHead;

	HeadUpdateItem(ResultsUploadFrame host, Record oldHead, Record newHead) {
		this.host = host;
		this.oldHead = oldHead;
		this.newHead = newHead;
	}

	/**
	 * The head id.
	 */
	final int getHeadId() {
		return newHead.getHeadId();
	}

	protected final Object getProperty(String name) {
		if ("name".equals(name)) {
			return oldHead.getCharacterName();
		}
		if ("level".equals(name)) {
			return ResultsUploadFrame.formatDelta(host, false, oldHead.getLevel(), newHead.getLevel());
		}
		if ("progress".equals(name)) {
			return ResultsUploadFrame.formatDelta(host, true, oldHead.getLevelProgress(), newHead.getLevelProgress());
		}
		return null;
	}
}
