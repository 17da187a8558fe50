package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Loads images from the resources once and keeps them; a missing image gives null.
 */
public final class ImageLoader {

	public static final ImageLoader instance = new ImageLoader();

	private final Hashtable images = new Hashtable();

	public final Image load(String path) {
		Image image = (Image) images.get(path);
		if (image == null) {
			try {
				image = Image.createImage(path);
				images.put(path, image);
			} catch (Exception e) {
				return null;
			}
		}
		return image;
	}
}
