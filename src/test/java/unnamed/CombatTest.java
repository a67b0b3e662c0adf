/*
 * Exercises play on the first map through GameTest's key and frame helpers, checking the actors'
 * fields, the shared Resources lists and the pixels of the rendered screen. start() gives each
 * test a new game with its entry script done and swaps in Vectors that record each floating text
 * kind and message text as the game adds them. only() then leaves a single enemy active and
 * place() puts actors at exact spots, so each test sees one fight with known numbers. get() and
 * set() reach private fields by reflection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;

/**
 * Play on map 0: walking, fighting, drops, skills and death, driven by keys and frames.
 */
public class CombatTest extends GameTest
{
	/**
	 * The digit key codes are the characters '5', '1', '3', '7' and '9', the form in which
	 * GameTest says the device sends digits.
	 */
	static final int KEY5 = 53;
	static final int KEY1 = 49;
	static final int KEY3 = 51;
	static final int KEY7 = 55;
	static final int KEY9 = 57;

	/** Kinds of floating text added and the messages shown since start(). */
	static boolean[] seen;
	/**
	 * Both are static and replaced by each start(), so a test reads only what its own game added.
	 */
	static StringBuffer said;

	/**
	 * A new game with its entry event over; its floating texts and messages are recorded.
	 */
	static GameContext start()
	{
		GameContext game = newGame();
		finishScript(game, 600);
		seen = new boolean[8];
		said = new StringBuffer();
		// The game adds damage texts through addElement, so this subclass marks each kind in seen
		// before storing it. Kinds must lie within 0..7 or the index fails.
		Resources.damageTexts = new Vector() {
			public synchronized void addElement(Object text)
			{
				seen[((FloatingText) text).kind] = true;
				super.addElement(text);
			}
		};
		set(game, "messages", new Vector() {
			// The messages field is private, so the recording Vector goes in by reflection and
			// each bar's private text is read the same way. The '|' separator keeps the messages
			// apart for the indexOf checks.
			public synchronized void addElement(Object bar)
			{
				said.append(CombatTest.get(bar, "text")).append('|');
				super.addElement(bar);
			}
		});
		return game;
	}

	/**
	 * The enemy of the script id, alone: the other enemies are switched off.
	 */
	static Actor only(GameContext game, int id)
	{
		Actor found = null;
		for (int i = 0; i < game.enemies.length; i++) {
			Actor a = game.enemies[i];
			// Only type 2 actors are touched. With an id that no enemy carries, every one is
			// switched off and null comes back; if several carry it, the last one wins.
			if (a.type == 2) {
				a.enabled = a.item.id == id;
				found = a.enabled ? a : found;
			}
		}
		return found;
	}

	static void place(Actor a, int x, int y, int direction)
	{
		a.x = x;
		a.y = y;
		a.direction = direction;
		// The standing action is direction - 1, so a hero facing 3 (rightward) stands in action 2.
		// The walk test shows that walking is direction + 3.
		a.setAction(direction - 1);
	}

