package unnamed;

final class RankStatsProvider
extends Entity {
	private User first;
	private User second;

	private final ResultsUploadFrame host;

	public RankStatsProvider(ResultsUploadFrame host, User first, User second) {
		this.host = host;
		this.first = first;
		this.second = second;
	}

	/**
	 * Rank change and score delta compare first against second, while the rank itself comes from
	 * second. Unknown names give null.
	 */
	protected final Object getProperty(String name) {
		if ("usrRankChg".equals(name)) {
			return String.valueOf(this.first.getRank() != this.second.getRank());
		}
		if ("userrank".equals(name)) {
			return this.second.getProperty("userrank");
		}
		if ("usrUpd".equals(name)) {
			return ResultsUploadFrame.formatDelta(this.host, false, this.first.getScore(), this.second.getScore());
		}
		if ("hdUpdsCount".equals(name)) {
			return String.valueOf(this.countItems("hdUpdsList"));
		}
		return null;
	}
}
