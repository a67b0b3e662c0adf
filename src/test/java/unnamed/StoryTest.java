/*
 * Plays the story of map 0 and map 1 through key presses and frames, and checks the dialogs,
 * menus, registers, hero fields and saves that follow. next() runs frames until the HUD waits and
 * turns what it shows into a "name|text" or "title|options" string. toMenu() reads on until the
 * elder's choice shows, and play() answers with select until the running script stops. Registers
 * come from the ScriptVm singleton, and items, recipes and missions straight from the hero's
 * vectors. Private HUD and actor fields are reached through reflection, and the tests that count
 * saves first clear the save0 and save1 stores with deleteSaves().
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * The story of map 0 and 1 as /bin/m0s and /bin/m1s tell it, played through keys and frames.
 */
public class StoryTest extends GameTest
{
	/**
	 * Compared with next()'s output: the entry event's first dialog, and the elder's question with
	 * its two options.
	 */
	static final String MORNING = "旁白|清晨，村子里一片宁静。";
	static final String CHOICE = "帮忙吗？|我去！,再想想";

	@Test
	public void theEntryEventTalksWhileTheHeroWaits()
	{
		GameContext game = newGame();
		assertEquals(MORNING, next(game));
		int x = game.hero.x;
		// While the event runs, held keys do not move the hero, and only select moves the dialog
		// on.
		hold(RIGHT, 8);
		assertEquals(x, game.hero.x);
		assertEquals(MORNING, next(game));
		press(SELECT);
		assertEquals("旁白|东边山谷传来怪物的吼声。", next(game));
		play(game);
		hold(RIGHT, 5);
		// Once the event is over, five frames of right move him 20 pixels, 4 a frame.
		assertEquals(x + 20, game.hero.x);
	}

	@Test
	public void theElderAsksAndEachAnswerHasItsOwnEnd()
	{
		GameContext game = newGame();
		play(game);
		hold(RIGHT, 45);
		// Forty-five frames of right bring the hero to the elder at x 280.
		assertEquals(280, game.hero.x);
		press(SELECT);
		assertEquals(CHOICE, toMenu(game));
		press(DOWN);
		// Down then up puts the focus back on the first option.
		press(UP);
		press(SELECT);
		assertEquals("村长|好！东边出口通往山谷。", next(game));
		play(game);
		// The first answer sets r2 to 1. The second answer adds 1 to r3 and leaves r2 at 1.
		assertEquals(1, registers()[2]);
		assertEquals(0, registers()[3]);

		press(SELECT);
		assertEquals(CHOICE, toMenu(game));
		press(DOWN);
		press(SELECT);
		assertEquals("村长|唉，想好了再来找我。", next(game));
		play(game);
		assertEquals(1, registers()[2]);
		assertEquals(1, registers()[3]);
	}

	@Test
	public void theElderActsWhileHeAsksThenStandsAgain()
	{
		GameContext game = newGame();
		play(game);
		hold(RIGHT, 45);
		// The elder is whichever of the first two enemies carries item id 10.
		Actor elder = game.enemies[0].item.id == 10 ? game.enemies[0] : game.enemies[1];
		press(SELECT);
		assertEquals("村长|年轻人，村外来了怪物。", next(game));
		assertEquals(0, elder.action);
		press(SELECT);
		assertEquals("村长|你愿意去东边山谷看看吗？", next(game));
		frames(1);
		// While he asks, the elder takes action 8, and he is back at 0 once the menu shows.
		assertEquals(8, elder.action);
		assertEquals(CHOICE, toMenu(game));
		assertEquals(0, elder.action);
	}

	/**
	 * Goes to the valley, lets its opening pass and walks the hero into its ending region (block 2):
	 * its question shows.
	 */
	static GameContext toEnding()
	{
		GameContext.switchScene(1);
		frames(1);
		GameContext valley = (GameContext) scene();
		play(valley);
		// Placed at (50, 240), the hero walks down for four frames into block 2's region.
		valley.hero.x = 50;
		valley.hero.y = 240;
		hold(DOWN, 4);
		assertEquals("要离开山谷吗？|离开山谷,继续探索", next(valley));
		return valley;
	}

