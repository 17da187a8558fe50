package unnamed;

final class RankStatsProvider
extends Entity {
	private User oldUser;
	private User newUser;

	private final ResultsUploadFrame host;

	public RankStatsProvider(ResultsUploadFrame host, User oldUser, User newUser) {
		this.host = host;
		this.oldUser = oldUser;
		this.newUser = newUser;
	}

	/**
	 * Rank change and score delta compare oldUser against newUser, while the rank itself comes from
	 * newUser. Unknown names give null.
	 */
	protected final Object getProperty(String name) {
		if ("usrRankChg".equals(name)) {
			return String.valueOf(this.oldUser.getRank() != this.newUser.getRank());
		}
		if ("userrank".equals(name)) {
			return this.newUser.getProperty("userrank");
		}
		if ("usrUpd".equals(name)) {
			return ResultsUploadFrame.formatDelta(this.host, false, this.oldUser.getScore(), this.newUser.getScore());
		}
		if ("hdUpdsCount".equals(name)) {
			return String.valueOf(this.countItems("hdUpdsList"));
		}
		return null;
	}
}
