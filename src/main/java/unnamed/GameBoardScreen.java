/*
 * Runs a networked colour-flooding puzzle. Ten-wide rows of coloured tiles and gems rise from a
 * queue, and the player drops a held colour onto a column of the first row to flood-fill a
 * connected region; gems whose non-gem neighbours share one colour then take that colour. The
 * constructor loads and slices the images, then newGame seeds the random source, builds the row
 * queue and a 100-entry piece sequence, and leaves the board in STATE_SETTLE. updateStep is a
 * state machine stepped from outside: DROP falls into MERGE, which either returns to READY or
 * passes through REMOVE, SETTLE and STAR_FALL before merging again. Key and pointer handlers act
 * only in READY, while messages 7, 9 and 10 carry turn state, the game result and a rival bonus
 * that forces a board refill.
 */
package unnamed;

import java.io.IOException;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.nordetec.MainMidlet;

/**
 * Extends BaseGameScreen, whose fields such as timer, canvas, sendBuffer, payloadOffset, offsetY,
 * isPrimary and finished are used here without being declared.
 */
public final class GameBoardScreen extends BaseGameScreen
{
    // tile kinds above the six colours
    private static final byte GEM = 6;
    private static final byte STAR = 7;

    /**
     * Half of ROW_HEIGHT, so a row takes two steps to move one row.
     */
    private static final int DROP_INCR = Unit.ROW_HEIGHT / 2;

    /**
     * States of updateStep's machine; READY and GAME_OVER reach its default branch and return true
     * at once, while the others keep it stepping.
     */
    private static final byte STATE_READY = 0;
    private static final byte STATE_DROP = 1;
    private static final byte STATE_MERGE = 2;
    private static final byte STATE_REMOVE = 3;
    private static final byte STATE_SETTLE = 4;
    private static final byte STATE_STAR_FALL = 5;
    private static final byte STATE_GAME_OVER = 6;

    /**
     * Most rows the board holds at once; spawnRows stops adding once rowList reaches this size,
     * and spawnRow is one row past it.
     */
    private final byte rowLimit;
    private final byte spawnRow;
    private final int queueSize;
    private final int kindCount;
    private final int joinLeftX;
    private final int joinLeftY;
    private final int joinRightX;
    private final int joinRightY;
    private final int tileWidth;
    private final int topLimit;
    private final int topLimitY;
    private final int spawnY;
    /**
     * Design height where a held tile starts its drop, one row above PANEL_TOP; each *Y twin is
     * the same value converted to pixels with FixedMath and TILE_UNIT.
     */
    private final int dropLimit;
    private final int dropLimitY;
    /**
     * Baseline pixel y for the piece queue and the icons, which are all drawn bottom-anchored to
     * it.
     */
    private final int rowY;

    private static final int scoreX = FixedMath.mul(56, TILE_UNIT);
    private static final int rivalScoreX = FixedMath.mul(136, TILE_UNIT);
    private static final int gemsX = FixedMath.mul(232, TILE_UNIT);
    private static final int coinsX = SCREEN_W - PAD_SMALL;
    private static final int iconBaseX;
    private static final int timerIconX;
    private static final int bonusIconX;
    static
    {
        // Icon slots start five tiles from the left: the timer icon takes that slot and the bonus
        // icon the next one, which onPointerPressed also uses as its hit box.
        final int base = 5 * Unit.TILE_SIZE;
        iconBaseX = base;
        timerIconX = base;
        bonusIconX = base + Unit.TILE_SIZE;
    }

    private final Image boardImage;
    /**
     * tileImages, joinHalfA and joinHalfB hold one entry per colour kind 0 to 5 and are indexed
     * directly by Unit.kind; gemImages is indexed by Unit.gemImage instead.
     */
    private final Image[] tileImages = new Image[6];
    private final Image starImage;
    private final Image[] gemImages = new Image[6];
    /**
     * joinHalfA is drawn when a tile joins its right neighbour and joinHalfB when joinBelow is
     * set; both are cut from g2_joins.png.
     */
    private final Image[] joinHalfA = new Image[6];
    private final Image[] joinHalfB = new Image[6];
    private final Image rayImage;
    private final Image hudImage;
    private final Image[] iconImages;
    private DigitFont digitFont;

    /**
     * Rows not yet on the board, each a byte[10] of kinds; takeQueuedRow removes rows from the
     * front and addRows appends reward rows at the back.
     */
    private Vector rowQueue;
    /**
     * Piece colours used in order; during play sequenceIndex wraps back to 0 after entry 99.
     */
    private byte[] sequence;
    private int sequenceIndex;

    /**
     * Gems on the board that the merge check tests; spawnRows adds them, while startClearing and
     * blinkMatched remove them.
     */
    private Vector activeTiles;
    /**
     * Rows on the board in spawn order, linked through previous and next; the first row is the one
     * a drop lands on.
     */
    private NodeList rowList;
    /**
     * Piece the player drops next, taken from the front of pieceQueue each time the board becomes
     * ready.
     */
    private Unit heldTile;
    private byte cursorCol;
    private int cursorX;
    /**
     * Design height of the falling held tile; cursorY holds its pixel value for paint.
     */
    private int dropY;
    private int cursorY;
    private Vector pieceQueue;
    /**
     * Row taken from the queue but not yet placed; paint shows it as a preview, and spawnRows
     * places it once there is room.
     */
    private BoardRow nextRow;
    /**
     * Non-null from startClearing until STATE_STAR_FALL ends, holding the gems that were replaced.
     */
    private BoardRow starRow;
    private XorShiftRandom random;

    /**
     * Declared volatile, so a write from one thread, such as onMessage or endGame setting
     * GAME_OVER, is visible to code that reads it through getState.
     */
    private volatile byte state;
    private int counter = 0;

    /**
     * Per-pass results of STATE_MERGE that blinkMatched and dropMatched consume in STATE_REMOVE:
     * matchFound means rows cleared, and hadMatch means gems matched.
     */
    private Vector clearedRows, matchedTiles;
    private boolean matchFound, hadMatch;
    /**
     * Steps spent blinking matched gems; each merge pass resets it to 0.
     */
    private byte blinkCount;

    /**
     * ticker runs TickTask each second while the board waits for a drop; timeoutTask ends the
     * primary side's game after three minutes. cancelTimers cancels both.
     */
    private TimerTask ticker, timeoutTask;
    /**
     * Selects the timer icon, drawn as iconImages[1 + iconPhase], so only values 0 to 4 fit the
     * six-image array; stopBonus and each new ready state reset it to 0.
     */
    private byte iconPhase;
    /**
     * needsRefill is set by a rival bonus message and cleared by refillBoard; dirty is cleared by
     * sendTurnState.
     */
    private volatile boolean needsRefill, dirty;
    /**
     * score counts the rows left to clear: 20 queued at the start, raised by reward rows in
     * addRows and lowered by one per cleared row in dropMatched. resolveGame ranks the lower score
     * higher.
     */
    private int score, gemsLeft, turnCount, coins, rivalScore, serverTurn;
    /**
     * Digit buffers read by paint; each setter refreshes its own buffer, so paint never formats
     * numbers.
     */
    private char[] scoreChars, gemsChars, rivalChars, rivalGemsChars, coinChars;

    private String bonusReceivedText, bonusSentText;
    /**
     * 0 until this side sends its own end message through endGame; resolveGame uses it to choose
     * the result text.
     */
    private int endReason;

