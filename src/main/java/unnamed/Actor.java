package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Everything on a stage: the hero (type 1), enemies (type 2: kind 1 a boss that lies under the
 * others, 2 one that fights up close, 3 a shooter, 4 a big one that drops stones on the hero, 6 a
 * big one that casts particles at him), people to talk to (type 6) and still images (types 3, 4,
 * 5, 10).
 *
 * Directions are 1 down, 2 up, 3 right, 4 left. The actions of an actor's animation are, in the
 * order of the directions: standing 0-3, walking 4-7, attacking 8-11, then dying 12; the hero's
 * combo goes on with 13-16 and 17-20.
 */
public final class Actor
{
	// what it is
	int type;
	int kind;
	Item item;
	String resourcePath;
	String resourceDir;
	boolean animated;
	boolean initialized;

	// where and how it is drawn
	int x;
	int y;
	int direction = 1;
	int action;
	Animation anim;
	Animation emoteAnim;
	Animation partAnim;
	Animation effectAnim;
	Animation extraAnim;
	Animation skillAnim;
	Image image;
	boolean visible = true;
	boolean hidden;
	boolean active = true;
	boolean enabled = true;
	boolean removed;
	boolean dead;
	boolean focused;
	MapView camera;

	int faceDownAction = 0;
	int faceUpAction = 1;
	int faceRightAction = 2;
	int faceLeftAction = 3;
	int standUpAction = 1;
	int standRightAction = 2;
	int standLeftAction = 3;
	int deathAction = 12;
	/** The attack actions of each combo step, one a direction; -1 where there is none. */
	int[][] attackFrames = { { 8, 9, 10, 11 }, { 13, 14, 15, 16 }, { 17, 18, 19, 20 },
			{ -1, -1, -1, -1 }, { -1, -1, -1, -1 }, { -1, -1, -1, -1 }, { -1, -1, -1, -1 } };

	// fighting
	int hp;
	int maxHp;
	int mp;
	int maxMp;
	int attack;
	int damage;
	int level = 1;
	int exp;
	int expToNext = 100;
	int strength;
	int agility;
	int defense;
	int vitality;
	int classType;
	int hpUpgradeLevel;
	int mpUpgradeLevel;
	int weaponLevel;
	int hpStealLevel;
	int mpStealLevel;
	boolean needsRefresh;
	int cooldown;
	int skillType;
	int skillFrame;
	int skillTime;
	int skillOneLevel;
	int skillOneOwned;
	int skillTwoOwned;
	int specialSkillOwned;
	/** What an enemy leaves: exp, gems and coins in total over so many drops, and one item kind. */
	int[] drops;
	int[] path;

	// belongings
	int gold;
	int credits;
	Vector items = new Vector();
	Vector recipes = new Vector();
	Vector missions = new Vector();
	int leftItemSlot = -1;
	int rightItemSlot = -1;

	// the story
	ScriptVm script;
	boolean acting;
	int actionId;
	boolean pending;
	int pendingMode;
	int autoMode;
	int blockMode;
	int cameraMode;
	int dialogState;
	boolean scriptFlag;

	/**
	 * Indexed by direction (1 down, 2 up, 3 right, 4 left); index 0 is unused. The hero walks 4
	 * pixels a frame.
	 */
	private static final int[] DX = { 0, 0, 0, 4, -4 };
	private static final int[] DY = { 0, 4, -4, 0, 0 };

	/** Frames the hero's rage form lasts, and what it costs. */
	private static final int RAGE_TIME = 100;
	private static final int RAGE_MP = 100;
	private static final int SKILL_MP = 50;