	@Test
	public void theValleysEndingWalksTheHeroDownUntilTheWallStopsHim()
	{
		newGame();
		play((GameContext) scene());
		GameContext valley = toEnding();
		press(SELECT);
		assertEquals("旁白|你沿着小路离开了山谷，冒险到此结束。", next(valley));
		press(SELECT);
		// Two frames let the walk begin. Each of the next three frames moves him 2 pixels down.
		frames(2);
		Actor hero = valley.hero;
		int x = hero.x;
		int y = hero.y;
		frames(3);
		assertEquals(y + 6, hero.y);
		assertTrue(hero.x < x); // on his way to (40, 400)
		// The loop stops once the hero is blocked, or after 40 frames.
		for (int i = 0; i < 40 && !hero.isBlocked(); i++) {
			frames(1);
		}
		assertTrue(hero.y > 290); // the bottom wall stopped him
	}

	@Test
	public void theValleysEndingReturnsToTheMainMenuWhichStillWorks() throws Exception
	{
		// Puts MainMenu's static state at the menu, so the later return opens on the menu page and
		// not on the music prompt.
		MenuTest.menu(2);
		newGame();
		play((GameContext) scene());
		GameContext valley = toEnding();
		press(DOWN);
		// The second option lets the script end with the hero still in the valley.
		press(SELECT); // 继续探索: the story goes on
		play(valley);
		assertSame(valley, scene());
		// Walking up out of the region and back in asks the question again. play() then answers
		// with the first option, leaving the valley.
		hold(UP, 5);
		hold(DOWN, 5);
		assertEquals("要离开山谷吗？|离开山谷,继续探索", next(valley));
		play(valley);
		for (int i = 0; i < 40 && scene() == valley; i++) {
			frames(1);
		}
		assertTrue(scene() instanceof MainMenu);
		// A new game started from the returned menu opens on map 0.
		MenuTest.choose((MainMenu) scene(), "开始游戏");
		frames(2);
		assertTrue(scene() instanceof GameContext);
		assertEquals(0, Resources.currentMap);
	}

	@Test
	public void theEntryEventPansShakesAndFades()
	{
		GameContext game = newGame();
		int viewX = game.camera.viewX;
		int farthest = viewX;
		int deepest = 0;
		boolean panned = false, shook = false;
		// Answers dialogs for up to 600 steps while recording whether the camera panned and shook,
		// the farthest viewX and the deepest fade.
		for (int i = 0; i < 600 && game.script.isRunning(); i++) {
			if (game.hud.isBusy()) {
				press(SELECT);
			} else {
				frames(1);
			}
			panned |= ScreenEffects.moving;
			farthest = Math.max(farthest, game.camera.viewX);
			shook |= ScreenEffects.shaking;
			deepest = Math.max(deepest, ScreenEffects.fadeLevel);
		}
		assertTrue(panned);
		// A viewX of 280 puts x 400 in the middle of the 240-pixel-wide screen. The camera then
		// comes back to where it started.
		assertEquals(400 - 120, farthest);
		assertEquals(viewX, game.camera.viewX);
		assertTrue(shook);
		assertEquals(160, deepest);
		assertFalse(ScreenEffects.moving || ScreenEffects.shaking);
		assertEquals(0, ScreenEffects.fadeLevel);
		int y = game.hero.y;
		hold(DOWN, 3);
		// After the event, and with the fade gone, the hero walks 4 pixels a frame again.
		assertEquals(y + 12, game.hero.y);
	}

	@Test
	public void theEastExitFadesIntoTheValley()
	{
		GameContext game = newGame();
		play(game);
		Actor hero = game.hero;
		hero.x = 600;
		hero.y = 240;
		// Holding right from (600, 240) reaches the east exit, whose region starts the script
		// within 20 steps.
		for (int i = 0; i < 20 && !game.script.isRunning(); i++) {
			hold(RIGHT, 1);
		}
		assertEquals("旁白|前方就是山谷了。", next(game));
		press(SELECT);
		assertTrue(game.transition != null && !game.transition.isFinished());
		int green = 255;
		for (int i = 0; i < 60 && scene() == game; i++) {
			frames(1);
			if (scene() == game) {
				// Green of the centre pixel, tracked only while the old scene still draws. Below 8
				// it is near black.
				green = Math.min(green, MenuTest.pixel(120, 160) >> 8 & 0xff);
			}
		}
		assertTrue(green < 8); // the fade went all the way to black
		GameContext valley = (GameContext) scene();
		assertNotSame(game, valley);
		int fading = 0;
		// Counts the frames of the valley's fade-in until its transition is dropped.
		for (; fading < 60 && valley.transition != null; fading++) {
			frames(1);
		}
		assertTrue(fading > 45); // and the valley fades in from black over as many frames
		assertEquals(1, Resources.currentMap);
		// The same hero object is carried into the valley, placed at (40, 160) with direction 3.
		assertSame(hero, valley.hero);
		assertEquals(40, valley.hero.x);
		assertEquals(160, valley.hero.y);
		assertEquals(3, valley.hero.direction);
		assertEquals("旁白|山谷里阴风阵阵。", next(valley));
	}

