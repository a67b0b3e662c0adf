package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import main.Main;

/**
 * The engine and the full-screen canvas that shows it: one frame loop that steps the scene manager's
 * current scene, with the key, music and screen state the scenes share.
 */
public final class GameCanvas extends Canvas implements Runnable
{
	/** Milliseconds a frame lasts at the least. */
	private static final int FRAME_TIME = 60;

	private static GameCanvas instance;

	/** Set when the window is hidden; the loop then only repaints until a key resumes. */
	public static boolean paused = false;

	private Random random = new Random();

	private int tick;

	private boolean running;

	private boolean inputLocked;

	/** Keys already acted on while they are held; a key acts again once released. */
	private static int usedKeys;
	// bit set of the keys held down: digits use the low bits, '*' and '#' 0x400 and 0x800, direction and soft keys 0x1000 and up
	public static int keyState;
	private static int[] softKeySize = { 60, 60 };
	private static int[] touchPoint = new int[2];

	public static int screenWidth;
	public static int screenHeight;

	GameCanvas()
	{
		// Holds the last touch point outside the buttons; it is set to (0, 1) at first and cleared
		// to (0, 0) when the pointer is released.
		touchPoint[0] = 0;
		touchPoint[1] = 1;
		setFullScreenMode(true);
		// The screen size is known before the first frame runs.
		sizeChanged(getWidth(), getHeight());
	}

	public static GameCanvas getInstance()
	{
		if (instance == null) {
			instance = new GameCanvas();
		}
		return instance;
	}

	public final void start()
	{
		if (!running) {
			running = true;
			new Thread(this).start();
		}
	}

