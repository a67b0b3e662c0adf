/*
 * Drives the menu over the paused game, the shop and the payment popups of a GameContext through
 * key presses and frames, and reads the results back from the hero's fields and from a recording
 * Graphics. start() builds a game and runs its opening event to the end. Tests then open the hero
 * menu with the left soft key or the shop with the right soft key. drawn() paints the stage into a
 * Graphics that keeps only strings and props icons, and popup() recognises a payment popup from
 * that record. SmsBilling's paid flag is static and shared, so the @After method sets it back to
 * unpaid after every test.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

/**
 * The menu over the paused game, the shop and the payment popups, driven by keys and frames. The
 * SMS stand-in refuses every payment unless a test sets it paid.
 */
public class ShopTest extends GameTest
{
	/**
	 * Without this, a test that set payments paid would make the offers of every later test in the
	 * JVM succeed.
	 */
	@After
	public void unpaid()
	{
		SmsBilling.setPaid(false);
	}

	/**
	 * A new game with its opening event answered to the end, with 600 as the limit, so that keys
	 * reach the hero and the menus.
	 */
	static GameContext start()
	{
		GameContext game = newGame();
		finishScript(game, 600);
		return game;
	}

	/**
	 * What a paint of the stage draws: each string followed by '|', and "icon N@X|" for a quick
	 * slot icon N (a cell of props.ps) drawn at x.
	 */
	static String drawn(GameContext game)
	{
		// Final so that the anonymous Graphics below can append to it.
		final StringBuffer out = new StringBuffer();
		// render() draws through this subclass, so the record holds the paint's strings in drawing
		// order, each followed by '|', plus the props icons.
		game.render(new Graphics() {
			public void drawString(String s, int x, int y, int anchor)
			{
				out.append(s).append('|');
			}

			public void drawRegion(Image image, int sx, int sy, int w, int h, int t, int x, int y, int anchor)
			{
				if (image == Resources.propsImage) {
					// sx / w is the cell's column in the sheet: with cells 16 wide, a region taken
					// at sx 48 records "icon 3".
					out.append("icon ").append(sx / w).append('@').append(x).append('|');
				}
			}

			// the rest draws nothing (the base class only complains)
			public void drawImage(Image image, int x, int y, int anchor) {}
			public void drawLine(int x1, int y1, int x2, int y2) {}
			public void drawRect(int x, int y, int w, int h) {}
			public void fillRect(int x, int y, int w, int h) {}
			public void fillArc(int x, int y, int w, int h, int a, int b) {}
			public void drawArc(int x, int y, int w, int h, int a, int b) {}
			public void setClip(int x, int y, int w, int h) {}
			public void setColor(int rgb) {}
			public void setFont(Font font) {}
			// The clip reports the whole 240 by 320 screen, so a paint that reads the clip sees
			// all of it.
			public int getClipX() { return 0; }
			public int getClipY() { return 0; }
			public int getClipWidth() { return 240; }
			public int getClipHeight() { return 320; }
		});
		return out.toString();
	}

	/**
	 * The type of the payment popup on the screen, 0 when none (the popup draws its offer's name
	 * first and nothing else of the stage).
	 */
	static int popup(GameContext game)
	{
		String s = drawn(game);
		// Type 0 means no popup, so the search starts at 1 and the first match wins. Both the name
		// leading the record and the confirm line are required, so a shop list that only contains
		// an offer's name is not taken for its popup.
		for (int t = 1; t < SmsOrderPanel.NAMES.length; t++) {
			if (s.startsWith(SmsOrderPanel.NAMES[t] + "|") && s.indexOf("确定后发送短信购买|") >= 0) {
				return t;
			}
		}
		return 0;
	}