    private Action inputListener = new TurnUpdater(this);

    /**
     * Loads the images, derives board limits from the player's active record, then starts play
     * through newGame; an image that fails to load ends construction with IOException.
     */
    public GameBoardScreen(ProfileStore profile,
                           ByteSink sink,
                           User player,
                           User opponent,
                           long seed, long guestSeed,
                           boolean isPrimary, byte difficulty,
                           BaseScreen previous) throws IOException
    {
        super(profile, sink,
              GameType.forId((byte) 101),
              player, opponent, seed, guestSeed, isPrimary, difficulty,
              previous);

        // Stats set the difficulty with integer division: tough 3 gives kindCount 5, clever 5
        // gives queueSize 2, and swift 3 gives rowLimit 6 and spawnRow 7.
        final Record record = player.getActiveHead();
        this.kindCount = 6 - (record.getTough() / 3);
        this.queueSize = (byte)((record.getClever() - 1) / 2);
        this.rowLimit = (byte) (5 + (record.getSwift() - 1) / 2);
        this.spawnRow = (byte) (this.rowLimit + 1);

        tileWidth = Unit.ROW_HEIGHT;
        // topLimit is rowLimit row heights and spawnY, the target of the first placed row, is one
        // row more; with rowLimit 6 they are 6 and 7 row heights.
        topLimit = rowLimit * Unit.ROW_HEIGHT;
        topLimitY = FixedMath.toInt(FixedMath.mul(topLimit, TILE_UNIT));
        spawnY = spawnRow * Unit.ROW_HEIGHT;
        dropLimit = PANEL_TOP - Unit.ROW_HEIGHT;
        dropLimitY = FixedMath.toInt(FixedMath.mul(dropLimit, TILE_UNIT));
        rowY = this.boardHeight;

        pieceQueue = new Vector(queueSize);
        // sequence holds 100 kinds, and the queue starts with the first queueSize of them.
        sequence = new byte[100];
        activeTiles = new Vector();
        rowList = new NodeList();
        clearedRows = new Vector();
        matchedTiles = new Vector();
        starRow = null;

        bonusReceivedText = org.kalmeo.kuix.core.Kuix.getMessage("G_AR");
        bonusSentText = org.kalmeo.kuix.core.Kuix.getMessage("G_AS");

        boardImage = Image.createImage("/g2_board.png");
        starImage = Image.createImage("/g2_star.png");
        rayImage = Image.createImage("/g2_ray.png");
        final Image digits = Image.createImage("/digits.png");
        digitFont = new DigitFont(digits);
        hudImage = Image.createImage("/g2_hud.png");

        // load tiles...
        final Image tiles = Image.createImage("/g2_tiles.png");
        // One buffer is reused for all six tiles, which sit stacked vertically in g2_tiles.png and
        // are rebuilt with their alpha kept.
        final int[] rgbArray = new int[Unit.TILE_SIZE * Unit.TILE_SIZE];
        for (int i = 0, ty = 0; i < 6; ++i, ty += Unit.TILE_SIZE)
        {
            tiles.getRGB(rgbArray, 0, Unit.TILE_SIZE, 0, ty, Unit.TILE_SIZE, Unit.TILE_SIZE);
            final Image img = Image.createRGBImage(rgbArray, Unit.TILE_SIZE, Unit.TILE_SIZE, true);
            this.tileImages[i] = img;
        }
        // blended joins...
        final Image joinImg = Image.createImage("/g2_joins.png");
        final int joinSize = joinImg.getWidth();
        // Join offsets are measured from a tile's bottom-left anchor. With TILE_SIZE 16 and
        // joinSize 8, the first pair gives (4, -12), a square centred on the tile's top edge, and
        // the second gives (12, -4), a square centred on its right edge.
        this.joinLeftX = (Unit.TILE_SIZE - joinSize) / 2;
        this.joinLeftY = -Unit.TILE_SIZE + (joinSize / 2);
        this.joinRightX = Unit.TILE_SIZE - (joinSize / 2);
        this.joinRightY = (-Unit.TILE_SIZE + joinSize) / 2;
        // split the colour blended join images
        for (int i = 0, y = 0; i < 6; ++i, y += joinSize)
        {
            // create (half) images from the vertical strips
            Image split = Image.createImage(joinImg, 0, y, joinSize, joinSize, 0);
            // Each colour uses two stacked squares, so y advances twice per pass: colour i's A
            // half starts at 2*i*joinSize and its B half at (2*i+1)*joinSize, which needs an image
            // twelve squares tall.
            this.joinHalfA[i] = split;
            y += joinSize;
            split = Image.createImage(joinImg, 0, y, joinSize, joinSize, 0);
            this.joinHalfB[i] = split;
        }

        // Gem images come from the roster of the player's group; with fewer than six entries the
        // last one repeats, so three entries fill slots 3 to 5 with entry 2.
        final Vector roster = RosterEntry.listByGroup(player.getActiveHead().getCharacter().getGroup());
        for (int i = 0; i < 6; ++i)
        {
            int j = Math.min(i, roster.size() - 1);
            final RosterEntry entry = (RosterEntry) roster.elementAt(j);
            gemImages[i] = entry.getSmallImage();
        }

        // load top right icons...
        iconImages = new Image[6];
        final Image icons = Image.createImage("/g2_icons.png");
        // The six icons are cut left to right from one horizontal strip, one tile apart.
        for (int x = 0, i = 0; i < 6; ++i, x += Unit.TILE_SIZE)
        {
            final Image icon = Image.createImage(icons, x, 0, Unit.TILE_SIZE, Unit.TILE_SIZE, 0);
            iconImages[i] = icon;
        }

        scoreChars = new char[2];
        gemsChars = new char[2];
        rivalChars = new char[2];
        rivalGemsChars = new char[2];
        coinChars = null;

        // Runs only after every image is loaded, because newGame's first spawnRows builds rows
        // that paint draws with them.
        newGame();
    }