	private int rageTime;
	private int attackDelay;
	private boolean walking;
	private boolean blocked;
	private int[] pathX;
	private int[] pathY;
	private int pathIndex;
	private int pathSpeed;
	private boolean wasActing;
	/**
	 * The hero's keys, once a frame while no script runs: the skill keys 9, 1, 3 and 7, * and # to
	 * use the item on the left and right quick slot, select or 5 to attack or talk to someone next to
	 * him (again while an attack plays: the combo's next step), and the arrows or 2, 8, 4, 6 to walk.
	 */
	public final void handleInput()
	{
		GameCanvas keys = GameCanvas.getInstance();
		// No input while a script drives him, once he is dead, or while input is locked.
		if (acting || hp <= 0 || keys.isInputLocked()) {
			return;
		}
		// While a combo step plays, only the attack key counts. (step + 1) % 3 wraps back to the
		// first step, so after step 2 comes row 0. The return keeps him from walking or casting
		// mid-attack.
		int step = comboStep();
		if (step >= 0) {
			// 0x10020 is select (0x10000) or 5 (0x20).
			if (keys.isKeyPressed(0x10020)) {
				setAction(attackFrames[(step + 1) % 3][direction - 1]);
			}
			return;
		}
		// isKeyPressed comes first and marks the key used even when a later test fails. useMp
		// comes last, so mp is spent only when every other test passed.
		if (keys.isKeyPressed(0x200) && cooldown <= 0 && !Resources.rageMode && useMp(SKILL_MP)) {
			startSkill(0);
			cooldown = Resources.cooldownTimes[skillType];
		} else if (keys.isKeyPressed(0x2) && skillOneOwned == 1 && Resources.skillOneEnabled && useMp(SKILL_MP)) {
			startSkill(1);
		} else if (keys.isKeyPressed(0x8) && skillTwoOwned == 1 && Resources.skillTwoEnabled && useMp(SKILL_MP)) {
			startSkill(2);
		} else if (keys.isKeyPressed(0x80) && specialSkillOwned == 1 && !Resources.rageMode && useMp(RAGE_MP)) {
			Resources.rageMode = true;
			rageTime = RAGE_TIME;
		}
		if (keys.isKeyPressed(0x400)) {
			useItem(leftItemSlot);
		} else if (keys.isKeyPressed(0x800)) {
			useItem(rightItemSlot);
		}
		if (keys.isKeyPressed(0x10020)) {
			Actor other = actorInRange(6, 40);
			// Only a person whose item has an event id of 0 or more is talked to; anyone else, or
			// nobody in range, gets an attack.
			if (other != null && other.item.eventId >= 0) {
				setStand();
				script.begin(other.item.eventId);
			} else {
				// 7 + direction gives the attack actions 8-11.
				setAction(7 + direction);
			}
			return;
		}
		// Held keys, not presses, so walking goes on while a key is down. When several are held,
		// up wins, then down, left, right.
		int held = GameCanvas.keyState;
		int dir = 0;
		if ((held & 0x1004) != 0) {
			dir = 2;
		} else if ((held & 0x2100) != 0) {
			dir = 1;
		} else if ((held & 0x4010) != 0) {
			dir = 4;
		} else if ((held & 0x8040) != 0) {
			dir = 3;
		}
		if (dir == 0) {
			setStand();
			return;
		}
		direction = dir;
		// He turns and plays the walk action even when the step is blocked.
		setAction(3 + dir);
		if (canMove(DX[dir], DY[dir])) {
			x += DX[dir];
			y += DY[dir];
		}
	}

	/**
	 * mp never goes below 0; too little mp leaves it unchanged.
	 */
	private boolean useMp(int cost)
	{
		if (mp < cost) {
			return false;
		}
		mp -= cost;
		return true;
	}

	/**
	 * Takes one of the item and restores what its kind restores (0 hp, 1 mp, 2 both), up to the
	 * maximum; an empty slot, a count of 0 or an item of no kind does nothing.
	 */
	private void useItem(int slot)
	{
		// slot is -1 for an empty quick slot. Any other value must be below items.size().
		Goods item = slot < 0 ? null : (Goods) items.elementAt(slot);
		if (item == null || item.count <= 0 || item.kind < 0) {
			return;
		}
		item.count--;
		// Kinds above 2 restore both hp and mp, like kind 2.
		if (item.kind != 1) {
			hp = Math.min(hp + item.amount, getMaxHp());
		}
		if (item.kind != 0) {
			mp = Math.min(mp + item.amount, getMaxMp());
		}
	}

