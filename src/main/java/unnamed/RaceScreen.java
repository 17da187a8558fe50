/*
 * Runs a timed two-player arithmetic race: a three-second countdown, a sixty-second round of
 * equation cards answered by picking one of four numbered arrows, then a result view showing both
 * players' panels. After onShow posts the screen to the Animator, execute advances the phase, acts
 * on the input bits that the key and pointer handlers set, animates card scrolling and repaints
 * when dirty is set. Cards form a linked list running from firstCard through currentCard to one
 * pending card. createCard generates them from a seeded XorShiftRandom. At the end each side sends
 * its counts, and whichever of setPhase(3) and onMessage runs second calls endRound.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.nordetec.MainMidlet;

public final class RaceScreen extends BaseGameScreen implements Action {

    /**
     * Layout values, each scaled once from design units by the static block below. The touch
     * rectangles are TOUCH_WIDTH by TOUCH_HEIGHT and lie around the arrows drawn at the ARROW
     * positions.
     */
    private static final int ARROW_X;
    private static final int UP_ARROW_Y;
    private static final int DOWN_ARROW_Y;
    private static final int LEFT_ARROW_X;
    private static final int RIGHT_ARROW_X;
    private static final int SIDE_ARROW_Y;
    private static final int VERTICAL_ANSWER_X;
    private static final int UP_ANSWER_Y;
    private static final int DOWN_ANSWER_Y;
    private static final int LEFT_ANSWER_X;
    private static final int RIGHT_ANSWER_X;
    private static final int SIDE_ANSWER_Y;
    private static final int TOUCH_WIDTH;
    private static final int TOUCH_HEIGHT;
    private static final int TOUCH_VERTICAL_X;
    private static final int TOUCH_UP_Y;
    private static final int TOUCH_DOWN_Y;
    private static final int TOUCH_LEFT_X;
    private static final int TOUCH_RIGHT_X;
    private static final int TOUCH_SIDE_Y;
    private static final int BOARD_HEIGHT;
    private static final int CARD_SPACING;
    private static final int FIRST_CARD_OFFSET;
    private static final int SECOND_CARD_OFFSET;
    private static final int START_SCROLL;
    private static final int SKIP_X;
    private static final int SKIP_Y;
    private static final int SKIP_PAD_Y;
    private static final int SKIP_PAD_X;
    private static final int FRAME_THICKNESS;
    private static final int FRAME_LEFT;
    private static final int FRAME_TOP;
    private static final int FRAME_RIGHT;
    private static final int FRAME_BOTTOM;
    private static final int RESULT_MARGIN;

    static {
        ARROW_X = toScreenX(144);
        UP_ARROW_Y = toScreenX(424);
        DOWN_ARROW_Y = toScreenX(584);
        LEFT_ARROW_X = toScreenX(32);
        RIGHT_ARROW_X = toScreenX(352);
        SIDE_ARROW_Y = toScreenX(480);
        VERTICAL_ANSWER_X = toScreenX(240);
        UP_ANSWER_Y = toScreenX(472);
        DOWN_ANSWER_Y = toScreenX(584);
        LEFT_ANSWER_X = toScreenX(128);
        RIGHT_ANSWER_X = toScreenX(352);
        SIDE_ANSWER_Y = toScreenX(528);
        TOUCH_WIDTH = toScreenX(128);
        TOUCH_HEIGHT = toScreenX(112);
        TOUCH_VERTICAL_X = toScreenX(176);
        TOUCH_UP_Y = toScreenX(416);
        TOUCH_DOWN_Y = toScreenX(528);
        TOUCH_LEFT_X = toScreenX(48);
        TOUCH_RIGHT_X = toScreenX(304);
        TOUCH_SIDE_Y = toScreenX(472);
        BOARD_HEIGHT = toScreenX(416);
        // Card positions are FixedMath values, not pixels, and paint converts them with toScreenY.
        // START_SCROLL is FIRST_CARD_OFFSET plus two spacings, the offset at which the first card
        // is painted when the round starts.
        CARD_SPACING = FixedMath.toFixed(128);
        FIRST_CARD_OFFSET = FixedMath.toFixed(-48);
        SECOND_CARD_OFFSET = FIRST_CARD_OFFSET + CARD_SPACING;
        START_SCROLL = SECOND_CARD_OFFSET + CARD_SPACING;
        SKIP_X = toScreenX(416);
        SKIP_Y = toScreenX(422);
        SKIP_PAD_Y = toScreenX(6);
        SKIP_PAD_X = toScreenX(12);
        // The frame bar thickness is the scaled 4, doubled by the shift.
        FRAME_THICKNESS = toScreenX(4) << 1;
        FRAME_LEFT = toScreenX(56);
        FRAME_TOP = toScreenX(140);
        FRAME_RIGHT = toScreenX(416);
        FRAME_BOTTOM = toScreenX(268);
        RESULT_MARGIN = toScreenX(8);
    }

    private final Image backgroundImage;
    private final Image arrowsImage;
    private final Image largeDigitsImage;
    private final Image timerImage;
    private final Image skipImage;
    private final DigitFont smallDigits;
    private final DigitFont timerDigits;
    private XorShiftRandom random;
    private final PlayerPanel myPanel;
    private final PlayerPanel opponentPanel;
    /**
     * Guards the exchange of final counts, so only the later of the local finish and the remote
     * result calls endRound.
     */
    private final Object lock = new Object();

    private int elapsedMillis;
    /**
     * Phase 0 is the countdown, 1 the running round and 3 the result view. setPhase, paint and
     * execute all switch on these three values.
     */
    private int phase;
    private int countdown;
    private long countdownStart;
    /**
     * -1 never equals a real second count, so the first updateTimerDisplay call always draws.
     * execute also compares the remaining seconds against this value to notice a new second.
     */
    private int displayedSeconds = -1;
    private String readyText = org.kalmeo.kuix.core.Kuix.getMessage("GET_READY");
    private long roundStart;
    /**
     * A scroll runs from scrollFrom by scrollDelta over 120 ms, measured from scrollStart. While
     * scrolling is set, execute does not read input.
     */
    private long scrollStart;
    private int scrollFrom;
    private boolean scrolling;
    private int scrollDelta;
    private int moveCount = 0;

    private char[] timerChars = new char[2];
    private long lastTick;

    private EquationCard firstCard;
    private EquationCard currentCard;
    private int lastSeriesType = -1;
    /**
     * Pending input bits: bit 0 left, bit 1 right, bit 2 up, bit 3 down, bit 4 skip. The handlers
     * only OR bits in. execute acts on at most one of them and then clears them all.
     */
    private int inputFlags;
    /**
     * Cleared by cancelTimers, after which execute returns true.
     */
    private boolean running;
    private int scrollOffset = 0;
    /**
     * Set whenever something visible changed. execute refreshes and repaints once, then clears it.
     */
    private boolean dirty;

    public RaceScreen(ProfileStore profile, ByteSink sink,
                      User player, User opponent,
                      long seed, long guestSeed, boolean isPrimary,
                      byte difficulty, BaseScreen previous) throws IOException {
        super(profile, sink, GameType.forId((byte) 105), player, opponent,
                seed, guestSeed, isPrimary, difficulty, previous);

        Image image = Image.createImage("/grf_bg.png");
        // Only a band of the background is kept: it starts at toScreenX(32) and is BOARD_HEIGHT
        // tall. paint fills the area below it with black.
        this.backgroundImage = Image.createImage(image, 0, toScreenX(32), image.getWidth(), BOARD_HEIGHT, 0);
        this.arrowsImage = Image.createImage("/g6_arrows.png");
        Image smallDigitsImage = Image.createImage("/r_s_digits.png");
        this.smallDigits = new DigitFont(smallDigitsImage, 10);
        this.largeDigitsImage = Image.createImage("/r_l_digits.png");
        this.timerDigits = new DigitFont(Image.createImage("/digits.png"));

        // The timer image is black and holds timer.png at the left. It leaves room on the right
        // for two digit glyphs with PAD_SMALL on each side, so updateTimerDisplay draws only the
        // digits into it.
        int totalWidth = PAD_SMALL + (PAD_SMALL + 2 * this.timerDigits.getGlyphWidth());
        Image timerBase = Image.createImage("/timer.png");
        this.timerImage = Image.createImage(totalWidth + timerBase.getWidth(), PANEL_H);
        Graphics timerGraphics;
        (timerGraphics = this.timerImage.getGraphics()).setColor(0);
        timerGraphics.fillRect(0, 0, this.timerImage.getWidth(), this.timerImage.getHeight());
        timerGraphics.drawImage(timerBase, PAD_SMALL, PAD_TINY, Graphics.TOP | Graphics.LEFT);

        this.skipImage = Image.createImage("/g6_skip.png");

        this.myPanel = new PlayerPanel(this, player.getName(),
                calcPenalty(player.getActiveHead()),
                calcSkips(player.getActiveHead()));
        this.opponentPanel = new PlayerPanel(this, opponent.getName(),
                calcPenalty(opponent.getActiveHead()),
                calcSkips(opponent.getActiveHead()));

        // The order of the generated cards depends only on this seed. The seed is one of the two
        // challenge times, picked by isPrimary.
        this.random = new XorShiftRandom((int) (isPrimary ? seed : guestSeed));
    }

    private static int calcSkips(Record record) {
        // Example: swift total 3 and clever total 4 give (3 + 2 + 1) / 2 - 1 = 2.
        return (record.getSwiftTotal() + record.getCleverTotal() / 2 + 1) / 2 - 1;
    }

    private static int calcPenalty(Record record) {
        // Example: tough total 5 and clever total 4 give (15 - 7) / 4 + 1 = 3. Higher totals give
        // a lower result.
        return (15 - (record.getToughTotal() + record.getCleverTotal() / 2)) / 4 + 1;
    }

    /**
     * Redraws the digits into the cached timer image only when the value changes. Anchored
     * TOP|RIGHT, the digits end PAD_SMALL from the right edge.
     */
    private void updateTimerDisplay(int seconds) {
        if (this.displayedSeconds != seconds) {
            this.displayedSeconds = seconds;
            DigitFont.formatTwoDigits(seconds, this.timerChars);
            this.timerDigits.drawChars(this.timerImage.getGraphics(),
                    this.timerImage.getWidth() - PAD_SMALL,
                    PAD_TINY, Graphics.TOP | Graphics.RIGHT, this.timerChars);
        }
    }

    /**
     * Runs the entry steps for a phase, then stores the phase and marks the screen dirty. The
     * phase is stored after the switch, so while case 3 runs, this.phase still holds the old
     * value.
     */
    private void setPhase(int phase) {
        switch (phase) {
            case 0:
                this.countdownStart = MainMidlet.currentTimeMillis();
                this.countdown = 3;
                // The round starts with the current card and one card after it. startMove appends
                // a card on every move, so a next card always exists.
                this.firstCard = createCard();
                (this.currentCard = this.firstCard).next = createCard();
                // START_SCROLL is the resting offset for the current card, and execute brings the
                // list back to it after each move.
                this.scrollOffset = START_SCROLL;
                this.inputFlags = 0;
                // Draws 60 into the timer image up front. displayedSeconds becomes 60, and execute
                // counts down from there.
                updateTimerDisplay(60);
                this.myPanel.skips = 0;
                playSoundFx(77);
                break;
            case 1:
                // roundStart is the base for the 60-second limit. lastTick starts equal to it, so
                // the backwards-clock check in execute does not fire at once.
                this.lastTick = this.roundStart = MainMidlet.currentTimeMillis();
                break;
            case 3:
                // The counts are sent and the opponent's finished flag is checked under the same
                // lock that onMessage uses.
                synchronized (this.lock) {
                    this.myPanel.update();
                    int offset = this.payloadOffset;
                    // Payload after payloadOffset: correct count and wrong count as shorts, then
                    // the skip count as one byte. This is the layout onMessage reads back.
                    offset = ByteUtils.writeShort(this.sendBuffer, offset, (short) this.myPanel.correctCount);
                    offset = ByteUtils.writeShort(this.sendBuffer, offset, (short) this.myPanel.wrongCount);
                    this.sendBuffer[offset++] = this.myPanel.skips;
                    sendMessage((byte) 1, offset);
                    if (this.opponentPanel.finished) {
                        endRound();
                    }
                }
                break;
        }

        this.phase = phase;
        this.dirty = true;
    }

    /**
     * Reports the result only once. A higher score wins; on equal scores, fewer wrong answers
     * wins, then fewer skips. A full tie falls back to the inherited won flag.
     */
    private void endRound() {
        // Nothing happens once the inherited finished flag is set.
        if (!finished) {
            boolean won = false;
            if (this.myPanel.score == this.opponentPanel.score) {
                if (this.myPanel.wrongCount != this.opponentPanel.wrongCount) {
                    // won starts false, so this sets it to whether my wrong count is lower. For
                    // example, 3 wrong answers against 5 wins.
                    won = (this.myPanel.wrongCount < this.opponentPanel.wrongCount) ? true : won;
                } else if (this.myPanel.skips != this.opponentPanel.skips) {
                    won = (this.myPanel.skips < this.opponentPanel.skips) ? true : won;
                } else {
                    won = this.won;
                }
            } else {
                won = this.myPanel.score > this.opponentPanel.score;
            }

            showResult(false, org.kalmeo.kuix.core.Kuix.getMessage(won ? "YOU_WON" : "YOU_LOST"), won, (byte) 1);
        }
    }

    /**
     * Moves to the next card, appends a new one after it and starts a 120 ms scroll of one card
     * spacing upward. Both answering and skipping go through here.
     */
    private void startMove() {
        this.moveCount++;
        this.scrolling = true;
        this.scrollStart = MainMidlet.currentTimeMillis();
        this.scrollFrom = this.scrollOffset;
        this.scrollDelta = -CARD_SPACING;
        this.currentCard = this.currentCard.next;
        this.currentCard.next = createCard();
        this.dirty = true;
    }

    public final void paint(Graphics graphics) {
        switch (this.phase) {
            case 0:
                clearBackground(graphics);

                Font font;
                // The countdown block is one text line, half a line of gap and one large digit,
                // centred vertically. The digit comes from column countdown of largeDigitsImage,
                // so 3, 2 and 1 pick the fourth, third and second glyph.
                int blockHeight = ((font = UiUtils.largeBoldFont).getHeight() / 2) +
                        font.getHeight() +
                        EquationCard.digitHeight;
                int startY = (getScreenHeight() - blockHeight) / 2;

                graphics.setColor(0xFFFFFF);
                graphics.setFont(font);
                graphics.drawString(this.readyText, CENTER_X, startY, Graphics.HCENTER | Graphics.TOP);
                graphics.drawRegion(this.largeDigitsImage,
                        this.countdown * EquationCard.digitWidth,
                        0,
                        EquationCard.digitWidth,
                        EquationCard.digitHeight,
                        0,
                        CENTER_X,
                        startY + (font.getHeight() + font.getHeight() / 2),
                        Graphics.HCENTER | Graphics.TOP);
                break;
            case 1:
                graphics.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                graphics.setColor(0);
                graphics.fillRect(0,
                        this.backgroundImage.getHeight(),
                        getScreenWidth(),
                        getScreenHeight() - this.backgroundImage.getHeight());

                // Cards are clipped to the board band so that scrolled cards do not draw over the
                // arrows below.
                graphics.setClip(0, 0, SCREEN_W, BOARD_HEIGHT);

                int scrollOffset = this.scrollOffset;
                EquationCard cell = this.firstCard;

                // Cards are painted from firstCard downward, one CARD_SPACING apart, starting at
                // the current scroll offset.
                while (cell != null) {
                    cell.paint(graphics, toScreenY(scrollOffset));
                    scrollOffset += CARD_SPACING;
                    cell = cell.next;
                }

                // orange frame around the active card
                int innerWidth = FRAME_RIGHT - FRAME_LEFT;
                int innerHeight = FRAME_BOTTOM - FRAME_TOP;
                graphics.setColor(0xFF9800);
                graphics.fillRect(FRAME_LEFT, FRAME_TOP, innerWidth, FRAME_THICKNESS);
                graphics.fillRect(FRAME_LEFT + FRAME_THICKNESS, FRAME_BOTTOM, innerWidth, FRAME_THICKNESS);
                graphics.fillRect(FRAME_LEFT, FRAME_TOP + FRAME_THICKNESS, FRAME_THICKNESS, innerHeight);
                graphics.fillRect(FRAME_RIGHT, FRAME_TOP, FRAME_THICKNESS, innerHeight);

                graphics.setClip(0, 0, SCREEN_W, 2 * HALF_HEIGHT);

                // arrowsImage is read as a square whose side is its width. The top-left quarter
                // holds the side arrow, and a full-width band of quarter height starting halfway
                // down holds the vertical arrow. Down and right reuse these with transforms 3 and
                // 2, which are Sprite.TRANS_ROT180 and Sprite.TRANS_MIRROR.
                int arrowSize = this.arrowsImage.getWidth();
                graphics.drawRegion(this.arrowsImage, 0, arrowSize / 2, arrowSize, arrowSize / 4, 0, ARROW_X, UP_ARROW_Y, Graphics.LEFT | Graphics.TOP); // up
                graphics.drawRegion(this.arrowsImage, 0, arrowSize / 2, arrowSize, arrowSize / 4, 3, ARROW_X, DOWN_ARROW_Y, Graphics.LEFT | Graphics.TOP); // down
                graphics.drawRegion(this.arrowsImage, 0, 0, arrowSize / 2, arrowSize / 2, 0, LEFT_ARROW_X, SIDE_ARROW_Y, Graphics.LEFT | Graphics.TOP); // left
                graphics.drawRegion(this.arrowsImage, 0, 0, arrowSize / 2, arrowSize / 2, 2, RIGHT_ARROW_X, SIDE_ARROW_Y, Graphics.LEFT | Graphics.TOP); // right

                // Choices 0 to 3 are drawn beside the up, down, left and right arrows. execute
                // maps the input bits to the same indices.
                if (this.currentCard != null) {
                    this.smallDigits.drawNumber(graphics, VERTICAL_ANSWER_X, UP_ANSWER_Y,
                            Graphics.HCENTER | Graphics.VCENTER, (this.currentCard.answers[0]));
                    this.smallDigits.drawNumber(graphics, VERTICAL_ANSWER_X, DOWN_ANSWER_Y,
                            Graphics.HCENTER | Graphics.VCENTER, (this.currentCard.answers[1]));
                    this.smallDigits.drawNumber(graphics, LEFT_ANSWER_X, SIDE_ANSWER_Y,
                            Graphics.HCENTER | Graphics.VCENTER, (this.currentCard.answers[2]));
                    this.smallDigits.drawNumber(graphics, RIGHT_ANSWER_X, SIDE_ANSWER_Y,
                            Graphics.HCENTER | Graphics.VCENTER, (this.currentCard.answers[3]));
                }

                graphics.drawImage(this.timerImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                // The skip button is hidden while a scroll runs and once no skips are left.
                if (this.myPanel.skips >= this.myPanel.maxSkips || this.scrolling) {
                    break;
                }
                graphics.drawImage(this.skipImage, SKIP_X, SKIP_Y, Graphics.TOP | Graphics.LEFT);
                break;
            case 3:
                clearBackground(graphics);
                // The result view splits the screen into halves, mine on top and the opponent's
                // below, each inset by RESULT_MARGIN.
                this.myPanel.draw(graphics,
                        RESULT_MARGIN,
                        RESULT_MARGIN,
                        SCREEN_W - 2 * RESULT_MARGIN,
                        HALF_HEIGHT - 2 * RESULT_MARGIN,
                        CENTER_X, HALF_HEIGHT >> 1);
                this.opponentPanel.draw(graphics,
                        RESULT_MARGIN,
                        HALF_HEIGHT + RESULT_MARGIN,
                        SCREEN_W - 2 * RESULT_MARGIN, HALF_HEIGHT - 2 * RESULT_MARGIN,
                        CENTER_X,
                        HALF_HEIGHT + (HALF_HEIGHT >> 1));
                break;
        }
    }

    private void clearBackground(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, getScreenWidth(), getScreenHeight());
    }

    public final void onMessage(int messageType, byte[] data, int dataOffset) {
        switch (messageType) {
            case 1:
                // Byte 0 is skipped. Two shorts follow (correct, then wrong), then one byte of
                // skips.
                int offset = 1;
                synchronized (this.lock) {
                    this.opponentPanel.correctCount = ByteUtils.readShort(data, offset);
                    offset += ByteUtils.SHORT_SIZE;
                    this.opponentPanel.wrongCount = ByteUtils.readShort(data, offset);
                    offset += ByteUtils.SHORT_SIZE;
                    this.opponentPanel.skips = data[offset];
                    this.opponentPanel.update();
                    if (this.myPanel.finished) {
                        endRound();
                    }
                }
                // The repaint for this message happens on the next execute tick, which checks
                // dirty.
                this.dirty = true;
                break;
        }
    }

    protected final void cancelTimers() {
        // Makes the next execute call return true.
        this.running = false;
        super.cancelTimers();
    }

    public final void onShow() {
        super.onShow();
        // The countdown starts when the screen shows, after both sides are ready.
        setPhase(0);
        this.running = true;
        // execute does all timing from this point, as the Action posted to the shared Animator.
        Animator.instance.post(this);
    }

    public final void onHide() {
        super.onHide();
    }

    public final boolean execute() {
        switch (this.phase) {
            case 0:
                // Whole seconds left, truncated: 1500 ms elapsed gives 3 - 1 = 2. Because the test
                // is secondsLeft < countdown, each step sounds once even when a tick comes late.
                // Reaching 0 plays the start sound and begins the round.
                int secondsLeft = (int) (3L - (MainMidlet.currentTimeMillis() - this.countdownStart) / 1000);
                if (secondsLeft < this.countdown) {
                    this.countdown = secondsLeft;
                    if (this.countdown <= 0) {
                        playSoundFx(76);
                        setPhase(1);
                    } else {
                        playSoundFx(77);
                    }

                    this.dirty = true;
                }
                break;
            case 1:
                long currentTime = MainMidlet.currentTimeMillis();
                // Milliseconds since roundStart. The int cast is enough for a 60-second round.
                this.elapsedMillis = (int) (currentTime - this.roundStart);
                // the clock went backwards: the round is over
                if (currentTime < this.lastTick) {
                    this.elapsedMillis = 60000;
                }

                // Example: 59999 ms elapsed gives 60 - 59 = 1 second left, and 60000 ms gives 0,
                // which ends the round through setPhase(3). The break there skips the lastTick
                // update and the input handling.
                int remainingSeconds = Math.max(0, 60 - this.elapsedMillis / 1000);
                // Only a drop below the shown value redraws the timer, so it redraws once per
                // second.
                if (remainingSeconds < this.displayedSeconds) {
                    updateTimerDisplay(remainingSeconds);
                    if (remainingSeconds == 0) {
                        setPhase(3);
                        break;
                    }
                    this.dirty = true;
                }

                this.lastTick = currentTime;

                if (this.scrolling) {
                    int animProgress = (int) (MainMidlet.currentTimeMillis() - this.scrollStart);
                    // Linear scroll: 60 ms into the 120 ms animation, the offset is scrollFrom
                    // plus half of scrollDelta.
                    this.scrollOffset = this.scrollFrom + this.scrollDelta * animProgress / 120;
                    if (animProgress >= 120) {
                        // Snaps to the exact target, so rounding during the interpolation leaves
                        // no drift.
                        this.scrollOffset = this.scrollFrom + this.scrollDelta;
                        // When the snapped offset falls below zero, one spacing is added back and
                        // the top card is dropped. Traced from START_SCROLL with FIRST_CARD_OFFSET
                        // below zero and SECOND_CARD_OFFSET not: the first move ends at
                        // SECOND_CARD_OFFSET. The second reaches FIRST_CARD_OFFSET and is pulled
                        // back to SECOND_CARD_OFFSET. From then on the list holds the previous,
                        // current and next card, with the current card at START_SCROLL.
                        if (this.scrollOffset < 0) {
                            this.scrollOffset += CARD_SPACING;
                            this.firstCard = this.firstCard.next;
                        }
                        this.scrolling = false;
                    }
                    this.dirty = true;
                } else {

                    // Bits are checked in a fixed order (up, down, left, right, then skip), and
                    // only the first one set acts. A press made during a scroll stays in
                    // inputFlags and acts once the scroll ends.
                    int choice = -1;
                    if ((this.inputFlags & 1 << 2) != 0) {
                        choice = 0;
                    } else if ((this.inputFlags & 1 << 3) != 0) {
                        choice = 1;
                    } else if ((this.inputFlags & 1) != 0) {
                        choice = 2;
                    } else if ((this.inputFlags & 1 << 1) != 0) {
                        choice = 3;
                    } else if ((this.inputFlags & 1 << 4) != 0) { // go to next equation (skip)
                        // Skips are limited to maxSkips. skips counts skips only; answering
                        // does not change it. The message shows how many skips remain.
                        if (this.currentCard != null && this.myPanel.skips < this.myPanel.maxSkips) {
                            this.myPanel.skips++;
                            startMove();
                            showToast(org.kalmeo.kuix.core.Kuix.getMessage("G105_SL", new String[]{
                                    String.valueOf(this.myPanel.maxSkips - this.myPanel.skips)
                            }));
                        }
                    }

                    // Clears every bit, so a second input set during the same tick is dropped.
                    this.inputFlags = 0;

                    if (choice != -1 && this.currentCard != null) {
                        // checkAnswer gets the chosen number itself, not its index.
                        boolean correct = this.currentCard.checkAnswer(this.currentCard.answers[choice]);
                        if (correct) {
                            this.myPanel.correctCount++;
                            playSoundFx(81);
                        } else {
                            this.myPanel.wrongCount++;
                            playSoundFx(79);
                            vibrateDefault();
                        }

                        // A wrong answer also moves on, so each card takes exactly one answer.
                        startMove();
                    }

                    this.dirty = true;
                }
                break;
        }

        if (this.dirty) {
            this.dirty = false;
            refresh();
            canvas.repaintNow();
        }
        if (!this.running) {
            return true;
        }
        return false;
    }

    protected final void onKeyPressed(byte keyType, int gameAction) {
        // Key presses only set bits, and execute acts on them later. The gameAction values are the
        // Canvas UP, LEFT, RIGHT, DOWN and FIRE codes.
        switch (keyType) {
            case 10:
                switch (gameAction) {
                    case 1: // up key
                        this.inputFlags |= 1 << 2;
                        return;
                    case 2: // left key
                        this.inputFlags |= 1;
                        return;
                    case 5: // right key
                        this.inputFlags |= 1 << 1;
                        return;
                    case 6: // down key
                        this.inputFlags |= 1 << 3;
                        return;
                    case 8: // skip the current equation
                        this.inputFlags |= 1 << 4;
                        return;
                }
        }

    }

    protected final void onPointerPressed(byte eventType, int x, int y) {
        switch (eventType) {
            case 20:
                // The skip hit area is the skip image grown by SKIP_PAD_X and SKIP_PAD_Y on each
                // side. It is tested on its own, so one touch can set both the skip bit and an
                // arrow bit, and execute then acts on the arrow.
                if (isInside(x, y, SKIP_X - SKIP_PAD_X,
                        SKIP_Y - SKIP_PAD_Y, this.skipImage.getWidth() + 2 * SKIP_PAD_X,
                        this.skipImage.getHeight() + 2 * SKIP_PAD_Y)) {
                    this.inputFlags |= 1 << 4;
                }

                // The arrow rectangles are tested in the order left, right, up, down, and only the
                // first hit sets a bit.
                if (isInside(x, y, TOUCH_LEFT_X, TOUCH_SIDE_Y, TOUCH_WIDTH, TOUCH_HEIGHT)) {
                    this.inputFlags |= 1;
                } else if (isInside(x, y, TOUCH_RIGHT_X, TOUCH_SIDE_Y, TOUCH_WIDTH, TOUCH_HEIGHT)) {
                    this.inputFlags |= 1 << 1;
                } else if (isInside(x, y, TOUCH_VERTICAL_X,
                        TOUCH_UP_Y, TOUCH_WIDTH, TOUCH_HEIGHT)) {
                    this.inputFlags |= 1 << 2;
                } else if (isInside(x, y, TOUCH_VERTICAL_X, TOUCH_DOWN_Y, TOUCH_WIDTH, TOUCH_HEIGHT)) {
                    this.inputFlags |= 1 << 3;
                }
                break;
        }
    }

    private static boolean isInside(int x, int y, int minX, int minY, int width, int height) {
        // Half-open test: with minX 10 and width 5, x from 10 to 14 is inside and 15 is not.
        if (x < minX || x >= minX + width || y < minY || y >= minY + height) {
            return false;
        }
        return true;
    }

    /**
     * Builds one card: picks an equation kind, fills num1, num2 and the answer for that kind, then
     * places the answer among four consecutive choices.
     */
    private EquationCard createCard() {
        int num1 = 0;
        int num2 = 0;
        int answer = 0;
        int quotient = 0;

        int[] answers = new int[4];
        int seriesType;
        // never the same kind of equation twice in a row
        while ((seriesType = this.random.nextRandom() % 4) == this.lastSeriesType) ;

        // Stored so that the next card rerolls until its kind differs. The initial -1 lets the
        // first card take any kind.
        this.lastSeriesType = seriesType;

        int roll, value, base;

        switch (seriesType) {

            case 0: {
                // A percentage roll picks the range and a second value is reduced into it. Below
                // 80 the operand is 1 to 9, below 90 it is 0 to 19, below 96 it is 0 to 49,
                // otherwise 0 to 99. A roll below 2 forces the value to 0, which in the first
                // range gives 1.
                roll = this.random.nextRandom() % 100;
                value = this.random.nextRandom();
                if (roll < 2) value = 0;

                if (roll < 80)       num1=value%9+1;
                else if(roll<90)     num1=value%20;
                else if(roll<96)     num1=value%50;
                else                 num1=value%100;

                roll=this.random.nextRandom()%100;
                value=this.random.nextRandom();
                if (roll < 2) value = 0;

                // num2 uses the same ranges, except that the 0 to 49 band ends at roll 95.
                if (roll < 80)       num2=value%9+1;
                else if(roll<90)     num2=value%20;
                else if(roll<95)     num2=value%50;
                else                 num2=value%100;

                // Caps the sum at 99: num1 70 and num2 45 become 70 and 29, answer 99.
                if(num1+num2>99)  num2=99-num1;
                answer=num1+num2;
                } break;

            case 1: {
                roll=this.random.nextRandom()%100;
                value=this.random.nextRandom();
                if (roll < 2) value = 0;

                // The answer uses the same roll bands, except that rolls below 80 give exactly 1.
                if (roll < 80)       answer=1;
                else if(roll<90)     answer=value%20;
                else if(roll<96)     answer=value%50;
                else                 answer=value%100;

                roll=this.random.nextRandom()%100;
                value=this.random.nextRandom();
                if (roll < 2) value = 0;

                if (roll < 80)       num2=value%9+1;
                else if(roll<90)     num2=value%20;
                else if(roll<95)     num2=value%50;
                else                 num2=value%100;

                // num1 is built as answer plus num2 and capped at 99: answer 60 and num2 50 become
                // num2 39 and num1 99.
                if(answer+num2>99) num2 =99-answer;
                num1=answer+num2;
                } break;

            case 2:
                // num1 is 1 to 9 and num2 is 0 to 9, so the product is 0 to 81.
                num1 = this.random.nextRandom() % 9 + 1;
                num2 = this.random.nextRandom() % 10;
                answer = num1 * num2;
                break;

            case 3: {
                roll=this.random.nextRandom() % 100;
                // Quotient: the quotient is 1..9 in 85% of rolls, otherwise 1..24.
                if (roll<85) {
                    quotient=this.random.nextRandom()%9+1;
                } else {
                    quotient=this.random.nextRandom()%24+1;
                }

                // num2 is limited so that num1 = num2 * quotient stays at or below 99. Example: a
                // quotient of 24 gives 99 / 24 = 4, so num1 is at most 96.
                num2=this.random.nextRandom()%(99/quotient)+1;
                num1=num2*quotient;

                answer=quotient;
            } break;

        }

        // four consecutive choices, one of them the answer
        base = Math.min(100 - answers.length,
                Math.max(0,
                        answer - this.random.nextRandom() % answers.length));
        for (int i = 0; i < answers.length; i++) {
            answers[i] = base + i;
        }
        // The last int is the position of the correct value within answers.
        return new EquationCard(this.largeDigitsImage, num1, num2, answers, answer - base, seriesType);
    }

    /**
     * Gives code outside this class the cropped background band.
     */
    static Image getBackgroundImage(RaceScreen screen) {
        return screen.backgroundImage;
    }
}
