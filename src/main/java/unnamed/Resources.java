/*
 * Holds the running game in static fields, builds each stage from text resources and keeps two
 * save slots in record stores. setGame uses the loadGame and newGame flags to pick one of three
 * starts: load a slot, make a fresh hero on map 0, or move the current hero to targetMapId. It
 * then reads /bin/m<map>.ps for the camera, stage settings and actor lines, with the hero always
 * at actors[0]. saveRecord and load share one byte layout: six date ints, the map, the activation
 * flag, the stats() values, item counts, recipe statuses, count-prefixed missions, then the script
 * registers as shorts. Changing either side means changing the other. The single instance exists
 * only for the slot dates; everything else is static.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The game's state: the stage being played, its lists and images, the flags the scenes share and
 * the two save slots.
 *
 * A stage is described by /bin/m&lt;map&gt;.ps and the hero by /bin/hero.ps (see the README).
 */
public class Resources
{
	/**
	 * Created on the first getInstance call; only the slot date fields live on it.
	 */
	private static Resources instance;

	// the stage
	static Actor player;
	static Actor[] actors;
	static int currentMap;
	static int targetMapId;
	static boolean newGame;
	static boolean loadGame;
	static int loadSlot;
	static boolean gameOver;
	static boolean stageEnded;
	static boolean paused;
	static boolean menuOpen;
	static int menuPage;
	static boolean rageMode;
	static boolean heroOnTop;
	static int invincibleTimer;
	/**
	 * Starts true and is set back to true by startStage for each stage.
	 */
	static boolean canRevive = true;
	static boolean gameActivated;
	static boolean paymentDone;
	static int lastKeyCode;
	static boolean saveRequested;
	static boolean sceneChanging;
	static boolean sceneReady;
	static int sceneType;
	static int sceneVariant;
	static boolean screenLocked;
	/**
	 * Thirty-two scene flags, all cleared by resetData.
	 */
	static boolean[] flags = new boolean[32];
	static int flagIndex;
	static boolean[] eventFlags;
	static boolean skillOneEnabled = true;
	static boolean skillTwoEnabled = true;
	static int bossHp;
	static int bossMaxHp;
	static boolean bossStarted;
	static String noticeText = "";
	static int noticeTimer;
	static int outlineColor;

	// the hero's tables, from /bin/hero.ps
	static int[] weaponDamage;
	static int[] hpUpgrades;
	static int[] mpUpgrades;
	static int[] cooldownTimes;

	// music
	static String menuMusic = "/music/menu.mid";
	static String musicPath;
	static String backgroundMusic;

	// what the stage draws
	static Vector bullets = new Vector();
	static Vector damageTexts = new Vector();
	static Vector hitMarks = new Vector();
	static Vector pickups = new Vector();
	static Vector stoneEffects = new Vector();
	static Vector effectTwoList = new Vector();
	static Vector effectThreeList = new Vector();
	static Vector projectileEffects = new Vector();
	static Vector fireAttacks = new Vector();

	static Image bulletImage1;
	static Image bulletImage2;
	static Image bulletImage3;
	static Image bulletImage4;
	static Image dialogCornerImage;
	static Image dodgeImage;
	static Image invalidImage;
	static Image itemImage;
	static Image levelUpImage;
	static Image myselfHpImage;
	static Image myselfLostHpImage;
	static Image myselfSpImage;
	static Image numBlastHitImage;
	static Image numLostHpImage;
	static Image numberImage;
	static Image panelBackground;
	static Image propsImage;
	static Image shadowImage;
	static Image skillIconsImage;
	static Image statusImage;
	static Image stageImage1;
	static Image stageImage2;
	static Image stageImage3;
	static Image stageImage4;
	static Image frameCorner;
	static Image shadeTile;

	// the save slots: a year above 0 marks a used slot
	int record0Year, record0Month, record0Day, record0Hour, record0Minute, record0Second;
	int record1Year, record1Month, record1Day, record1Hour, record1Minute, record1Second;

	Resources()
	{
	}

	public static Resources getInstance()
	{
		if (instance == null) {
			instance = new Resources();
		}
		return instance;
	}