	public final void run()
	{
		// exitGame clears running; the loop then ends after the frame in progress.
		while (running) {
			long begin = System.currentTimeMillis();
			step();
			repaint();
			// Waits until paint is done, so a frame's drawing never overlaps the next step.
			serviceRepaints();
			// A step taking 45 ms sleeps 15 ms. One taking 70 ms still sleeps 5 ms, so other
			// threads get time.
			long rest = FRAME_TIME - (System.currentTimeMillis() - begin);
			try {
				Thread.sleep(rest > 5 ? rest : 5);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * One frame of the scene: update, then dispose, the world step. Nothing moves while paused.
	 */
	final void step()
	{
		// Bits of released keys leave usedKeys, so those keys can act again. This runs before the
		// pause check, so it works while paused too.
		usedKeys &= keyState;
		if (paused) {
			return;
		}
		SceneManager.instance.update();
		tick++;
	}

	/**
	 * Called by paint.
	 */
	public final void render(Graphics g)
	{
		Scene scene = SceneManager.instance.getScene();
		if (scene != null) {
			scene.render(g);
		}
	}

	/**
	 * True once for each press of a key in the mask: the key counts as used until it is released.
	 */
	public final boolean isKeyPressed(int mask)
	{
		int keys = keyState & mask & ~usedKeys;
		// While input is locked the keys are not marked used, so they act once it is unlocked.
		if (inputLocked || keys == 0) {
			return false;
		}
		// Every matching key held is marked, so a mask such as select-or-5 uses up both.
		usedKeys |= keys;
		return true;
	}

	/**
	 * Marks every key held now as used, so none acts before it is pressed again.
	 */
	public static void clearKeys()
	{
		usedKeys |= keyState;
	}

	public final boolean isInputLocked()
	{
		return inputLocked;
	}

	public final void setInputLocked(boolean locked)
	{
		inputLocked = locked;
	}

	public final int getTick()
	{
		return tick;
	}

	public final int getRandom()
	{
		return random.nextInt();
	}

	public static MidiPlayer musicPlayer()
	{
		return MidiPlayer.getInstance();
	}

	/**
	 * Plays a track and remembers it as the one to resume after a pause.
	 */
	public final void playMusic(String path, int loops)
	{
		// Remembered even with sound off, so a resume knows what to play.
		Resources.backgroundMusic = path;
		musicPlayer().play(path, loops);
	}

	public final void stopMusic()
	{
		musicPlayer().stop();
	}

	/**
	 * Starts the last track again from its beginning.
	 */
	public final void restart()
	{
		playMusic(Resources.backgroundMusic, -1);
	}

	/**
	 * The window was hidden: the game pauses and the music stops until a key is pressed.
	 */
	public static void onHide()
	{
		paused = true;
		musicPlayer().stop();
	}

	public final void exitGame()
	{
		running = false;
		musicPlayer().stop();
		Main.getInstance().exit();
	}

	public static void clear(Graphics g, int color)
	{
		g.setColor(color);
		g.fillRect(0, 0, screenWidth(), screenHeight());
	}

	public static int screenWidth()
	{
		return screenWidth;
	}

	public static int screenHeight()
	{
		return screenHeight;
	}

	/**
	 * When paused, any key only resumes the game and restarts the music when sound is on; that
	 * press is not recorded.
	 */
	protected final void keyPressed(int keyCode) {
		// The key that resumes sets no bit, so it triggers nothing in the game.
		if (paused) {
			paused = false;
			if (MainMenu.soundOn)
				musicPlayer().play(
						Resources.backgroundMusic, -1);
			return;
		}
		Resources.lastKeyCode = keyCode;
		// Negative codes are the device's direction, select and soft keys mapped to the high bits;
		// the digits, '*' and '#' to the low bits.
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
		case KEY_NUM0:
			keyState |= 1;
			break;
		case KEY_NUM1:
			keyState |= 2;
			break;
		case KEY_NUM2:
			keyState |= 4;
			break;
		case KEY_NUM3:
			keyState |= 8;
			break;
		case KEY_NUM4:
			keyState |= 0x10;
			break;
		case KEY_NUM5:
			keyState |= 0x20;
			break;
		case KEY_NUM6:
			keyState |= 0x40;
			break;
		case KEY_NUM7:
			keyState |= 0x80;
			break;
		case KEY_NUM8:
			keyState |= 0x100;
			break;
		case KEY_NUM9:
			keyState |= 0x200;
			break;
		case KEY_STAR:
			keyState |= 0x400;
			break;
		case KEY_POUND:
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
		case KEY_NUM0:
			keyState &= ~1;
			break;
		case KEY_NUM1:
			keyState &= ~2;
			break;
		case KEY_NUM2:
			keyState &= ~4;
			break;
		case KEY_NUM3:
			keyState &= ~8;
			break;
		case KEY_NUM4:
			keyState &= ~0x10;
			break;
		case KEY_NUM5:
			keyState &= ~0x20;
			break;
		case KEY_NUM6:
			keyState &= ~0x40;
			break;
		case KEY_NUM7:
			keyState &= ~0x80;
			break;
		case KEY_NUM8:
			keyState &= ~0x100;
			break;
		case KEY_NUM9:
			keyState &= ~0x200;
			break;
		case KEY_STAR:
			keyState &= ~0x400;
			break;
		case KEY_POUND:
			keyState &= ~0x800;
		}
	}

	protected final void paint(Graphics graphics) {
		graphics.setFont(FontHolder.font);
		clear(graphics, 0);
		if (paused) {
			// The prompt is centred across the screen, with its bottom 10 pixels below the middle.
			String text = "按任意键继续";
			graphics.setColor(0xffffff);
			graphics.drawString(text, (screenWidth() - graphics
					.getFont().stringWidth(text)) >>> 1,
					(screenHeight() >>> 1) + 10, Graphics.BOTTOM | Graphics.LEFT);
			return;
		}
		render(graphics);
	}

	/**
	 * When paused, a touch only resumes the game, the same as a key press.
	 */
	protected final void pointerPressed(int x, int y)
	{
		if (paused) {
			paused = false;
			if (MainMenu.soundOn)
				musicPlayer().play(
						Resources.backgroundMusic, -1);
			return;
		}
		// five on-screen buttons at the bottom centre stand for the keys 1, 3, 7, 9 and 0
		if (Tools.pointInRect(x, y, (screenWidth() >> 1) - 50 - 10, screenHeight() - 2 - 23, 21, 23)) {
			keyState |= 2;
			return;
		}if (Tools.pointInRect(x, y, (screenWidth() >> 1) - 50 - 10 + 25, screenHeight() - 2 - 23, 21, 23)) {
			keyState |= 8;
			return;
		}if (Tools.pointInRect(x, y, (screenWidth() >> 1) - 50 - 10 + 50, screenHeight() - 2 - 23, 21, 23)) {
			keyState |= 0x80;
			return;
		}if (Tools.pointInRect(x, y, (screenWidth() >> 1) - 50 - 10 + 75, screenHeight() - 2 - 23, 21, 23)) {
			keyState |= 0x200;
			return;
		}if (Tools.pointInRect(x, y, (screenWidth() >> 1) - 50 - 10 + 100, screenHeight() - 2 - 23, 21, 23)) {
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
		if (Tools.pointInRect(x, y, (screenWidth() >> 1) - 50 - 10, screenHeight() - 2 - 23, 21, 23)) {
			keyState &= ~2;
			return;
		}if (Tools.pointInRect(x, y, (screenWidth() >> 1) - 50 - 10 + 25, screenHeight() - 2 - 23, 21, 23)) {
			keyState &= ~8;
			return;
		}if (Tools.pointInRect(x, y, (screenWidth() >> 1) - 50 - 10 + 50, screenHeight() - 2 - 23, 21, 23)) {
			keyState &= ~0x80;
			return;
		}if (Tools.pointInRect(x, y, (screenWidth() >> 1) - 50 - 10 + 75, screenHeight() - 2 - 23, 21, 23)) {
			keyState &= ~0x200;
			return;
		}if (Tools.pointInRect(x, y, (screenWidth() >> 1) - 50 - 10 + 100, screenHeight() - 2 - 23, 21, 23)) {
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
	 * Stores the size of the screen.
	 */
	protected final void sizeChanged(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}

	protected final void showNotify()
	{
	}

	protected final void hideNotify() {
		// Hiding the window pauses the game and stops the music.
		GameCanvas.onHide();
	}
}