	@Test
	public void theEntryEventGivesPotionsARecipeAndAMission()
	{
		GameContext game = newGame();
		Actor hero = game.hero;
		assertEquals(0, item(hero, 0).count);
		assertEquals(0, recipe(hero, 0).status);
		assertEquals(0, hero.missions.size());
		play(game);
		assertEquals(2, item(hero, 0).count);
		assertEquals(0, item(hero, 1).count);
		assertEquals(1, recipe(hero, 0).status);
		assertEquals(0, recipe(hero, 1).status);
		assertEquals(1, hero.missions.size());
		MissionRecord mission = (MissionRecord) hero.missions.elementAt(0);
		assertEquals(0, mission.id);
		assertEquals("清剿怪物", mission.name);
		assertEquals("村长托你去东边山谷，查明怪物来历。", mission.text);
	}

	@Test
	public void theEventsSaveLoadsFromTheMenuAndANewGameStartsFresh()
	{
		deleteSaves();
		Resources data = Resources.getInstance();
		// loadRecords fills the slot dates from the stores. With none, the year stays 0.
		data.loadRecords();
		assertEquals(0, data.record0Year);
		GameContext game = newGame();
		game.hero.x = 140;
		game.hero.level = 4;
		game.hero.gold = 321;
		// The entry event writes slot 0 with the current date, and slot 1 stays empty.
		play(game);
		data.loadRecords();
		Calendar now = Calendar.getInstance();
		assertEquals(now.get(Calendar.YEAR), data.record0Year);
		assertEquals(now.get(Calendar.MONTH) + 1, data.record0Month);
		assertEquals(0, data.record1Year);

		// These changes come after the save, so loading slot 0 must bring back x 140, y 100, level
		// 4, gold 321 and two copies of item 0.
		hold(RIGHT, 5);
		game.hero.level = 9;
		game.hero.gold = 999;
		item(game.hero, 0).count = 7;
		// These flags make enter(3) load slot 0 instead of starting fresh.
		Resources.newGame = false;
		Resources.loadGame = true;
		Resources.loadSlot = 0;
		GameContext loaded = (GameContext) enter(3);
		assertNotSame(game, loaded);
		assertEquals(0, Resources.currentMap);
		assertEquals(140, loaded.hero.x);
		assertEquals(100, loaded.hero.y);
		assertEquals(4, loaded.hero.level);
		assertEquals(321, loaded.hero.gold);
		assertEquals(2, item(loaded.hero, 0).count);
		assertEquals(1, registers()[0]);

		// A new game after the load resets the hero and the registers and replays the entry event
		// from its first dialog.
		GameContext fresh = newGame();
		assertEquals(1, fresh.hero.level);
		assertEquals(0, fresh.hero.gold);
		assertEquals(0, item(fresh.hero, 0).count);
		assertEquals(0, fresh.hero.missions.size());
		assertEquals(0, registers()[0]);
		assertEquals(MORNING, next(fresh));
	}

	@Test
	public void branchesJumpByRegistersAndLabels()
	{
		GameContext game = newGame();
		play(game);
		// op 46: with r0 == 1 the entry event jumps to its closing label, showing and giving nothing
		game.script.begin(0);
		// For six frames the HUD never waits, since the jump skips every dialog.
		for (int i = 0; i < 6; i++) {
			frames(1);
			assertFalse(game.hud.isBusy());
		}
		assertFalse(game.script.isRunning());
		assertEquals(2, item(game.hero, 0).count);
		assertEquals(1, game.hero.missions.size());
		// op 45: the elder's greeting on the first visit only (r1 counts the visits)
		game.script.begin(1);
		assertEquals("村长|年轻人，村外来了怪物。", next(game));
		play(game);
		game.script.begin(1);
		assertEquals("村长|你愿意去东边山谷看看吗？", next(game));
		play(game);
		assertEquals(2, registers()[1]);
	}

	@Test
	public void aBlockOfOver127OpsWithoutAnEndOpRunsEachOnceThenStops() throws Exception
	{
		GameContext game = newGame();
		play(game);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(1); // one block, at offset 0, of 130 times op 40: r5 += 1
		out.writeInt(0);
		out.writeInt(130);
		for (int i = 0; i < 130; i++) {
			out.writeInt(40);
			out.writeInt(5);
			out.writeInt(1);
		}
		// Written as /bin/m9s for load(9) and deleted in the finally. currentMap goes back to 0 so
		// the rest of the test is on map 0 again.
		File file = resource("/bin/m9s", bytes.toByteArray());
		try {
			game.script.load(9);
			Resources.currentMap = 9;
			// begin returns the block's op count, 130.
			assertEquals(130, game.script.begin(0));
		} finally {
			file.delete();
			Resources.currentMap = 0;
		}
		// 135 frames are more than the 130 ops, and r5 at 130 shows that each op ran exactly once.
		frames(135);
		assertFalse(game.script.isRunning());
		assertEquals(130, registers()[5]);
	}

