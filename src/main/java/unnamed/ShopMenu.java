package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The menu over the paused game. Resources.menuPage 1 is the hero's menu with four tabs switched
 * by left and right: state, items, recipes and missions; page 3 is the shop with the offers of
 * popup types 2..7. Up and down move the focus in a list (it wraps), select or left soft confirms
 * and right soft closes. GameContext draws the soft key labels in the bottom 20 pixels.
 *
 * Confirming an item (one of the first 12, the ones with an icon) puts it on the left quick slot,
 * or on the right one when it is on the left already; confirming a recipe given but not applied
 * applies it; confirming an offer opens its payment popup.
 */
public final class ShopMenu
{
	/** Colour of the focus bar, set by GameContext for each stage. */
	static int highlightColor;

	private static final String[] TABS = { "状态", "物品", "配方", "任务" };

	private static final String[] EMPTY = { "", "没有物品", "没有配方", "没有任务" };

	private static final String[] STATUS = { "未获得", "可学习", "已学会" };

	private Image background;

	private int tab;

	private int focus;

	/** First list entry shown. */
	private int top;

	public ShopMenu(Image background)
	{
		this.background = background;
	}

	public final void handleInput(GameContext ctx)
	{
		GameCanvas keys = GameCanvas.getInstance();
		Actor hero = ctx.hero;
		// Recomputed each call, so used-up items drop out of the list at once.
		int[] held = heldItems(hero);
		int size = size(hero, held);
		// Closing resets tab, focus and top, so the menu always reopens on the state tab.
		if (keys.isKeyPressed(0x40000)) {
			tab = 0;
			focus = 0;
			top = 0;
			Resources.menuOpen = false;
			Resources.paused = false;
			if (MainMenu.soundOn) {
				keys.playMusic(Resources.musicPath, -1);
			}
		} else if (Resources.menuPage != 3 && keys.isKeyPressed(0xc000)) {
			// 0x4000 steps back, because adding 3 equals subtracting 1 mod 4.
			tab = (tab + ((GameCanvas.keyState & 0x4000) != 0 ? 3 : 1)) % 4;
			focus = 0;
			top = 0;
		} else if (size > 0 && keys.isKeyPressed(0x1000)) {
			focus = (focus + size - 1) % size;
		} else if (size > 0 && keys.isKeyPressed(0x2000)) {
			focus = (focus + 1) % size;
		} else if (size > 0 && keys.isKeyPressed(0x30000)) {
			if (Resources.menuPage == 3) {
				// Shop entry n opens popup n + 2, giving types 2 to 7.
				ctx.showPopup(focus + 2);
			} else if (tab == 1 && held[focus] < 12) {
				// First confirm puts the item on the left and takes it off the right; the next
				// confirm moves it to the right and empties the left. An item is never in both
				// slots.
				if (hero.leftItemSlot != held[focus]) {
					hero.leftItemSlot = held[focus];
					if (hero.rightItemSlot == held[focus]) {
						hero.rightItemSlot = -1;
					}
				} else {
					hero.rightItemSlot = held[focus];
					hero.leftItemSlot = -1;
				}
			} else if (tab == 2 && ((Recipe) hero.recipes.elementAt(focus)).status == 1) {
				hero.applyRecipe(focus);
			}
		}
	}

