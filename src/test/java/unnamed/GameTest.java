package unnamed;

import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

/**
 * Runs the game's own engine, scene manager and scenes a frame at a time on a 240x320 screen in
 * MicroEmulator's headless device (its record stores kept in memory).
 */
public abstract class GameTest
{
	/** Key codes as MicroEmulator sends them; the digits are '0'..'9'. */
	static final int SELECT = -5;
	static final int LEFT_SOFT = -6;
	static final int RIGHT_SOFT = -7;
	static final int UP = -1;
	static final int DOWN = -2;
	static final int LEFT = -3;
	static final int RIGHT = -4;
	static final int STAR = 42;
	static final int POUND = 35;

	/** The game's canvas: the tests' keys go through its keyPressed and keyReleased. */
	static GameCanvas canvas;
	static Image screen;
	static Graphics graphics;

	@BeforeClass
	public static void boot() throws Exception
	{
		// The device boots once per JVM, and later test classes reuse it.
		if (screen != null) {
			return;
		}
		// The test classes come first on the class path, so files written by resource() are found
		// before the game's own.
		Headless.main(new String[] { "--appclasspath", "target/test-classes" + java.io.File.pathSeparator + "target/classes", "unnamed.TestHost" });
		// Waits up to 10 s, 200 * 50 ms, for TestHost to report that it started.
		for (int i = 0; i < 200 && System.getProperty("testhost.started") == null; i++) {
			Thread.sleep(50);
		}
		canvas = GameCanvas.getInstance();
		// The headless device's canvas is 176x220; the game's screen is 240x320.
		GameCanvas.screenWidth = 240;
		GameCanvas.screenHeight = 320;
		screen = Image.createImage(240, 320);
		graphics = screen.getGraphics();
	}

	/**
	 * Runs frames as the engine's loop does: a step, then the paint.
	 */
	static void frames(int count)
	{
		for (int i = 0; i < count; i++) {
			GameCanvas.getInstance().step();
			// The clip is reset each frame in case the last render narrowed it.
			graphics.setClip(0, 0, 240, 320);
			GameCanvas.getInstance().render(graphics);
		}
	}

	/**
	 * Holds the key for a frame, then lets it go for a frame.
	 */
	static void press(int code)
	{
		canvas.keyPressed(code);
		frames(1);
		// It is released only after a frame, so the game sees the key down for exactly one step.
		canvas.keyReleased(code);
		frames(1);
	}

	static void hold(int code, int count)
	{
		canvas.keyPressed(code);
		frames(count);
		canvas.keyReleased(code);
	}

	/**
	 * Writes a resource where the game's class loader finds it before its own data; the caller
	 * deletes the file.
	 */
	static File resource(String path, byte[] data) throws Exception
	{
		// The path must start with '/', as resource paths do.
		File file = new File("target/test-classes" + path);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		return file;
	}

	static Scene scene()
	{
		return SceneManager.instance.getScene();
	}

	/**
	 * Asks for a scene as the program does and runs the frame that changes to it.
	 */
	static Scene enter(int id)
	{
		SceneManager.instance.changeScene((byte) id, true);
		frames(1);
		return scene();
	}

	/**
	 * A new game from the main menu's 开始游戏, run until its opening event waits on the HUD.
	 */
	static GameContext newGame()
	{
		Resources.newGame = true;
		Resources.loadGame = false;
		Resources.resetData();
		GameContext game = (GameContext) enter(3);
		// After 25 frames the stage message countdown has ended and the game is no longer paused.
		frames(25);
		return game;
	}

	/**
	 * Presses select every few frames until no script runs, for at most count frames.
	 */
	static void finishScript(GameContext game, int count)
	{
		// i counts frames: each press is 2 frames and the wait is 4 more, 6 in all.
		for (int i = 0; i < count && game.script.isRunning(); i += 6) {
			press(SELECT);
			frames(4);
		}
	}
}
