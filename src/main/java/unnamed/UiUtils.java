package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.kalmeo.kuix.core.KuixMIDlet;

/**
 * Static UI helper methods.
 */
public final class UiUtils {

    /** Small size system font. */
    public static final Font smallFont = Font.getFont(
            Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    
    static {
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    }

    /** Small size system bold font. */
    public static final Font smallBoldFont = Font.getFont(
            Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    /** Large size system bold font.*/
    public static final Font largeBoldFont = Font.getFont(
            Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    
    /** The language of the loaded messages. */
    static String locale = "en";

    /**
     * Explicitly loads a localized version of message resources.
     * @param locale language identifier
     */
    public static void loadMessages(final String locale) {
        UiUtils.locale = locale;
        // For locale "en" this reads "/messages.en.properties".
        org.kalmeo.kuix.core.Kuix.loadMessages("/messages." + locale
                + ".properties", locale);
    }
    
    /**
     * Plays a feedback in certain user interactions.
     */
    public static void playFeedback(final boolean beep, final boolean vibrate,
            final boolean secondVibrate) {
        try {
            if (beep) {
                // Plays MIDI note 58.
                MidiPlayer.getInstance().noteOn(58);
            }
            
            if (vibrate) {
                // Vibrates for 150 ms.
                KuixMIDlet.getDefault().getDisplay().vibrate(150);
            }
        
        } catch (Exception ex) {
            LogStore.logError(ex);
        }
    }
    
    /**
     * Runs an action at once when on the animator thread, else posts it.
     */
    public static void runOrPost(final Action action) {
        // On any other thread the action runs later, so callers cannot rely on it having run when
        // this returns.
        if (Animator.instance.isCurrentThread()) {
            action.execute();
        } else {
            Animator.instance.post(action);
        }
    }
    
    /**
     * Posts a notice to the animator.
     */
    public static void postNotice(final String message, final int options,
                                  final String firstAction, final String secondAction) {
        final NoticeAction action
                = new NoticeAction(message, options, firstAction, secondAction);
        Animator.instance.post(action);
    }
    
    /**
     * Posts a notice with no command to execute. 
     */
    public static void postNotice(final String message, final int options) {
        postNotice(message, options, null, null);
    }
           
    /**
     * Detaches a popup box, posting the call to the animator when not on its
     * thread.
     */
    public static void removePopupBox(final PopupBox box) {
        // A null box is ignored. Detaching always happens on the animator thread, and at once when
        // already on it.
        if (box == null) {
            return;
            
        } else if (!Animator.instance.isCurrentThread()) {
            final PopupBoxAction action = new PopupBoxAction(box);
            Animator.instance.post(action);
            
        } else {
            box.detach();
        }
    }
    
    /**
     * Shortens a text so that it fits the given width, ending it with '..'.
     */
    public static String ellipsize(final String original, final Font font,
                                   final int maxWidth) {
        // Example: with maxWidth 50, ".." 6 pixels wide and 10 pixels per character, 4 characters
        // plus ".." take 46 and fit, while 5 take 56. The result is 4 characters and "..". If not
        // even one character plus ".." fits, the result is just "..".
        final int width = font.stringWidth(original);
        
        if (width <= maxWidth) {
            return original;
        }
        
        int i = 0;
        final int ellipsisWidth = font.stringWidth("..");
        int substringWidth = 0;
        
        // The loop stops at the first prefix length i that no longer fits with "..", so i - 1
        // characters are kept.
        do {
            if (++i > original.length()) {
                return "";
            }
            
        } while ((substringWidth = font.substringWidth(original, 0, i))
                + ellipsisWidth <= maxWidth);
        
        return original.substring(0, i - 1) + "..";
    }
    
    /** Packs red, green and blue components into one integer. */ 
    public static int packRgb(final int r, final int g, final int b) {
        // Components are not masked, so each must lie within 0..255. For example, packRgb(255,
        // 128, 0) gives 0xFF8000.
        return (r << 16) | (g << 8) | b;
    }
    
    /**
     * Draws an image repeatedly along a horizontal area of the given width.
     */
    public static void tileImageX(final Graphics g, final int atX, final int atY,
                                  final int width, final Image imageToTile,
                                  final boolean returnOffsetForNextImage) {
        final int clipX = g.getClipX();
        final int clipY = g.getClipY();
        final int clipWidth = g.getClipWidth();
        final int clipHeight = g.getClipHeight();
        
        int x = 0;
        final int imageWidth = imageToTile.getWidth();
        // clipRect intersects with the current clip, so tiles never spill outside the caller's
        // clip. That clip is restored at the end.
        g.clipRect(atX, atY, width, imageToTile.getHeight());
        
        // One extra tile covers the remainder: width 100 with a 30-pixel image draws 4 tiles
        // spanning 120, clipped to 100. A zero-width image throws ArithmeticException here.
        final int stopIndex = (width / (imageWidth)) + 1;
        
        for (int i = 0; i < stopIndex; i++) {
            g.drawImage(imageToTile, atX + x, atY, 0);
            x += imageWidth;
        }
        
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
    
    /** 
     * Converts a color value from HSV color model to RGB color model.
     * The arguments are fixed point values.
     */  
    public static int hsvToRgb(final int h, final int s, final int v) {
        // Hue is split into 60-degree sectors. For example, h = 90 gives h60 = 1.5, sector i = 1
        // and fraction f = 0.5.
        final int h60 = FixedMath.divide(h, FixedMath.toFixed(60));
        
        final int i = FixedMath.floor(h60);
        final int f = h60 - i;
        final int fneg = FixedMath.ONE - f;
        
        final int p = FixedMath.mul(v, FixedMath.ONE - s);
        final int q = FixedMath.mul(v,
                FixedMath.ONE - FixedMath.mul(s, f));
        final int t = FixedMath.mul(v,
                FixedMath.ONE - FixedMath.mul(s, fneg));
        
        // Scaled to 0..255, assuming s and v lie between 0 and FixedMath.ONE.
        final int p255 = FixedMath.toInt(p*255);
        final int q255 = FixedMath.toInt(q*255);
        final int t255 = FixedMath.toInt(t*255);
        final int v255 = FixedMath.toInt(v*255); 
        
        switch (FixedMath.toInt(i)) {
            case 0:
                return packRgb(v255, t255, p255);
                
            case 1:
                return packRgb(q255, v255, p255);
                
            case 2:
                return packRgb(p255, v255, t255);
                
            case 3:
                return packRgb(p255, q255, v255);
                
            case 4:
                return packRgb(t255, p255, v255);
                
            // Sector 5 lands here, as does any hue outside 0..359, since it yields a sector number
            // outside 0..4.
            default:
                return packRgb(v255, p255, q255);
        }
    } 
    
    /** Shows the portrait forcing screen when the display is in landscape. */
    public static void showPortraitForceScreen() {
        Callback currentScreen;
        
        // Acts only when the forcing screen is not already shown and the display is wider than it
        // is tall. The game is paused before the screen changes.
        if (!((currentScreen = org.kalmeo.kuix.core.Kuix.getFrameHandler().getTopFrame())
                instanceof PortraitForceScreen)
                && org.kalmeo.kuix.core.Kuix.getCanvas().getWidth()
                > org.kalmeo.kuix.core.Kuix.getCanvas().getHeight()) {
            Game.pause();
            
            org.kalmeo.kuix.core.Kuix.getFrameHandler().pushFrame(
                    new PortraitForceScreen());
        }
    }
}