	/**
	 * Goes to map 1, lets its opening dialog pass and walks the hero into its block 1 until the
	 * activation popup (op 76) shows.
	 */
	static GameContext toActivation()
	{
		// A scene change takes effect at the next frame, so one frame runs before the new
		// GameContext is read.
		GameContext.switchScene(1);
		frames(1);
		GameContext game = (GameContext) scene();
		// The frames let map 1's entry event start before finishScript answers it.
		frames(25);
		finishScript(game, 600);
		// Puts the hero at (320, 160), inside block 1's region; the next frame lets the region
		// trigger.
		game.hero.x = 320;
		game.hero.y = 160;
		frames(1);
		// Select answers any dialog that comes before op 76. After 20 presses it gives up and
		// returns anyway, leaving popup() at 0 for the caller's assertion.
		for (int i = 0; i < 20 && popup(game) == 0; i++) {
			press(SELECT);
		}
		return game;
	}

	/** What an offer may grant. */
	static int[] goods(Actor h)
	{
		// The order matters: each row of the grants table in paidOffersGrantTheirGoods is matched
		// to these seven values by position.
		return new int[] { h.gold, h.credits, h.level, h.skillOneOwned, h.skillOneLevel, h.skillTwoOwned, h.mpStealLevel };
	}

	/** The values the recipe kinds 0..6 raise. */
	static int[] recipeValues(Actor h)
	{
		// Position k holds the value that recipe kind k raises, which
		// recipesApplyOnceAndOnlyWhenGiven checks with v == k.
		return new int[] { h.attack, h.getDefense(), h.weaponLevel, h.getMaxHp(), h.getMaxMp(), h.hpStealLevel, h.mpStealLevel };
	}

	static Recipe recipe(Actor h, int i)
	{
		return (Recipe) h.recipes.elementAt(i);
	}

