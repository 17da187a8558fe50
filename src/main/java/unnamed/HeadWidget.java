/*
 * Draws one roster row for a character taken from a Record. It has a centred icon bar, a left
 * panel with the name, the condition or group title, and a level bar, and a right panel with three
 * star rows for the S, C and T stats. Setting the "head" attribute stores the record and its
 * character. updateLayout derives every x position from the cell width, rebuilds the shortened
 * texts and picks compact mode. A static block loads the images and derives row heights from the
 * icon size and small font, and all drawing happens in paintBackground.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HeadWidget extends ListCell
{
    private static final int CELL_HEIGHT;
    private static final int BAR_WIDTH;
    private static final int BAR_HEIGHT;
    private static final int ICON_WIDTH;
    private static final int ICON_HEIGHT;
    private static final int SEGMENT;
    private static final int STAR_WIDTH;
    private static final int STAR_HEIGHT;
    
    private static final int BAR_IMAGE_WIDTH;
    private static final int BAR_IMAGE_HEIGHT;
    private static final int LABEL_WIDTH;
    
    /**
     * Horizontal positions set by updateLayout from the current width; textX is the centre of the
     * left panel, where its texts are drawn centred.
     */
    private int barX;
    private int iconX;
    
    private int panelWidth;
    private int leftX;
    private int rightX;
    private int textX;
    private int labelX;
    private int starX;
    private int textMaxWidth = -1;
    private static final int ROW_1_Y;
    private static final int ROW_2_Y;
    private static final int ROW_3_Y;
    private static final int ROW_1_CENTER_Y;
    private static final int ROW_2_CENTER_Y;
    private static final int ROW_3_CENTER_Y;
    private static final int LABEL_1_Y;
    private static final int LABEL_2_Y;
    private static final int LABEL_3_Y;
    private static final int ICON_Y;
    private int lastWidth;

    /**
     * Indexed by total - 1, so only totals 1 to 10 have a label.
     */
    private static final String[] STAR_COUNT_LABELS =
    {
        "x1", "x2", "x3", "x4", "x5", "x6", "x7", "x8", "x9", "x10"
    };

    private static final Image STARS_IMAGE;
    private static final Image STARS_OFF_IMAGE;
    private static final Image BAR_IMAGE;
    private static final Image LEVEL_BAR_IMAGE;
    /**
     * Set by updateLayout when a panel is too narrow for a stat label plus the full five-star
     * strip; paintStars then shows counts as text.
     */
    private boolean compact = false;
    /**
     * One slice of cnd_bars.png for each condition tier 0 to 3, cut in the static block.
     */
    private static final Image[] CND_BAR_IMAGES = new Image[4];

    private Record headData;
    private RosterEntry character;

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
        if ("head".equals(s))
        {
            // A value that is not a Record throws ClassCastException, and null throws
            // NullPointerException at getCharacter.
            headData = (Record) o;
            character = headData.getCharacter();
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

    /**
     * No layout is given; content is drawn directly in paintBackground, and addChild accepts no
     * children.
     */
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

        // Focused cells get an orange background; the icon bar is orange only for an active,
        // unfocused record and white otherwise.
        if (isFocused())
        {
            graphics.setColor(0xFF9900);
        }
        else
        {
            graphics.setColor(0x404040);
        }

        graphics.fillRect(0, 0, getWidth(), CELL_HEIGHT);
        
        if (headData.isActive() && !isFocused())
        {
            graphics.setColor(0xFF9900);
        }
        else
        {
            graphics.setColor(0xFFFFFF);
        }
        graphics.fillRect(barX, 2, BAR_WIDTH, BAR_HEIGHT);

        // icon
        graphics.drawImage(character.getImage(), iconX, ICON_Y, Graphics.TOP | Graphics.LEFT);
        
        // Each panel row is a bar image tiled across panelWidth, starting at leftX or rightX.
        UiUtils.tileImageX(graphics, leftX, ROW_1_Y, panelWidth, BAR_IMAGE, true);

        // name
        graphics.setColor(0xFFFFFF);
        graphics.drawString(nameText, textX, LABEL_1_Y, Graphics.TOP | Graphics.HCENTER);

        // condition
        if (headData.getCondition() != 127)
        {
            // Any condition other than 127 gets a bar coloured by its tier, while 127 makes the
            // else branch show the group title on a plain bar.
            UiUtils.tileImageX(graphics, leftX, ROW_2_Y, panelWidth, CND_BAR_IMAGES[headData.getConditionTier()], true);

            graphics.setColor(0xFFFFFF);
            graphics.drawString(cndText, textX, LABEL_2_Y, Graphics.TOP | Graphics.HCENTER);
        }
        else
        {
            UiUtils.tileImageX(graphics, leftX, ROW_2_Y, panelWidth, BAR_IMAGE, true);

            graphics.setColor(0xFFFFFF);
            graphics.drawString(titleText, textX, LABEL_2_Y, Graphics.TOP | Graphics.HCENTER);
        }

        // level
        UiUtils.tileImageX(graphics, leftX, ROW_3_Y, panelWidth, BAR_IMAGE, true);
        
        // The level bar fills in twentieths of the panel: level 5 with panelWidth 96 gives 24
        // pixels, and level 20 fills it.
        int levelBarWidth = (headData.getLevel() * panelWidth) / 20;
        UiUtils.tileImageX(graphics, leftX, ROW_3_Y, levelBarWidth, LEVEL_BAR_IMAGE, true);

        graphics.setColor(0xFFFFFF);
        graphics.drawString(levelText, textX, LABEL_3_Y, Graphics.TOP | Graphics.HCENTER);

        // stats
        UiUtils.tileImageX(graphics, rightX, ROW_1_Y, panelWidth, BAR_IMAGE, true);
        UiUtils.tileImageX(graphics, rightX, ROW_2_Y, panelWidth, BAR_IMAGE, true);
        UiUtils.tileImageX(graphics, rightX, ROW_3_Y, panelWidth, BAR_IMAGE, true);

        graphics.setColor(0xFFFFFF);
        graphics.drawString("S:", labelX, LABEL_1_Y, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("C:", labelX, LABEL_2_Y, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("T:", labelX, LABEL_3_Y, Graphics.TOP | Graphics.LEFT);

        // Each stat row passes its total and base counts, the row centre for the stars and the
        // label top for text.
        paintStars(graphics, headData.getSwiftTotal(), headData.getSwift(), ROW_1_CENTER_Y, LABEL_1_Y);
        paintStars(graphics, headData.getCleverTotal(), headData.getClever(), ROW_2_CENTER_Y, LABEL_2_Y);
        paintStars(graphics, headData.getToughTotal(), headData.getTough(), ROW_3_CENTER_Y, LABEL_3_Y);
    }

    /**
     * The centerY argument receives a row's vertical centre. Up to 5 lit stars are drawn, or "xN" text
     * in compact mode. Above 5, one star plus "xN" is drawn. Both label paths need total between 1
     * and 10.
     */
    private void paintStars(Graphics gr, byte total, byte base, int centerY, int labelY)
    {
        if (total <= 5)
        {
            total = (byte) Math.min(10, total);
            base = (byte) Math.min(5, base);

            if (compact)
            {
                // Compact mode skips the images and places the count just after the stat label.
                gr.drawString(STAR_COUNT_LABELS[total - 1], labelX + LABEL_WIDTH + 4, labelY, Graphics.TOP | Graphics.LEFT);
            }
            else
            {
                gr.drawRegion(STARS_IMAGE, 0, 0, total * STAR_WIDTH, STAR_HEIGHT, 0, starX, centerY, Graphics.VCENTER | Graphics.LEFT);

                // Stars from total up to base are drawn dimmed after the lit ones: total 2 and
                // base 4 draw two lit stars, then two off stars from starX + 2 * STAR_WIDTH.
                if (total < base)
                {
                    gr.drawRegion(STARS_OFF_IMAGE, 0, 0, (base - total) * STAR_WIDTH, STAR_HEIGHT, 0, starX + (total * STAR_WIDTH), centerY, Graphics.VCENTER | Graphics.LEFT);
                }
            }
        }
        else
        {
            // Above five, only one lit star is drawn, with the count text just to its right.
            gr.drawRegion(STARS_IMAGE, 0, 0, STAR_WIDTH, STAR_HEIGHT, 0, starX, centerY, Graphics.VCENTER | Graphics.LEFT);
            gr.drawString(STAR_COUNT_LABELS[total - 1], starX + STAR_WIDTH + 2, labelY, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final Widget addChild(Widget widget)
    {
        return null;
    }

    private void updateTexts()
    {
        // textMaxWidth stays -1 until updateLayout runs, so calls made before then build
        // nothing.
        if (textMaxWidth != -1)
        {
            // The name is uppercased, framed by dashes and shortened to fit the left panel.
            nameText = UiUtils.ellipsize("- " + character.getName().toUpperCase() + " -", UiUtils.smallFont, textMaxWidth);

            String cndKey;
            
            // Tiers 0 to 3 map to message keys CND_1 to CND_4; any other tier leaves the key null.
            switch (headData.getConditionTier())
            {
                case 0: cndKey = "CND_1"; break;
                case 1: cndKey = "CND_2"; break;
                case 2: cndKey = "CND_3"; break;
                case 3: cndKey = "CND_4"; break;
                default: cndKey = null;
            }
            cndText = UiUtils.ellipsize(org.kalmeo.kuix.core.Kuix.getMessage(cndKey).toUpperCase(), UiUtils.smallFont, textMaxWidth);

            // Unlike the other three texts, the level text is not shortened to fit.
            levelText = org.kalmeo.kuix.core.Kuix.getMessage("LVL_NUM", new String[] {String.valueOf(headData.getLevel())});

            titleText = UiUtils.ellipsize(character.getGroup().getName().toUpperCase(), UiUtils.smallFont, textMaxWidth);
        }
    }

    /**
     * Centres the icon bar and gives each side panel the space left of it. For example, width 240
     * with 32-pixel icons gives BAR_WIDTH 36, barX 102, panelWidth 96 and rightX 140.
     */
    protected final void updateLayout()
    {
        barX = (getWidth() - BAR_WIDTH)/2;
        iconX = barX + 2;
        leftX = 4;
        rightX = barX + BAR_WIDTH + 2;
        panelWidth = ((barX - leftX) - 2);
        textX = leftX + (panelWidth/2);
        textMaxWidth = (panelWidth - 4);
        labelX = rightX + 4;
        // The star strip is right-aligned in the right panel with a 4-pixel margin, and its width
        // is that of the whole five-star image.
        starX = rightX + panelWidth - 4 - STARS_IMAGE.getWidth();
        // Must follow the textMaxWidth assignment, or updateTexts would skip its work.
        updateTexts();
        // Compact mode is on when the panel can't fit 8 pixels of margin, a stat label and the
        // five-star strip: panelWidth 40, label 10 and strip 30 give -8, so compact is true.
        compact = (panelWidth - 8  - LABEL_WIDTH - STARS_IMAGE.getWidth()) < 0;
        finishLayout();
    }

    public final Dimension getPreferredSize(int width)
    {
        final Dimension metrics;
        // The size is measured again only when the width changes, and its height is forced to
        // CELL_HEIGHT.
        if (width != lastWidth)
        {
            lastWidth = width;
            metrics = super.getPreferredSize(width);
            metrics.height = CELL_HEIGHT;
        }
        else
        {
            metrics = getCachedPreferredSize();
        }
        return metrics;
    }

    static
    {
    	final Font font = UiUtils.smallFont;
    	
    	final int fontHeight = font.getHeight();
    	
    	LABEL_WIDTH = font.stringWidth("T:"); // width of a stat label
    	
        ICON_WIDTH = RosterEntry.IMAGE_WIDTH;
        ICON_HEIGHT = RosterEntry.IMAGE_HEIGHT;
        // Cell height is the icon height plus 8, which holds the bar drawn from y 2 down through
        // icon height + 4 with 2 pixels to spare below.
        CELL_HEIGHT = RosterEntry.IMAGE_HEIGHT + 2 + 2 + 2 + 2;
        
        BAR_WIDTH = ICON_WIDTH + 4;
        BAR_HEIGHT = ICON_HEIGHT + 4;
        // The bar's inner height splits into three rows with 2-pixel gaps: 32-pixel icons give
        // BAR_HEIGHT 36, SEGMENT 10, rows at y 2, 14 and 26, and centres at 7, 19 and 31.
        SEGMENT = ((BAR_HEIGHT - 4) / 3);

        ROW_1_Y = 2;
        ROW_2_Y = ROW_1_Y + SEGMENT + 2;
        ROW_3_Y = ROW_2_Y + SEGMENT + 2;

        ROW_1_CENTER_Y = ROW_1_Y + (SEGMENT / 2);
        ROW_2_CENTER_Y = ROW_2_Y + (SEGMENT / 2);
        ROW_3_CENTER_Y = ROW_3_Y + (SEGMENT / 2);

        // Each label starts half a font height above its row centre so the text sits centred; a
        // 12-pixel font with the rows above puts LABEL_1_Y at 1.
        LABEL_1_Y = ROW_1_CENTER_Y - (fontHeight / 2);
        LABEL_2_Y = ROW_2_CENTER_Y - (fontHeight / 2);
        LABEL_3_Y = ROW_3_CENTER_Y - (fontHeight / 2);

        ICON_Y = 4;

        STARS_IMAGE = ImageLoader.instance.load("/stars.png");
        STARS_OFF_IMAGE = ImageLoader.instance.load("/stars_off.png");

        // The star image is cut into five equal widths, so one star is a fifth of it.
        STAR_WIDTH = STARS_IMAGE.getWidth() / 5;
        STAR_HEIGHT = STARS_IMAGE.getHeight();
        
        BAR_IMAGE = ImageLoader.instance.load("/bar.png");
        BAR_IMAGE_WIDTH = BAR_IMAGE.getWidth();
        BAR_IMAGE_HEIGHT = BAR_IMAGE.getHeight();

        Image cndBars = ImageLoader.instance.load("/cnd_bars.png");
        LEVEL_BAR_IMAGE = ImageLoader.instance.load("/lvl_bar.png");
        // The condition bars sit stacked vertically, each the size of BAR_IMAGE, so slice i starts
        // at y = i * BAR_IMAGE_HEIGHT.
        for (int i = 0; i < CND_BAR_IMAGES.length; ++i)
        {
            CND_BAR_IMAGES[i] = Image.createImage(cndBars, 0, i * BAR_IMAGE_HEIGHT, BAR_IMAGE_WIDTH, BAR_IMAGE_HEIGHT, 0);
        }
    }
}