	/**
	 * Builds the stage the context is about to play: a new game's first map with a fresh hero, the
	 * saved game of loadSlot, or else map targetMapId with the hero as he is.
	 */
	public final void setGame(GameContext ctx)
	{
		// A load takes precedence over newGame; load builds its own hero before reading the slot
		// into him.
		if (loadGame) {
			load(loadSlot);
		} else if (newGame || player == null) {
			player = newHero();
			ScriptVm.getInstance().resetRegisters();
			currentMap = 0;
			// The "hero" key of map 0 holds three ints: start x, start y and direction.
			int[] at = Tools.getInts(Tools.readText("/bin/m0.ps"), "hero");
			player.x = at[0];
			player.y = at[1];
			player.direction = at[2];
		} else {
			// A plain map change keeps every field of the hero and only switches the map.
			currentMap = targetMapId;
		}
		// Keeps the target in step with the map just chosen, so a later setGame with no new target
		// rebuilds the same map.
		targetMapId = currentMap;
		String data = Tools.readText("/bin/m" + currentMap + ".ps");
		ctx.camera = new MapView(Tools.getValue(data, "map"), Tools.getValue(data, "tiles"), false);
		// The stage and music values must be decimal integers; Integer.parseInt throws
		// NumberFormatException on anything else.
		ctx.stageId = Integer.parseInt(Tools.getValue(data, "stage"));
		ctx.musicId = Integer.parseInt(Tools.getValue(data, "music"));
		ctx.message = Tools.getValue(data, "message");
		ctx.minimapLines = Tools.getInts(data, "minimap");

		player.camera = ctx.camera;
		// Maps direction to the facing action: 1 gives 0, 2 gives 1, 3 gives 2.
		player.action = player.direction == 1 ? 0 : player.direction - 1;
		// The skill and rage animations are loaded once per hero object; each fresh hero from
		// newHero loads them again.
		if (!player.initialized) {
			String hero = Tools.readText("/bin/hero.ps");
			player.skillAnim = new Animation(Tools.getValue(hero, "skill"), "/roleAndMap/");
			player.effectAnim = new Animation(Tools.getValue(hero, "rage"), "/roleAndMap/");
			player.initialized = true;
		}
		player.script = ScriptVm.getInstance();
		// The script is reloaded for every map, with the map number selecting its code.
		player.script.load(currentMap);

		String[] lines = Tools.getItemsBetween(data, "actors:", "actorsEnd");
		// One slot more than there are actor lines: line i goes to slot i + 1.
		actors = new Actor[lines.length + 1];
		actors[0] = player;
		for (int i = 0; i < lines.length; i++) {
			actors[i + 1] = newActor(lines[i], ctx.camera);
		}
	}

	/**
	 * The stage is set up: the flags of the menu that started it are spent.
	 */
	public final void startStage()
	{
		newGame = false;
		loadGame = false;
		gameOver = false;
		menuOpen = false;
		rageMode = false;
		heroOnTop = false;
		invincibleTimer = 0;
		canRevive = true;
	}

	private static Actor newHero()
	{
		String data = Tools.readText("/bin/hero.ps");
		// These tables are static, so every hero built here replaces them for the whole game.
		weaponDamage = Tools.getInts(data, "weaponDamage");
		hpUpgrades = Tools.getInts(data, "upgradeCostA");
		mpUpgrades = Tools.getInts(data, "upgradeCostB");
		cooldownTimes = Tools.getInts(data, "cooldownTimes");
		Actor hero = new Actor();
		hero.type = 1;
		hero.animated = true;
		hero.resourcePath = Tools.getValue(data, "ani");
		hero.resourceDir = "/roleAndMap/";
		// The hero's region has zero size and id -1, unlike map actors, whose id comes from field
		// 2 of their line.
		hero.item = new Item((short) 0, (short) 0, (short) 0, (short) 0, (byte) 0);
		hero.item.id = -1;
		// Base stats only; refresh derives the rest, and hp and mp are then set to the maxima so
		// the hero starts full.
		hero.strength = 10;
		hero.agility = 2;
		hero.defense = 5;
		hero.vitality = 2;
		hero.specialSkillOwned = 1;
		String[] items = Tools.getItemsBetween(data, "items:", "itemsEnd");
		for (int i = 0; i < items.length; i++) {
			String[] f = Tools.split(items[i], ',');
			Goods item = new Goods(i, f[0], f[1]);
			// Kind and amount are read only when a line has at least four fields; shorter lines
			// keep the Goods defaults.
			if (f.length > 3) {
				item.kind = Integer.parseInt(f[2]);
				item.amount = Integer.parseInt(f[3]);
			}
			hero.items.addElement(item);
		}
		String[] recipes = Tools.getItemsBetween(data, "recipes:", "recipesEnd");
		for (int i = 0; i < recipes.length; i++) {
			String[] f = Tools.split(recipes[i], ',');
			// Each recipe line needs four fields. Status is not set here, so it stays 0 (locked).
			hero.recipes.addElement(new Recipe(i, f[0], f[1], Integer.parseInt(f[2]), Integer.parseInt(f[3])));
		}
		hero.refresh();
		hero.hp = hero.getMaxHp();
		hero.mp = hero.getMaxMp();
		return hero;
	}

