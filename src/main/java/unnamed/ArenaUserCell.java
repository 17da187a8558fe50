/*
 * Draws one list row for a user: a tiled bar, then a dark box on the right holding the client-type
 * icon, with the name and rank on the top line and shared-games text below. setAttribute("user")
 * stores the user and loads its icon. updateLayout then derives the x positions from the cell
 * width and icon width and builds the shortened strings, and paintBackground draws them. The
 * layout positions are static, so they are shared by every instance and hold the values of the
 * most recent layout. getPreferredSize fixes the row height to the bar image height.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ArenaUserCell extends ListCell {

	private static final int barHeight;
	private static final int titleY;
	private static final int subtitleY;
	/**
	 * Written by updateLayout on every layout, not per instance.
	 */
	private static int avatarX;
	private static int bgX;
	private static int rankX;
	private static int bgWidth;

	private String userName;
	private String rankText;
	private String gamesText;

	private static final Image barImage;
	private static final Image focusBarImage;

	private static String unknownTypeIcon = "/client_type_unknown.png";
	private static String javaTypeIcon = "/client_type_java.png";
	private static String iphoneTypeIcon = "/client_type_iphone.png";
	private static String aiTypeIcon = "/client_type_ai.png";

	private User user;
	private Image clientIcon;

	static {
		barImage = ImageLoader.instance.load("/lrg_bar.png");
		focusBarImage = ImageLoader.instance.load("/lrg_bar_f.png");

		barHeight = barImage.getHeight();
		int subheight = UiUtils.smallFont.getHeight();
		int titleheight = UiUtils.smallBoldFont.getHeight();
		// Text lines are centred in two halves of the bar minus 6 px; e.g. barHeight 40 gives
		// baseline 17, a 13 px bold font gives titleY 2+2=4, and an 11 px small font gives
		// subtitleY 17+4+3=24.
		int baseline = (barHeight - 6) / 2;
		titleY = 2 + (baseline - titleheight) / 2;
		subtitleY = baseline + 4 + (baseline - subheight) / 2;
	}

	/**
     * Default constructor
     */
	public ArenaUserCell() {
		super("arenauser");
	}

	public final boolean setAttribute(String name, Object value) {
		if ("user".equals(name)) {
			this.user = (User) value;
			// Client types 2, 3 and 4 get their own icons, and any other value falls to the
			// unknown icon.
			switch(user.getClientType()) {
				case 2:
					this.clientIcon = ImageLoader.instance.load(javaTypeIcon);

					break;
				case 3:
					this.clientIcon = ImageLoader.instance.load(iphoneTypeIcon);

					break;
				case 4:
					this.clientIcon = ImageLoader.instance.load(aiTypeIcon);

					break;
				default:
					this.clientIcon = ImageLoader.instance.load(unknownTypeIcon);

					break;
			}
			return true;
		}

		// Any other attribute name is handled by ListCell.
		return super.setAttribute(name, value);
	}

	public final boolean hasAttribute(String name) {
		if ("user".equals(name)) {
			return true;
		}

		return super.hasAttribute(name);
	}

	public final Layout getLayout() {
		return null;
	}

	public final void paintBackground(Graphics g) {
		// Without a user nothing is drawn, not even the bar.
		if (user == null)
			return;

		g.setFont(UiUtils.smallFont);

		//background
		UiUtils.tileImageX(g, 0, 0, bgX, isFocused() ? focusBarImage : barImage, true);

		// The dark box starts 2 px left of the icon and is 4 px wider than it, so the icon has a 2
		// px margin on each side.
		g.setColor(0x333333);
		g.fillRect(bgX, 0, bgWidth, barHeight);

		//client type icon
		g.drawImage(clientIcon, avatarX, 2, Graphics.TOP|Graphics.LEFT);

		//texty
		int color = isFocused() ? 0x000000 : 0xffffff;
		// The focused bar takes black text and the plain bar takes white text.
		g.setColor(color);
		g.setFont(UiUtils.smallBoldFont);
		g.drawString(userName, 8, titleY, Graphics.TOP|Graphics.LEFT);

		g.setColor(0x24a8db);
		// Right-aligned, so the rank ends 8 px left of the icon whatever its length.
		g.drawString(rankText, rankX, titleY, Graphics.TOP|Graphics.RIGHT);

		g.setFont(UiUtils.smallFont);
		g.setColor(color);
		g.drawString(gamesText, 8, subtitleY, Graphics.TOP|Graphics.LEFT);
	}

	protected final void updateLayout() {
		// Needs setAttribute("user") first, because clientIcon and user are read here.
		avatarX = getWidth() - clientIcon.getWidth() - 2;
		// Example: width 240 and a 32 px icon give avatarX 206, rankX 198, bgX 204 and bgWidth 36.
		rankX =  avatarX - 8;
		bgX = avatarX - 2;
		bgWidth = clientIcon.getWidth() + 4;
		byte games = user.getSharedGames();
		// A negative shared-games count is shown as "?".
		String gamesNum = games >= 0 ? String.valueOf(games) : "?";
		gamesText = org.kalmeo.kuix.core.Kuix.getMessage("N_SHR_GAMES", new String[]{gamesNum});
		// The width bgX - 16 keeps the text, which starts at x=8, 8 px clear of the dark box.
		gamesText = UiUtils.ellipsize(gamesText, UiUtils.smallBoldFont, bgX - 16);
		rankText = org.kalmeo.kuix.core.Kuix.getMessage("RP", new String[]{String.valueOf(user.getRank())});
		// The name gets what is left after the rank text and 24 px of margins, so it shortens as
		// the rank string grows.
		userName = UiUtils.ellipsize(user.getName(), UiUtils.smallBoldFont, bgX - 24 - UiUtils.smallBoldFont.stringWidth(rankText));

		// Called only after every string and position is set, so the layout sees final values.
		finishLayout();
	}

	/**
	 * -1 matches no real width, so the first call always asks the superclass.
	 */
	private int cachedWidth = -1;

	/**
	 * A repeated width returns the cached size without asking the superclass again; otherwise the
	 * height is forced to the bar height.
	 */
	public final Dimension getPreferredSize(int width) {
		if(width != cachedWidth) {
			cachedWidth = width;
			Dimension dimension = super.getPreferredSize(width);
			dimension.height = barHeight;
			return dimension;
		} else {
			return getCachedPreferredSize();
		}
	}
}