    // start/reset the game...
    private void newGame()
    {
        // The chosen seed is cast to int, which keeps its low 32 bits.
        final long seed = isPrimary ? hostSeed : guestSeed;
        random = new XorShiftRandom((int) seed);

        cursorCol = 0;
        cursorX = 0;

        // A score of 20 matches the 20 rows createRows queues below.
        setScore(20);
        // gemsLeft counts gems left (25, matching the gems placed by fillRows). Added rows bring
        // one gem each; merged or replaced gems subtract.
        setGemsLeft(25);
        setCoins(0);

        setRivalScore(20);
        setRivalGemsLeft(25);

        // 20 rows of random colours, then 25 of their cells become gems, none of them in row 0.
        rowQueue = createRows(20);
        fillRows(rowQueue, 25, true);

        // generate a tile create sequence
        final int[] historyBuffer = new int[6];
        // Advances the random source by one draw before the first kind is taken.
        nextKind();
        int i;
        for (i = 0; i < 100; i++)
        {
            // The first 12 entries are plain random kinds; after that, pickBalancedKind favours
            // the kinds that are rare in the last twelve.
            byte rand;
            // repeat the pattern (first sequence)
            if (i < 12) rand = nextKind();
                // random balanced distribution (recycled sequence)
            else rand = pickBalancedKind(historyBuffer);

            // do not use the same kind as next to each other
            if (i > 0)
            {
                // Re-rolling with nextKind until the value differs keeps equal neighbours apart,
                // but the re-roll ignores the balance.
                while (sequence[i - 1] == rand)
                {
                    rand = nextKind();
                }
            }
            // Each pass leaves historyBuffer counting the kinds of the last twelve entries: the
            // new one is added and, from i = 12, the one leaving the window is taken away.
            ++historyBuffer[rand];
            // diminish expired history value
            if (i >= 12)
            {
                --historyBuffer[sequence[i - 12]];
            }
            sequence[i] = rand;
        }
        sequenceIndex = 0;

        // The queue is refilled from the start of sequence; a queueSize of 0 leaves it empty.
        pieceQueue.removeAllElements();
        for (i = 0; i < queueSize; i++)
        {
            final Unit piece = new Unit();
            piece.kind = sequence[sequenceIndex];
            sequenceIndex++;
            pieceQueue.addElement(piece);
        }

        activeTiles.removeAllElements();
        rowList.clear();

        clearedRows.removeAllElements();
        matchedTiles.removeAllElements();

        hadMatch = false;
        matchFound = false;
        blinkCount = 0;
        starRow = null;
        needsRefill = false;
        dirty = false;
        endReason = 0;

        // The first rows start at currentY ROW_HEIGHT, so STATE_SETTLE slides them to their
        // targets before any drop is possible.
        spawnRows();
        state = STATE_SETTLE;
    }

    /**
     * Cancels this screen's tasks before the base class cancels its own; each field is set to
     * null, so a second call skips it.
     */
    protected final void cancelTimers()
    {
        if (ticker != null)
        {
            ticker.cancel();
            ticker = null;
        }
        if (timeoutTask != null)
        {
            timeoutTask.cancel();
            timeoutTask = null;
        }

        super.cancelTimers();
    }

    /**
     * Only the primary side schedules the three-minute timeout, and only while the base timer
     * exists.
     */
    public final void onShow()
    {
        super.onShow();
        Animator.instance.post(inputListener);

        if (isPrimary)
        {
            timeoutTask = new BoardTimeoutTask(this);
            if (timer != null) // (handle exit midgame)
            {
                timer.schedule(timeoutTask, 3 * 60000L); // (n.mins * 60s/min * 1000ms/s)
            }
        }
    }

    private void setScore(int value)
    {
        // Only score and gemsLeft mark the board dirty, so coin changes are sent only alongside them.
        dirty |= true;
        this.score = value;
        // formatTwoDigits writes into the existing two-char buffer, so paint shows the new value
        // on its next call.
        DigitFont.formatTwoDigits(value, scoreChars);
    }

    private void setGemsLeft(int value)
    {
        dirty |= true;
        this.gemsLeft = value;
        DigitFont.formatTwoDigits(value, gemsChars);
    }

    /**
     * Coins get a fresh char array sized to their digit count, because the value can exceed two
     * digits; paint draws it right-aligned.
     */
    private void setCoins(int value)
    {
        this.coins = value;
        this.coinChars = String.valueOf(value).toCharArray();
    }

    private void setRivalScore(int value)
    {
        this.rivalScore = value;
        DigitFont.formatTwoDigits(value, rivalChars);
    }

    /**
     * Only the digit buffer changes; no field here keeps the rival's gem count.
     */
    private void setRivalGemsLeft(int value)
    {
        DigitFont.formatTwoDigits(value, rivalGemsChars);
    }

    /**
     * Builds length rows of ten random colours, with no gems in them yet.
     */
    private Vector createRows(int length)
    {
        final Vector icons = new Vector(length);
        for (byte y = 0; y < length; y++)
        {
            final byte[] row = new byte[10];
            for (byte x = 0; x < 10; x++)
            {
                row[x] = nextKind();
            }
            icons.addElement(row);
        }
        return icons;
    }

    // turns random cells into gems; with matching the first row is left alone
    private void fillRows(Vector icons, int length, boolean matching)
    {
        // Marks length distinct cells as GEM and re-draws whenever a cell already holds one, so
        // length must not exceed the cells in range or the loop cannot end. With matching, 20 rows
        // give 190 cells numbered 10 to 199, which skips row 0.
        int offset = 0;
        int range = 0;
        if (matching)
        {
            range = icons.size() - 1;
            offset = 10;
        } else
        {
            range = icons.size();
        }
        final int tileCount = range * 10;
        final byte[] pos = new byte[2];

        byte i = 0;
        while (i < length)
        {
            // The quotient by 10 is the row and the remainder the column, so 57 gives row 5,
            // column 7.
            final int rand = (random.nextRandom() % tileCount) + offset;
            // do by divide & mod
            pos[1] = (byte)(rand / 10);
            pos[0] = (byte)(rand - (pos[1] * 10));
            final byte column = pos[0];
            final byte[] row = (byte[])icons.elementAt(pos[1]);
            if (row[column] != GEM)
            {
                row[column] = GEM;
                i++;
            }
        }
    }

    /**
     * Appends length new rows, with length gems spread among them, to the back of rows, and counts
     * them in both score and gemsLeft.
     */
    private void addRows(Vector rows, int length)
    {
        final Vector icons = createRows(length);
        fillRows(icons, length, false);
        for (int i = 0; i < length; i++)
        {
            rows.addElement((byte[]) icons.elementAt(i));
        }
        setScore(score + length);
        setGemsLeft(gemsLeft + length);
    }

    /**
     * Returns null when the queue is empty; spawnRows then keeps nextRow null and stops adding.
     */
    private BoardRow takeQueuedRow()
    {
        BoardRow piece = null;
        if (!rowQueue.isEmpty())
        {
            piece = new BoardRow();
            final Unit[] group = new Unit[10];
            final byte[] icons = (byte [])rowQueue.firstElement();
            rowQueue.removeElementAt(0);

            for (byte x = 0; x < 10; x++)
            {
                final Unit gem = new Unit();
                gem.column = x;
                gem.designX = x * Unit.ROW_HEIGHT;
                // pixelX is the horizontal pixel position; paintRow adds the row offset to it.
                gem.pixelX = x * Unit.TILE_SIZE;
                // owner links each tile back to its row, which the flood fill, the merge check and
                // startClearing follow to reach the rows before and after it.
                gem.owner = piece;
                gem.kind = icons[x];
                if (GEM == gem.kind)
                {
                    // gemImage picks which of the six gem images is drawn.
                    gem.gemImage = (byte)((x + piece.currentY) % 6);
                }
                group[x] = gem;
            }
            piece.tiles = group;
            piece.offset = 0;
            // The target equals the start, so the row does not move until spawnRows gives it a
            // target.
            piece.currentY = Unit.ROW_HEIGHT;
            piece.targetY = piece.currentY; // drop start-off
            piece.screenY = Unit.TILE_SIZE;
            piece.cleared = false;
        }
        return piece;
    }