	/**
	 * An actor from its line: TYPE,KIND,ID,X,Y,DIRECTION,ANI,HP,DAMAGE,DEFENSE,EXP,GEMS,COINS,ITEM,
	 * EVENT.
	 */
	private static Actor newActor(String line, MapView camera)
	{
		String[] f = Tools.split(line, ',');
		Actor actor = new Actor();
		actor.type = Integer.parseInt(f[0]);
		actor.kind = Integer.parseInt(f[1]);
		// Field 2 is not stored on the actor itself; it becomes the region id further down.
		actor.x = Integer.parseInt(f[3]);
		actor.y = Integer.parseInt(f[4]);
		actor.direction = Integer.parseInt(f[5]);
		actor.action = actor.direction == 1 ? 0 : actor.direction - 1;
		actor.resourcePath = f[6];
		// The directory is the path up to and including its last '/'. For example,
		// "/roleAndMap/a.ani" gives "/roleAndMap/", and a path with no slash gives "".
		actor.resourceDir = f[6].substring(0, f[6].lastIndexOf('/') + 1);
		actor.animated = f[6].endsWith(".ani");
		// hp and maxHp both come from the same field, so every actor starts at full health.
		actor.hp = actor.maxHp = Integer.parseInt(f[7]);
		actor.damage = Integer.parseInt(f[8]);
		actor.defense = Integer.parseInt(f[9]);
		// Fields 10 to 13 in line order: EXP, GEMS, COINS and ITEM.
		actor.drops = new int[] { Integer.parseInt(f[10]), Integer.parseInt(f[11]), Integer.parseInt(f[12]),
				Integer.parseInt(f[13]) };
		// A zero-size region at the actor's starting place that carries its script id and event.
		actor.item = new Item((short) actor.x, (short) actor.y, (short) 0, (short) 0, (byte) 0);
		actor.item.id = Integer.parseInt(f[2]);
		actor.item.eventId = Integer.parseInt(f[14]);
		actor.camera = camera;
		// Only type 2 actors get partAnim.
		if (actor.type == 2) {
			actor.partAnim = new Animation("/roleAndMap/biaoqingpaopao.ani", "/roleAndMap/");
		}
		return actor;
	}

	/**
	 * Keeps the hero's hp and mp within his maxima after his stats changed.
	 */
	public static void refresh()
	{
		// The hero is refreshed only when something has set needsRefresh.
		if (player != null && player.needsRefresh) {
			player.refresh();
		}
	}

	/**
	 * Forgets the game played so far, before a new one.
	 */
	public static void resetData()
	{
		player = null;
		actors = null;
		loadSlot = 0;
		gameActivated = false;
		rageMode = false;
		menuOpen = false;
		ScriptVm.getInstance().resetRegisters();
		// Only these flags are cleared; eventFlags and the other fields keep their values.
		for (int i = 0; i < flags.length; i++) {
			flags[i] = false;
		}
	}

	/**
	 * Reads the date and time of both save slots.
	 */
	public final void loadRecords()
	{
		// A slot with no record reads as all zeros, so its year of 0 marks it unused.
		int[] slot0 = readTime(0);
		int[] slot1 = readTime(1);
		record0Year = slot0[0];
		record0Month = slot0[1];
		record0Day = slot0[2];
		record0Hour = slot0[3];
		record0Minute = slot0[4];
		record0Second = slot0[5];
		record1Year = slot1[0];
		record1Month = slot1[1];
		record1Day = slot1[2];
		record1Hour = slot1[3];
		record1Minute = slot1[4];
		record1Second = slot1[5];
	}