	static Field field(Object o, String name) throws Exception
	{
		// getDeclaredField looks only at the runtime class itself, so a field declared in a
		// superclass is not found.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static Object get(Object o, String name)
	{
		try {
			// Reflection's checked exceptions are rethrown unchecked so that tests need no throws
			// clauses.
			return field(o, name).get(o);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void set(Object o, String name, Object value)
	{
		try {
			field(o, name).set(o, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static int pixel(int x, int y)
	{
		int[] rgb = new int[1];
		// Reads the image that frames() paints into. The mask drops the alpha byte so results
		// compare with plain 0xRRGGBB colours.
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	@Test
	public void startingAGameHoldsTheStageMessageThenShowsTheHud()
	{
		Resources.newGame = true;
		Resources.loadGame = false;
		Resources.resetData();
		GameContext game = (GameContext) enter(3);
		// Entering scene 3 shows the stage title with the game paused until its countdown runs
		// out, which 25 frames do.
		assertEquals("第一章 海边小镇", game.message);
		assertTrue(game.countdown >= 0);
		assertTrue(Resources.paused);
		frames(25);
		assertTrue(game.countdown < 0);
		assertFalse(Resources.paused);
		finishScript(game, 600);
		assertEquals(game.hero, Resources.player);
		assertEquals(5, game.enemies.length);
		frames(1);
		// the hp bar: full, then half
		assertEquals(0xcb1500, pixel(120, 14));
		// With hp halved, the bar's fill ends between x 70 and x 120: x 70 keeps the fill colour
		// and x 120 shows the empty colour.
		game.hero.hp = game.hero.getMaxHp() / 2;
		frames(1);
		assertEquals(0xcb1500, pixel(70, 14));
		assertEquals(0x3e0411, pixel(120, 14));
	}

	@Test
	public void theHeroWalksFacesHisWayAndStopsAtWallsAndTheEdge()
	{
		GameContext game = start();
		Actor hero = game.hero;
		only(game, -1);
		// Each key is checked against the expectations at index i % 4, so '8' must move like DOWN,
		// '2' like UP, '6' like RIGHT and '4' like LEFT.
		int[] keys = { DOWN, UP, RIGHT, LEFT, '8', '2', '6', '4' };
		int[] dx = { 0, 0, 4, -4 };
		int[] dy = { 4, -4, 0, 0 };
		for (int i = 0; i < keys.length; i++) {
			place(hero, 300, 200, 1);
			hold(keys[i], 5);
			assertEquals(i % 4 + 1, hero.direction);
			assertEquals(i % 4 + 4, hero.action);
			// Five frames at 4 px a frame: RIGHT from 300 ends at 300 + 5 * 4 = 320.
			assertEquals(300 + 5 * dx[i % 4], hero.x);
			assertEquals(200 + 5 * dy[i % 4], hero.y);
		}
		// the camera keeps him in the middle of the screen
		assertEquals(hero.x - 120, game.camera.viewX);
		// a blocked cell to the west
		hold(LEFT, 100);
		// A hundred frames westward have run him into a blocked cell, so three more frames leave x
		// where it was.
		assertTrue(game.camera.isBlocked(hero.x - 4 - 8, hero.y - 1));
		int x = hero.x;
		hold(LEFT, 3);
		assertEquals(x, hero.x);
		// the map edge in the gap of the east wall (its exit switched off)
		Item[] regions = game.camera.getRegions();
		// Clearing every region's active flag keeps the hero on this map when he walks into the
		// gap.
		for (int i = 0; i < regions.length; i++) {
			regions[i].active = false;
		}
		place(hero, 600, 240, 3);
		hold(RIGHT, 20);
		// He stops at x 632, and the view stops at 640 - 240 = 400 rather than centring him at 632
		// - 120 = 512.
		assertEquals(640 - 8, hero.x);
		assertFalse(game.camera.isBlocked(hero.x + 7, hero.y - 1));
		assertTrue(game.camera.isBlocked(hero.x + 4 + 7, hero.y - 1));
		assertEquals(640 - 240, game.camera.viewX);
	}

	@Test
	public void selectOrFiveHitsTheEnemyInFrontUntilItDies()
	{
		GameContext game = start();
		Actor hero = game.hero;
		Actor enemy = only(game, 20);
		place(hero, 300, 200, 3);
		place(enemy, 324, 200, 4);
		int marks = Resources.hitMarks.size();
		press(SELECT);
		// Enemy 20 starts with 300 hp, so one blow takes at least 96. Kinds 2 and 3 are the texts
		// the cap test calls crits and plain hits.
		assertTrue(enemy.hp <= 300 - 96);
		assertTrue(seen[2] || seen[3]);
		assertTrue(Resources.hitMarks.size() > marks);
		// The knock-back position is saved before place() resets it; the last assertion compares
		// it with 324 + 16 = 340.
		int knocked = enemy.x;
		place(enemy, 324, 200, 4);
		enemy.hp = 1;
		press(KEY5);
		assertEquals(enemy.deathAction, enemy.action);
		assertFalse(enemy.removed);
		// A dead enemy first plays its death action and is flagged removed only a few frames
		// later.
		frames(5);
		assertTrue(enemy.removed);
		assertEquals("knocked back 16 px, away from the hero", 324 + 16, knocked);
	}

	@Test
	public void selectThreeTimesInARowLandsTheCombosThreeHitsEachWithItsMark()
	{
		GameContext game = start();
		Actor hero = game.hero;
		Actor enemy = only(game, 20);
		enemy.hp = 5000;
		place(hero, 300, 200, 3);
		int[][] marks = { { 2, 3 }, { 4, 5 }, { 6, 6 } };
		for (int i = 0; i < 3; i++) {
			place(enemy, 324, 200, 4); // back in front after the knock-back
			Resources.invincibleTimer = 10; // no marks of his own hurts
			int hp = enemy.hp;
			int count = Resources.hitMarks.size();
			press(SELECT);
			assertEquals(hero.attackFrames[i][2], hero.action);
			assertTrue(enemy.hp < hp);
			assertEquals(count + 1, Resources.hitMarks.size());
			// Each step's newest mark must be one of its allowed actions: 2 or 3 for the first
			// blow, 4 or 5 for the second, and 6 for the third.
			int mark = ((HitMark) Resources.hitMarks.lastElement()).action;
			assertTrue("step " + i + " mark " + mark, mark == marks[i][0] || mark == marks[i][1]);
		}
	}

	@Test
	public void aComboStepChainsOnlyWhileTheBlowPlaysAndWrapsAfterTheThird()
	{
		GameContext game = start();
		Actor hero = game.hero;
		only(game, -1);
		place(hero, 300, 200, 1);
		press(SELECT);
		// The combo steps are actions 8, 13 and 17. A select during a step's blow moves on to the
		// next step; after 8 frames the blow is over and the chain restarts at 8.
		assertEquals(8, hero.action);
		frames(8);
		assertEquals(0, hero.action); // the blow ended: he stands
		press(SELECT);
		assertEquals(8, hero.action); // and starts again from the first step
		press(KEY5);
		assertEquals(13, hero.action);
		press(SELECT);
		assertEquals(17, hero.action);
		press(SELECT);
		assertEquals(8, hero.action);
		hold(RIGHT, 2);
		assertEquals(8, hero.action); // no walking off mid-blow
	}

	@Test
	public void enemiesHurtTheHeroUpCloseAndWithBullets()
	{
		GameContext game = start();
		Actor hero = game.hero;
		// With agility -10 every blow lands. The melee enemy does 40 minus his defence of 5, and
		// the bullet does 30 minus 5.
		hero.agility = -10;
		Actor melee = only(game, 20);
		place(hero, 300, 200, 3);
		place(melee, 324, 200, 4);
		int hp = hero.hp;
		frames(3);
		assertEquals(hp - (40 - 5), hero.hp);
		assertTrue(seen[4]);
		Actor shooter = only(game, 30);
		place(shooter, 360, 220, 4);
		hp = hero.hp;
		frames(1);
		// The shooter fires within one frame, and its bullet is gone 8 frames later, having hit.
		assertEquals(1, Resources.bullets.size());
		frames(8);
		assertEquals(0, Resources.bullets.size());
		assertEquals(hp - (30 - 5), hero.hp);
		// below a third of his hp the screen turns red
		shooter.enabled = false;
		frames(1);
		int normal = pixel(20, 160);
		hero.hp = hero.getMaxHp() / 3;
		frames(1);
		// Only the red channel is compared, since the tint raises it.
		assertTrue((pixel(20, 160) >> 16) > (normal >> 16));
	}

	@Test
	public void theValleysBigEnemiesShowTheBossBarHurtTheHeroAndDrop()
	{
		start();
		// Scene 1 is the valley. Like the first map, it shows its stage message for 25 frames and
		// then runs an entry script.
		GameContext.switchScene(1);
		frames(1);
		GameContext valley = (GameContext) scene();
		frames(25);
		finishScript(valley, 600);
		Actor hero = valley.hero;
		hero.agility = -10; // no dodging
		int[] ids = { 40, 41 };
		for (int i = 0; i < ids.length; i++) {
			Actor big = only(valley, ids[i]);
			place(hero, big.x - 150 - 20, big.y, 3); // its body stands 150 px left of its x
			Resources.invincibleTimer = 0;
			int hp = hero.hp;
			// Polls up to 40 frames for the first hit instead of assuming when the big enemy
			// attacks.
			for (int f = 0; f < 40 && hero.hp == hp; f++) {
				frames(1);
			}
			assertTrue("kind " + big.kind + " hurts", hero.hp < hp);
			// Once the big enemy has attacked, the boss bar holds its maxHp; after the hero's
			// blow, bossHp follows its hp.
			assertEquals(big.maxHp, Resources.bossMaxHp);
			assertEquals(big.maxHp, Resources.bossHp);
			hero.hp = hero.getMaxHp();
			press(SELECT);
			assertTrue(big.hp < big.maxHp);
			assertEquals(big.hp, Resources.bossHp);
			big.hp = 1;
			// Eight frames let the earlier blow finish, so the next select starts a new one.
			frames(8);
			press(SELECT);
			frames(1);
			assertEquals(0, Resources.bossHp);
			assertTrue(valley.dropBurst.active); // its drops
			frames(60);
			assertTrue(big.removed);
		}
	}

	@Test
	public void aStoneHurtsWhereItLandsAndAFlyingShotEndsOnItsFirstHit()
	{
		GameContext game = start();
		Actor hero = game.hero;
		only(game, -1);
		hero.agility = -10;
		place(hero, 300, 200, 1);
		// A landed hit does 60 minus his defence.
		int hurt = 60 - hero.getDefense();
		int hp = hero.hp;
		Resources.stoneEffects.addElement(new StoneEffect(300 + 40, 200, 60));
		frames(8);
		// A stone landing 40 px away does nothing. One on his spot does nothing while it falls for
		// 3 frames, then hurts on each of its two landed frames.
		assertEquals(hp, hero.hp); // landed beside him
		Resources.stoneEffects.addElement(new StoneEffect(300, 200, 60));
		frames(3);
		assertEquals(hp, hero.hp); // still falling
		frames(5);
		assertEquals(hp - 2 * hurt, hero.hp); // its two landed frames
		hp = hero.hp;
		// The shot flies from x 210 to 310, passes him at 300, and hurts only once.
		Resources.projectileEffects.addElement(new ProjectileEffect(210, 186, 60, 0, 310, 186));
		frames(10);
		assertEquals(hp - hurt, hero.hp); // it flew through him once
		hp = hero.hp;
		Resources.invincibleTimer = 20;
		Resources.projectileEffects.addElement(new ProjectileEffect(0, 0, 60, 1, 300, 186));
		frames(10);
		assertEquals(hp, hero.hp); // nothing hurts him while he is invincible
	}

	@Test
	public void aKilledEnemyDropsWhatFliesToTheHero()
	{
		GameContext game = start();
		Actor hero = game.hero;
		Actor enemy = only(game, 20);
		place(hero, 300, 200, 3);
		place(enemy, 324, 200, 4);
		enemy.hp = 1;
		// He has 95 of the 100 he needs, so the 30 the drops carry give level 2 with 25 left over.
		hero.exp = 95;
		int gold = hero.gold;
		int credits = hero.credits;
		int potions = ((Goods) hero.items.elementAt(0)).count;
		press(SELECT);
		assertTrue(game.dropBurst.active);
		assertTrue(Resources.pickups.size() >= 3);
		// they scatter at most 144 px across: wait where each can reach him
		int[] at = { 0, -60, 60 };
		// Each wait stands him where some of the scattered pickups can reach him.
		for (int i = 0; i < at.length; i++) {
			place(hero, enemy.x + at[i], enemy.y, 1);
			frames(40);
		}
		assertFalse(game.dropBurst.active);
		assertEquals(0, Resources.pickups.size());
		assertEquals(2, hero.level);
		assertEquals(95 + 30 - 100, hero.exp);
		assertTrue(seen[5]);
		assertEquals(credits + 2, hero.credits);
		// Experience and gold arrive in three pickups: three of 10 make 30, and 50 / 3 = 16 each
		// makes 48, as the messages say.
		assertEquals(gold + 50 / 3 * 3, hero.gold);
		assertTrue(said.toString(), said.indexOf("获得经验10") >= 0 && said.indexOf("获得宝石1") >= 0 && said.indexOf("获得金币16") >= 0);
		// the item drop is a coin toss
		int potion = ((Goods) hero.items.elementAt(0)).count - potions;
		// The potion count rises exactly when the potion message was shown.
		assertEquals(potion == 1, said.indexOf("获得小红药1") >= 0);
	}

	@Test
	public void theSkillKeysUseTheSkillsOwned()
	{
		GameContext game = start();
		Actor hero = game.hero;
		Actor enemy = only(game, 20);
		place(hero, 300, 200, 3);
		place(enemy, 320, 210, 4);
		int mp = hero.mp;
		press(KEY9);
		// Key 9 starts the frame 0 skill for 50 mp and sets a cooldown no longer than its type's
		// time, which then drops by one each frame.
		assertTrue(hero.skillTime > 0);
		assertEquals(0, hero.skillFrame);
		assertEquals(mp - 50, hero.mp);
		int cooldown = hero.cooldown;
		assertTrue(cooldown > 0 && cooldown <= Resources.cooldownTimes[hero.skillType]);
		frames(4);
		assertTrue(enemy.hp < 300);
		assertTrue(seen[2] || seen[3]);
		assertEquals(cooldown - 4, hero.cooldown);
		// no second use while it cools down
		frames(10);
		// Key 9 is refused here: skillTime stays 0 and no mp is spent.
		press(KEY9);
		assertEquals(0, hero.skillTime);
		assertEquals(mp - 50, hero.mp);
		// keys 1 and 3 wait until their skills are owned
		press(KEY1);
		press(KEY3);
		assertEquals(0, hero.skillTime);
		assertEquals(mp - 50, hero.mp);
		// A skill is owned when its flag is 1. Keys 1 and 3 then start skill frames 1 and 2 at 50
		// mp each.
		hero.skillOneOwned = 1;
		press(KEY1);
		assertEquals(1, hero.skillFrame);
		assertEquals(mp - 100, hero.mp);
		frames(12);
		hero.skillTwoOwned = 1;
		press(KEY3);
		assertEquals(2, hero.skillFrame);
		assertEquals(mp - 150, hero.mp);
		// 7: the rage form, for a while
		press(KEY7);
		// Rage costs 100 mp and wears off within 100 frames.
		assertTrue(Resources.rageMode);
		assertEquals(mp - 250, hero.mp);
		frames(100);
		assertFalse(Resources.rageMode);
	}

	@Test
	public void damageIsTheEnemysMinusDefenceFlooredAtZero()
	{
		GameContext game = start();
		Actor hero = game.hero;
		hero.agility = -10;
		Actor melee = only(game, 20);
		place(hero, 300, 200, 3);
		place(melee, 324, 200, 4);
		hero.defense = 39;
		int hp = hero.hp;
		frames(3);
		// 40 - 39 leaves 1 damage and no kind 1 text. With defence 40 the damage is 0, and the
		// kind 1 text appears instead.
		assertEquals(hp - 1, hero.hp);
		assertFalse(seen[1]);
		hero.defense = 40;
		frames(25);
		assertEquals(hp - 1, hero.hp);
		assertTrue(seen[1]);
		// a bullet fully blocked
		seen[1] = false;
		hero.defense = 100;
		place(only(game, 30), 360, 220, 4);
		// Nine frames cover the shot and its flight; 30 against a defence of 100 does no damage.
		frames(9);
		assertEquals(hp - 1, hero.hp);
		assertTrue(seen[1]);
	}

	@Test
	public void dodgeAndCritsAreCappedSoSomeBlowsStillLand()
	{
		GameContext game = start();
		Actor hero = game.hero;
		hero.agility = 2;
		// At agility 2, both rates stand 20 above bases of 30 and 50, out of 1000.
		assertEquals(30 + 20, hero.getDodgeRate());
		assertEquals(50 + 20, hero.getCritRate());
		hero.agility = 1000;
		assertTrue(hero.getDodgeRate() > 800 && hero.getCritRate() > 900);
		Actor enemy = only(game, 20);
		enemy.hp = 1000000000;
		hero.defense = 39;
		int hp = hero.hp;
		// about a hundred blows of the enemy (dodge capped at 800 of 1000) and a thousand of the
		// hero's (crits capped at 900)
		for (int i = 0; i < 1000; i++) {
			// Both positions are reset every round because blows knock the enemy back; a billion
			// hp keeps it alive through all 1000 rounds.
			place(hero, 300, 200, 3);
			enemy.x = 324;
			enemy.y = 200;
			press(SELECT);
		}
		assertTrue("some enemy blows land", hero.hp < hp);
		// At 1 damage per landed blow, losing fewer than 60 hp means most blows were dodged.
		assertTrue("most are dodged", seen[1] && hp - hero.hp < 60);
		assertTrue("crits and plain hits", seen[2] && seen[3]);
	}

	@Test
	public void aWallBehindAnEnemyStopsTheKnockBack()
	{
		GameContext game = start();
		Actor hero = game.hero;
		Actor enemy = only(game, 20);
		// held still, its back to the west border
		enemy.acting = true;
		place(enemy, 100, 140, 4);
		// Walks it west until a 16 px move no longer fits, so a knock-back has no room.
		while (enemy.canMove(-16, 0)) {
			enemy.x--;
		}
		place(hero, enemy.x + 24, 140, 4);
		int x = enemy.x;
		press(SELECT);
		assertTrue(enemy.hp < 300);
		assertEquals(x, enemy.x);
	}

	@Test
	public void levelsRaiseStatsAndCarryTheSurplus()
	{
		GameContext game = start();
		Actor hero = game.hero;
		only(game, -1);
		place(hero, 300, 200, 1);
		hero.levelUp();
		assertEquals(2, hero.level);
		// The need for the next level grows by 20, then 40, then 60: from 100 to 120, 160 and 220.
		assertEquals(100 + 20, hero.expToNext);
		assertEquals(12, hero.strength);
		assertEquals(3, hero.agility);
		assertEquals(6, hero.defense);
		assertEquals(3, hero.vitality);
		// Max hp here is 1200 + 50 + 3 * 50, with vitality now 3.
		assertEquals(1200 + 50 + 3 * 50, hero.getMaxHp());
		hero.levelUp();
		assertEquals(120 + 40, hero.expToNext);
		assertTrue(seen[5]);
		// a big experience pickup: one level, the rest kept
		hero.exp = 100;
		Resources.pickups.addElement(new Pickup(22, hero.x, hero.y, 500, (byte) 0));
		frames(40);
		assertEquals(4, hero.level);
		// A 500 experience pickup raises only one level; 100 + 500 - 160 = 440 stays as surplus.
		assertEquals(100 + 500 - 160, hero.exp);
		assertEquals(160 + 60, hero.expToNext);
		assertEquals(1200 + 3 * 50 + 5 * 50, hero.getMaxHp());
		hero.level = 99;
		hero.levelUp();
		// Level 99 is the cap: levelUp leaves it there.
		assertEquals(99, hero.level);
	}
}
