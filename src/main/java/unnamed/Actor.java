package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Everything on a stage: the hero (type 1), enemies (type 2: kind 1 a boss that lies under the
 * others, 2 one that fights up close, 3 a shooter), people to talk to (type 6) and still images
 * (types 3, 4, 5, 10).
 *
 * Directions are 1 down, 2 up, 3 right, 4 left. The actions of an actor's animation are, in the
 * order of the directions: standing 0-3, walking 4-7, attacking 8-11, then dying 12.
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
	int[][] attackFrames = { { 8, 9, 10, 11 }, { -1, -1, -1, -1 }, { -1, -1, -1, -1 },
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
	int costIndexA;
	int costIndexB;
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
	public final void handleInput() {}
	public final void update(GameContext ctx) {}
	public final boolean canMove(int dx, int dy) { return true; }
	public final void draw(Graphics g, int viewX, int viewY) {}
	public final short[] getHitbox(int type) { return null; }
	public final short[] getRageHitbox(int type) { return null; }
	public final int getMaxHp() { return maxHp; }
	public final int getMaxMp() { return maxMp; }
	public final int getCritRate() { return 0; }
	public final int getDodgeRate() { return 0; }
	public final int getDefense() { return defense; }
	public final void levelUp() {}
	public final void revive() {}
	public final void applyRecipe(int index) {}
	public final void clearState() {}
	public final void refresh() {}
	public final boolean isIdle() { return true; }
	public final boolean isMoving() { return false; }
	public final boolean isBlocked() { return false; }
	public final void moveTo(int x, int y, int speed, boolean walk) {}
	public final void setPose(int a, int b, int c, int d) {}
	public final void walkPath(int[] xs, int[] ys, int speed) {}
}
