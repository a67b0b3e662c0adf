package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/**
 * The front end: the music prompt, the opening, the main menu and its pages, pausing, touch, and
 * the text-file, key, scene and save rules they rest on.
 */
public class MenuTest extends GameTest
{
	/**
	 * A Class as owner reads one of its static fields, with a null receiver; any other owner reads
	 * the field its own class declares. Inherited fields are not found.
	 */
	static Object get(Object owner, String name) throws Exception
	{
		Field f = (owner instanceof Class ? (Class) owner : owner.getClass()).getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner instanceof Class ? null : owner);
	}

	/**
	 * MainMenu's state (0 prompt, 1 opening, 2 menu) is a private static that outlives the scene,
	 * so the tests of this JVM put it back with reflection before entering the menu.
	 */
	static MainMenu menu(int state) throws Exception
	{
		// state() reads the field back as a Byte, so the value is cast down to one byte.
		Field f = MainMenu.class.getDeclaredField("state");
		f.setAccessible(true);
		f.setByte(null, (byte) state);
		// The state is set before the menu is entered, so the new menu begins in it.
		return (MainMenu) enter(2);
	}

	static int state() throws Exception
	{
		return ((Byte) get(MainMenu.class, "state")).intValue();
	}

	static String page(MainMenu m) throws Exception
	{
		// The current page's title is the menu item at pageIndex: the top menu shows "开始游戏".
		return ((String[]) get(m, "menuItems"))[((Integer) get(m, "pageIndex")).intValue()];
	}

	/** Moves the focus down to the label, letting the title animation rest each time, and picks it. */
	static void choose(MainMenu m, String label) throws Exception
	{
		// The bound of items.length presses fails the test on a label that is never reached,
		// instead of looping forever. The 12 frames after each press let the title rest, since a
		// press during its animation is ignored.
		String[] items = (String[]) get(m, "menuItems");
		frames(12);
		for (int i = 0; !items[((Integer) get(m, "focusIndex")).intValue()].equals(label); i++) {
			assertTrue(label + " not reached, ready " + get(m, "confirmReady") + " scene " + scene(), i < items.length);
			press(DOWN);
			frames(12);
		}
		press(SELECT);
	}

	static int pixel(int x, int y)
	{
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		// The mask drops the alpha byte, so results compare with plain 0xRRGGBB values.
		return rgb[0] & 0xffffff;
	}

	/** How many pixels of the area are near white, the colour of the pages' texts. */
	static int light(int x, int y, int width, int height)
	{
		int[] rgb = new int[width * height];
		screen.getRGB(rgb, 0, width, x, y, width, height);
		int count = 0;
		for (int i = 0; i < rgb.length; i++) {
			// A pixel counts when every channel is at least 0xc0 (192): 0xd0d0d0 counts, 0xc0bfc0
			// does not.
			count += (rgb[i] & 0xc0c0c0) == 0xc0c0c0 ? 1 : 0;
		}
		return count;
	}

	static boolean musicPlaying() throws Exception
	{
		// The music counts as playing while the player singleton holds a player object.
		return get(MidiPlayer.getInstance(), "player") != null;
	}

	static void clearSaves()
	{
		// There are two slots, save0 and save1. Deleting a slot that does not exist throws, and
		// that is ignored.
		for (int i = 0; i < 2; i++) {
			try {
				RecordStore.deleteRecordStore("save" + i);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * A game left in its opening event keeps the input locked: each test starts unlocked.
	 */
	@Before
	public void unlock()
	{
		GameCanvas.getInstance().setInputLocked(false);
	}

	@Test
	public void musicPromptLeftSoftOrSelectTurnsMusicOnRightSoftOff() throws Exception
	{
		int[] keys = { LEFT_SOFT, RIGHT_SOFT, SELECT };
		for (int i = 0; i < keys.length; i++) {
			// Each key gets a fresh prompt. backgroundMusic is cleared, so the assertions show
			// what the prompt itself set.
			menu(0);
			Resources.backgroundMusic = null;
			press(keys[i]);
			assertEquals(1, state());
			assertEquals(keys[i] != RIGHT_SOFT, MainMenu.soundOn);
			assertEquals(keys[i] != RIGHT_SOFT ? Resources.menuMusic : null, Resources.backgroundMusic);
		}
	}

	@Test
	public void rightSoftSkipsTheOpeningToTheMenu() throws Exception
	{
		MainMenu m = menu(0);
		press(RIGHT_SOFT);
		// The first right soft key answered the prompt (music off) and started the opening. Twenty
		// frames later the opening is still on, and only the second press skips it.
		frames(20);
		assertEquals(1, state());
		press(RIGHT_SOFT);
		assertEquals(2, state());
		assertSame(m, scene());
		assertEquals("开始游戏", page(m));
	}

	@Test
	public void upAndDownMoveTheFocusWrappingAndItsIconShowsAtRest() throws Exception
	{
		clearSaves();
		MainMenu m = menu(2);
		assertArrayEquals(new String[] { "开始游戏", "游戏设置", "游戏帮助", "游戏关于", "退出游戏", "更多精彩" }, (String[]) get(m, "menuItems"));
		press(DOWN); // the title animation is still moving: ignored
		frames(12);
		assertEquals(0xe05050, pixel(59, 139)); // 开始游戏's icon
		press(UP);
		// Right after the press the old icon still shows: the new one appears only once the focus
		// rests.
		assertTrue(pixel(59, 139) != 0xd04ad0);
		frames(12);
		assertEquals(0xd04ad0, pixel(59, 139)); // wrapped to the added item, 更多精彩
		press(DOWN);
		frames(12);
		press(DOWN);
		frames(12);
		assertEquals(0x909090, pixel(59, 139)); // 游戏设置
	}

	@Test
	public void settingsTogglesTheMusicAndRightSoftGoesBack() throws Exception
	{
		MainMenu m = menu(0);
		press(RIGHT_SOFT); // music off
		press(RIGHT_SOFT);
		choose(m, "游戏设置");
		assertEquals("游戏设置", page(m));
		// Select turns the music on here and the left soft key turns it off again, so both keys
		// toggle it.
		press(SELECT);
		assertEquals("音乐：开", ((String[]) get(MainMenu.class, "soundLabels"))[0]);
		assertTrue(MainMenu.soundOn);
		assertTrue(musicPlaying());
		assertEquals(Resources.menuMusic, Resources.backgroundMusic);
		press(LEFT_SOFT);
		assertEquals("音乐：关", ((String[]) get(MainMenu.class, "soundLabels"))[0]);
		assertFalse(MainMenu.soundOn);
		assertFalse(musicPlaying());
		press(RIGHT_SOFT);
		assertEquals("开始游戏", page(m));
	}

	@Test
	public void helpAndAboutShowTheirTextScrollALinePerPressAndGoBack() throws Exception
	{
		// Each press scrolls by one line of the small system font, downward as a negative offset.
		// Up at the top stays at 0.
		int line = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
		MainMenu m = menu(2);
		choose(m, "游戏帮助");
		assertEquals("游戏帮助", page(m));
		assertEquals(0xe3b514, pixel(10, 10)); // the frame's corner
		assertTrue(light(25, 25, 190, 100) > 100); // its text
		Object panel = get(m, "helpPanel");
		press(UP);
		assertEquals(0, get(panel, "scrollOffset"));
		press(DOWN);
		assertEquals(-line, get(panel, "scrollOffset"));
		press(DOWN);
		frames(3);
		assertEquals(-2 * line, get(panel, "scrollOffset"));
		press(UP);
		assertEquals(-line, get(panel, "scrollOffset"));
		press(RIGHT_SOFT);
		assertEquals("开始游戏", page(m));
		choose(m, "游戏关于");
		assertEquals("游戏关于", page(m));
		assertTrue(light(25, 25, 190, 240) > 100); // the whole panel: a short text is centred in it
		press(DOWN); // the about text fits its frame, so it does not scroll
		assertEquals(0, get(get(m, "aboutPanel"), "scrollOffset"));
		press(RIGHT_SOFT);
		assertEquals("开始游戏", page(m));
	}

	@Test
	public void loadPageListsTwoSlotsAndAnEmptySlotDoesNothing() throws Exception
	{
		clearSaves();
		finishScript(newGame(), 600); // its opening event locks the keys
		Resources.getInstance().saveRecord();
		MainMenu m = menu(2);
		// With a save present, item 1 is 读取游戏; with none it is 游戏设置, as in the focus test.
		assertEquals("读取游戏", ((String[]) get(m, "menuItems"))[1]);
		choose(m, "读取游戏");
		assertEquals("读取游戏", page(m));
		assertTrue(Resources.getInstance().record0Year > 0);
		assertEquals(0, Resources.getInstance().record1Year);
		assertEquals(0xce2929, pixel(60, 100)); // slot 0 chosen
		press(DOWN);
		assertEquals(0x480505, pixel(60, 100));
		assertEquals(0xce2929, pixel(60, 180)); // slot 1 chosen
		// Select on the empty slot 1, then the left soft key: neither leaves the load page.
		press(SELECT);
		press(LEFT_SOFT);
		assertSame(m, scene());
		assertEquals("读取游戏", page(m));
		press(UP);
		press(SELECT);
		assertTrue(scene() instanceof GameContext);
	}

	@Test
	public void hidingPausesUntilAnyKeyWhichIsNotRecorded()
	{
		enter(1);
		int tick = GameCanvas.getInstance().getTick();
		// While hidden, the game stops counting ticks.
		GameCanvas.onHide();
		frames(3);
		assertEquals(tick, GameCanvas.getInstance().getTick());
		// The key that resumes the game is swallowed: it sets no bit and no last key code.
		canvas.keyPressed(SELECT);
		assertFalse(GameCanvas.paused);
		assertEquals(0, GameCanvas.keyState & 0x10000); // select's bit
		assertEquals(0, Resources.lastKeyCode);
		frames(1);
		assertEquals(tick + 1, GameCanvas.getInstance().getTick());
		// It is released so that no key stays held for the next test.
		canvas.keyReleased(SELECT);
	}

	@Test
	public void tapsOnTheBottomCornersActAsTheSoftKeys() throws Exception
	{
		menu(0);
		// On the 240×320 screen, (5, 315) is the bottom left corner and (235, 315) the bottom
		// right.
		canvas.pointerPressed(5, 315);
		// 0x60000 covers both soft key bits, so this also checks that the right one is not set.
		assertEquals(0x20000, GameCanvas.keyState & 0x60000); // the left soft key's bit
		assertEquals(LEFT_SOFT, Resources.lastKeyCode);
		frames(1);
		assertTrue(MainMenu.soundOn); // the prompt took it as yes
		canvas.pointerReleased(5, 315);
		frames(1);
		canvas.pointerPressed(235, 315);
		assertEquals(0x40000, GameCanvas.keyState & 0x60000); // the right soft key's bit
		assertEquals(RIGHT_SOFT, Resources.lastKeyCode);
		frames(1);
		assertEquals(2, state()); // the opening took it as skip
		canvas.pointerReleased(235, 315);
		assertEquals(0, GameCanvas.keyState);
	}

	@Test
	public void textFileKeysListsAndBlocks()
	{
		// Lists are split at commas and numbers lose their spaces ("20, 30"). A block keeps its
		// inner blank line but loses the outer spaces; its items drop blank lines and are trimmed.
		// "log" must not match "logo" or "logoTime".
		String data = "logoTime=20, 30\nlogo=/a.ps,/b.ps\nhelp:\n one \n\n two\nhelpEnd\n";
		assertEquals("/a.ps,/b.ps", Tools.getValue(data, "logo"));
		assertArrayEquals(new String[] { "/a.ps", "/b.ps" }, Tools.getValues(data, "logo"));
		assertArrayEquals(new int[] { 20, 30 }, Tools.getInts(data, "logoTime"));
		assertNull(Tools.getValue(data, "log"));
		assertNull(Tools.getValues(data, "music"));
		assertEquals(0, Tools.getInts(data, "music").length);
		assertEquals("one \n\n two", Tools.getBetween(data, "help:", "helpEnd"));
		assertNull(Tools.getBetween(data, "help:", "aboutEnd"));
		assertArrayEquals(new String[] { "one", "two" }, Tools.getItemsBetween(data, "help:", "helpEnd"));
		assertEquals(0, Tools.getItemsBetween(data, "about:", "aboutEnd").length);
	}

	@Test
	public void aKeyActsOncePerPressAndClearedKeysWaitForARelease()
	{
		enter(1); // the splash reads no keys
		GameCanvas engine = GameCanvas.getInstance();
		// the key bits: select 0x10000, left soft 0x20000, up 0x1000
		canvas.keyPressed(SELECT);
		assertEquals(0x10000, GameCanvas.keyState);
		// A press is reported once, to the first query whose mask covers its bit. Later queries
		// see nothing, even in the next frame, until the key is released and pressed again.
		assertTrue(engine.isKeyPressed(0x10000 | 0x20000));
		assertFalse(engine.isKeyPressed(0x10000));
		frames(1);
		assertFalse(engine.isKeyPressed(0x10000));
		canvas.keyReleased(SELECT);
		frames(1);
		canvas.keyPressed(SELECT);
		canvas.keyPressed(UP);
		// Keys held while cleared do not count again until they are released.
		GameCanvas.clearKeys();
		assertFalse(engine.isKeyPressed(0x10000 | 0x1000));
		canvas.keyReleased(SELECT);
		canvas.keyReleased(UP);
		assertEquals(0, GameCanvas.keyState);
		frames(1);
		canvas.keyPressed(UP);
		assertTrue(engine.isKeyPressed(0x1000));
		canvas.keyReleased(UP);
	}

	@Test
	public void aSceneChangesAtTheNextFrameResetThenInitAndTheKeyThatAskedWaitsForItsRelease() throws Exception
	{
		MainMenu old = menu(0);
		// The change waits for the next frame, so the old scene is still current right after the
		// request.
		SceneManager.instance.changeScene((byte) 2, true);
		canvas.keyPressed(SELECT); // the key that asked for the change
		assertSame(old, scene());
		frames(1);
		canvas.keyReleased(SELECT);
		assertNotSame(old, scene());
		assertNull(get(old, "menuItems"));
		assertNotNull(Resources.shadeTile); // the old menu's reset ran before the new one's init
		assertEquals(0, state()); // the held key did not answer the new prompt
	}

	@Test
	public void aScriptsSceneRequestIsCarriedOutBetweenFramesThenCleared() throws Exception
	{
		GameContext game = newGame();
		// This is how a script asks for a scene. The frame carries it out and clears the flag, so
		// the next frame keeps the same scene.
		Resources.sceneChanging = true;
		Resources.sceneType = 0; // no scene of the code: where an unknown id goes, the menu
		assertSame(game, scene());
		frames(1);
		assertTrue(scene() instanceof MainMenu);
		assertFalse(Resources.sceneChanging);
		MainMenu m = (MainMenu) scene();
		frames(1);
		assertSame(m, scene());
	}
}
