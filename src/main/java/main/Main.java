package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.SceneManager;

/**
 * The MIDlet: shows the engine's canvas and starts the loop on the splash scene.
 */
public final class Main extends MIDlet
{
	private static Main instance;

	public Main()
	{
		instance = this;
	}

	public static Main getInstance()
	{
		return instance;
	}

	protected void startApp()
	{
		GameCanvas engine = GameCanvas.getInstance();
		Display.getDisplay(this).setCurrent(engine);
		// startApp runs again after every resume, so only the first start picks scene 1; after a
		// pause the scene in play stays.
		if (SceneManager.instance.getScene() == null) {
			SceneManager.instance.changeScene((byte) 1, true);
		}
		// A second call while the loop runs does nothing.
		engine.start();
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
	}

	/**
	 * Ends the program.
	 */
	public void exit()
	{
		destroyApp(true);
		notifyDestroyed();
	}
}
