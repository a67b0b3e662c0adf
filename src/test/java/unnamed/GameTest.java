package unnamed;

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
	static final int SELECT = 0x10000;
	static final int LEFT_SOFT = 0x20000;
	static final int RIGHT_SOFT = 0x40000;
	static final int UP = 0x1000;
	static final int DOWN = 0x2000;
	static final int LEFT = 0x4000;
	static final int RIGHT = 0x8000;

	static Image screen;
	static Graphics graphics;

	@BeforeClass
	public static void boot() throws Exception
	{
		if (screen != null) {
			return;
		}
		Headless.main(new String[] { "--appclasspath", "target/test-classes" + java.io.File.pathSeparator + "target/classes", "unnamed.TestHost" });
		for (int i = 0; i < 200 && System.getProperty("testhost.started") == null; i++) {
			Thread.sleep(50);
		}
		GameCanvas2.screenWidth = 240;
		GameCanvas2.screenHeight = 320;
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
			graphics.setClip(0, 0, 240, 320);
			GameCanvas.getInstance().render(graphics);
		}
	}

	/**
	 * Holds the keys for a frame, then lets them go for a frame.
	 */
	static void press(int keys)
	{
		GameCanvas2.keyState |= keys;
		Resources.lastKeyCode = keyCode(keys);
		frames(1);
		GameCanvas2.keyState &= ~keys;
		Resources.lastKeyCode = 0;
		frames(1);
	}

	static void hold(int keys, int count)
	{
		GameCanvas2.keyState |= keys;
		frames(count);
		GameCanvas2.keyState &= ~keys;
	}

	private static int keyCode(int keys)
	{
		int[] bits = { UP, DOWN, LEFT, RIGHT, SELECT, LEFT_SOFT, RIGHT_SOFT };
		for (int i = 0; i < bits.length; i++) {
			if ((keys & bits[i]) != 0) {
				return -1 - i;
			}
		}
		return 0;
	}

	static GameScene2 scene()
	{
		return SceneManager.instance.getScene();
	}

	/**
	 * Asks for a scene as the program does and runs the frame that changes to it.
	 */
	static GameScene2 enter(int id)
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
		GameData.newGame = true;
		GameData.loadGame = false;
		GameData.resetData();
		GameContext game = (GameContext) enter(3);
		frames(25);
		return game;
	}

	/**
	 * Presses select every few frames until no script runs, for at most count frames.
	 */
	static void finishScript(GameContext game, int count)
	{
		for (int i = 0; i < count && game.mapData.isRunning(); i += 6) {
			press(SELECT);
			frames(4);
		}
	}
}