	static boolean savedActivation() throws Exception
	{
		// Opened with false, so a slot with no store throws instead of being created. Record 1
		// holds seven ints, and the boolean after them is read as the activation flag.
		RecordStore store = RecordStore.openRecordStore("save" + Resources.loadSlot, false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		// Closing here is harmless, because getRecord returns a copy of the record's bytes that
		// the stream already holds.
		store.closeRecordStore();
		for (int i = 0; i < 7; i++) {
			in.readInt();
		}
		return in.readBoolean();
	}

	@Test
	public void menuShowsTheHeroAndPutsAnItemOnAQuickSlot()
	{
		GameContext game = start();
		Actor hero = game.hero;
		((Goods) hero.items.elementAt(3)).count = 4;
		press(LEFT_SOFT);
		assertTrue(Resources.menuOpen && Resources.paused);
		assertEquals(1, Resources.menuPage);
		String s = drawn(game);
		assertTrue(s, s.contains("等级 1|") && s.contains("金币 " + hero.gold + "|") && s.contains("返回|"));
		// The items tab lists only held items, so 大红药, with no copies, is absent.
		press(RIGHT);
		s = drawn(game);
		assertTrue(s, s.contains("小红药|x2|") && s.contains("大蓝药|x4|"));
		assertFalse(s.contains("大红药"));
		// Select on the first entry, item 0, puts it on the left quick slot.
		press(SELECT);
		assertEquals(0, hero.leftItemSlot);
		assertTrue(drawn(game).contains("小红药|左 x2|"));
		press(RIGHT);
		assertTrue(drawn(game).contains("攻击秘籍一|可学习|"));
		press(RIGHT);
		assertTrue(drawn(game).contains(((MissionRecord) hero.missions.elementAt(0)).name + "|"));
		press(RIGHT_SOFT);
		assertFalse(Resources.menuOpen || Resources.paused);
		s = drawn(game);
		// The HUD draws the left slot's icon at x 9, next to the 菜单 label.
		assertTrue(s, s.contains("icon 0@9|") && s.contains("菜单|"));
	}

	@Test
	public void shopOfferRefusedOrCancelledGrantsNothing()
	{
		GameContext game = start();
		Actor hero = game.hero;
		int[] before = goods(hero);
		// The shop opens on page 3 and lists offer types 2 to 7, each with its price.
		press(RIGHT_SOFT);
		assertTrue(Resources.menuOpen && Resources.paused);
		assertEquals(3, Resources.menuPage);
		String s = drawn(game);
		for (int t = 2; t <= 7; t++) {
			assertTrue(s, s.contains(SmsOrderPanel.NAMES[t] + "|" + SmsOrderPanel.PRICES[t] + "|"));
		}
		// Down then select picks the second offer, type 3. Confirming with select sends the
		// payment, which is refused, and that closes both the popup and the menu.
		press(DOWN);
		press(SELECT);
		assertEquals(3, popup(game));
		press(SELECT);
		assertEquals(0, popup(game));
		assertFalse(Resources.menuOpen || Resources.paused);
		press(RIGHT_SOFT);
		press(SELECT);
		assertEquals(2, popup(game));
		// The right soft key cancels the popup of the first offer, type 2.
		press(RIGHT_SOFT);
		assertEquals(0, popup(game));
		assertSame(game, scene());
		assertArrayEquals(before, goods(hero));
		// Recipe 30 is one of those a paid offer grants, and it stays ungiven.
		assertEquals(0, recipe(hero, 30).status);
		int x = hero.x;
		// The hero walks again, so the refusal ended the pause.
		hold(RIGHT, 5);
		assertTrue(hero.x > x);
	}

	@Test
	public void deathRevivePopupRefusedEndsTheGame()
	{
		GameContext game = start();
		Actor hero = game.hero;
		// With no hp the hero turns to action 12 in the next frame, and the revive popup, type 8,
		// comes within 30 frames.
		hero.hp = 0;
		frames(1);
		assertEquals(12, hero.action);
		for (int i = 0; i < 30 && popup(game) == 0; i++) {
			frames(1);
		}
		assertEquals(8, popup(game));
		press(SELECT);
		assertTrue(scene() instanceof MainMenu);
		assertTrue(Resources.gameOver);
		assertFalse(Resources.canRevive);
	}

	@Test
	public void activationRefusedLeavesTheStage()
	{
		Actor hero = start().hero;
		GameContext game = toActivation();
		assertEquals(1, Resources.currentMap);
		assertEquals(1, popup(game));
		int x = hero.x;
		// Up, left and a held right leave the popup on screen and the hero in place: while it
		// shows, the keys go only to the popup.
		press(UP);
		press(LEFT);
		hold(RIGHT, 5);
		assertEquals(1, popup(game));
		assertEquals(x, hero.x);
		press(SELECT);
		assertTrue(scene() instanceof MainMenu);
		assertFalse(Resources.gameActivated);
		// the line after op 76 would have removed mission 0
		assertEquals(1, hero.missions.size());
	}

	@Test
	public void paidOffersGrantTheirGoods() throws Exception
	{
		SmsBilling.setPaid(true);
		GameContext game = start();
		Actor hero = game.hero;
		// Rows follow offer types 2 to 7 and columns follow goods(). For example, type 6 (row 4)
		// adds 1000 gold and 10 levels, and type 7 adds 5000 credits.
		int[][] grants = { { 0, 0, 0, 0, 0, 0, 10 }, { 0, 0, 0, 0, 0, 1, 0 }, { 0, 0, 0, 1, 1, 0, 0 },
				{ 50000, 0, 0, 0, 0, 0, 0 }, { 1000, 0, 10, 0, 0, 0, 0 }, { 0, 5000, 0, 0, 0, 0, 0 } };
		for (int t = 2; t <= 7; t++) {
			int[] gain = goods(hero);
			press(RIGHT_SOFT);
			// Each time the shop opens, its focus is on the first offer, type 2, so t - 2 presses
			// of down reach offer t.
			for (int i = 2; i < t; i++) {
				press(DOWN);
			}
			press(SELECT);
			assertEquals(t, popup(game));
			press(SELECT);
			assertFalse(Resources.menuOpen || Resources.paused);
			int[] after = goods(hero);
			for (int i = 0; i < gain.length; i++) {
				gain[i] = after[i] - gain[i];
			}
			assertArrayEquals("type " + t, grants[t - 2], gain);
		}
		for (int i = 30; i <= 32; i++) {
			// Status 2 is what applyRecipe leaves on a recipe, so the paid offers hand over
			// recipes 30 to 32 already applied.
			assertEquals(2, recipe(hero, i).status);
		}

		// revive: three levels, full hp, standing (facing left), 20 frames of invincibility
		int level = hero.level;
		hero.direction = 4;
		hero.hp = 0;
		for (int i = 0; i < 30 && popup(game) == 0; i++) {
			frames(1);
		}
		assertEquals(8, popup(game));
		// Holding select for one frame confirms the revive and lets that frame run.
		hold(SELECT, 1);
		assertSame(game, scene());
		assertEquals(level + 3, hero.level);
		assertEquals(hero.getMaxHp(), hero.hp);
		assertEquals(3, hero.action);
		// set to 20 and counted down in the frame of the revival
		assertEquals(19, Resources.invincibleTimer);
		frames(19);
		assertEquals(0, Resources.invincibleTimer);

		// activation at map 1's op 76: saved, and the block goes on (its last line ends mission 0)
		game = toActivation();
		assertEquals(1, popup(game));
		press(SELECT);
		assertTrue(Resources.gameActivated);
		// The confirmation also writes a save, whose flag savedActivation() reads back from the
		// current slot.
		assertTrue(savedActivation());
		finishScript(game, 600);
		assertSame(game, scene());
		assertEquals(0, hero.missions.size());
	}

	@Test
	public void menuTabsAndFocusWrap()
	{
		GameContext game = start();
		Actor hero = game.hero;
		((Goods) hero.items.elementAt(3)).count = 1;
		((Goods) hero.items.elementAt(7)).count = 1;
		press(LEFT_SOFT);
		// Left from the hero tab wraps to the last tab, the missions.
		press(LEFT);
		assertTrue(drawn(game).contains(((MissionRecord) hero.missions.elementAt(0)).name + "|"));
		press(RIGHT);
		assertTrue(drawn(game).contains("等级 "));
		press(RIGHT);
		assertTrue(drawn(game).contains("恢复200点生命|"));
		// Up from the first held item wraps to the last one, item 7. Down goes from item 0 to item
		// 3, the next held item.
		press(UP);
		assertTrue(drawn(game).contains("绿色的野果|"));
		press(DOWN);
		assertTrue(drawn(game).contains("恢复200点生命|"));
		press(DOWN);
		assertTrue(drawn(game).contains("恢复300点法力|"));
		press(RIGHT);
		// Leaving the tab and coming back shows the first item's text again.
		press(LEFT);
		assertTrue(drawn(game).contains("恢复200点生命|"));
		press(RIGHT_SOFT);

		// the shop has no tabs, and its list wraps too
		press(RIGHT_SOFT);
		// Left does nothing in the shop, and up from the first offer wraps to the last one, type
		// 7.
		press(LEFT);
		press(UP);
		press(SELECT);
		assertEquals(7, popup(game));
		press(RIGHT_SOFT);
	}

	@Test
	public void quickSlotsTakeOnlyHeldItemsWithIcons()
	{
		GameContext game = start();
		Actor hero = game.hero;
		((Goods) hero.items.elementAt(3)).count = 1;
		((Goods) hero.items.elementAt(14)).count = 5;
		press(LEFT_SOFT);
		press(RIGHT);
		assertFalse(drawn(game).contains("大红药"));
		// The first select puts item 0 on the left slot. The second select on the same item moves
		// it to the right slot and empties the left one.
		press(SELECT);
		press(SELECT);
		assertEquals(-1, hero.leftItemSlot);
		assertEquals(0, hero.rightItemSlot);
		press(DOWN);
		press(SELECT);
		assertEquals(3, hero.leftItemSlot);
		assertEquals(0, hero.rightItemSlot);
		// The third entry, item 14, is held but has no icon, so select leaves both slots as they
		// were.
		press(DOWN);
		press(SELECT);
		assertEquals(3, hero.leftItemSlot);
		assertEquals(0, hero.rightItemSlot);
		press(RIGHT_SOFT);
		String s = drawn(game);
		assertTrue(s, s.contains("icon 3@9|") && s.contains("icon 0@231|"));

		// the right slot's item chosen again moves to the left
		press(LEFT_SOFT);
		press(RIGHT);
		press(SELECT);
		assertEquals(0, hero.leftItemSlot);
		assertEquals(-1, hero.rightItemSlot);
	}

	@Test
	public void starAndPoundUseTheQuickSlotItemsUpToTheMaximum()
	{
		GameContext game = start();
		Actor hero = game.hero;
		((Goods) hero.items.elementAt(3)).count = 1;
		((Goods) hero.items.elementAt(5)).count = 1;
		// Star uses the left slot's item and pound uses the right slot's item.
		press(STAR); // an empty slot does nothing
		press(LEFT_SOFT);
		press(RIGHT);
		press(SELECT);
		press(SELECT); // 小红药 x2 on the right
		press(DOWN);
		press(SELECT); // 大蓝药 x1 on the left
		press(RIGHT_SOFT);
		// Each 小红药 restores 200 hp. From 300 short of the maximum, the first one leaves the hero
		// 100 short, and the second stops at the maximum.
		hero.hp = hero.getMaxHp() - 300;
		hero.mp = hero.getMaxMp() - 100;
		press(POUND);
		assertEquals(hero.getMaxHp() - 100, hero.hp);
		assertTrue(drawn(game).contains("icon 0@231|"));
		assertEquals(1, ((Goods) hero.items.elementAt(0)).count);
		press(POUND);
		assertEquals(hero.getMaxHp(), hero.hp);
		assertEquals(0, ((Goods) hero.items.elementAt(0)).count);
		hero.hp = 10;
		// With no copies left, pound changes nothing, even at 10 hp.
		press(POUND);
		assertEquals(10, hero.hp);
		press(STAR);
		assertEquals(hero.getMaxMp(), hero.mp);
		assertEquals(10, hero.hp);
		assertEquals(0, ((Goods) hero.items.elementAt(3)).count);
		// 复活石 has no use: it stays
		hero.leftItemSlot = 5;
		press(STAR);
		assertEquals(1, ((Goods) hero.items.elementAt(5)).count);
		assertEquals(10, hero.hp);
	}

	@Test
	public void recipesApplyOnceAndOnlyWhenGiven()
	{
		GameContext game = start();
		Actor hero = game.hero;
		press(LEFT_SOFT);
		press(RIGHT);
		// Two presses of right go from the hero tab past the items to the recipes.
		press(RIGHT);
		int attack = hero.attack;
		// The first select applies recipe 0, which the opening event gave, and adds 20 attack. The
		// second select only shows it as learned.
		press(SELECT);
		press(SELECT);
		assertEquals(attack + 20, hero.attack);
		assertTrue(drawn(game).contains("攻击秘籍一|已学会|"));
		press(DOWN);
		// Recipe 1 was never given (status 0), so select leaves the attack as it was.
		press(SELECT);
		assertEquals(attack + 20, hero.attack);
		assertEquals(0, recipe(hero, 1).status);
		press(RIGHT_SOFT);

		// one recipe of each kind 0..6, applied twice
		int[] index = { 2, 6, 12, 17, 22, 27, 30 };
		// index[k] is a recipe of kind k, and gain[k] is what it adds to recipeValues()[k]. For
		// example, kind 3, recipe 17, raises max hp by 100 once, and the second applyRecipe adds
		// nothing.
		int[] gain = { 30, 5, 1, 100, 50, 5, 5 };
		for (int k = 0; k < index.length; k++) {
			int[] before = recipeValues(hero);
			recipe(hero, index[k]).status = 1;
			hero.applyRecipe(index[k]);
			hero.applyRecipe(index[k]);
			int[] after = recipeValues(hero);
			for (int v = 0; v < after.length; v++) {
				assertEquals("kind " + k + " value " + v, v == k ? gain[k] : 0, after[v] - before[v]);
			}
		}
		int[] before = recipeValues(hero);
		// Recipe 3 has status 0, so applying it changes nothing.
		hero.applyRecipe(3);
		assertArrayEquals(before, recipeValues(hero));
		assertEquals(0, recipe(hero, 3).status);
	}
}