    /**
     * Returns true if at least one row was placed, which MERGE treats as a change and so skips the
     * ready state.
     */
    private boolean spawnRows()
    {
        boolean changed = false;
        if (nextRow == null)
        {
            nextRow = takeQueuedRow();
        }
        while (true)
        {
            final int height = rowList.size();
            // Stops when the queue is used up or the board already holds rowLimit rows.
            if ((nextRow == null) || (height >= rowLimit))
            {
                return changed;
            }
            changed = true;
            // Each new row sits one ROW_HEIGHT above the one before: the first at spawnY, the
            // second at spawnY - ROW_HEIGHT, and so on.
            nextRow.targetY = spawnY - (height * Unit.ROW_HEIGHT);
            rowList.add(nextRow);
            // remember the gems of the new row
            for (byte x = 0; x < 10; x++)
            {
                final Unit tile = nextRow.tiles[x];
                if (tile.kind == GEM)
                {
                    activeTiles.addElement(tile);
                }
            }
            // The next queued row stays as nextRow and is drawn as a preview.
            nextRow = takeQueuedRow();
        }
    }

    /**
     * Acts only while more than one row is on the board. Each gem in the first row is replaced by
     * a copy with a fresh colour, and the originals fall away as starRow. Returns true when any
     * gem was replaced, which sends updateStep into STATE_STAR_FALL.
     */
    private boolean startClearing()
    {
        Vector stars = null;
        // replace the gems of the bottom row with new tiles
        final BoardRow line = (BoardRow) rowList.getFirst();
        if (line != null)
        {
            final Unit[] tiles = line.tiles;
            for (byte x = 0; x < 10; x++)
            {
                final Unit gem = tiles[x];
                if (gem.kind == GEM && rowList.size() > 1)
                {
                    final Unit gemStar = gem.copy();

                    // -1 marks a neighbour that does not exist, because the gem sits in an edge
                    // column or has no adjacent row.
                    byte l = -1, i = -1, j = -1, k = -1;
                    final BoardRow owner = gemStar.owner;
                    if (owner.previous != null)
                    {
                        l = owner.previous.tiles[gemStar.column].kind;
                    }
                    if (owner.next != null)
                    {
                        k = owner.next.tiles[gemStar.column].kind;
                    }
                    if ((gemStar.column - 1) >= 0)
                    {
                        i = owner.tiles[gemStar.column - 1].kind;
                    }
                    if ((gemStar.column + 1) < 10)
                    {
                        j = owner.tiles[gemStar.column + 1].kind;
                    }
                    // pick a kind that differs from all neighbours
                    byte newValue;
                    do
                    {
                        newValue = nextKind();
                    } while ((l == newValue)
                            || (k == newValue)
                            || (i == newValue)
                            || (j == newValue));
                    // The copy starts without joins; the next merge pass sets them again.
                    gemStar.joinBelow = false;
                    gemStar.joinRight = false;
                    gemStar.kind = newValue;

                    // add the copy in place...
                    tiles[x] = gemStar;
                    // remove the old gem
                    activeTiles.removeElement(gem);

                    if (stars == null)
                    {
                        stars = new Vector();
                    }
                    stars.addElement(gem);
                }
            }
        }

        if (stars != null)
        {
            // The removed gems become a separate row (starRow) that falls from the first row's height
            // during STAR_FALL.
            starRow = new BoardRow();
            // starRow keeps the replaced gems' own pixelX values, so each falls from its old
            // column.
            starRow.screenY = ((BoardRow) rowList.getFirst()).screenY;
            final byte size = (byte) stars.size();
            starRow.tiles = new Unit[size];
            for (byte x = 0; x < size; x++)
            {
                starRow.tiles[x] = (Unit) stars.elementAt(x);
            }

            // Each removed gem brings kindCount new rows, e.g. 2 gems with kindCount 5 give 10
            // rows with one gem each, raising score and gemsLeft. Each gem also costs 300 coins
            // and one from gemsLeft.
            final int rewardRows = size * kindCount;
            // add some reward rows
            addRows(rowQueue, rewardRows);
            setCoins(coins - size * 300);
            showToast(org.kalmeo.kuix.core.Kuix.getMessage("G101_ER", new String[]{String.valueOf(rewardRows)}), 2000, "lrgbld");
            setGemsLeft((byte) (gemsLeft - size));

            return true;
        }
        return false;
    }

    /**
     * Returns true when finished: at once if no gem matched, otherwise on the twelfth call,
     * because the first call shows stars and blinkCount must pass 10 before the colours return.
     * The gems then leave activeTiles and gemsLeft drops by their count.
     */
    private boolean blinkMatched()
    {
        if (!hadMatch)
        {
            return true;
        }

        final byte size = (byte) matchedTiles.size();

        if (blinkCount == 0)
        {
            // show each matched gem as a star
            for (byte n = 0; n < size; n++)
            {
                final Unit tile = (Unit) matchedTiles.elementAt(n);
                tile.kind = STAR;
            }
        }
        else if (blinkCount > 10)
        {
            // turn the gems into their matched colour
            for (byte n = 0; n < size; n++)
            {
                final Unit tile = (Unit) matchedTiles.elementAt(n);
                tile.kind = tile.matchedKind;
                activeTiles.removeElement(tile);
            }

            setGemsLeft((byte) (gemsLeft - size));
            matchedTiles.removeAllElements();
            return true;
        }

        blinkCount++;
        return false;
    }

    /**
     * Moves every cleared row right by one tile per call. Once the last one's offset reaches
     * screenWidth, the rows are removed, score drops by their count and the remaining rows get new
     * targets that slideRows reaches in STATE_SETTLE. Returns true at once when no row cleared.
     */
    private boolean dropMatched()
    {
        boolean exited = false;
        if (!matchFound)
        {
            return true;
        }

        final byte size = (byte) clearedRows.size();
        BoardRow lastDrop = null;

        // slide the completed rows sideways
        for (byte n = 0; n < size; n++)
        {
            final BoardRow line = (BoardRow) clearedRows.elementAt(n);
            lastDrop = line;
            line.offset += Unit.TILE_SIZE;
        }
        // stop when they left the screen
        if ((lastDrop == null) || (lastDrop.offset >= screenWidth))
        {
            exited = true;
        }
        if (exited)
        {
            for (byte n = 0; n < size; n++)
            {
                rowList.remove((BoardRow) clearedRows.elementAt(n));
            }
            setScore(score - size);
            clearedRows.removeAllElements();

            // reinstate each line
            int y = spawnY;
            // Targets are given from spawnY upward in list order, the same way spawnRows places
            // rows, so the remaining rows close the gaps left by cleared ones.
            for (BoardRow line = (BoardRow) rowList.getFirst(); line != null; line = line.next)
            {
                line.targetY = y;
                y -= Unit.ROW_HEIGHT;
            }
        }
        return exited;
    }

    /**
     * Each call moves every row DROP_INCR toward a larger targetY and returns true while any row
     * moved; a row at or past its target is set exactly to it. A row going from ROW_HEIGHT to 7
     * row heights moves for 12 calls, and screenY is recomputed only when currentY changed.
     */
    private boolean slideRows()
    {
        boolean moving = false;

        for (BoardRow line = (BoardRow) rowList.getFirst(); line != null; line = line.next)
        {
            final int lastY = line.currentY;
            if (line.currentY < line.targetY)
            {
                line.currentY += DROP_INCR;
                moving |= true;
            } else
            {
                line.currentY = line.targetY;
            }

            if (lastY != line.currentY)
            {
                line.screenY = FixedMath.toInt(FixedMath.mul(line.currentY, TILE_UNIT));
            }
        }
        return moving;
    }

    // net play receive...

