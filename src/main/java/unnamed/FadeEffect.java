/*
 * Fades the screen to or from black by tiling an 8 by 8 grid of one black tile whose alpha is
 * stepped on each draw and re-tinted through the shared ImageTinter. Mode 1 starts clear and
 * darkens, while mode 0 starts opaque and clears. Each draw paints the current tint and then steps
 * it, and isFinished reports when the alpha byte reaches its end value.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FadeEffect
{
	private Image block;
	private Image tintedBlock;
	// ARGB tint; only the alpha byte changes while fading
	private int color = 0;

	private int mode;
	private int width;
	private int height;

	public FadeEffect(int fadeMode, int width, int height)
	{
		int startColor;
		if (fadeMode == 1)
			startColor = 0;
		else {
			// This is alpha 255 with a black colour. Each draw moves the alpha byte by 5 (83886080
			// is 5 << 24), so either mode needs 51 draws to reach its end value.
			startColor = -16777216;
		}
		this.width = width;
		this.height = height;

		this.block = Image.createImage(this.width >> 3, this.height >> 3);

		this.block.getGraphics().setColor(0);
		this.block.getGraphics().fillRect(
				0, 0, this.width >> 3, this.height >> 3);

		this.mode = fadeMode;
		this.color = startColor;

		ImageTinter.getInstance();
		ImageTinter.setTintColor(this.color);
		this.tintedBlock = ImageTinter.getInstance().tint(this.block);
	}

	public final void draw(Graphics graphics) {
		int blockWidth = this.width >> 3;
		int blockHeight = this.height >> 3;

		for (int k = 0; k < 8; k++)
			for (int m = 0; m < 8; m++)
				graphics.drawImage(this.tintedBlock, k * blockWidth, m * blockHeight, Graphics.TOP | Graphics.LEFT);
		if (this.mode == 0)
			this.color -= 83886080;
		else {
			this.color += 83886080;
		}

		ImageTinter.getInstance();
		ImageTinter.setTintColor(this.color);
		this.tintedBlock = ImageTinter.getInstance().tint(this.block);
	}

	/**
	 * Reads the alpha byte unsigned: mode 0 ends once it is clear, the other mode at full black.
	 */
	public final boolean isFinished() {
		if (this.mode == 0) {
			if ((this.color >>> 24) == 0)
				return true;
		} else if ((this.color >>> 24) == 255) {
			return true;
		}
		return false;
	}
}