	/**
	 * The combo step (the row of attackFrames) of the action played, or -1 outside an attack.
	 */
	private int comboStep()
	{
		// Only the three combo rows are searched; the rows of -1 never match.
		for (int i = 0; i < 3; i++) {
			for (int d = 0; d < 4; d++) {
				if (attackFrames[i][d] == action) {
					return i;
				}
			}
		}
		return -1;
	}

	private void startSkill(int frame)
	{
		skillFrame = frame;
		// A skill shows for 12 frames.
		skillTime = 12;
		skillAnim.setAction(frame, 0);
	}

	/**
	 * The last actor of the type in the stage's list within range of this one, or null.
	 */
	private Actor actorInRange(int ofType, int range)
	{
		Actor found = null;
		for (int i = 0; Resources.actors != null && i < Resources.actors.length; i++) {
			Actor a = Resources.actors[i];
			// The range is a square, not a circle, and a later match replaces an earlier one.
			if (a.type == ofType && a.visible && !a.removed
					&& Math.abs(a.x - x) <= range && Math.abs(a.y - y) <= range) {
				found = a;
			}
		}
		return found;
	}

	final void setAction(int next)
	{
		// Called every frame with the same action, this leaves the frame alone. Restarting at
		// frame 0 only on a change keeps animations running.
		if (action != next) {
			action = next;
			if (anim != null) {
				anim.setAction(action, 0);
			}
			// The rage animation follows the same action, so the hero can change form mid-action
			// without a jump.
			if (type == 1 && effectAnim != null) {
				effectAnim.setAction(action, 0);
			}
		}
	}

	private void setStand()
	{
		// Standing actions 0-3 are direction - 1.
		setAction(direction - 1);
	}

	/**
	 * One frame of the world: animations run on, the hero's timers and regions, an enemy's moves
	 * and attacks, and death with its drops.
	 */
	public final void update(GameContext ctx)
	{
		if (removed) {
			return;
		}
		if (type == 1) {
			updateHero(ctx);
		} else if (type == 2) {
			updateEnemy(ctx);
		}
		if (walking) {
			walk();
		}
		// A script's action is set again every frame; when the script ends he stands once.
		if (acting) {
			setAction(actionId);
		} else if (wasActing) {
			setStand();
		}
		wasActing = acting;
		if (anim != null) {
			// Death stops on its last frame instead of looping, so the body stays down until
			// removed.
			if (action != deathAction || !anim.isFinished(action)) {
				anim.nextFrame(action);
			}
			// The combo step ends on the update that reaches its last frame, unless a press
			// already moved on to the next step.
			if (!acting && comboStep() >= 0 && anim.isFinished(action)) {
				setStand();
			}
		}
		if (emoteAnim != null) {
			emoteAnim.nextFrame(0);
		}
	}

	private void updateHero(GameContext ctx)
	{
		// Stat changes made elsewhere are applied here, once, on the next frame.
		if (needsRefresh) {
			refresh();
		}
		if (cooldown > 0) {
			cooldown--;
		}
		if (skillTime > 0) {
			skillTime--;
			skillAnim.nextFrame(skillFrame);
		}
		if (Resources.rageMode) {
			effectAnim.nextFrame(action);
			if (--rageTime <= 0) {
				Resources.rageMode = false;
			}
		}
		// hp is clamped to 0; setAction does nothing on the following frames.
		if (hp <= 0) {
			hp = 0;
			setAction(deathAction);
		}
		Item[] regions = ctx.getCamera().getRegions();
		for (int i = 0; i < regions.length; i++) {
			regions[i].apply(ctx);
		}
	}

