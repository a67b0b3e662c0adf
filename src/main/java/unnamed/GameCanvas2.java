package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class GameCanvas2 extends Canvas
{
	private GameCanvas canvas;
	// bit set of the keys held down: digits use the low bits, '*' and '#' 0x400 and 0x800, direction and soft keys 0x1000 and up
	public static int keyState;
	private static int[] softKeySize = { 60, 60 };
	private static int[] touchPoint = new int[2];

	public static int screenWidth;
	public static int screenHeight;

	GameCanvas2(GameCanvas gameCanvas)
	{
		// Holds the last touch point outside the buttons; it is set to (0, 1) at first and cleared
		// to (0, 0) when the pointer is released.
		touchPoint[0] = 0;
		touchPoint[1] = 1;
		setFullScreenMode(true);
		this.canvas = gameCanvas;
		sizeChanged(getWidth(), getHeight());
	}

	/**
	 * When paused, any key only resumes the game and restarts the music when sound is on; that
	 * press is not recorded.
	 */
	protected final void keyPressed(int keyCode) {
		if (GameCanvas.paused) {
			GameCanvas.paused = false;
			if (MainMenu.soundOn)
				GameCanvas.musicPlayer().play(
						Resources.backgroundMusic, -1);
			return;
		}
		Resources.lastKeyCode = keyCode;
		// Negative codes are the device's direction, select and soft keys mapped to the high bits;
		// the digit codes below are the ASCII values of '0' to '9', '*' and '#'.
		if (keyCode == -1)
			keyState |= 0x1000;
		else if (keyCode == -2)
			keyState |= 0x2000;
		else if (keyCode == -3)
			keyState |= 0x4000;
		else if (keyCode == -4)
			keyState |= 0x8000;
		else if (keyCode == -5)
			keyState |= 0x10000;
		else if (keyCode == -6)
			keyState |= 0x20000;
		else if (keyCode == -7) {
			keyState |= 0x40000;
		}
		switch (keyCode) {
		case 48:
			keyState |= 1;
			break;
		case 49:
			keyState |= 2;
			break;
		case 50:
			keyState |= 4;
			break;
		case 51:
			keyState |= 8;
			break;
		case 52:
			keyState |= 0x10;
			break;
		case 53:
			keyState |= 0x20;
			break;
		case 54:
			keyState |= 0x40;
			break;
		case 55:
			keyState |= 0x80;
			break;
		case 56:
			keyState |= 0x100;
			break;
		case 57:
			keyState |= 0x200;
			break;
		case 42:
			keyState |= 0x400;
			break;
		case 35:
			keyState |= 0x800;
		}
	}

	/**
	 * Clears lastKeyCode on every release, even if another key is still held.
	 */
	protected final void keyReleased(int keyCode) {
		Resources.lastKeyCode = 0;
		if (keyCode == -1)
			keyState &= ~0x1000;
		else if (keyCode == -2)
			keyState &= ~0x2000;
		else if (keyCode == -3)
			keyState &= ~0x4000;
		else if (keyCode == -4)
			keyState &= ~0x8000;
		else if (keyCode == -5)
			keyState &= ~0x10000;
		else if (keyCode == -6)
			keyState &= ~0x20000;
		else if (keyCode == -7) {
			keyState &= ~0x40000;
		}
		switch (keyCode) {
		case 48:
			keyState &= ~1;
			break;
		case 49:
			keyState &= ~2;
			break;
		case 50:
			keyState &= ~4;
			break;
		case 51:
			keyState &= ~8;
			break;
		case 52:
			keyState &= ~0x10;
			break;
		case 53:
			keyState &= ~0x20;
			break;
		case 54:
			keyState &= ~0x40;
			break;
		case 55:
			keyState &= ~0x80;
			break;
		case 56:
			keyState &= ~0x100;
			break;
		case 57:
			keyState &= ~0x200;
			break;
		case 42:
			keyState &= ~0x400;
			break;
		case 35:
			keyState &= ~0x800;
		}
	}

	protected final void paint(Graphics graphics) {
		graphics.setFont(FontHolder.font);
		GameCanvas.clear(graphics, 0);
		String str;
		if (GameCanvas.paused) {
			str = new StringBuffer().append("按任意键继续").toString();
			graphics.setColor(16777215);
			// Anchor 36 is bottom and horizontal centre, and the x already centres the text, so it
			// is centred twice in effect.
			graphics.drawString(str, (GameCanvas.screenWidth() - graphics
					.getFont().stringWidth(str)) >>> 1,
					(GameCanvas.screenHeight() >>> 1) + 10, 36);
			return;
		}
		this.canvas.render(graphics);
	}

	/**
	 * When paused, a touch only resumes the game, the same as a key press.
	 */
	protected final void pointerPressed(int x, int y)
	{
		if (GameCanvas.paused) {
			GameCanvas.paused = false;
			if (MainMenu.soundOn)
				GameCanvas.musicPlayer().play(
						Resources.backgroundMusic, -1);
			return;
		}
		// five on-screen buttons at the bottom centre stand for the keys 1, 3, 7, 9 and 0
		if (Tools.pointInRect(x, y, (GameCanvas.screenWidth() >> 1) - 50 - 10, GameCanvas.screenHeight() - 2 - 23, 21, 23)) {
			keyState |= 2;
			return;
		}if (Tools.pointInRect(x, y, (GameCanvas.screenWidth() >> 1) - 50 - 10 + 25, GameCanvas.screenHeight() - 2 - 23, 21, 23)) {
			keyState |= 8;
			return;
		}if (Tools.pointInRect(x, y, (GameCanvas.screenWidth() >> 1) - 50 - 10 + 50, GameCanvas.screenHeight() - 2 - 23, 21, 23)) {
			keyState |= 0x80;
			return;
		}if (Tools.pointInRect(x, y, (GameCanvas.screenWidth() >> 1) - 50 - 10 + 75, GameCanvas.screenHeight() - 2 - 23, 21, 23)) {
			keyState |= 0x200;
			return;
		}if (Tools.pointInRect(x, y, (GameCanvas.screenWidth() >> 1) - 50 - 10 + 100, GameCanvas.screenHeight() - 2 - 23, 21, 23)) {
			keyState |= 1;
			return;
		}if (Tools.pointInRect(x, y, 0, screenHeight - softKeySize[1], softKeySize[0], softKeySize[1])) {
			keyState |= 0x20000;
			Resources.lastKeyCode = -6;
		} else if (Tools.pointInRect(x, y, screenWidth - softKeySize[0], screenHeight - softKeySize[1], softKeySize[0], softKeySize[1])) {
			keyState |= 0x40000;
			Resources.lastKeyCode = -7;
		} else {
			touchPoint[0] = x;
			touchPoint[1] = y;
		}
	}

	/**
	 * A release only clears the button under the release point, so dragging off a button leaves
	 * its bit set.
	 */
	protected final void pointerReleased(int x, int y) {
		Resources.lastKeyCode = 0;
		if (Tools.pointInRect(x, y, (GameCanvas.screenWidth() >> 1) - 50 - 10, GameCanvas.screenHeight() - 2 - 23, 21, 23)) {
			keyState &= ~2;
			return;
		}if (Tools.pointInRect(x, y, (GameCanvas.screenWidth() >> 1) - 50 - 10 + 25, GameCanvas.screenHeight() - 2 - 23, 21, 23)) {
			keyState &= ~8;
			return;
		}if (Tools.pointInRect(x, y, (GameCanvas.screenWidth() >> 1) - 50 - 10 + 50, GameCanvas.screenHeight() - 2 - 23, 21, 23)) {
			keyState &= ~0x80;
			return;
		}if (Tools.pointInRect(x, y, (GameCanvas.screenWidth() >> 1) - 50 - 10 + 75, GameCanvas.screenHeight() - 2 - 23, 21, 23)) {
			keyState &= ~0x200;
			return;
		}if (Tools.pointInRect(x, y, (GameCanvas.screenWidth() >> 1) - 50 - 10 + 100, GameCanvas.screenHeight() - 2 - 23, 21, 23)) {
			keyState &= ~1;
			return;
		}if (Tools.pointInRect(x, y, 0, screenHeight - softKeySize[1], softKeySize[0], softKeySize[1])) {
			keyState &= ~0x20000;
		} else if (Tools.pointInRect(x, y, screenWidth - softKeySize[0], screenHeight - softKeySize[1], softKeySize[0], softKeySize[1])) {
			keyState &= ~0x40000;
		} else {
			touchPoint[0] = 0;
			touchPoint[1] = 0;
		}
	}

	/**
	 * Stores the size for the soft key areas; the buttons use GameCanvas's own size instead.
	 */
	protected final void sizeChanged(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}

	protected final void showNotify()
	{
	}

	protected final void hideNotify() {
		GameCanvas.onHide();
	}
}
