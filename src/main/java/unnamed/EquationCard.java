/*
 * One arithmetic question card painted from a sprite sheet in which every glyph is a digitWidth by
 * digitHeight cell in a single row. Before an answer it shows left, operator and right;
 * checkAnswer switches it to the given answer followed by a correct or incorrect icon, and paint
 * draws whichever phase state selects. The current width is kept so paint can centre the card, and
 * next links cards into a chain.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EquationCard {
    /**
     * Cell sizes and the gap are all scaled from design sizes through BaseGameScreen.toScreenX.
     */
    public static final int digitWidth = BaseGameScreen.toScreenX(64);
    public static final int digitHeight = BaseGameScreen.toScreenX(96);
    private static final int digitSpacing = BaseGameScreen.toScreenX(8);
    private int left;
    private int right;
    private int operator;
    private int answerIndex;
    public int[] answers;
    private int leftDigits;
    private int rightDigits;
    private int answerDigits;
    private byte[] leftDigitCodes = new byte[2];
    private byte[] rightDigitCodes = new byte[2];
    private byte[] answerDigitCodes = new byte[2];
    /**
     * STATE_WAIT shows the question; the other two states show the answer phase.
     */
    private int state = 0;
    private int width;
    private Image sheet;
    public EquationCard next;
    public static final int TYPE_PLUS = 0, TYPE_MINUS = 1, TYPE_TIMES = 2, TYPE_DIVIDE = 3;
    public static final int TYPE_ICON_PLUS = 10, TYPE_ICON_MINUS = 11, TYPE_ICON_TIMES = 12, TYPE_ICON_DIVIDE = 13;
    public static final int STATE_WAIT = 0, STATE_CORRECT = 1, STATE_INCORRECT = 2;
    private static final int TYPE_ICON_QUESTION = 15, TYPE_ICON_EXCLAM = 14;

    public EquationCard(Image sheet, int left, int right, int[] answers, int answerIndex, int type) {
        this.sheet = sheet;
        this.left = left;
        this.right = right;
        leftDigits = encodeDigits(leftDigitCodes, left);
        rightDigits = encodeDigits(rightDigitCodes, right);
        // Question width is every digit plus one operator cell and two gaps. Example: 12 and 3
        // give 2 + 1 + 1 = 4 cells and 2 gaps.
        width = digitWidth * (leftDigits + rightDigits + 1) + 2 * digitSpacing;
        operator = type;
        this.answerIndex = answerIndex;
        this.answers = answers;
        state = STATE_WAIT;
    }

    public final String toString() {
        String op = null;

        switch (operator) {
            case TYPE_PLUS:
                op = "+";
                break;
            case TYPE_MINUS:
                op = "-";
                break;
            case TYPE_TIMES:
                op = "*";
                break;
            case TYPE_DIVIDE:
                op = "/";
                break;
        }
        // The answer printed is answers[answerIndex], the expected one, not what the player
        // entered.
        return new StringBuffer().append(left).append(" ").append(op).append(" ").append(right).append(" = ").append(answers[answerIndex]).toString();
    }

    public final boolean checkAnswer(int answer) {
        // The player's answer is encoded for drawing whether or not it is right.
        answerDigits = encodeDigits(answerDigitCodes, answer);
        final boolean result = (answer == answers[answerIndex]);
        // Answer width is the answer digits plus one icon cell and one gap; 7 gives 2 cells and 1
        // gap.
        width = digitWidth * (1 + answerDigits) + digitSpacing;

        state = result
                ? STATE_CORRECT
                : STATE_INCORRECT;
        return result;
    }

    /**
     * Splits up to two decimal digits into buf, units in buf[0] and tens in buf[1], with -1
     * marking an unused slot, and returns the count. Example: 47 gives tens 4, units 47 - 40 = 7,
     * and returns 2.
     */
    private static int encodeDigits(final byte[] buf, final int num) {
        buf[0] = (byte) -1;
        buf[1] = (byte) -1;

        if (num >= 10) {
            buf[1] = (byte) (num / 10);
            buf[0] = (byte) (num - buf[1] * 10);
            return 2;
        }

        buf[0] = (byte) num;
        return 1;
    }

    public final void paint(final Graphics g, final int y) {
        // Centres the card horizontally on CENTER_X and vertically on y.
        int x = BaseGameScreen.CENTER_X - (width >> 1);
        final int top = y - (digitHeight >> 1);

        // QUEST PHASE
        if (state == STATE_WAIT) {
            int drawX = drawDigits(g, leftDigitCodes, leftDigits, x, top);

            // draw operator
            x = drawX + digitSpacing;
            // The operator cell sits at index 10 + type after the digit cells, so TYPE_MINUS uses
            // cell 11.
            g.drawRegion(sheet, (TYPE_ICON_PLUS + operator) * digitWidth, 0, digitWidth, digitHeight, 0, x, top, Graphics.LEFT | Graphics.TOP);

            // draw right side
            x += digitWidth + digitSpacing;
            drawDigits(g, rightDigitCodes, rightDigits, x, top);
            return;
        }

        // ANSWER PHASE
        int drawX = drawDigits(g, answerDigitCodes, answerDigits, x, top);

        // draw icon
        x = drawX;
        final int type = ((state == STATE_CORRECT)
                ? TYPE_ICON_EXCLAM
                : TYPE_ICON_QUESTION);

        // A correct answer uses cell 14, any other answer cell 15, placed one gap after the answer
        // digits.
        g.drawRegion(sheet, type * digitWidth, 0, digitWidth, digitHeight, 0, x + digitSpacing, top, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Draws one or two digit cells left to right, each picked by its digit value, and returns the
     * x just past the last cell so callers can place the next glyph.
     */
    private int drawDigits(final Graphics g, byte[] digitCodes, int digits, int x, final int top) {
        // tens digit first, if any
        if (digits > 1) {
            g.drawRegion(sheet, digitCodes[1] * digitWidth, 0, digitWidth, digitHeight, 0, x, top, Graphics.LEFT | Graphics.TOP);
            x += digitWidth;
        }

        // units digit
        g.drawRegion(sheet, digitCodes[0] * digitWidth, 0, digitWidth, digitHeight, 0, x, top, Graphics.LEFT | Graphics.TOP);
        return x + digitWidth;
    }
}