	private void updateEnemy(GameContext ctx)
	{
		// On the first frame at 0 hp the death action starts and the drops burst out. The enemy is
		// removed only once the death animation shows its last frame.
		if (hp <= 0) {
			if (action != deathAction) {
				setAction(deathAction);
				active = false;
				if (kind == 4 || kind == 6) {
					Resources.bossHp = 0;
				}
				// A drops[3] below 0 means no item, so an item count of 0 is passed.
				ctx.dropBurst.start(bodyX(), y, drops[2], drops[3] >= 0 ? 1 : 0, drops[3], 0, 0, 0, 0, 3, drops[0], 2, drops[1], 3);
			} else if (anim.isFinished(deathAction)) {
				dead = true;
				removed = true;
			}
			return;
		}
		if (acting || !enabled || Resources.paused) {
			return;
		}
		Actor hero = ctx.hero;
		int dx = hero.x - bodyX();
		int dy = hero.y - y;
		// Focused while the hero is alive and within a 160-pixel square of the body.
		focused = Math.abs(dx) < 160 && Math.abs(dy) < 160 && hero.hp > 0;
		if ((kind == 4 || kind == 6) && focused) {
			Resources.bossHp = hp;
			Resources.bossMaxHp = maxHp;
		}
		if (attackDelay > 0) {
			attackDelay--;
		}
		// While an attack (8-11) plays the enemy neither turns nor moves. Out of range, it stands
		// unless attacking or dying.
		if (!focused || (action >= 8 && action <= 11)) {
			if (!focused && action < 8) {
				setStand();
			}
			return;
		}
		partAnim.nextFrame(0);
		// It faces along the larger distance; a tie faces up or down.
		direction = Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? 3 : 4) : (dy > 0 ? 1 : 2);
		// Reach is 100 for a shooter, 160 for the big ones, 24 for the rest, measured from the
		// body, not x.
		int reach = kind == 3 ? 100 : kind == 4 || kind == 6 ? 160 : 24;
		if (Math.abs(dx) <= reach && Math.abs(dy) <= reach) {
			if (attackDelay <= 0) {
				// At least 60 ms a frame, 40 frames come to at least 2.4 s and 20 frames to 1.2 s.
				attackDelay = kind == 3 ? 40 : 20;
				setAction(7 + direction);
				if (kind == 3) {
					// The shot leaves 16 pixels above the feet and aims 16 above the hero's.
					Resources.bullets.addElement(new Bullet(x, y - 16, hero.x, hero.y - 16, resourcePath, damage));
				} else if (kind == 4) {
					Resources.stoneEffects.addElement(new StoneEffect(hero.x, hero.y, damage));
				} else if (kind == 6) {
					Resources.projectileEffects.addElement(new ProjectileEffect(bodyX(), y - 24, damage, Tools.random(0, 1), hero.x, hero.y - 14));
				}
			} else {
				setStand();
			}
			return;
		}
		setAction(3 + direction);
		// 2 pixels per axis per frame. Each axis is tested on its own, so the enemy slides along a
		// wall instead of stopping.
		int stepX = dx == 0 ? 0 : (dx > 0 ? 2 : -2);
		int stepY = dy == 0 ? 0 : (dy > 0 ? 2 : -2);
		if (canMove(stepX, 0)) {
			x += stepX;
		}
		if (canMove(0, stepY)) {
			y += stepY;
		}
	}

	/**
	 * Where the body stands: the big enemies of kinds 4 and 6 stand 150 pixels left of x, where
	 * their damage numbers show.
	 */
	private int bodyX()
	{
		return kind == 4 || kind == 6 ? x - 150 : x;
	}

	/**
	 * True when the feet can stand (dx, dy) away: inside the map and off blocked cells.
	 */
	public final boolean canMove(int dx, int dy)
	{
		int nx = x + dx;
		int ny = y + dy;
		// Tests the corners of a 16 x 8 foot box: x - 8 to x + 7 and y - 8 to y - 1.
		return !camera.isBlocked(nx - 8, ny - 1) && !camera.isBlocked(nx + 7, ny - 1)
				&& !camera.isBlocked(nx - 8, ny - 8) && !camera.isBlocked(nx + 7, ny - 8);
	}

	/**
	 * Draws the actor with the map's view at (viewX, viewY).
	 */
	public final void draw(Graphics g, int viewX, int viewY)
	{
		if (hidden) {
			return;
		}
		int sx = x - viewX;
		int sy = y - viewY;
		if (!animated) {
			if (image != null) {
				// Still images stand with their bottom centre at (x, y).
				g.drawImage(image, sx, sy, Graphics.BOTTOM | Graphics.HCENTER);
			}
			return;
		}
		// In rage the effect animation replaces the body; it is not drawn on top of it.
		if (type == 1 && Resources.rageMode) {
			effectAnim.paint(g, action, sx, sy, false);
		} else {
			anim.paint(g, action, sx, sy, false);
		}
		if (type == 1 && skillTime > 0) {
			skillAnim.paint(g, skillFrame, sx, sy, false);
		}
		if (type == 2 && focused && hp > 0) {
			partAnim.paint(g, 0, sx, sy - 40, false);
		}
		// The emote shows only while the hero is within 40 pixels.
		if (type == 6 && emoteAnim != null && actorInRange(1, 40) != null) {
			emoteAnim.paint(g, 0, sx, sy - 40, false);
		}
	}

	/**
	 * The box of the type (1 attack, 2 body) in the current frame, placed on the map; null when
	 * the frame has none.
	 */
	public final short[] getHitbox(int boxType)
	{
		return boxOf(anim, boxType);
	}

	/**
	 * The hero's boxes in his rage form.
	 */
	public final short[] getRageHitbox(int boxType)
	{
		return boxOf(type == 1 ? effectAnim : anim, boxType);
	}

	private short[] boxOf(Animation from, int boxType)
	{
		if (from == null || removed) {
			return null;
		}
		// A frame holds at most three boxes; the first of the type asked for wins.
		for (int i = 0; i < 3; i++) {
			short[] box = from.getBox(action, i, x, y);
			if (box != null && box[4] == boxType) {
				return box;
			}
		}
		return null;
	}

	public final int getMaxHp()
	{
		return maxHp;
	}

	public final int getMaxMp()
	{
		return maxMp;
	}

	/**
	 * Chance of a critical blow, in thousandths.
	 */
	public final int getCritRate()
	{
		// Agility 5 gives 50 + 50 = 100 thousandths, a 10% chance.
		return 50 + agility * 10;
	}

	/**
	 * Chance to dodge a blow, in thousandths.
	 */
	public final int getDodgeRate()
	{
		return 30 + agility * 10;
	}

	public final int getDefense()
	{
		return defense;
	}

	/**
	 * A level gained at once: the same raises as a level won by experience.
	 */
	public final void levelUp()
	{
		// The level stops at 99.
		if (level >= 99) {
			return;
		}
		level++;
		// A gain to level n adds 20 * (n - 1). From the start of 100, level 2 needs 120 and level
		// 3 needs 160.
		expToNext += 20 * (level - 1);
		strength++;
		agility++;
		defense++;
		vitality++;
		// Classes 0-3 get one more point in their stat; any other class gets none.
		switch (classType) {
		case 0:
			strength++;
			break;
		case 1:
			agility++;
			break;
		case 2:
			defense++;
			break;
		case 3:
			vitality++;
			break;
		}
		// The maxima rise, but hp and mp are not refilled.
		refresh();
		Resources.damageTexts.addElement(new FloatingText(x, y - 40, 0, 5));
	}

	/**
	 * Back on his feet with full hp and mp.
	 */
	public final void revive()
	{
		refresh();
		hp = getMaxHp();
		mp = getMaxMp();
		dead = false;
	}

	/**
	 * Applies a given recipe (status 1) once: the hero's value of its kind rises by its amount (the
	 * attack recipes count in refresh).
	 */
	public final void applyRecipe(int index)
	{
		Recipe recipe = (Recipe) recipes.elementAt(index);
		// Status 1 is given and 2 is applied, so each recipe counts only once.
		if (recipe.status != 1) {
			return;
		}
		recipe.status = 2;
		switch (recipe.kind) {
		case 1:
			defense += recipe.amount;
			break;
		case 2:
			// Clamped to the last index of its table so that refresh can look it up.
			weaponLevel = Math.min(weaponLevel + recipe.amount, Resources.weaponDamage.length - 1);
			break;
		case 3:
			hpUpgradeLevel = Math.min(hpUpgradeLevel + recipe.amount, Resources.hpUpgrades.length - 1);
			break;
		case 4:
			mpUpgradeLevel = Math.min(mpUpgradeLevel + recipe.amount, Resources.mpUpgrades.length - 1);
			break;
		case 5:
			hpStealLevel += recipe.amount;
			break;
		case 6:
			mpStealLevel += recipe.amount;
			break;
		}
		refresh();
	}

	/**
	 * Stops walking and stands.
	 */
	public final void clearState()
	{
		walking = false;
		if (action != deathAction) {
			setStand();
		}
	}

	/**
	 * The hero's values follow his stats again; any other actor takes part while its place is
	 * active.
	 */
	public final void refresh()
	{
		needsRefresh = false;
		if (type == 1) {
			// At level 1 with agility 0 and upgrade level 0, maxHp is 1200 + hpUpgrades[0].
			// Strength 10 gives an attack of 120.
			maxHp = 1200 + (level - 1) * 50 + agility * 50 + Resources.hpUpgrades[hpUpgradeLevel];
			maxMp = 600 + (level - 1) * 25 + vitality * 25 + Resources.mpUpgrades[mpUpgradeLevel];
			attack = 60 + strength * 6;
			for (int i = 0; i < recipes.size(); i++) {
				Recipe recipe = (Recipe) recipes.elementAt(i);
				if (recipe.status == 2 && recipe.kind == 0) {
					attack += recipe.amount;
				}
			}
			// Only clamped down to the new maxima, never filled up.
			hp = Math.min(hp, maxHp);
			mp = Math.min(mp, maxMp);
		} else if (item != null) {
			// Other actors take their enabled state from their item.
			enabled = item.active;
		}
	}

	public final boolean isIdle()
	{
		return !walking;
	}

	public final boolean isMoving()
	{
		return walking;
	}

	public final boolean isBlocked()
	{
		return blocked;
	}

	/**
	 * Walks to (toX, toY) at speed.
	 */
	public final void moveTo(int toX, int toY, int speed, boolean walk)
	{
		walkPath(new int[] { toX }, new int[] { toY }, speed);
	}

	/**
	 * Stands at (toX, toY) facing the direction, in the action given.
	 */
	public final void setPose(int facing, int toX, int pose, int toY)
	{
		direction = facing;
		x = toX;
		y = toY;
		setAction(pose);
	}

	/**
	 * Walks through the points in turn at speed pixels a frame.
	 */
	public final void walkPath(int[] xs, int[] ys, int speed)
	{
		// The arrays are kept, not copied; the caller must not change them during the walk.
		pathX = xs;
		pathY = ys;
		pathIndex = 0;
		// A speed of 0 or less becomes 2; empty arrays mean no walk.
		pathSpeed = speed > 0 ? speed : 2;
		walking = xs.length > 0;
		blocked = false;
	}

	private void walk()
	{
		int dx = pathX[pathIndex] - x;
		int dy = pathY[pathIndex] - y;
		// Each axis moves at most pathSpeed, so the last step lands exactly on the point.
		int stepX = Math.max(-pathSpeed, Math.min(pathSpeed, dx));
		int stepY = Math.max(-pathSpeed, Math.min(pathSpeed, dy));
		if (stepX != 0 || stepY != 0) {
			direction = Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? 3 : 4) : (dy > 0 ? 1 : 2);
			setAction(3 + direction);
		}
		// A blocked step ends the whole path; isBlocked reports it.
		if (!canMove(stepX, stepY)) {
			blocked = true;
			walking = false;
			setStand();
			return;
		}
		x += stepX;
		y += stepY;
		// The index moves on only when the point is reached.
		if (x == pathX[pathIndex] && y == pathY[pathIndex] && ++pathIndex >= pathX.length) {
			walking = false;
			setStand();
		}
	}
}