	public final void paint(Graphics g, GameContext ctx)
	{
		Actor hero = ctx.hero;
		int w = GameCanvas.screenWidth();
		int px = 4;
		int py = 4;
		int pw = w - 8;
		// 4 pixels at the top and 20 at the bottom, for the soft key labels.
		int ph = GameCanvas.screenHeight() - 24;
		int rh = FontHolder.font.getHeight() + 4;
		g.setFont(FontHolder.font);

		// the panel: the stage's background tiled, or a dark fill without one
		g.setClip(px, py, pw, ph);
		if (background != null) {
			for (int x = px; x < px + pw; x += background.getWidth()) {
				for (int y = py; y < py + ph; y += background.getHeight()) {
					g.drawImage(background, x, y, Graphics.TOP | Graphics.LEFT);
				}
			}
		} else {
			g.setColor(0x101830);
			g.fillRect(px, py, pw, ph);
		}
		g.setColor(highlightColor);
		g.drawRect(px, py, pw - 1, ph - 1);

		// the title row: the tabs, or the shop's name
		int y = py + 4;
		if (Resources.menuPage == 3) {
			g.setColor(0xffffff);
			// 17 is TOP | HCENTER.
			g.drawString("商城", w >> 1, y + 2, 17);
		} else {
			for (int i = 0; i < 4; i++) {
				if (i == tab) {
					g.setColor(highlightColor);
					// Each tab takes a quarter of the inner width.
					g.fillRect(px + 4 + i * (pw - 8) / 4, y, (pw - 8) / 4, rh);
				}
				g.setColor(i == tab ? 0 : 0xffffff);
				g.drawString(TABS[i], px + 4 + i * (pw - 8) / 4 + (pw - 8) / 8, y + 2, Graphics.TOP | Graphics.HCENTER);
			}
		}
		y += rh + 4;
		g.setColor(highlightColor);
		g.drawLine(px + 4, y - 2, px + pw - 5, y - 2);

		if (Resources.menuPage != 3 && tab == 0) {
			// the hero's state: four rows of full width, then two values a row
			String[] stats = { "等级 " + hero.level, "经验 " + hero.exp + "/" + hero.expToNext,
					"生命 " + hero.hp + "/" + hero.getMaxHp(), "魔法 " + hero.mp + "/" + hero.getMaxMp(),
					"攻击 " + hero.attack, "防御 " + hero.getDefense(),
					"暴击 " + hero.getCritRate(), "闪避 " + hero.getDodgeRate(),
					"力量 " + hero.strength, "敏捷 " + hero.agility,
					"耐力 " + hero.defense, "体质 " + hero.vitality,
					"金币 " + hero.gold, "宝石 " + hero.credits };
			g.setColor(0xffffff);
			for (int i = 0; i < stats.length; i++) {
				// Subtraction binds tighter than the shift: i = 4 and 5 go to row 4, up to i = 12
				// and 13 in row 8.
				int row = i < 4 ? i : 4 + (i - 4 >> 1);
				// Even entries go in the left column and odd ones in the right.
				int col = i < 4 ? 0 : (i & 1);
				g.drawString(stats[i], px + 8 + col * (pw >> 1), y + 2 + row * rh, Graphics.TOP | Graphics.LEFT);
			}
			// The clip is reset before returning early, as at the end.
			g.setClip(0, 0, w, GameCanvas.screenHeight());
			return;
		}

		// a list with the focused entry's text in three lines below it
		int[] held = heldItems(hero);
		int size = size(hero, held);
		// Three text rows are kept at the bottom of the panel for the focused entry.
		int detail = py + ph - 3 * rh - 4;
		int rows = (detail - y) / rh;
		// Pulls the focus back when the list shrank, for instance when the last unit of an item
		// was used; an empty list gives 0.
		if (focus >= size) {
			focus = size > 0 ? size - 1 : 0;
		}
		// Scrolls just enough to keep the focused row inside the window.
		if (focus < top) {
			top = focus;
		} else if (focus >= top + rows) {
			top = focus - rows + 1;
		}
		if (size == 0) {
			g.setColor(0xffffff);
			g.drawString(EMPTY[tab], w >> 1, y + 2, Graphics.TOP | Graphics.HCENTER);
		}
		for (int n = top; n < size && n < top + rows; n++) {
			int ry = y + (n - top) * rh;
			if (n == focus) {
				g.setColor(highlightColor);
				g.fillRect(px + 4, ry, pw - 8, rh);
			}
			g.setColor(n == focus ? 0 : 0xffffff);
			g.drawString(text(hero, held, n, 0), px + 8, ry + 2, Graphics.TOP | Graphics.LEFT);
			g.drawString(text(hero, held, n, 1), px + pw - 8, ry + 2, Graphics.TOP | Graphics.RIGHT);
		}
		g.setColor(highlightColor);
		g.drawLine(px + 4, detail - 2, px + pw - 5, detail - 2);
		if (size > 0) {
			String[] lines = Tools.splitLines(text(hero, held, focus, 2), pw - 16);
			g.setColor(0xffffff);
			// Text past three lines is not shown.
			for (int i = 0; i < lines.length && i < 3; i++) {
				g.drawString(lines[i], px + 8, detail + 2 + i * rh, Graphics.TOP | Graphics.LEFT);
			}
		}
		g.setClip(0, 0, w, GameCanvas.screenHeight());
	}

	/** Indices of the items the hero holds (count above 0), in order. */
	private static int[] heldItems(Actor hero)
	{
		// Two passes, so the array is sized exactly.
		int n = 0;
		for (int i = 0; i < hero.items.size(); i++) {
			if (((Goods) hero.items.elementAt(i)).count > 0) {
				n++;
			}
		}
		int[] held = new int[n];
		n = 0;
		for (int i = 0; i < hero.items.size(); i++) {
			if (((Goods) hero.items.elementAt(i)).count > 0) {
				held[n++] = i;
			}
		}
		return held;
	}

	/** Number of entries of the list shown; 0 on the state tab. */
	private int size(Actor hero, int[] held)
	{
		if (Resources.menuPage == 3) {
			return 6;
		}
		switch (tab) {
		case 1:
			return held.length;
		case 2:
			return hero.recipes.size();
		case 3:
			return hero.missions.size();
		}
		return 0;
	}

	/** Part 0 (name), 1 (value at the right) or 2 (text) of entry n of the list shown. */
	private String text(Actor hero, int[] held, int n, int part)
	{
		if (Resources.menuPage == 3) {
			// Offset by 2, like the popup number in handleInput.
			return part == 0 ? SmsOrderPanel.NAMES[n + 2] : part == 1 ? SmsOrderPanel.PRICES[n + 2] : SmsOrderPanel.TEXTS[n + 2];
		}
		if (tab == 1) {
			int i = held[n];
			Goods item = (Goods) hero.items.elementAt(i);
			if (part == 1) {
				// Marks the quick slot the item sits on.
				return (i == hero.leftItemSlot ? "左 " : i == hero.rightItemSlot ? "右 " : "") + "x" + item.count;
			}
			return part == 0 ? item.name : item.description;
		}
		if (tab == 2) {
			Recipe recipe = (Recipe) hero.recipes.elementAt(n);
			return part == 0 ? recipe.name : part == 1 ? STATUS[recipe.status] : recipe.description;
		}
		MissionRecord mission = (MissionRecord) hero.missions.elementAt(n);
		return part == 0 ? mission.name : part == 1 ? "" : mission.text;
	}
}
