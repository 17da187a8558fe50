/*
 * Reads the achievement elements under the current XML element, counting every achievement and the
 * earned ones, and serves both counts as text properties. parse expects the reader just before the
 * first child and stops at the enclosing end tag, skipping any other child element whole.
 * Listeners are told of both counts once parsing ends.
 */
package unnamed;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;

public final class AchievementStats extends Entity {

	private int totalCount;

	private int earnedCount;

	protected final Object getProperty(final String name) {
		if (!"achEarned".equals(name)) {
			if ("achTotal".equals(name)) {
				return String.valueOf(totalCount);
			}
		} else {
			return String.valueOf(earnedCount);
		}
		return null;
	}

	public final void parse(final XmlReader reader) throws IOException, ParseException {
		Achievement achievement;
		reader.nextTag();
		while (reader.getEventType() != XmlPullParser.END_TAG) {
			if ("achievement".equals(reader.getName())) {
				achievement = new Achievement();
				achievement.parse(reader);
				if (achievement.isEarned()) {
					earnedCount++;
				}
				// Secret achievements count toward the total but are listed only once earned.
				if (!achievement.isSecret() || achievement.isEarned()) {
					addItem("achievements", achievement);
				}
				totalCount++;
			} else {
				reader.skipSubTree();
			}
			reader.nextTag();
		}
		notifyPropertyChanged("achEarned");
		notifyPropertyChanged("achTotal");
	}
}
