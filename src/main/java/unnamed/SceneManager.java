package unnamed;

/**
 * Holds the current scene and changes it between frames: the old scene's reset(), then a new
 * scene's init(). Scene 1 is the splash, 2 the main menu, 3 the game, 8 the end of a game, which
 * goes back to the menu.
 */
public final class SceneManager
{
	public static final SceneManager instance = new SceneManager();

	private Scene scene;

	private int nextId = -1;

	private boolean[] flags = new boolean[16];

	private SceneManager()
	{
	}

	public final Scene getScene()
	{
		return scene;
	}

	/**
	 * Asks for the scene to change at the start of the next frame; reset tells whether the old
	 * scene is reset first.
	 */
	public final void changeScene(byte id, boolean reset)
	{
		// Bit 0x100 marks "no reset", so ids must fit in 0 to 255.
		nextId = reset ? id : id | 0x100;
	}

	/**
	 * Flag 8 asks for the game to be saved.
	 */
	public final void setFlag(byte id, boolean on)
	{
		flags[id] = on;
	}

	/**
	 * One frame: a pending change or save first (a script's request for scene sceneType counts as
	 * one), then the scene's update and its world step.
	 */
	final void update()
	{
		if (Resources.sceneChanging) {
			Resources.sceneChanging = false;
			// A change the script asks for always resets the old scene.
			changeScene((byte) Resources.sceneType, true);
		}
		// Flag 8 is cleared every time; a save needs saveRequested as well.
		if (flags[8]) {
			flags[8] = false;
			if (Resources.saveRequested) {
				Resources.saveRequested = false;
				Resources.getInstance().saveRecord();
			}
		}
		if (nextId >= 0) {
			int id = nextId & 0xff;
			boolean reset = nextId < 0x100;
			nextId = -1;
			if (scene != null && reset) {
				scene.reset();
			}
			// Scene 8 only sets gameOver; the else branch then opens the main menu.
			if (id == 8) {
				Resources.gameOver = true;
			}
			Scene next;
			if (id == 1) {
				next = new SplashScreen();
			} else if (id == 3) {
				next = new GameContext();
			} else {
				next = new MainMenu();
			}
			// getScene() returns null while the new scene's init runs.
			scene = null;
			next.init();
			scene = next;
			// Clearing keys stops the press that caused the change from reaching the new scene.
			GameCanvas.clearKeys();
		}
		if (scene != null) {
			scene.update();
			scene.dispose();
		}
	}
}
