package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import main.Main;

/**
 * The engine: one frame loop that steps the scene manager's current scene, with the key, music and
 * screen state the scenes share.
 */
public class GameCanvas implements Runnable
{
	/** Milliseconds a frame lasts at the least. */
	private static final int FRAME_TIME = 60;

	private static GameCanvas instance;

	/** Set when the window is hidden; the loop then only repaints until a key resumes. */
	public static boolean paused = false;

	private GameCanvas2 canvas;

	private Random random = new Random();

	private int tick;

	private boolean running;

	private boolean inputLocked;

	/** Keys already acted on while they are held; a key acts again once released. */
	private static int usedKeys;

	GameCanvas()
	{
	}

	public static GameCanvas getInstance()
	{
		if (instance == null) {
			instance = new GameCanvas();
		}
		return instance;
	}

	/**
	 * The full-screen canvas that shows the game, made once.
	 */
	public final Canvas getCanvas()
	{
		if (canvas == null) {
			canvas = new GameCanvas2(this);
		}
		return canvas;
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
		while (running) {
			long begin = System.currentTimeMillis();
			step();
			canvas.repaint();
			canvas.serviceRepaints();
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
		usedKeys &= GameCanvas2.keyState;
		if (paused) {
			return;
		}
		SceneManager.instance.update();
		tick++;
	}

	/**
	 * Called by GameCanvas2's paint.
	 */
	public final void render(Graphics g)
	{
		GameScene2 scene = SceneManager.instance.getScene();
		if (scene != null) {
			scene.render(g);
		}
	}

	/**
	 * True once for each press of a key in the mask: the key counts as used until it is released.
	 */
	public final boolean isKeyPressed(int mask)
	{
		int keys = GameCanvas2.keyState & mask & ~usedKeys;
		if (inputLocked || keys == 0) {
			return false;
		}
		usedKeys |= keys;
		return true;
	}

	/**
	 * Marks every key held now as used, so none acts before it is pressed again.
	 */
	public static void clearKeys()
	{
		usedKeys |= GameCanvas2.keyState;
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
		return GameCanvas2.screenWidth;
	}

	public static int screenHeight()
	{
		return GameCanvas2.screenHeight;
	}
}
