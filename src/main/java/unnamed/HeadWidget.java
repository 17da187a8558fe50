package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * List cell for one record. It shows a centred icon, name, condition and level bars on the left,
 * and three star ratings on the right.
 */
public final class HeadWidget extends ListCell
{
    private static final int HEADER_HEIGHT;
    private static final int BAR_WIDTH;
    private static final int BAR_HEIGHT;
    private static final int ICON_SIZE;
    private static final int ICON_BASE;
    private static final int SEGMENT;
    private static final int STAR_WIDTH;
    private static final int STAR_HEIGHT;
    
    private static final int BAR_IMAGE_WIDTH;
    private static final int BAR_IMAGE_HEIGHT;
    private static final int LABEL_WIDTH;
    
    private int BAR_X;
    private int ICON_X;
    
    private int BAR_INNER_WIDTH;
    private int LEFT_X;
    private int RIGHT_X;
    private int TEXT_X;
    private int LABEL_X;
    private int STAR_X;
    private int TEXT_MAX_WIDTH = -1;
    private static final int ROW_1_Y;
    private static final int ROW_2_Y;
    private static final int ROW_3_Y;
    private static final int STAT_1_X;
    private static final int STAT_2_X;
    private static final int STAT_3_X;
    private static final int LABEL_1_Y;
    private static final int LABEL_2_Y;
    private static final int LABEL_3_Y;
    private static final int ICON_Y;
    private int lastIndex;

    private static final String[] LEVEL_LABELS =
    {
        "x1", "x2", "x3", "x4", "x5", "x6", "x7", "x8", "x9", "x10"
    };

    private static final Image STARS_IMAGE;
    private static final Image STARS_OFF_IMAGE;
    private static final Image BAR_IMAGE;
    private static final Image LEVEL_BAR_IMAGE;
    private boolean compact = false;
    private static final Image[] CND_BAR_IMAGES = new Image[4];

    private Record headData;
    private RosterEntry headView;

    private String nameText;
    private String cndText;
    private String levelText;
    private String titleText;

    public HeadWidget()
    {
        super("headwidget");
    }

    public final boolean setAttribute(String s, Object o)
    {
        // The value must be a non-null Record, since its character is read at once. Texts stay
        // unbuilt until the first layout.
        if ("head".equals(s))
        {
            headData = (Record) o;
            headView = headData.getCharacter();
            updateTexts();
            return true;
        }
        return super.setAttribute(s, o);
    }

    public final boolean hasAttribute(String s)
    {
        if ("head".equals(s))
        {
            return true;
        }
        return super.hasAttribute(s);
    }

    public final Layout getLayout()
    {
        return null;
    }

