package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One player's counts in a RaceScreen round and their result box. A wrong answer costs penalty
 * points; maxSkips is how many cards the player may skip.
 */
final class PlayerPanel {

	private final String name;
	private final int penalty;
	int maxSkips;
	byte skips;
	int correctCount;
	int wrongCount;
	int score;
	boolean finished;

	PlayerPanel(RaceScreen owner, String name, int penalty, int maxSkips) {
		this.name = name;
		this.penalty = penalty;
		this.maxSkips = maxSkips;
	}

	/**
	 * The round is over for this player: the score is the right answers less the penalty of the
	 * wrong ones.
	 */
	final void update() {
		score = correctCount - wrongCount * penalty;
		finished = true;
	}

	final void draw(Graphics g, int x, int y, int width, int height, int centerX, int centerY) {
		Font font = UiUtils.largeBoldFont;
		g.setColor(0xFFFFFF);
		g.drawRect(x, y, width, height);
		g.setFont(font);
		g.drawString(name, centerX, centerY - font.getHeight(), Graphics.HCENTER | Graphics.BOTTOM);
		g.drawString(finished ? String.valueOf(score) : "?", centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
		g.drawString("+" + correctCount + " -" + wrongCount + " >" + skips, centerX, centerY + font.getHeight(),
				Graphics.HCENTER | Graphics.TOP);
	}
}
