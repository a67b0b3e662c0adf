package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Image;

public class Resources
{
	static Actor[] actors;
	static String backgroundMusic;
	static int bossHp;
	static int bossMaxHp;
	static boolean bossStarted;
	static Image bulletImage1;
	static Image bulletImage2;
	static Image bulletImage3;
	static Image bulletImage4;
	static Vector bullets = new Vector();
	static boolean canRevive;
	static int[] cooldownTimes;
	static int currentMap;
	static Vector damageTexts = new Vector();
	static Image dialogCornerImage;
	static Image dodgeImage;
	static Vector effectThreeList = new Vector();
	static Vector effectTwoList = new Vector();
	static boolean[] eventFlags;
	static Vector fireAttacks = new Vector();
	static int flagIndex;
	static boolean[] flags;
	static boolean gameActivated;
	static boolean gameOver;
	static boolean heroOnTop;
	static Vector hitMarks = new Vector();
	static Image invalidImage;
	static int invincibleTimer;
	static Image itemImage;
	static int lastKeyCode;
	static Image levelUpImage;
	static boolean menuOpen;
	static int menuPage;
	static String musicPath;
	static Image myselfHpImage;
	static Image myselfLostHpImage;
	static Image myselfSpImage;
	static String noticeText;
	static int noticeTimer;
	static Image numBlastHitImage;
	static Image numLostHpImage;
	static Image numberImage;
	static int outlineColor;
	static Image panelBackground;
	static boolean paused;
	static boolean paymentDone;
	static Vector pickups = new Vector();
	static Actor player;
	static Vector projectileEffects = new Vector();
	static Image propsImage;
	static boolean rageMode;
	static boolean saveRequested;
	static boolean sceneChanging;
	static boolean sceneReady;
	static int sceneType;
	static int sceneVariant;
	static boolean screenLocked;
	static Image shadowImage;
	static Image skillIconsImage;
	static boolean skillOneEnabled;
	static boolean skillTwoEnabled;
	static boolean stageEnded;
	static Image stageImage1;
	static Image stageImage2;
	static Image stageImage3;
	static Image stageImage4;
	static Image statusImage;
	static Vector stoneEffects = new Vector();
	static int targetSceneId;
	static int[] upgradeCostA;
	static int[] upgradeCostB;
	static int[] weaponDamage;
	static Image frameCorner;
	static boolean loadGame;
	static int loadSlot;
	static String menuMusic;
	static boolean newGame;
	static Image shadeTile;
	int record0Year, record1Year;
	int record0Month, record1Month;
	int record0Day, record1Day;
	int record0Hour, record1Hour;
	int record0Minute, record1Minute;
	int record0Second, record1Second;
	private static Resources instance;
	public static Resources getInstance() { if (instance == null) instance = new Resources(); return instance; }
	public final void setGame(GameContext ctx) {}
	public final void startStage() {}
	public final void saveRecord() {}
	public final void loadRecords() {}
	public static void refresh() {}
	public static void resetData() {}
}