    public final void paintBackground(Graphics graphics)
    {
        super.paintBackground(graphics);
        if (headData == null)
        {
            return;
        }
        
        graphics.setFont(UiUtils.smallFont);

        if (isFocused())
        {
            graphics.setColor(0xFF9900);
        }
        else
        {
            graphics.setColor(0x404040);
        }

        graphics.fillRect(0, 0, getWidth(), HEADER_HEIGHT);
        
        // The active highlight shows only when the cell is unfocused. A focused cell uses the same
        // colour for its whole background.
        if (headData.isActive() && !isFocused())
        {
            graphics.setColor(0xFF9900);
        }
        else
        {
            graphics.setColor(0xFFFFFF);
        }
        graphics.fillRect(BAR_X, 2, BAR_WIDTH, BAR_HEIGHT);

        // icon
        graphics.drawImage(headView.getImage(), ICON_X, ICON_Y, Graphics.TOP | Graphics.LEFT);
        
        UiUtils.tileImageX(graphics, LEFT_X, ROW_1_Y, BAR_INNER_WIDTH, BAR_IMAGE, true);

        // name
        graphics.setColor(0xFFFFFF);
        graphics.drawString(nameText, TEXT_X, LABEL_1_Y, Graphics.TOP | Graphics.HCENTER);

        // condition
        if (headData.getCondition() != 127)
        {
            UiUtils.tileImageX(graphics, LEFT_X, ROW_2_Y, BAR_INNER_WIDTH, CND_BAR_IMAGES[headData.getConditionTier()], true);

            graphics.setColor(0xFFFFFF);
            graphics.drawString(cndText, TEXT_X, LABEL_2_Y, Graphics.TOP | Graphics.HCENTER);
        }
        else
        {
            UiUtils.tileImageX(graphics, LEFT_X, ROW_2_Y, BAR_INNER_WIDTH, BAR_IMAGE, true);

            graphics.setColor(0xFFFFFF);
            graphics.drawString(titleText, TEXT_X, LABEL_2_Y, Graphics.TOP | Graphics.HCENTER);
        }

        // level
        UiUtils.tileImageX(graphics, LEFT_X, ROW_3_Y, BAR_INNER_WIDTH, BAR_IMAGE, true);
        
        // The fill covers level/20 of the bar: level 10 on a 96-pixel bar fills 48.
        int levelBarWidth = (headData.getLevel() * BAR_INNER_WIDTH) / 20;
        UiUtils.tileImageX(graphics, LEFT_X, ROW_3_Y, levelBarWidth, LEVEL_BAR_IMAGE, true);

        graphics.setColor(0xFFFFFF);
        graphics.drawString(levelText, TEXT_X, LABEL_3_Y, Graphics.TOP | Graphics.HCENTER);

        // stats
        UiUtils.tileImageX(graphics, RIGHT_X, ROW_1_Y, BAR_INNER_WIDTH, BAR_IMAGE, true);
        UiUtils.tileImageX(graphics, RIGHT_X, ROW_2_Y, BAR_INNER_WIDTH, BAR_IMAGE, true);
        UiUtils.tileImageX(graphics, RIGHT_X, ROW_3_Y, BAR_INNER_WIDTH, BAR_IMAGE, true);

        graphics.setColor(0xFFFFFF);
        graphics.drawString("S:", LABEL_X, LABEL_1_Y, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("C:", LABEL_X, LABEL_2_Y, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("T:", LABEL_X, LABEL_3_Y, Graphics.TOP | Graphics.LEFT);

        paintStars(graphics, headData.getSwiftTotal(), headData.getSwift(), STAT_1_X, LABEL_1_Y);
        paintStars(graphics, headData.getCleverTotal(), headData.getClever(), STAT_2_X, LABEL_2_Y);
        paintStars(graphics, headData.getToughTotal(), headData.getTough(), STAT_3_X, LABEL_3_Y);
    }

    /**
     * The y argument receives a row's vertical centre. Up to 5 lit stars are drawn, or "xN" text
     * in compact mode. Above 5, one star plus "xN" is drawn. Both label paths need total between 1
     * and 10.
     */
    private void paintStars(Graphics gr, byte total, byte base, int y, int ly)
    {
        if (total <= 5)
        {
            total = (byte) Math.min(10, total);
            base = (byte) Math.min(5, base);

            if (compact)
            {
                gr.drawString(LEVEL_LABELS[total - 1], LABEL_X + LABEL_WIDTH + 4, ly, Graphics.TOP | Graphics.LEFT);
            }
            else
            {
                gr.drawRegion(STARS_IMAGE, 0, 0, total * STAR_WIDTH, STAR_HEIGHT, 0, STAR_X, y, Graphics.VCENTER | Graphics.LEFT);

                // Slots between total and base are drawn as unlit stars after the lit ones.
                if (total < base)
                {
                    gr.drawRegion(STARS_OFF_IMAGE, 0, 0, (base - total) * STAR_WIDTH, STAR_HEIGHT, 0, STAR_X + (total * STAR_WIDTH), y, Graphics.VCENTER | Graphics.LEFT);
                }
            }
        }
        else
        {
            gr.drawRegion(STARS_IMAGE, 0, 0, STAR_WIDTH, STAR_HEIGHT, 0, STAR_X, y, Graphics.VCENTER | Graphics.LEFT);
            gr.drawString(LEVEL_LABELS[total - 1], STAR_X + STAR_WIDTH + 2, ly, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final Widget addChild(Widget widget)
    {
        return null;
    }

    private void updateTexts()
    {
        // TEXT_MAX_WIDTH stays -1 until updateLayout runs, so calls made before then build
        // nothing.
        if (TEXT_MAX_WIDTH != -1)
        {
            nameText = UiUtils.ellipsize("- " + headView.getName().toUpperCase() + " -", UiUtils.smallFont, TEXT_MAX_WIDTH);

            String cndKey;
            
            switch (headData.getConditionTier())
            {
                case 0: cndKey = "CND_1"; break;
                case 1: cndKey = "CND_2"; break;
                case 2: cndKey = "CND_3"; break;
                case 3: cndKey = "CND_4"; break;
                default: cndKey = null;
            }
            String cndText = org.kalmeo.kuix.core.Kuix.a_13(cndKey);

            this.cndText = UiUtils.ellipsize(cndText.toUpperCase().toUpperCase(), UiUtils.smallFont, TEXT_MAX_WIDTH);

            levelText = org.kalmeo.kuix.core.Kuix.a("LVL_NUM", new String[] {String.valueOf(headData.getLevel())});

            titleText = UiUtils.ellipsize(headView.getGroup().getName().toUpperCase(), UiUtils.smallFont, TEXT_MAX_WIDTH);
        }
    }

    /**
     * Centres the icon bar and gives each side panel the space left of it. For example, width 240
     * with 32-pixel icons gives BAR_WIDTH 36, BAR_X 102, BAR_INNER_WIDTH 96 and RIGHT_X 140.
     */
    protected final void updateLayout()
    {
        BAR_X = (getWidth() - BAR_WIDTH)/2;
        ICON_X = BAR_X + 2;
        LEFT_X = 4;
        RIGHT_X = BAR_X + BAR_WIDTH + 2;
        BAR_INNER_WIDTH = ((BAR_X - LEFT_X) - 2);
        TEXT_X = LEFT_X + (BAR_INNER_WIDTH/2);
        TEXT_MAX_WIDTH = (BAR_INNER_WIDTH - 4);
        LABEL_X = RIGHT_X + 4;
        STAR_X = RIGHT_X + BAR_INNER_WIDTH - 4 - STARS_IMAGE.getWidth();
        // Must follow the TEXT_MAX_WIDTH assignment, or updateTexts would skip its work.
        updateTexts();
        // Compact mode switches to text labels when the "T:" label and the five-star strip do not
        // fit in a panel.
        compact = (BAR_INNER_WIDTH - 8  - LABEL_WIDTH - STARS_IMAGE.getWidth()) < 0;
        finishLayout();
    }

    public final Dimension getPreferredSize(int index)
    {
        final Dimension cachedRenderer;
        // A new renderer is built only when the index changes, and its height is forced to
        // HEADER_HEIGHT.
        if (index != lastIndex)
        {
            lastIndex = index;
            cachedRenderer = super.getPreferredSize(index);
            cachedRenderer.height = HEADER_HEIGHT;
        }
        else
        {
            cachedRenderer = getCachedPreferredSize();
        }
        return cachedRenderer;
    }

    static
    {
    	final Font font = UiUtils.smallFont;
    	
    	final int fontHeight = font.getHeight();
    	
    	LABEL_WIDTH = font.stringWidth("T:"); // width of a stat label
    	
        ICON_SIZE = (RosterEntry.IMAGE_WIDTH); 
        ICON_BASE = (RosterEntry.IMAGE_HEIGHT);
        // Icon height plus 2-pixel margins gives the row height: a 32-pixel icon makes it 40.
        HEADER_HEIGHT = RosterEntry.IMAGE_HEIGHT + 2 + 2 + 2 + 2;
        
        BAR_WIDTH = ICON_SIZE + 4;
        BAR_HEIGHT = ICON_BASE + 4;
        // Three rows share the bar height less its margins. A 32-pixel icon gives SEGMENT 10, rows
        // at 2, 14 and 26, and centres at 7, 19 and 31.
        SEGMENT = ((BAR_HEIGHT - 4) / 3);

        ROW_1_Y = 2;
        ROW_2_Y = ROW_1_Y + SEGMENT + 2;
        ROW_3_Y = ROW_2_Y + SEGMENT + 2;

        STAT_1_X = ROW_1_Y + (SEGMENT / 2);
        STAT_2_X = ROW_2_Y + (SEGMENT / 2);
        STAT_3_X = ROW_3_Y + (SEGMENT / 2);

        // Subtracting half the font height centres each label line on its row.
        LABEL_1_Y = STAT_1_X - (fontHeight / 2);
        LABEL_2_Y = STAT_2_X - (fontHeight / 2);
        LABEL_3_Y = STAT_3_X - (fontHeight / 2);

        ICON_Y = 4;

        STARS_IMAGE = ImageLoader.instance.load("/stars.png");
        STARS_OFF_IMAGE = ImageLoader.instance.load("/stars_off.png");

        // The stars image holds five stars side by side.
        STAR_WIDTH = STARS_IMAGE.getWidth() / 5;
        STAR_HEIGHT = STARS_IMAGE.getHeight();
        
        BAR_IMAGE = ImageLoader.instance.load("/bar.png");
        BAR_IMAGE_WIDTH = BAR_IMAGE.getWidth();
        BAR_IMAGE_HEIGHT = BAR_IMAGE.getHeight();

        Image cnd_bars = ImageLoader.instance.load("/cnd_bars.png");
        LEVEL_BAR_IMAGE = ImageLoader.instance.load("/lvl_bar.png");
        // The condition bar sheet holds four bars stacked vertically, each one bar image high, so
        // it must be at least four bar heights tall.
        for (int i = 0; i < CND_BAR_IMAGES.length; ++i)
        {
            CND_BAR_IMAGES[i] = Image.createImage(cnd_bars, 0, i * BAR_IMAGE_HEIGHT, BAR_IMAGE_WIDTH, BAR_IMAGE_HEIGHT, 0);
        }
    }
}
