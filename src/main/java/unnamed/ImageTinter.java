package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Builds coloured copies of images by masking the pixel bits with a colour.
 */
public final class ImageTinter
{
	private static ImageTinter instance = null;
	private int[] sourcePixels;
	private int[] tintedPixels;
	/**
	 * Shared by every caller; FadeEffect changes it before each tint.
	 */
	private static int tintColor = -805306368;

	public static ImageTinter getInstance() {
		if (instance == null) {
			instance = new ImageTinter();
		}
		return instance;
	}

	public static void setTintColor(int color) {
		tintColor = color;
	}

	public final Image tint(Image image) {
		// Both arrays are the full image size, and pixels with zero alpha stay 0, which is fully
		// transparent.
		this.sourcePixels = new int[image.getWidth() * image.getHeight()];
		this.tintedPixels = new int[image.getWidth() * image.getHeight()];

		image.getRGB(this.sourcePixels, 0, image.getWidth(), 0, 0,
				image.getWidth(), image.getHeight());

		// only pixels that are not fully transparent are masked with the tint
		for (int i = 0; i < this.tintedPixels.length; i++) {
			if ((this.sourcePixels[i] & 0xFF000000) != 0) {
				// + binds tighter than &, so the mask is tintColor + 0xFFFFFF. With an alpha-only
				// tint A << 24 this is A << 24 | 0xFFFFFF, which keeps the colour and masks the
				// alpha with A.
				this.tintedPixels[i] = (this.sourcePixels[i] & tintColor + 16777215);
			}

		}

		return Image.createRGBImage(this.tintedPixels, image.getWidth(), image
				.getHeight(), true);
	}

	public final Image tintWith(Image image, int color) {
		this.sourcePixels = new int[image.getWidth() * image.getHeight()];
		this.tintedPixels = new int[image.getWidth() * image.getHeight()];

		image.getRGB(this.sourcePixels, 0, image.getWidth(), 0, 0,
				image.getWidth(), image.getHeight());

		for (int i = 0; i < this.tintedPixels.length; i++) {
			if ((this.sourcePixels[i] & 0xFF000000) != 0) {
				this.tintedPixels[i] = (this.sourcePixels[i] & color + 16777215);
			}

		}

		return Image.createRGBImage(this.tintedPixels, image.getWidth(), image
				.getHeight(), true);
	}
}
