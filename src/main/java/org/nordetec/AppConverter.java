/*
 * Plugs app-specific parsing into the Kuix converter. Four custom tag names produce the app's
 * widgets, and three font-size names map to fixed sizes. Integer arrays and image sub-regions are
 * read through MainMidlet.parseExpression, so their numbers can carry size suffixes and use one
 * '+' or '-'. Any name or value not handled here falls through to the superclass.
 */
package org.nordetec;

import javax.microedition.lcdui.Image;

import org.kalmeo.kuix.core.KuixConverter;

import unnamed.AnimationContainer;
import unnamed.ArenaUserCell;
import unnamed.HeadWidget;
import unnamed.ImageLoader;
import unnamed.MapItemWidget;
import unnamed.Tokenizer;
import unnamed.Widget;

final class AppConverter extends KuixConverter
{
    /**
     * Kept only so it can be passed to MainMidlet.parseExpression when array and image values are
     * parsed.
     */
    private final MainMidlet midlet;
    AppConverter(MainMidlet main)
    {
    	this.midlet = main;
    }

    /**
     * Exact, case-sensitive name matches create a new widget on each call.
     */
    public final Widget convertWidgetTag(String name)
    {
        if ("headwidget".equals(name))
        {
            return new HeadWidget();
        }
        else if ("mapitem".equals(name))
        {
            return new MapItemWidget();
        }
        else if ("anicontainer".equals(name))
        {
            return new AnimationContainer();
        }
        else if ("arenauser".equals(name))
        {
            return new ArenaUserCell();
        }
        else
        {
            return super.convertWidgetTag(name);
        }
    }

    /**
     * These three font-size names always map to fixed sizes. Any other name goes to the
     * superclass.
     */
    protected final Integer convertFontSize(String name)
    {
        if ("smllrgt".equals(name))
        {
            return new Integer(8);
        }
        else if ("smlmedt".equals(name))
        {
            return new Integer(8);
        }
        else if ("medlrgt".equals(name))
        {
            return new Integer(0);
        }
        else
        {
            return super.convertFontSize(name);
        }
    }

    /**
     * attributeSize is only a minimum. The array's length is the real token count, so "2+3s,4"
     * split on "," with a minimum of 2 gives [5, 4], and three tokens would give three elements.
     */
    public final int[] convertIntArray(final String value, int attributeSize, String split)
    {
        final Tokenizer tokenizer = new Tokenizer(value, split);
        // If there are fewer tokens than required, the result is null rather than a short array.
        if (tokenizer.countTokens() >= attributeSize)
        {
            final int[] result = new int[tokenizer.countTokens()];
            int i = 0;
            // Parse each element
            while (tokenizer.hasMoreTokens())
            {
                try
                {
                    // Tokens are trimmed before parsing, so spaces around the separators are
                    // allowed.
                    result[i++] = MainMidlet.parseExpression(midlet, tokenizer.nextToken().trim());
                }
                catch (Exception e)
                {
                    // A single token that fails to parse makes the whole array null, not just that
                    // element.
                    return null;
                }
            }
            return result;
        }
        return null;
    }

    /**
     * The location is a comma list: a path, then optionally x, y, w and h, then optionally a
     * transform. For example, "a.png,0,0,16,16" loads "/img/a.png" and returns its 16x16 region at
     * 0,0.
     */
    public final Image convertImage(String location)
    {
        final Tokenizer tokenizer = new Tokenizer(location, ",");
        final int nbElements = tokenizer.countTokens();
        if (nbElements >= 1)
        {
            // Parse image path
            String path = tokenizer.nextToken();
            // Check for absolut path
            if (!path.startsWith("/"))
            {
                // Relative paths are resolved under "/img/"; a leading slash keeps the path
                // unchanged.
                path = "/img/" + path;
            }

            final Image image = ImageLoader.instance.load(path);
            if (image != null)
            {
                // Two to four tokens do not make a crop. The extra tokens are ignored and the
                // whole image is returned.
                if (nbElements >= 5)
                {
                    // Parse optional parameters
                    int x = MainMidlet.parseExpression(midlet, tokenizer.nextToken());
                    // These tokens are not trimmed, and a parse failure here throws out of the
                    // method; only a failing createImage call is caught below.
                    int y = MainMidlet.parseExpression(midlet, tokenizer.nextToken());
                    int w = MainMidlet.parseExpression(midlet, tokenizer.nextToken());
                    int h = MainMidlet.parseExpression(midlet, tokenizer.nextToken());
                    int transform = 0;
                    // A transform is read only when there are exactly six tokens; otherwise 0 is
                    // passed.
                    if (nbElements == 6)
                    {
                        // Parse transformation
                        transform = convertTransform(tokenizer.nextToken());
                    }
                    // Create substituated image
                    try
                    {
                        return Image.createImage(image, x, y, w, h, transform);
                    }
                    catch (Exception e)
                    {
                        System.err.println("Error loading custom : " + path);
                    }
                    // A failed crop gives null, not the uncropped image.
                    return null;
                }
            }
            // Return raw image
            return image;
        }
        // Reached only when the location yields no tokens.
        return null;
    }

}