    public final void onMessage(int type, byte[] buf, int offset)
    {
        // Types 6 and 8 are ignored; type 10 has an effect only once rowList exists.
        switch (type)
        {
            case 6:
                return;
            case 7:
                // update opponent's current score
                readTurn(buf, 1);
                return;
            case 8:
                return;
            case 9:
                resolveGame(buf);
                return;
            case 10:
                // opponent used a bonus: the board gets reshuffled
                if (rowList != null)
                {
                    stopBonus();
                    needsRefill = true;
                    showToast(bonusReceivedText, 2000, "lrgbld");
                    if (state == STATE_READY)
                    {
                        Animator.instance.post(inputListener);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles message 9 once per game, guarded by finished: it stops play, reads the result
     * together with the rival's turn state and time, chooses the outcome and shows it.
     */
    private void resolveGame(byte[] buf)
    {
        if (!finished)
        {
            boolean won = false;
            state = STATE_GAME_OVER;
            cancelTimers();
            final int offset = 1;
            // The result int is read from byte 1, then come readTurn's four ints, then the rival's
            // elapsed time as a double at the index readTurn returns.
            final int result = ByteUtils.readIntLittle(buf, offset);
            final double rivalTime = ByteUtils.readDouble(buf, readTurn(buf, offset + ByteUtils.INT_SIZE));
            String text;
            // For result 3 the lower score wins and a tie goes to the non-primary side, so 12
            // against 15 wins and 12 against 12 wins only when isPrimary is false; that side then
            // sends its own end with reason 3.
            if (result == 3)
            {
                if (score == rivalScore)
                {
                    won = !isPrimary;
                } else
                {
                    won = score < rivalScore;
                }
                final String outcome = won ? "WON" : "LOST";
                text = org.kalmeo.kuix.core.Kuix.getMessage("G_GO_TU", new String[]{org.kalmeo.kuix.core.Kuix.getMessage(outcome)});
                if (!isPrimary)
                {
                    endGame(3);
                }
            } else if (endReason != 0)
            {
                // endReason is non-zero only after this side sent its own end message. It then
                // loses only if result is 1 and it took longer than the rival.
                String when;
                if (result == 1 && elapsedTime > rivalTime)
                {
                    won = false;
                    when = "AFTER";
                } else
                {
                    won = true;
                    when = "BEFORE";
                }
                final String outcome = won ? "WON" : "LOST";
                text = org.kalmeo.kuix.core.Kuix.getMessage("G_GO_BC",
                        new String[]{org.kalmeo.kuix.core.Kuix.getMessage(when), opponentInfo.getName(),
                        org.kalmeo.kuix.core.Kuix.getMessage(outcome)});
            } else
            {
                // With no result 3 and no end sent by this side, this side loses and sends end
                // reason 2.
                text = org.kalmeo.kuix.core.Kuix.getMessage("YOU_LOST");
                endGame(2);
            }
            showResult(true, text, won, (byte) 1);
        }
    }

    /**
     * Writes coins, turnCount, score and gemsLeft as four ints and returns the offset after them;
     * message 7 and message 9 both use this block.
     */
    private int writeBoardState(byte[] buffer, int offset)
    {
        offset = ByteUtils.writeInt(buffer, offset, coins);
        offset = ByteUtils.writeInt(buffer, offset, turnCount);
        offset = ByteUtils.writeInt(buffer, offset, score);
        offset = ByteUtils.writeInt(buffer, offset, gemsLeft);
        return offset;
    }

    /**
     * The fields follow the order writeBoardState writes, so the skipped int sits in the coins
     * position.
     */
    private int readTurn(byte[] buffer, int offset)
    {
        // Skips one int, then reads serverTurn, rival score and gems left, each INT_SIZE wide. Returns
        // the index after them.
        int index = offset;
        index += ByteUtils.INT_SIZE;
        final int turn = ByteUtils.readIntLittle(buffer, index);
        index += ByteUtils.INT_SIZE;

        serverTurn = turn;

        // opponent's score
        final int rivalRows = ByteUtils.readIntLittle(buffer, index);
        index += ByteUtils.INT_SIZE;
        setRivalScore(rivalRows);

        // opponent's gems left
        final int rivalGems = ByteUtils.readIntLittle(buffer, index);
        index += ByteUtils.INT_SIZE;
        setRivalGemsLeft(rivalGems);
        return index;
    }

    /**
     * Sets GAME_OVER and cancels timers before sending, so no step or tick acts afterwards; the
     * non-zero endReason later tells resolveGame that this side ended first.
     */
    public final void endGame(int reason)
    {
        state = STATE_GAME_OVER;
        cancelTimers();
        this.endReason = reason;

        int index = payloadOffset;
        // Message 9 carries the end reason, the board state and the elapsed seconds.
        index = ByteUtils.writeInt(sendBuffer, index, reason);
        index = writeBoardState(sendBuffer, index);
        // elapsedTime is kept in seconds with a fraction, so 95 500 ms gives 95.5; resolveGame
        // compares it with the rival's time.
        elapsedTime = (MainMidlet.currentTimeMillis() - startTimeMillis) / 1000.0;
        sendMessage((byte) 9, ByteUtils.writeDouble(sendBuffer, index, elapsedTime));

        Game.showMessage(org.kalmeo.kuix.core.Kuix.getMessage("WAIT_RSP"), true);
    }

    /**
     * Draws the HUD untranslated, then shifts by offsetY so board coordinates are relative to the
     * board image; the last translate restores the origin. Rows are drawn in list order after the
     * preview, with starRow, the held tile, the queue and the icons on top.
     */
    public final void paint(Graphics graphics)
    {
        graphics.drawImage(hudImage, 0, 0, 0);
        digitFont.drawChars(graphics, scoreX, baseY, Graphics.TOP | Graphics.LEFT, scoreChars);
        digitFont.drawChars(graphics, rivalScoreX, baseY, Graphics.TOP | Graphics.LEFT, rivalChars);
        digitFont.drawChars(graphics, gemsX, baseY, Graphics.TOP | Graphics.LEFT, gemsChars);
        digitFont.drawChars(graphics, coinsX, baseY, Graphics.TOP | Graphics.RIGHT, coinChars);

        graphics.translate(0, offsetY);

        graphics.drawImage(boardImage, 0, 0, Graphics.TOP | Graphics.LEFT);

        // top pos indicator...
        graphics.setColor(0xFF0000);
        // The red bar is two pixels tall and centred on topLimitY.
        graphics.fillRect(0, topLimitY - 1, screenWidth, 2);

        if ((state == STATE_READY) || (state == STATE_DROP))
        {
            graphics.drawImage(rayImage, cursorX, dropLimitY, Graphics.BOTTOM | Graphics.LEFT);
        }

        if (nextRow != null)
        {
            paintRow(graphics, nextRow);
        }

        for (BoardRow line = (BoardRow) rowList.getFirst(); line != null; line = line.next)
        {
            paintRow(graphics, line);
        }

        if (starRow != null)
        {
            paintRow(graphics, starRow);
        }

        if ((heldTile != null) && (state == STATE_READY) || (state == STATE_DROP))
        {
            graphics.drawImage(tileImages[heldTile.kind],
                               cursorX,
                               cursorY, Graphics.BOTTOM | Graphics.LEFT);
        }

        // queue...
        int x = 0;
        // Queued pieces line up from x 0, one tile apart, bottom-anchored on rowY.
        final byte size = (byte) pieceQueue.size();
        for (int y = 0; y < size; y++)
        {
            final Unit tile = (Unit) pieceQueue.elementAt(y);
            graphics.drawImage(tileImages[tile.kind], x, rowY,
                               Graphics.BOTTOM | Graphics.LEFT);
            x += Unit.TILE_SIZE;
        }

        // draw the top right icons
        graphics.drawImage(iconImages[1 + iconPhase], timerIconX, rowY, Graphics.BOTTOM | Graphics.LEFT);
        // show the bonus icon when coins are high enough...
        if (coins >= 500)
        {
            graphics.drawImage(iconImages[0], bonusIconX, rowY, Graphics.BOTTOM | Graphics.LEFT);
        }

        graphics.translate(0, -offsetY);
    }

    /**
     * Draws each tile bottom-anchored at the row's screenY and shifted right by the row's offset,
     * which dropMatched grows to slide cleared rows away.
     */
    private void paintRow(final Graphics graphics, BoardRow line)
    {
        final Unit[] tiles = line.tiles;
        final int offset = line.offset;
        final int y = line.screenY;

        final byte size = (byte) tiles.length;
        for (byte n = 0; n < size; n++)
        {
            final Unit tile = tiles[n];
            final int tileX = tile.pixelX + offset;
            // Kinds 0-5 are colours, and joins are drawn first so the tile covers their inner
            // half. GEM uses the image picked by gemImage and STAR marks matched gems; any other
            // value draws nothing.
            if (tile.kind < 6)
            {
                if (tile.joinBelow)
                {
                    graphics.drawImage(joinHalfB[tile.kind], tileX + joinLeftX, y + joinLeftY, Graphics.BOTTOM | Graphics.LEFT);
                }
                if (tile.joinRight)
                {
                    graphics.drawImage(joinHalfA[tile.kind], tileX + joinRightX, y + joinRightY, Graphics.BOTTOM | Graphics.LEFT);
                }
                graphics.drawImage(tileImages[tile.kind], tileX, y, Graphics.BOTTOM | Graphics.LEFT);
            }
            else if (GEM == tile.kind)
            {
                // Gems are centred horizontally in their cell, since their image size can differ
                // from a tile's.
                graphics.drawImage(gemImages[tile.gemImage],
                                   tileX + Unit.TILE_HALF,
                                   y, Graphics.BOTTOM | Graphics.HCENTER);
            } else if (STAR == tile.kind)
            {
                graphics.drawImage(starImage, tileX, y, Graphics.BOTTOM | Graphics.LEFT);
            }
        }
    }

    protected final void onKeyPressed(byte type, int gameAction)
    {
        // Keys act only while waiting for input, and only for types 10 and 12.
        if ((STATE_READY == state) && ((10 == type) || (12 == type)))
        {
            switch (gameAction)
            {
                // Left and right wrap around the ten columns, so left from column 0 goes to 9 and
                // sets cursorX to nine tiles; down buys a bonus and fire drops.
                case 2: // left
                    if (cursorCol > 0)
                    {
                        cursorCol--;
                    } else
                    {
                        cursorCol = 9;
                    }
                    cursorX = cursorCol * Unit.TILE_SIZE;
                    break;
                case 5: // right
                    if (cursorCol < 9)
                    {
                        cursorCol++;
                    } else
                    {
                        cursorCol = 0;
                    }
                    cursorX = cursorCol * Unit.TILE_SIZE;
                    break;
                case 6: // down
                    spendCoins();
                    break;
                case 8: // fire
                    startDrop();
                    break;
                default:
                    break;
            }
            // The screen is redrawn after every accepted key, even when nothing moved.
            refresh();
            canvas.repaintNow();
        }
    }

    /**
     * Moves READY to DROP, counts the turn and posts inputListener. stopBonus runs first in every
     * case, so a call outside READY still resets iconPhase and the ticker.
     */
    private void startDrop()
    {
        // cancel any buffs
        stopBonus();

        if (state == STATE_READY)
        {
            state = STATE_DROP;
            turnCount = turnCount + 1;
            Animator.instance.post(inputListener);
        }
    }

    /**
     * Resets the timer icon and cancels the per-second ticker; timeoutTask is left running.
     */
    private void stopBonus()
    {
        this.iconPhase = 0;
        if (ticker != null)
        {
            ticker.cancel();
            ticker = null;
        }
    }

    /**
     * Costs 500 coins and sends message 10 with an empty payload, the type onMessage handles as a
     * rival bonus; below 500 coins nothing happens.
     */
    private void spendCoins()
    {
        if (coins >= 500)
        {
            setCoins(coins - 500);
            showToast(bonusSentText, 2000, "lrgbld");
            sendMessage((byte) 10, payloadOffset);
        }
    }

    /**
     * Acts only in READY. A tap of source 21 on the bonus icon spends coins and stops there;
     * otherwise the column under x is selected, and sources 21 and 23 also start a drop.
     */
    protected final void onPointerPressed(byte source, int x, int screenY)
    {
        if (STATE_READY == state)
        {
            // tap on the bonus icon
            if ((21 == source) && (coins >= 500))
            {
                // The icon is drawn bottom-anchored at rowY after the offsetY translate, so its
                // screen box spans from barY - TILE_SIZE to barY and one tile across from
                // bonusIconX.
                final int barY = rowY + offsetY;
                if ((screenY >= (barY - Unit.TILE_SIZE))
                        && (screenY < barY)
                        && (x >= bonusIconX) && (x < (bonusIconX + Unit.TILE_SIZE)))
                {
                    spendCoins();
                    return;
                }
            }

            boolean moved = false;
            // Columns are clamped to 0..9, so an x of 3.5 tiles selects column 3 and any x past
            // the board selects 9.
            int cellX = x / Unit.TILE_SIZE;
            if (cellX < 0)
            {
                cellX = 0;
            } else if (cellX > 9)
            {
                cellX = 9;
            }
            if (cursorCol != cellX)
            {
                cursorCol = (byte)cellX;
                cursorX = cursorCol * Unit.TILE_SIZE;
                moved = true;
            }

            switch (source)
            {
                case 21:
                case 23:
                    startDrop();
                    break;
                default:
                    break;
            }
            if (moved)
            {
                refresh();
                canvas.repaintNow();
            }
        }
    }

    /**
     * Every random kind on the board and in the sequence comes from here, and each call consumes
     * one draw of the shared random source, so adding or removing a call shifts every later value.
     */
    private byte nextKind()
    {
        return (byte) (random.nextRandom() % 6);
    }

    // picks a kind, favouring the ones that were rare in the last 12 tiles
    private byte pickBalancedKind(int[] historyBuffer)
    {
        final int[] randomCase = new int[12];
        int i = 0, j = 0, k = 0, l = 0;
        try
        {
            // Each kind gets 4 minus its count of slots in a 12-slot table, and counts above 4
            // give none. Counts of 2 each give every kind 2 slots; counts 4,0,2,2,2,2 give kind 0
            // none and kind 1 four. The twelve counted entries make the positive weights add to at
            // least 12, and slots past 12 are dropped.
            for (j = 0; j < 6 && i < randomCase.length; ++j)
            {
                l = (4 - historyBuffer[j]);
                for (k = 0; k < l; ++k)
                {
                    if ((i + k) < 12)
                    {
                        randomCase[i + k] = j;
                    }
                }
                if (l > 0)
                {
                    i += l;
                }
            }
        } catch (Exception e)
        {
            LogStore.logError(e);
        }
        // Picks one of the twelve slots, so each kind's chance follows its share of the table.
        return (byte) (randomCase[random.nextRandom() % 12]);
    }

    /**
     * These package-level helpers let classes given this screen read and change its private state.
     */
    static byte getState(GameBoardScreen screen)
    {
        return screen.state;
    }

    static byte getIconPhase(GameBoardScreen screen)
    {
        return screen.iconPhase;
    }

    /**
     * Returns the phase from before the increment.
     */
    static byte nextIconPhase(GameBoardScreen screen)
    {
        return screen.iconPhase++;
    }

    static void requestDrop(GameBoardScreen screen)
    {
        screen.startDrop();
    }

    /**
     * Returns the counter from before the increment.
     */
    static int nextCounter(GameBoardScreen screen)
    {
        return screen.counter++;
    }

    // state machine step; returns whether the board is ready for input again
    static boolean updateStep(GameBoardScreen screen)
    {
        // Several cases fall through, so one call can run DROP, MERGE and REMOVE together, or
        // SETTLE and STAR_FALL together.
        switch (screen.state)
        {
            case STATE_DROP:
            {
                // The held tile moves ROW_HEIGHT per step from dropLimit towards spawnY, the target
                // of the first row. The colour change only happens once it gets there.
                screen.dropY -= Unit.ROW_HEIGHT;
                screen.cursorY = FixedMath.toInt(FixedMath.mul(screen.dropY, TILE_UNIT));
                // With dropLimit 12 and spawnY 7 row heights, the tile passes 11, 10, 9 and 8 over
                // four calls and lands on the fifth.
                if (screen.dropY > screen.spawnY)
                {
                    screen.state = STATE_DROP;
                    return false;
                }
                screen.dropY = screen.spawnY;
                final BoardRow fall = (BoardRow) screen.rowList.getFirst();
                if (fall != null)
                {
                    final Unit tile = fall.tiles[screen.cursorCol];
                    final byte dropType = tile.kind;
                    final byte heldType = screen.heldTile.kind;
                    // The flood fill runs only when the colours differ. Each tile is recoloured as
                    // it is queued, so it no longer matches dropType and cannot be queued twice,
                    // which ends the loop.
                    if (dropType != heldType)
                    {
                        // flood fill the connected area with the held colour
                        final Vector floodFill = new Vector(64);
                        floodFill.addElement(tile);
                        while (!floodFill.isEmpty())
                        {
                            // Takes the front element; removeElement then drops that same element,
                            // its first occurrence.
                            final Unit current = (Unit) floodFill.firstElement();
                            if (current.kind == dropType)
                            {
                                current.kind = heldType;
                            }
                            floodFill.removeElement(current);
                            final BoardRow icons = current.owner;
                            final Unit[] all = icons.tiles;
                            Unit other;
                            // Neighbours are the left and right tiles in the same row and the same
                            // column in the rows before and after it.
                            if ((current.column - 1) >= 0 && (other = all[current.column - 1]).kind == dropType)
                            {
                                other.kind = heldType;
                                floodFill.addElement(other);
                            }
                            if ((current.column + 1) < 10 && (other = all[current.column + 1]).kind == dropType)
                            {
                                other.kind = heldType;
                                floodFill.addElement(other);
                            }
                            BoardRow iconSet = icons.previous;
                            if (iconSet != null && (other = iconSet.tiles[current.column]).kind == dropType)
                            {
                                other.kind = heldType;
                                floodFill.addElement(other);
                            }
                            iconSet = icons.next;
                            if (iconSet != null && (other = iconSet.tiles[current.column]).kind == dropType)
                            {
                                other.kind = heldType;
                                floodFill.addElement(other);
                            }
                        }
                    }
                }
                // The drop has landed, so merging starts in this same call.
                screen.state = STATE_MERGE;
            }
            // fall through
            case STATE_MERGE:
            {
                // gems whose neighbours all share one colour take that colour
                screen.matchedTiles.removeAllElements();
                // A gem gets up to eight neighbours: five when it sits in column 0 with rows on
                // both sides, three when only one adjacent row exists.
                boolean gemsMatched = false;
                final int max = screen.activeTiles.size();
                for (int index = 0; index < max; ++index)
                {
                    final Unit gem = (Unit) screen.activeTiles.elementAt(index);
                    byte face = -1;
                    final boolean hasLeft = (gem.column - 1) >= 0;
                    final boolean hasRight = (gem.column + 1) < 10;
                    byte checkCount = 0;
                    final Unit[] neighbours = new Unit[8];
                    final BoardRow owner = gem.owner;
                    final BoardRow upper = owner.previous;
                    final BoardRow lower = owner.next;
                    final Unit[] row = owner.tiles;

                    if (hasLeft)
                    {
                        neighbours[checkCount++] = row[gem.column - 1];
                    }
                    if (hasRight)
                    {
                        neighbours[checkCount++] = row[gem.column + 1];
                    }
                    if (upper != null)
                    {
                        final Unit[] above = upper.tiles;
                        if (hasLeft)
                        {
                            neighbours[checkCount++] = above[gem.column - 1];
                        }
                        neighbours[checkCount++] = above[gem.column];
                        if (hasRight)
                        {
                            neighbours[checkCount++] = above[gem.column + 1];
                        }
                    }
                    if (lower != null)
                    {
                        final Unit[] below = lower.tiles;
                        if (hasLeft)
                        {
                            neighbours[checkCount++] = below[gem.column - 1];
                        }
                        neighbours[checkCount++] = below[gem.column];
                        if (hasRight)
                        {
                            neighbours[checkCount++] = below[gem.column + 1];
                        }
                    }

                    byte found;
                    byte j = 0;
                    // The scan skips gem neighbours and needs all the others to share one colour.
                    // Neighbours 2, 2, GEM, 2 give 2, while 2, 3 give -1; when every neighbour is
                    // a gem, face stays -1 and nothing matches.
                    while (true)
                    {
                        if (j >= checkCount)
                        {
                            found = face;
                            break;
                        }
                        final Unit neighbour = neighbours[j];
                        if ((neighbour.kind != GEM) && (neighbour.kind != face))
                        {
                            if (face != -1)
                            {
                                found = -1;
                                break;
                            }
                            face = neighbour.kind;
                        }
                        j++;
                    }

                    if (found != -1)
                    {
                        // gem.kind changes at once, so gems later in activeTiles see this one as a
                        // colour neighbour in the same pass.
                        screen.matchedTiles.addElement(gem);
                        gemsMatched |= true;
                        // matchedKind keeps the new kind because blinkMatched shows the tile as STAR
                        // and restores it from matchedKind.
                        gem.kind = found;
                        gem.matchedKind = found;
                    }
                }
                screen.blinkCount = 0;
                if (gemsMatched)
                {
                    final int qty = screen.matchedTiles.size();
                    // Coins grow by qty*50*3^(qty-1)/2^(qty-1) in integer maths: 1 gem gives 50, 2
                    // give 150 and 3 give 337.
                    final int bonus = (qty * 50 * MathUtils.power(3, qty - 1)) / MathUtils.power(2, qty - 1);
                    screen.setCoins(screen.coins + bonus);

                    String msg;
                    if (qty == 1)
                    {
                        msg = org.kalmeo.kuix.core.Kuix.getMessage("G101_B",
                                new String[]{String.valueOf(bonus)});
                    } else
                    {
                        msg = org.kalmeo.kuix.core.Kuix.getMessage("G101_C",
                                new String[]{String.valueOf(qty)});
                    }

                    screen.showToast(msg, 2000, "lrgbld");
                }
                screen.hadMatch = gemsMatched;

                // rows of a single kind are cleared
                boolean rowsCleared = false;
                screen.clearedRows.removeAllElements();
                for (BoardRow row = (BoardRow) screen.rowList.getFirst(); row != null; row = row.next)
                {
                    final Unit[] tiles = row.tiles;
                    final Unit firstTile = tiles[0];
                    byte n;
                    // A row clears when all ten tiles share one kind. Gems matched above already
                    // carry their new kind, so they can complete a row in the same pass.
                    for (n = 0; n < 10 && tiles[n].kind == firstTile.kind; n++)
                    {
                    }

                    if (n == 10)
                    {
                        rowsCleared = true;
                        row.cleared = true;
                        screen.clearedRows.addElement(row);
                    }
                }
                if (rowsCleared)
                {
                    final int qty = screen.clearedRows.size();
                    // The same formula with 20: 1 row gives 20, 2 give 60 and 3 give 135.
                    final int bonus = (qty * 20 * MathUtils.power(3, qty - 1)) / MathUtils.power(2, qty - 1);
                    screen.setCoins(screen.coins + bonus);
                }
                screen.matchFound = rowsCleared;

                // mark joins between equal neighbours
                Unit[] previousTiles = null;
                BoardRow previous = null;
                for (BoardRow row = (BoardRow) screen.rowList.getFirst(); row != null; row = row.next)
                {
                    final Unit[] tiles = row.tiles;
                    Unit left = null;
                    for (byte x = 0; x < 10; x++)
                    {
                        final Unit going = tiles[x];
                        // Each tile's flags are cleared when its own row is visited, before the
                        // following row can set its joinBelow, so flags from earlier passes are
                        // dropped.
                        going.joinBelow = false;
                        going.joinRight = false;

                        Unit above;
                        // A vertical join needs equal kinds and rows in the same cleared state, so
                        // a sliding cleared row is not joined to a row that stays.
                        if (previousTiles != null && (above = previousTiles[x]).kind == going.kind
                                && previous != null && previous.cleared == row.cleared)
                        {
                            above.joinBelow = true;
                        }
                        if (left != null && left.kind == going.kind)
                        {
                            left.joinRight = true;
                        }
                        left = going;
                    }
                    previous = row;
                    previousTiles = tiles;
                }

                // Cleared rows stay in rowList until dropMatched removes them, so this call only
                // fills room that already exists.
                final boolean spawned = screen.spawnRows();
                final boolean updated = screen.hadMatch | screen.matchFound | spawned;
                if (screen.hadMatch)
                {
                    screen.playSoundFx(81);
                }
                if (screen.matchFound)
                {
                    screen.playSoundFx(77);
                }
                if (updated)
                {
                    screen.vibrateDefault();
                }

                // With nothing changed, the board waits for input: the ticker restarts, the next
                // sequence entry joins the end of the queue and the queue's head becomes heldTile.
                // With queueSize 0 the new piece is taken at once.
                if (!updated)
                {
                    // reset for the next drop
                    screen.iconPhase = 0;
                    screen.ticker = new TickTask(screen);
                    if (screen.timer != null) // (handle exit midgame)
                    {
                        screen.timer.schedule(screen.ticker, 1000L, 1000L);
                    }

                    final Unit nextPiece = new Unit();
                    nextPiece.kind = screen.sequence[screen.sequenceIndex];
                    // After entry 99 the index wraps to 0, so the sequence repeats.
                    screen.sequenceIndex = (screen.sequenceIndex + 1 < 100) ? (screen.sequenceIndex + 1) : 0;
                    screen.pieceQueue.addElement(nextPiece);

                    screen.heldTile = (Unit) screen.pieceQueue.firstElement();
                    screen.pieceQueue.removeElement(screen.heldTile);

                    // Each turn's drop restarts from dropLimit.
                    screen.dropY = screen.dropLimit;
                    screen.cursorY = screen.dropLimitY;

                    screen.state = STATE_READY;
                    return true;
                }
                // Something changed, so the removal phase starts in this same call.
                screen.state = STATE_REMOVE;
            }
            // fall through
            case STATE_REMOVE:
            {
                // Blinking and sliding advance side by side on each call; both must report done
                // before the board settles and refills.
                final boolean blinked = screen.blinkMatched();
                final boolean dropped = screen.dropMatched();
                if (blinked && dropped)
                {
                    screen.state = STATE_SETTLE;
                    screen.spawnRows();
                    screen.hadMatch = false;
                    screen.matchFound = false;
                }
                return false;
            }
            // Waits until slideRows stops; then, with no gem in the first row, it returns to MERGE
            // on the next call, otherwise it vibrates and falls into STAR_FALL.
            case STATE_SETTLE:
            {
                if (screen.slideRows())
                {
                    return false;
                }
                if (!screen.startClearing())
                {
                    screen.state = STATE_MERGE;
                    return false;
                }
                screen.vibrateDefault();
                screen.state = STATE_STAR_FALL;
            }
            // fall through
            case STATE_STAR_FALL:
            {
                // The replaced gems fall STAR_STEP pixels per step until they reach
                // dropLimitY. Then the board is checked again.
                if (screen.starRow.screenY < screen.dropLimitY)
                {
                    screen.starRow.screenY += Unit.STAR_STEP;
                    return false;
                }
                screen.starRow = null;
                screen.state = STATE_MERGE;
                return false;
            }
            // READY and GAME_OVER report true without changing anything.
            default:
                return true;
        }
    }

    static boolean needsRefillBoard(GameBoardScreen screen)
    {
        return screen.needsRefill;
    }

    /**
     * Clears the flag first, then recolours every non-gem tile on the board from nextKind; join
     * flags keep their old values until the next merge pass.
     */
    static void refillBoard(GameBoardScreen screen)
    {
        screen.needsRefill = false;
        for (BoardRow row = (BoardRow) screen.rowList.getFirst(); row != null; row = row.next)
        {
            final Unit[] tiles = row.tiles;
            for (byte n = 0; n < 10; n++)
            {
                if (tiles[n].kind != GEM)
                {
                    tiles[n].kind = screen.nextKind();
                }
            }
        }
    }

    /**
     * Forces STATE_MERGE, so the next updateStep checks the board again, and returns that state.
     */
    static byte setMergeState(GameBoardScreen screen, byte state)
    {
        screen.state = STATE_MERGE;
        return STATE_MERGE;
    }

    static boolean isDirty(GameBoardScreen screen)
    {
        return screen.dirty;
    }

    /**
     * Sends message 7 with the current board state and clears dirty, so isDirty reports false
     * until score or gemsLeft changes again.
     */
    static void sendTurnState(GameBoardScreen screen)
    {
        final int offset = screen.payloadOffset;
        screen.sendMessage((byte) 7, screen.writeBoardState(screen.sendBuffer, offset));
        screen.dirty = false;
    }

    static int getScore(GameBoardScreen screen)
    {
        return screen.score;
    }

    static org.kalmeo.kuix.core.KuixCanvas getCanvas(GameBoardScreen screen)
    {
        return screen.canvas;
    }
}