	private static int[] readTime(int slot)
	{
		int[] time = new int[6];
		DataInputStream in = open(slot);
		try {
			// A null stream leaves all six values at 0. A short record throws EOFException, which
			// is caught, and the remaining values stay 0.
			for (int i = 0; in != null && i < 6; i++) {
				time[i] = in.readInt();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}

	private static DataInputStream open(int slot)
	{
		try {
			RecordStore store = RecordStore.openRecordStore("save" + slot, true);
			// Record id 1 is the only record used: it is added into an empty store and overwritten
			// with setRecord after that. Passing true to openRecordStore creates the store if it
			// is missing.
			byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
			store.closeRecordStore();
			return data == null ? null : new DataInputStream(new ByteArrayInputStream(data));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Writes the game into slot loadSlot with the date and time of now: the map, the hero's place,
	 * stats, belongings and missions, the script's registers and the activation.
	 */
	public final void saveRecord()
	{
		Actor hero = player;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			Calendar now = Calendar.getInstance();
			out.writeInt(now.get(Calendar.YEAR));
			// Calendar.MONTH counts from 0, so adding 1 stores months as 1 to 12.
			out.writeInt(now.get(Calendar.MONTH) + 1);
			out.writeInt(now.get(Calendar.DAY_OF_MONTH));
			out.writeInt(now.get(Calendar.HOUR_OF_DAY));
			out.writeInt(now.get(Calendar.MINUTE));
			out.writeInt(now.get(Calendar.SECOND));
			out.writeInt(currentMap);
			out.writeBoolean(gameActivated);
			// stats() fixes the order of these values for both saving and loading.
			int[] values = stats(hero);
			for (int i = 0; i < values.length; i++) {
				out.writeInt(values[i]);
			}
			// Item counts and recipe statuses are written with no count first. Load depends on
			// newHero building as many items and recipes as hero.ps lists now.
			for (int i = 0; i < hero.items.size(); i++) {
				out.writeInt(((Goods) hero.items.elementAt(i)).count);
			}
			for (int i = 0; i < hero.recipes.size(); i++) {
				out.writeInt(((Recipe) hero.recipes.elementAt(i)).status);
			}
			// Missions vary in number, so their count is written before them.
			out.writeInt(hero.missions.size());
			for (int i = 0; i < hero.missions.size(); i++) {
				MissionRecord mission = (MissionRecord) hero.missions.elementAt(i);
				out.writeInt(mission.id);
				out.writeUTF(mission.name);
				out.writeUTF(mission.text);
			}
			short[] registers = ScriptVm.getInstance().getRegisters();
			// All registers are written with no count first; load reads as many as the register
			// array holds.
			for (int i = 0; i < registers.length; i++) {
				out.writeShort(registers[i]);
			}
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore("save" + loadSlot, true);
			if (store.getNumRecords() > 0) {
				store.setRecord(1, data, 0, data.length);
			} else {
				store.addRecord(data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Rereads both slot dates so the slot just written shows its new time.
		loadRecords();
	}

	/**
	 * The hero's saved numbers, in the order the save writes them.
	 */
	private static int[] stats(Actor h)
	{
		return new int[] { h.x, h.y, h.direction, h.level, h.exp, h.expToNext, h.hp, h.mp, h.maxHp, h.maxMp,
				h.attack, h.strength, h.agility, h.defense, h.vitality, h.classType, h.hpUpgradeLevel, h.mpUpgradeLevel,
				h.weaponLevel, h.hpStealLevel, h.mpStealLevel, h.gold, h.credits, h.skillOneOwned, h.skillOneLevel,
				h.skillTwoOwned, h.specialSkillOwned, h.leftItemSlot, h.rightItemSlot };
	}

	/**
	 * Makes a fresh hero into the one saved in the slot.
	 */
	private static void load(int slot)
	{
		// Starts from a fresh hero so the item and recipe lists exist in hero.ps order before the
		// saved values overwrite them.
		player = newHero();
		Actor h = player;
		DataInputStream in = open(slot);
		try {
			// Skips the six date ints that open every record.
			for (int i = 0; i < 6; i++) {
				in.readInt();
			}
			currentMap = in.readInt();
			gameActivated = in.readBoolean();
			// Sized from stats() so exactly as many values are read as saveRecord wrote (29).
			int[] v = new int[stats(h).length];
			for (int i = 0; i < v.length; i++) {
				v[i] = in.readInt();
			}
			// Each index here must match its position in stats().
			h.x = v[0]; h.y = v[1]; h.direction = v[2]; h.level = v[3]; h.exp = v[4]; h.expToNext = v[5];
			h.hp = v[6]; h.mp = v[7]; h.maxHp = v[8]; h.maxMp = v[9]; h.attack = v[10]; h.strength = v[11];
			h.agility = v[12]; h.defense = v[13]; h.vitality = v[14]; h.classType = v[15]; h.hpUpgradeLevel = v[16];
			h.mpUpgradeLevel = v[17]; h.weaponLevel = v[18]; h.hpStealLevel = v[19]; h.mpStealLevel = v[20];
			h.gold = v[21]; h.credits = v[22]; h.skillOneOwned = v[23]; h.skillOneLevel = v[24];
			h.skillTwoOwned = v[25]; h.specialSkillOwned = v[26]; h.leftItemSlot = v[27]; h.rightItemSlot = v[28];
			for (int i = 0; i < h.items.size(); i++) {
				((Goods) h.items.elementAt(i)).count = in.readInt();
			}
			for (int i = 0; i < h.recipes.size(); i++) {
				((Recipe) h.recipes.elementAt(i)).status = in.readInt();
			}
			int missions = in.readInt();
			for (int i = 0; i < missions; i++) {
				// Saved missions are appended to the fresh hero's list.
				h.missions.addElement(new MissionRecord(in.readInt(), in.readUTF(), in.readUTF()));
			}
			short[] registers = ScriptVm.getInstance().getRegisters();
			for (int i = 0; i < registers.length; i++) {
				registers[i] = in.readShort();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