	@Test
	public void registerOpsSetAndAdd()
	{
		GameContext game = newGame();
		play(game);
		short[] r = registers();
		// op 46 jumps only on r0 == 1; op 39 then sets r0 to 1 whatever it held
		r[0] = 5;
		game.script.begin(0);
		assertEquals(MORNING, next(game));
		play(game);
		assertEquals(1, r[0]);
		// op 40 adds to what the register holds: r1 += 1, and on the second answer r3 += 1
		r[1] = 10;
		r[3] = 4;
		game.script.begin(1);
		assertEquals(CHOICE, toMenu(game));
		press(DOWN);
		press(SELECT);
		play(game);
		assertEquals(11, r[1]);
		// r2 stays 0 because the second answer was chosen.
		assertEquals(0, r[2]);
		assertEquals(5, r[3]);
	}

	@Test
	public void theMissionFileHoldsNameAndTextOfEachEntry()
	{
		ResourceFile file = new ResourceFile("/bin/mission.bin");
		MissionEntry first = file.readEntry(0);
		assertEquals("清剿怪物", first.field(0));
		assertEquals("村长托你去东边山谷，查明怪物来历。", first.field(1));
		MissionEntry second = file.readEntry(1);
		assertEquals("山谷封印", second.field(0));
		assertEquals("在山谷深处解开封印。", second.field(1));
		// Past the last entry, readEntry returns null.
		assertNull(file.readEntry(2));
	}

	/**
	 * STATS and VALUES are parallel: VALUES[i] goes into the hero field named STATS[i] through
	 * reflection, and is expected back after the load.
	 */
	static final String[] STATS = { "x", "y", "direction", "level", "exp", "expToNext", "hp", "mp", "maxHp",
			"maxMp", "attack", "strength", "agility", "defense", "vitality", "classType", "hpUpgradeLevel", "mpUpgradeLevel",
			"weaponLevel", "hpStealLevel", "mpStealLevel", "gold", "credits", "skillOneOwned", "skillOneLevel",
			"skillTwoOwned", "specialSkillOwned", "leftItemSlot", "rightItemSlot" };
	static final int[] VALUES = { 210, 170, 4, 7, 55, 260, 900, 400, 1700, 950, 150, 21, 19, 13, 17, 2, 3, 6, 5,
			11, 12, 4321, 1234, 1, 14, 1, 0, 8, 9 };

	@Test
	public void aSaveKeepsEverySavedField()
	{
		deleteSaves();
		GameContext game = newGame();
		Actor hero = game.hero;
		for (int i = 0; i < STATS.length; i++) {
			setInt(hero, STATS[i], VALUES[i]);
		}
		for (int i = 0; i < hero.items.size(); i++) {
			item(hero, i).count = 30 + i;
		}
		for (int i = 0; i < hero.recipes.size(); i++) {
			// Statuses cycle through 0, 1 and 2 across the recipes.
			recipe(hero, i).status = i % 3;
		}
		hero.missions.addElement(new MissionRecord(1, "山谷封印", "在山谷深处解开封印。"));
		hero.missions.addElement(new MissionRecord(0, "甲", "乙"));
		short[] r = registers();
		for (int i = 0; i < r.length; i++) {
			// Spreads the registers over negatives and positives: r0 is -7000 and r40 is 240.
			r[i] = (short) (i * 181 - 7000);
		}
		Resources.gameActivated = true;
		Resources.currentMap = 1;
		// Saving with loadSlot 1 writes the second slot and sets record1Year.
		Resources.loadSlot = 1;
		Resources.getInstance().saveRecord();
		assertTrue(Resources.getInstance().record1Year > 0);

		// Registers, flag and map are cleared so that only the load can bring them back.
		ScriptVm.getInstance().resetRegisters();
		Resources.gameActivated = false;
		Resources.currentMap = 0;
		Resources.newGame = false;
		Resources.loadGame = true;
		Resources.loadSlot = 1;
		Actor loaded = ((GameContext) enter(3)).hero;
		assertNotSame(hero, loaded);
		assertEquals(1, Resources.currentMap);
		assertTrue(Resources.gameActivated);
		for (int i = 0; i < STATS.length; i++) {
			assertEquals(STATS[i], VALUES[i], getInt(loaded, STATS[i]));
		}
		for (int i = 0; i < loaded.items.size(); i++) {
			assertEquals(30 + i, item(loaded, i).count);
		}
		for (int i = 0; i < loaded.recipes.size(); i++) {
			assertEquals(i % 3, recipe(loaded, i).status);
		}
		assertEquals(2, loaded.missions.size());
		MissionRecord m = (MissionRecord) loaded.missions.elementAt(1);
		assertEquals(0, m.id);
		assertEquals("甲", m.name);
		assertEquals("乙", m.text);
		// The missions come back in the order they were saved.
		assertEquals(1, ((MissionRecord) loaded.missions.elementAt(0)).id);
		r = registers();
		for (int i = 0; i < r.length; i++) {
			assertEquals((short) (i * 181 - 7000), r[i]);
		}
	}

	@Test
	public void anAppliedAttackRecipeStillCountsAfterALoad()
	{
		GameContext game = newGame();
		play(game);
		game.hero.applyRecipe(0);
		// The attack is 60 plus 6 per point of strength, plus the recipe's 20.
		assertEquals(60 + game.hero.strength * 6 + 20, game.hero.attack);
		Resources.getInstance().saveRecord();
		Resources.newGame = false;
		Resources.loadGame = true;
		Resources.loadSlot = 0;
		Actor loaded = ((GameContext) enter(3)).hero;
		assertEquals(2, recipe(loaded, 0).status);
		// levelUp recomputes the attack, and the recipe's 20 is still counted from its loaded
		// status 2.
		loaded.levelUp();
		assertEquals(60 + loaded.strength * 6 + 20, loaded.attack);
	}

	/**
	 * Runs frames until the HUD waits for a key, then tells what it shows: "name|text" of a dialog
	 * or "title|option,option" of a menu ("" if nothing came).
	 */
	static String next(GameContext game)
	{
		Hud hud = game.hud;
		// Waits at most 120 frames. If the HUD never waits, the text comes from whatever it holds.
		for (int i = 0; i < 120 && !hud.isBusy(); i++) {
			frames(1);
		}
		String[] options = (String[]) get(hud, "options");
		// A menu is reported only until a choice is made; after that, its lines are read as a
		// dialog.
		if (options != null && !hud.choiceMade) {
			return get(hud, "title") + "|" + String.join(",", options);
		}
		String[] lines = (String[]) get(hud, "lines");
		// Gives "" when there are no lines or the dialog has finished.
		return lines == null || hud.finished ? "" : get(hud, "name") + "|" + String.join("", lines);
	}

	/**
	 * Reads the dialogs with select until a menu shows; returns the menu as next() does.
	 */
	static String toMenu(GameContext game)
	{
		String shown = next(game);
		// Stops only on the elder's question, after at most ten presses.
		for (int i = 0; i < 10 && !shown.equals(CHOICE); i++) {
			press(SELECT);
			shown = next(game);
		}
		return shown;
	}

	/**
	 * Answers the HUD with select (a menu's first option) until the running script ends.
	 */
	static void play(GameContext game)
	{
		// At most 600 steps. The assertion fails if the script is still running after them.
		for (int i = 0; i < 600 && game.script.isRunning(); i++) {
			if (game.hud.isBusy()) {
				press(SELECT);
			} else {
				frames(1);
			}
		}
		assertFalse(game.script.isRunning());
	}

	static short[] registers()
	{
		return ScriptVm.getInstance().getRegisters();
	}

	static Goods item(Actor hero, int i)
	{
		return (Goods) hero.items.elementAt(i);
	}

	static Recipe recipe(Actor hero, int i)
	{
		return (Recipe) hero.recipes.elementAt(i);
	}

	static void deleteSaves()
	{
		for (int i = 0; i < 2; i++) {
			try {
				// Deleting a store that does not exist throws, and that is ignored here.
				RecordStore.deleteRecordStore("save" + i);
			} catch (Exception e) {
				// no such slot yet
			}
		}
	}

	static Object get(Object o, String name)
	{
		try {
			// Looks only at fields declared by the object's own class, and wraps any failure in a
			// RuntimeException so callers need no throws clause.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static int getInt(Object o, String name)
	{
		// The field must be an int, which reflection hands back boxed as an Integer.
		return ((Integer) get(o, name)).intValue();
	}

	static void setInt(Object o, String name, int value)
	{
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			// Throws, wrapped, if the field is missing or is not an int.
			f.setInt(o, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
