/*
 * Runs one stage of play. init loads the stage's images, music and actors and starts its opening
 * event; update reads input and opens the menu or the payment popup; dispose advances one tick of
 * simulation (intro countdown, camera, actors, melee and skill hits, hits on the hero, item
 * drops); render draws the world layers, effects and HUD; reset releases all of it. Most shared
 * state lives in static fields of Resources, such as paused, menuOpen and the effect, pickup and
 * text Vectors, which dispose fills and render drains. camera, stageId, musicId and message must
 * be set before init, and init must run before the other methods, which use hud, script and
 * transition. While the payment popup is open, update only forwards keys to it, dispose returns at
 * once and render draws only the popup's soft keys.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * showPopup passes this object to the payment panel as its SmsCallback, so the success, cancel and
 * failure outcomes of a popup come back through the three callback methods at the end of the
 * class, which then read popupType.
 */
public final class GameContext implements SmsCallback, Scene {
    /**
     * init takes this from Resources.player.script while hero is Resources.player, so it is the
     * same object as hero.script. update checks this field, while dispose, render and sortByY
     * check hero.script.
     */
    public ScriptVm script;
    public Actor hero;
    /**
     * Holds every map actor, not only foes: init takes Resources.actors, and the type field tells
     * them apart (type 2 is the one combat targets). sortByY reorders this array in place every
     * unpaused tick, so an index into it is only valid until the next sort.
     */
    Actor[] enemies;
    /**
     * This class never assigns the map view. It must be set before init, which centres it on the
     * hero and reads its regions, and render reads viewX and viewY from it to turn map coordinates
     * into screen coordinates.
     */
    MapView camera;
    Hud hud;
    /**
     * Created in init and drawn last by render until it reports finished, after which render sets
     * it to null. While it runs, update ignores input, and dispose skips the camera and simulation
     * steps that follow the countdown.
     */
    FadeEffect transition;
    String message;
    int stageId;
    /**
     * When it is 0 or more, the intro message is on screen and update ignores input. dispose
     * counts it down and clears paused on the tick it reads 0. Example: init sets 20, the message
     * shows on ticks 20 down to 0, and then the value becomes -1.
     */
    public int countdown;
    public int musicId;
    private Image minimapImage;
    private boolean minimapEnabled = true;
    /**
     * Maps resource path to Image for loadImage. A failed load stores null under its path, so a
     * missing file is tried only once per stage.
     */
    private Hashtable imageCache = new Hashtable();
    private Image redOverlay;
    ShopMenu dialog;
    /**
     * Read by render as a flat list of segments, four ints each (x1, y1, x2, y2 in map
     * coordinates). The loop steps by 4, so the length is expected to be a multiple of 4.
     */
    int[] minimapLines;
    /**
     * Item and currency drops that dispose releases a few pickups per tick at one map point;
     * render draws a pulsing ellipse there while it is active.
     */
    PlayerStats dropBurst;
    private Vector messages = new Vector();
    private Image frameImage;
    Animation portrait;
    /**
     * Set to 1 when an enemy attack box touches the hero. render sets it back to 0 once that
     * portrait action finishes playing.
     */
    int portraitAction = 0;
    private Image cornerImage;
    private Image bossBarImage;
    public Image background;
    public Image scrollImage;
    /**
     * Horizontal offset of the scrolling strip. render decreases it by one pixel per frame and
     * wraps it to 0 when it reaches minus the strip width.
     */
    int scrollX;
    int reserved;
    private Image skillButtonImage;
    Image menuIcon;
    private Image menuBackground;
    private SmsOrderPanel popup;
    private boolean popupOpen = false;
    /**
     * The popup kind given to showPopup; the payment callbacks switch on it to decide what to
     * grant or which scene to enter.
     */
    private int popupType = 0;

    /**
     * Per-frame input handling, in priority order: an unfinished fade blocks everything; an open
     * popup gets the last key code, which is then cleared so it is not seen twice; the intro
     * countdown blocks input; an open paused menu goes to the shop dialog; otherwise the hero
     * moves and the soft keys may open the menu.
     */
    public final void update() {
        if (transition != null && !transition.isFinished()) {
            return;
        }

        if (popupOpen) {
            if (popup != null) popup.handleKey(Resources.lastKeyCode);
            Resources.lastKeyCode = 0;
            return;
        }

        // countdown is still 0 or more while the intro message shows, so no input is read and the
        // death check below is also skipped.
        if (countdown >= 0) return;

        if (Resources.menuOpen && countdown < 0 && Resources.paused) {
            if (dialog != null) dialog.handleInput(this);
        } else {
            if (!Resources.paused) {
                // The hero takes input only when the camera is not being moved by a screen effect
                // and no map script runs, so scripted scenes cannot be walked out of.
                if (hero != null && !ScreenEffects.moving && !script.isRunning()) {
                	hero.handleInput();
                }
                if (hud != null) hud.update();
            }

            // The right soft key (262144) opens menu page 3 and the left one (131072) page 1, both
            // only when no map script runs; music stops before the menu shows.
            if (!hud.isBusy()) {
                // The second key is tested only when the first is not pressed, so pressing the
                // first key while a script runs opens nothing and also hides a press of the second
                // key on that frame.
                if (GameCanvas.getInstance().isKeyPressed(262144)) {
                    if (!script.isRunning()) {
                        if (MainMenu.soundOn) GameCanvas.getInstance().stopMusic();
                        Resources.menuOpen = true;
                        Resources.paused = true;
                        Resources.menuPage = 3;
                    }
                } else if (GameCanvas.getInstance().isKeyPressed(131072) && !script.isRunning()) {
                    if (MainMenu.soundOn) GameCanvas.getInstance().stopMusic();
                    Resources.menuOpen = true;
                    Resources.paused = true;
                    Resources.menuPage = 1;
                }
            }
        }

        // The death popup appears once the hero is out of health and playing its death action.
        // Because popupOpen then makes later calls return early, it is not rebuilt every frame; a
        // successful purchase revives the hero, and a cancel leaves for another scene.
        if (hero != null && hero.hp <= 0 && hero.action == hero.deathAction) {
            showPopup(8);
        }
    }

    /**
     * Builds the stage. Per-actor graphics load first, then the shared images stored in Resources
     * (which reset later nulls), then the stage palette, the overlays, music, drop state and pause
     * state; the actors are sorted and the camera centred; finally the first auto-trigger region
     * may start a script.
     */
    public final void init() {
        hud = new Hud();
        Resources.getInstance().setGame(this);
        hero = Resources.player;
        script = Resources.player.script;
        enemies = Resources.actors;

        int idx;
        // Animated actors get their own animation and a shared emote bubble animation. The others
        // get one static image through the cache, so actors with the same path share one Image; a
        // failed load leaves that actor's image null.
        for (idx = 0; idx < enemies.length; idx++) {
            if (enemies[idx].animated) {
                enemies[idx].anim = new Animation(enemies[idx].resourcePath, enemies[idx].resourceDir);
                enemies[idx].emoteAnim = new Animation("/roleAndMap/biaoqingpaopao.ani", "/roleAndMap/");
            } else {
                try {
                    enemies[idx].image = loadImage(enemies[idx].resourcePath);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        transition = new FadeEffect(0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
        // These images are stored in static Resources fields so that actors and effects can draw
        // with them; reset sets them back to null.
        Resources.numLostHpImage = loadImage("/roleAndMap/numLostHp.ps");
        Resources.numBlastHitImage = loadImage("/roleAndMap/numBlastHit.ps");
        Resources.myselfLostHpImage = loadImage("/roleAndMap/myselfLostHp.ps");
        Resources.dodgeImage = loadImage("/roleAndMap/shangbi.ps");
        Resources.myselfHpImage = loadImage("/roleAndMap/myselfHp.ps");
        Resources.myselfSpImage = loadImage("/roleAndMap/myselfSp.ps");
        Resources.invalidImage = loadImage("/roleAndMap/wuxiao.ps");
        Resources.levelUpImage = loadImage("/roleAndMap/levelUp.ps");
        Resources.itemImage = loadImage("/roleAndMap/item.ps");
        Resources.shadowImage = loadImage("/roleAndMap/xiaoyingzi.ps");
        Resources.dialogCornerImage = loadImage("/ui/kuang.ps");
        Resources.numberImage = loadImage("/ui/ui4.ps");
        Resources.statusImage = loadImage("/ui/ui10.ps");
        menuIcon = loadImage("/ui/ui16.ps");
        frameImage = loadImage("/ui/ui41.ps");
        portrait = new Animation("/ui/uitouxiang.ani", "/ui/");
        cornerImage = loadImage("/ui/ui26.ps");
        bossBarImage = loadImage("/ui/ui33.ps");
        Resources.propsImage = loadImage("/ui/props.ps");
        Resources.skillIconsImage = loadImage("/ui/jinengtupiao.ps");
        skillButtonImage = loadImage("/ui/ui38.ps");

        try {
            // stageId picks the panel background and the two palette colours used for text
            // outlines and menu highlights. Any value other than 1, 2 or 3 uses the same set as
            // stage 0.
            switch (stageId) {
                case 0:
                    Resources.panelBackground = loadImage("/ui/bk1.ps");
                    // The menu background is loaded straight from Tools rather than through the
                    // cache, and the tint below is applied only to panelBackground.
                    menuBackground = Tools.loadImage("/ui/bk1.ps");
                    Resources.outlineColor = 8654030;
                    ShopMenu.highlightColor = 12674547;
                    break;
                case 1:
                    Resources.panelBackground = loadImage("/ui/bk2.ps");
                    menuBackground = Tools.loadImage("/ui/bk2.ps");
                    Resources.outlineColor = 2593949;
                    ShopMenu.highlightColor = 10934767;
                    break;
                case 2:
                    Resources.panelBackground = loadImage("/ui/bk4.ps");
                    menuBackground = Tools.loadImage("/ui/bk4.ps");
                    Resources.outlineColor = 1468891;
                    ShopMenu.highlightColor = 6663927;
                    break;
                case 3:
                    Resources.panelBackground = loadImage("/ui/bk3.ps");
                    menuBackground = Tools.loadImage("/ui/bk3.ps");
                    Resources.outlineColor = 11473683;
                    ShopMenu.highlightColor = 14787173;
                    break;
                default:
                    Resources.panelBackground = loadImage("/ui/bk1.ps");
                    menuBackground = Tools.loadImage("/ui/bk1.ps");
                    ShopMenu.highlightColor = 12674547;
                    Resources.outlineColor = 8654030;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Resources.panelBackground = ImageTinter.getInstance().tintWith(Resources.panelBackground, 0x70000000);

        // A 30x30 black square, tinted, becomes the minimap backdrop that render draws in the top
        // right corner.
        if (minimapEnabled) {
            minimapImage = Image.createImage(30, 30);
            Graphics g = minimapImage.getGraphics();
            g.setColor(0);
            g.fillRect(0, 0, 30, 30);
            minimapImage = ImageTinter.getInstance().tintWith(minimapImage, 0xd0000000);
        }

        // A 30x30 red square, tinted, which render tiles over the whole screen while the hero's
        // health is low.
        redOverlay = Image.createImage(30, 30);
        Graphics g2 = redOverlay.getGraphics();
		g2.setColor(0xff0000);
        g2.fillRect(0, 0, 30, 30);
        redOverlay = ImageTinter.getInstance().tintWith(redOverlay, 0x30000000);
        
        // Only musicId values 1 to 6 change the track; any other value leaves Resources.musicPath
        // as it was, so the previous stage's music plays again.
        switch (musicId) {
            case 1: Resources.musicPath = "/music/sea.mid"; break;
            case 2: Resources.musicPath = "/music/sky.mid"; break;
            case 3: Resources.musicPath = "/music/glass.mid"; break;
            case 4: Resources.musicPath = "/music/hole.mid"; break;
            case 5: Resources.musicPath = "/music/city.mid"; break;
            case 6: Resources.musicPath = "/music/boss.mid"; break;
        }

        // Any current track is stopped first, and the stage track starts only when sound is on.
        // The same path is reused when the menu or popup closes.
        GameCanvas.getInstance().stopMusic();
        if (MainMenu.soundOn) {
            GameCanvas.getInstance().playMusic(Resources.musicPath, -1);
        }

        dropBurst = new PlayerStats();
        // A fresh one-element flag array and a boss health of 0 per stage; render shows the boss
        // bar only while bossHp is positive.
        Resources.eventFlags = new boolean[1];
        Resources.bossHp = 0;

        // An existing shop menu is kept. render rebuilds it when it is null, which happens after
        // reset and after any payment callback.
        if (dialog == null) {
            dialog = new ShopMenu(menuBackground);
        }

        Resources.stageEnded = false;

        // A message of one character or less counts as no intro: play starts unpaused with
        // countdown 0, which dispose moves to -1 on its first tick. A longer message pauses play
        // for 21 ticks (20 down to 0). message must not be null here.
        if (message.length() <= 1) {
            countdown = 0;
            Resources.paused = false;
        } else {
            countdown = 20;
            Resources.paused = true;
        }

        Resources.getInstance().startStage();
        // Sorting before the first frame gives a correct draw order at once and, when a script is
        // already running, points ScreenEffects.actorIndex at the focused actor.
        sortByY(enemies);
        camera.setViewPosition(hero.x, hero.y);

        // Run the first auto-triggered region event of the map
        if (!script.isRunning()) {
            int len = camera.getRegions().length;
            for (int i = 0; i < len; i++) {
                Item region = camera.getRegions()[i];
                if (!region.active || region.triggerType != 1) continue;
                script.begin(region.eventId);
                GameCanvas.getInstance().setInputLocked(true);
                GameCanvas.clearKeys();
                return;
            }
        }
    }

    /**
     * One simulation tick. The intro countdown runs even during a fade; the camera follows its
     * target even while paused; actor updates, combat, the hero script and drops run only when
     * unpaused.
     */
    public final void dispose() {
        if (popupOpen) return;

        if (countdown >= 0) {
            if (countdown == 0) {
                Resources.paused = false;
            }
            --countdown;
        }

        if (transition != null && !transition.isFinished()) {
            return;
        }

        if (camera != null && hero != null) {
            // Camera target priority: the followed actor first, then the free point of a
            // camera-move effect, and otherwise the hero.
            if (ScreenEffects.followActor) {
                // While following an actor, actorIndex holds its index into enemies, refreshed by
                // sortByY.
                camera.setViewPosition(enemies[ScreenEffects.actorIndex].x, enemies[ScreenEffects.actorIndex].y);
            } else if (ScreenEffects.moving) {
                camera.setViewPosition(ScreenEffects.x, ScreenEffects.y);
            } else {
                camera.setViewPosition(hero.x, hero.y);
            }
        }

        if (Resources.paused) return;

        if (enemies != null) {
            int i;
            // Each actor updates with this context and the array is re-sorted by y afterwards, so
            // positions changed by this tick's movement decide this frame's draw order.
            for (i = 0; i < enemies.length; i++) {
                enemies[i].update(this);
            }
            sortByY(enemies);
        }

        if (Resources.invincibleTimer > 0) --Resources.invincibleTimer;

        // Hitbox slot 1 is treated as an attack box and slot 2 as a body box: the hero's slot 1 is
        // tested against enemies' slot 2 here, and enemies' slot 1 against the hero's slot 2
        // further down. Boxes are x, y, width, height, which is why the hit marks sit at x +
        // width/2, y + height/2.
        short[] heroAttackHitbox;
        if (Resources.rageMode) {
            heroAttackHitbox = hero.getRageHitbox(1);
        } else {
            heroAttackHitbox = hero.getHitbox(1);
        }

        short[] enemyHitbox = null;

        if (heroAttackHitbox != null) {
            for (int i = 0; i < enemies.length; i++) {
                // Only enabled, not removed, active actors of type 2 with health 0 or more are
                // hit; an enemy at exactly 0 still counts. Nothing records earlier hits, so an
                // enemy that stays in the box is hit again on every tick.
                if (!enemies[i].active || enemies[i].hp < 0) continue;
                if (enemies[i].type != 2) continue;
                if (enemies[i].removed || !enemies[i].enabled) continue;
                enemyHitbox = enemies[i].getHitbox(2);
                if (enemyHitbox == null) continue;

                if (Tools.intersects(heroAttackHitbox[0], heroAttackHitbox[1], heroAttackHitbox[2], heroAttackHitbox[3], enemyHitbox[0], enemyHitbox[1], enemyHitbox[2], enemyHitbox[3])) {
                    // Life or mana steal fires when the roll modulo 100 is below 10, and never in
                    // rage mode. Class 0 regains mana, other classes health: level 5 to 9 gives a
                    // twentieth of the maximum, 10 or more a tenth, below 5 nothing. Example: max
                    // mana 200 at level 7 gives +10, capped at the maximum.
                    if (Tools.random(0, 1000) % 100 < 10) {
                        if (!Resources.rageMode) {
                            if (hero.classType == 0) {
                                if (hero.mpStealLevel >= 5 && hero.mpStealLevel < 10) {
                                    hero.mp += hero.getMaxMp() / 20;
                                    Resources.damageTexts.addElement(new FloatingText(hero.x, hero.y - 40, hero.getMaxMp() / 20, 7));
                                } else if (hero.mpStealLevel >= 10) {
                                    hero.mp += hero.getMaxMp() / 10;
                                    Resources.damageTexts.addElement(new FloatingText(hero.x, hero.y - 40, hero.getMaxMp() / 10, 7));
                                }
                                if (hero.mp > hero.getMaxMp()) {
                                    hero.mp = hero.getMaxMp();
                                }
                            } else {
                                if (hero.hpStealLevel >= 5 && hero.hpStealLevel < 10) {
                                    hero.hp += hero.getMaxHp() / 20;
                                    Resources.damageTexts.addElement(new FloatingText(hero.x, hero.y - 40, hero.getMaxHp() / 20, 6));
                                } else if (hero.hpStealLevel >= 10) {
                                    hero.hp += hero.getMaxHp() / 10;
                                    Resources.damageTexts.addElement(new FloatingText(hero.x, hero.y - 40, hero.getMaxHp() / 10, 6));
                                }
                                if (hero.hp > hero.getMaxHp()) {
                                    hero.hp = hero.getMaxHp();
                                }
                            }
                        }
                    }

                    // In rage mode, enemies of kind 2 or 3 are turned to face the hero: direction
                    // 1 maps to 2, 2 to 1, 3 to 4, and 4 to 3, each with the matching facing
                    // action. Their animation restarts that action at frame 0.
                    if (Resources.rageMode && (enemies[i].kind == 2 || enemies[i].kind == 3)) {
                        switch (hero.direction) {
                            case 1:
                                enemies[i].direction = 2;
                                enemies[i].action = enemies[i].faceUpAction;
                                break;
                            case 2:
                                enemies[i].direction = 1;
                                enemies[i].action = enemies[i].faceDownAction;
                                break;
                            case 3:
                                enemies[i].direction = 4;
                                enemies[i].action = enemies[i].faceLeftAction;
                                break;
                            case 4:
                                enemies[i].direction = 3;
                                enemies[i].action = enemies[i].faceRightAction;
                        }
                        enemies[i].anim.setAction(enemies[i].action, 0);
                    }

                    // Base damage is attack plus a random share from -20 to 20 percent, with
                    // integer division, and rage multiplies it by 3/2. Example: attack 100 and a
                    // roll of -20 gives 80; in rage 80*3/2 = 120.
                    int damage = hero.attack + hero.attack * Tools.random(-20, 20) / 100;

                    if (Resources.rageMode) {
                        damage = damage * 3 / 2;
                    }

                    // The crit rate is in thousandths, capped at 900. A roll modulo 1000 at or
                    // below the rate crits for 3/2 damage and shows text kind 2 instead of 3.
                    // Example: rate 150 and damage 80 gives a 120 hit on rolls 0 to 150. Text for
                    // kind 4 and 6 enemies is placed 150 pixels further left.
                    int critChance = hero.getCritRate() >= 900 ? 900 : hero.getCritRate();
                    if (Tools.random(0, 10000) % 1000 <= critChance) {
                        enemies[i].hp -= damage * 3 / 2;
                        if (enemies[i].kind != 4 && enemies[i].kind != 6) {
                            Resources.damageTexts.addElement(new FloatingText(enemies[i].x, enemies[i].y - 40, damage * 3 / 2, 2));
                        } else {
                            Resources.damageTexts.addElement(new FloatingText(enemies[i].x - 150, enemies[i].y - 40, damage * 3 / 2, 2));
                        }
                    } else {
                        enemies[i].hp -= damage;
                        if (enemies[i].kind != 4 && enemies[i].kind != 6) {
                            Resources.damageTexts.addElement(new FloatingText(enemies[i].x, enemies[i].y - 40, damage, 3));
                        } else {
                            Resources.damageTexts.addElement(new FloatingText(enemies[i].x - 150, enemies[i].y - 40, damage, 3));
                        }
                    }

                    // The hit mark effect follows the attack the hero is playing. attackFrames
                    // rows 0/4, 1/5 and 2/6 each give an action range from column 0 to column 3.
                    // Rows 0/4 pick 2 or 3 at random, rows 1/5 pick 4 or 5, rows 2/6 and rage give
                    // 6, and anything else gives 1.
                    int hitEffect;
                    if (Resources.rageMode) {
                        hitEffect = 6;
                    } else if (hero.action >= hero.attackFrames[0][0] && hero.action <= hero.attackFrames[0][3] || hero.action >= hero.attackFrames[4][0] && hero.action <= hero.attackFrames[4][3]) {
                        hitEffect = Tools.random(0, 100) % 2 == 0 ? 2 : 3;
                    } else if (hero.action >= hero.attackFrames[1][0] && hero.action <= hero.attackFrames[1][3] || hero.action >= hero.attackFrames[5][0] && hero.action <= hero.attackFrames[5][3]) {
                        hitEffect = Tools.random(0, 100) % 2 == 0 ? 4 : 5;
                    } else if (hero.action >= hero.attackFrames[2][0] && hero.action <= hero.attackFrames[2][3] || hero.action >= hero.attackFrames[6][0] && hero.action <= hero.attackFrames[6][3]) {
                        hitEffect = 6;
                    } else {
                        hitEffect = 1;
                    }

                    Resources.hitMarks.addElement(new HitMark(enemyHitbox[0] + enemyHitbox[2] / 2, enemyHitbox[1] + enemyHitbox[3] / 2, hitEffect));

                    // Knock the enemy back 16 pixels, the way the blow goes, if the way is free
                    if (enemies[i].hp >= 0 && (enemies[i].kind == 2 || enemies[i].kind == 3)) {
                        switch (hero.direction) {
                            case 1:
                                if (enemies[i].canMove(0, 16)) {
                                    enemies[i].y += 16;
                                }
                                break;
                            case 2:
                                if (enemies[i].canMove(0, -16)) {
                                    enemies[i].y -= 16;
                                }
                                break;
                            case 3:
                                if (enemies[i].canMove(16, 0)) {
                                    enemies[i].x += 16;
                                }
                                break;
                            case 4:
                                if (enemies[i].canMove(-16, 0)) {
                                    enemies[i].x -= 16;
                                }
                        }
                    }
                }
            }
        }

        // Skill box: the first of parts 0-4 whose flag is set
        short[] skillHitbox = hero.skillTime > 0 ? hero.skillAnim.getCollisionBox(hero.skillFrame, 0, hero.x, hero.y) : null;

        // Parts 0 to 4 of the skill animation are tried in order; the first box whose flag at
        // index 4 equals 1 is kept in skillHitbox, and if none qualifies the box is cleared
        // below.
        if (skillHitbox != null && skillHitbox[4] == 1) {
            // do nothing
        } else if (hero.skillTime > 0 && (skillHitbox = hero.skillAnim.getCollisionBox(hero.skillFrame, 1, hero.x, hero.y)) != null && skillHitbox[4] == 1) {
			// do nothing
		} else if (hero.skillTime > 0 && (skillHitbox = hero.skillAnim.getCollisionBox(hero.skillFrame, 2, hero.x, hero.y)) != null && skillHitbox[4] == 1) {
			// do nothing
		} else if (hero.skillTime > 0 && (skillHitbox = hero.skillAnim.getCollisionBox(hero.skillFrame, 3, hero.x, hero.y)) != null && skillHitbox[4] == 1) {
			// do nothing
		} else if (hero.skillTime > 0 && (skillHitbox = hero.skillAnim.getCollisionBox(hero.skillFrame, 4, hero.x, hero.y)) != null && skillHitbox[4] == 1) {
			// do nothing
		} else {
			skillHitbox = null;
		}

        // Skill hits use the same filters and crit rule as melee, but damage comes from
        // Resources.weaponDamage at the hero's weapon level plus a roll from -10 to 10, the mark
        // is always effect 6, and there is no steal or knockback.
        if (skillHitbox != null) {
            short[] targetHitbox = null;
            for (int m = 0; m < enemies.length; m++) {
                if (!enemies[m].active || enemies[m].hp < 0) continue;
                if (enemies[m].type != 2) continue;
                if (enemies[m].removed || !enemies[m].enabled) continue;
                targetHitbox = enemies[m].getHitbox(2);
                if (targetHitbox == null) continue;

                if (Tools.intersects(skillHitbox[0], skillHitbox[1], skillHitbox[2], skillHitbox[3], targetHitbox[0], targetHitbox[1], targetHitbox[2], targetHitbox[3])) {
                    int skillDamage = Resources.weaponDamage[hero.weaponLevel] + Tools.random(-10, 10);

                    int critChance = hero.getCritRate() >= 900 ? 900 : hero.getCritRate();
                    if (Tools.random(0, 10000) % 1000 <= critChance) {
                        enemies[m].hp -= skillDamage * 3 / 2;
                        if (enemies[m].kind != 4 && enemies[m].kind != 6) {
                            Resources.damageTexts.addElement(new FloatingText(enemies[m].x, enemies[m].y - 40, skillDamage * 3 / 2, 2));
                        } else {
                            Resources.damageTexts.addElement(new FloatingText(enemies[m].x - 150, enemies[m].y - 40, skillDamage * 3 / 2, 2));
                        }
                    } else {
                        enemies[m].hp -= skillDamage;
                        if (enemies[m].kind != 4 && enemies[m].kind != 6) {
                            Resources.damageTexts.addElement(new FloatingText(enemies[m].x, enemies[m].y - 40, skillDamage, 3));
                        } else {
                            Resources.damageTexts.addElement(new FloatingText(enemies[m].x - 150, enemies[m].y - 40, skillDamage, 3));
                        }
                    }
                    Resources.hitMarks.addElement(new HitMark(targetHitbox[0] + targetHitbox[2] / 2, targetHitbox[1] + targetHitbox[3] / 2, 6));
                }
            }
        }

        short[] heroBodyHitbox = null;
		if (Resources.rageMode) {
			heroBodyHitbox = hero.getRageHitbox(2);
		} else {
			heroBodyHitbox = hero.getHitbox(2);
		}

		if (heroBodyHitbox != null) {
			// The loop stops as soon as invincibleTimer is positive, so no damage is dealt
			// while the hero is invincible.
			for (int n = 0; n < enemies.length && Resources.invincibleTimer <= 0; n++) {
				if (!enemies[n].active) continue;
				// Actors of kind 1 keep hurting the hero even at 0 health or below; every other
				// kind must have positive health to attack.
				if (enemies[n].hp <= 0 && enemies[n].kind != 1) continue;
				if (enemies[n].type != 2) continue;
				if (enemies[n].removed || !enemies[n].enabled) continue;

				short[] enemyAttackHitbox = enemies[n].getHitbox(1);
				if (enemyAttackHitbox == null) continue;

				if (Tools.intersects(heroBodyHitbox[0], heroBodyHitbox[1], heroBodyHitbox[2], heroBodyHitbox[3], enemyAttackHitbox[0], enemyAttackHitbox[1], enemyAttackHitbox[2], enemyAttackHitbox[3])) {
					portraitAction = 1;
					portrait.setAction(portraitAction, 0);
					Resources.hitMarks.addElement(new HitMark(heroBodyHitbox[0] + heroBodyHitbox[2] / 2, heroBodyHitbox[1] + heroBodyHitbox[3] / 2, 0));

					// The dodge rate is in thousandths, capped at 800. A dodge or a hit fully
					// absorbed by defense both show text kind 1 with value 0. Example: enemy
					// damage 30 against defense 12 takes 18 health and shows it as kind 4.
					int dodgeChance = hero.getDodgeRate() >= 800 ? 800 : hero.getDodgeRate();
					if (Tools.random(0, 10000) % 1000 <= dodgeChance) {
						Resources.damageTexts.addElement(new FloatingText(hero.x, hero.y - 40, 0, 1));
					} else {
						int damage = enemies[n].damage - hero.getDefense() >= 0 ? enemies[n].damage - hero.getDefense() : 0;
						if (damage > 0) {
							hero.hp -= damage;
							Resources.damageTexts.addElement(new FloatingText(hero.x, hero.y - 40, damage, 4));
						} else {
							Resources.damageTexts.addElement(new FloatingText(hero.x, hero.y - 40, 0, 1));
						}
					}
				}
			}
		}

        if (hero != null) {
            // The hero's script runs after combat, so on-hit changes from this tick are visible to
            // script conditions in the same tick.
            hero.script.update(this);
        }

        if (dropBurst != null) {
            // Each active tick, every drop category with drops left emits one pickup at the burst
            // point and lowers remaining by one, so up to six pickups appear per tick. Example:
            // two first-item drops and one gold drop with remaining 3 give three pickups on tick
            // one and the rest on tick two, after which the burst goes inactive.
            if (dropBurst.active) {
                if (dropBurst.firstItemDrops > 0) {
                    --dropBurst.firstItemDrops;
                    --dropBurst.remaining;
                    Resources.pickups.addElement(new Pickup(dropBurst.firstItemId, dropBurst.x, dropBurst.y, 1));
                }
                if (dropBurst.secondItemDrops > 0) {
                    --dropBurst.secondItemDrops;
                    --dropBurst.remaining;
                    Resources.pickups.addElement(new Pickup(dropBurst.secondItemId, dropBurst.x, dropBurst.y, 1));
                }
                if (dropBurst.thirdItemDrops > 0) {
                    --dropBurst.thirdItemDrops;
                    --dropBurst.remaining;
                    Resources.pickups.addElement(new Pickup(dropBurst.thirdItemId, dropBurst.x, dropBurst.y, 1));
                }
                if (dropBurst.expDropsLeft > 0) {
                    --dropBurst.expDropsLeft;
                    --dropBurst.remaining;
                    // Each experience drop carries the total divided by the drop count, so remainders
                    // are lost; expDropCount of 0 would throw if expDropsLeft is positive.
                    Resources.pickups.addElement(new Pickup(22, dropBurst.x, dropBurst.y, dropBurst.expTotal / dropBurst.expDropCount));
                }
                if (dropBurst.gemDropsLeft > 0) {
                    --dropBurst.gemDropsLeft;
                    --dropBurst.remaining;
                    Resources.pickups.addElement(new Pickup(23, dropBurst.x, dropBurst.y, dropBurst.gemTotal / dropBurst.gemDropCount));
                }
                if (dropBurst.goldDropsLeft > 0) {
                    --dropBurst.goldDropsLeft;
                    --dropBurst.remaining;
                    Resources.pickups.addElement(new Pickup(24, dropBurst.x, dropBurst.y, dropBurst.goldTotal / dropBurst.goldDropCount));
                }
            }
            if (dropBurst.remaining <= 0) {
                dropBurst.active = false;
            }
        }
    }

    /**
     * Draws back to front: backdrop and scrolling strip, map, ground actors, the drop ellipse,
     * pickups, sorted actors, effect lists, map foreground, overhead actors, the hero when on top,
     * hit marks, bullets, damage text, the low-health tint, fade, type 10 actors, letterbox bars,
     * HUD, dialogs, and finally the transition.
     */
    public final void render(Graphics screen) {
        if (popupOpen) {
            if (popup != null) popup.drawSoftKeys(screen);
            return;
        }

        if (background != null) {
            screen.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        }

        // Three copies of the strip are drawn from scrollX, which lies between -width and 0, so
        // the screen stays covered while it is at most twice the strip width. The strip keeps
        // scrolling while paused.
        if (scrollImage != null) {
            int w = scrollImage.getWidth();
            for (int i = 0; i < 3; ++i) {
                screen.drawImage(scrollImage, scrollX + w * i, 0, Graphics.TOP | Graphics.LEFT);
            }
            --scrollX;
            if (scrollX <= -w) scrollX = 0;
        }

        ScreenEffects.shake(screen, 0);
        if (camera != null) camera.paint(screen);

        int i;
        if (enemies != null) {
            for (i = 0; i < enemies.length; i++) {
                // Type 5 actors, and next kind 1 actors of type 2, are drawn right after the map
                // so that everything later covers them; the main pass below skips both groups.
                if (enemies[i].type == 5) {
                    enemies[i].draw(screen, camera.viewX, camera.viewY);
                }
            }
        }

        if (enemies != null) {
            for (i = 0; i < enemies.length; i++) {
                if (enemies[i].type == 2 && enemies[i].kind == 1) {
                    enemies[i].draw(screen, camera.viewX, camera.viewY);
                }
            }
        }
        if (dropBurst != null) {
            if (dropBurst.active) {
                screen.setColor(201, 240, 250);
                // The drop ellipse grows with the tick count modulo 10 and snaps back every 10
                // ticks. Example: at phase 4 the filled ellipse is 4*5+6 = 26 by 4*3+4 = 16
                // pixels, and five outline rings of increasing size surround it.
                screen.fillArc(dropBurst.x - GameCanvas.getInstance().getTick() % 10 * 5 / 2 - camera.viewX - 2, dropBurst.y - GameCanvas.getInstance().getTick() % 10 * 3 / 2 - 2 - camera.viewY, GameCanvas.getInstance().getTick() % 10 * 5 + 6, GameCanvas.getInstance().getTick() % 10 * 3 + 4, 0, 360);
                screen.setColor(165, 230, 245);
                screen.drawArc(dropBurst.x - GameCanvas.getInstance().getTick() % 10 * 5 / 2 - camera.viewX - 1, dropBurst.y - GameCanvas.getInstance().getTick() % 10 * 3 / 2 - 1 - camera.viewY, GameCanvas.getInstance().getTick() % 10 * 5 + 2, GameCanvas.getInstance().getTick() % 10 * 3 + 2, 0, 360);
                screen.setColor(143, 223, 243);
                screen.drawArc(dropBurst.x - GameCanvas.getInstance().getTick() % 10 * 5 / 2 - camera.viewX - 2, dropBurst.y - GameCanvas.getInstance().getTick() % 10 * 3 / 2 - 2 - camera.viewY, GameCanvas.getInstance().getTick() % 10 * 5 + 4, GameCanvas.getInstance().getTick() % 10 * 3 + 4, 0, 360);
                screen.setColor(99, 211, 239);
                screen.drawArc(dropBurst.x - GameCanvas.getInstance().getTick() % 10 * 5 / 2 - camera.viewX - 3, dropBurst.y - GameCanvas.getInstance().getTick() % 10 * 3 / 2 - 3 - camera.viewY, GameCanvas.getInstance().getTick() % 10 * 5 + 6, GameCanvas.getInstance().getTick() % 10 * 3 + 6, 0, 360);
                screen.setColor(66, 202, 236);
                screen.drawArc(dropBurst.x - GameCanvas.getInstance().getTick() % 10 * 5 / 2 - camera.viewX - 4, dropBurst.y - GameCanvas.getInstance().getTick() % 10 * 3 / 2 - 4 - camera.viewY, GameCanvas.getInstance().getTick() % 10 * 5 + 8, GameCanvas.getInstance().getTick() % 10 * 3 + 8, 0, 360);
                screen.setColor(45, 196, 234);
                screen.drawArc(dropBurst.x - GameCanvas.getInstance().getTick() % 10 * 5 / 2 - camera.viewX - 5, dropBurst.y - GameCanvas.getInstance().getTick() % 10 * 3 / 2 - 5 - camera.viewY, GameCanvas.getInstance().getTick() % 10 * 5 + 10, GameCanvas.getInstance().getTick() % 10 * 3 + 10, 0, 360);
            }
        }

        // Pickups are walked from the end so that removing a dead one does not shift the elements
        // still to be visited.
        for (i = Resources.pickups.size() - 1; i >= 0; --i) {
            ((Pickup) Resources.pickups.elementAt(i)).render(screen, this);
            if (!((Pickup) Resources.pickups.elementAt(i)).alive) {
                Resources.pickups.removeElementAt(i);
            }
        }

        if (enemies != null) {
            for (i = 0; i < enemies.length; i++) {
                // Types 8, 3, 5 and 10 are drawn in other passes, type 1 is skipped when the hero
                // is drawn on top later, and kind 1 of type 2 was already drawn. Because enemies
                // is sorted by y, actors lower on the map are drawn over higher ones.
                if (enemies[i].type != 8 && enemies[i].type != 3 && enemies[i].type != 5 && enemies[i].type != 10) {
                    if (Resources.heroOnTop && enemies[i].type == 1) {
                        continue;
                    }
                    if (enemies[i].type == 2 && enemies[i].kind == 1) {
                        continue;
                    }
                    if (!enemies[i].removed && enemies[i].visible) {
                        enemies[i].draw(screen, camera.viewX, camera.viewY);
                    }
                }
            }
        }

        // These effect lists are walked backwards and each element draws itself with this context;
        // no element is removed in this method.
        for (i = Resources.stoneEffects.size() - 1; i >= 0; i--) {
            ((StoneEffect) Resources.stoneEffects.elementAt(i)).draw(screen, this);
        }

        for (i = Resources.effectTwoList.size() - 1; i >= 0; i--) {
            ((EffectTwo) Resources.effectTwoList.elementAt(i)).update(screen, this);
        }

        for (i = Resources.effectThreeList.size() - 1; i >= 0; i--) {
            ((EffectThree) Resources.effectThreeList.elementAt(i)).update(screen, this);
        }

        for (i = Resources.projectileEffects.size() - 1; i >= 0; i--) {
            ((ProjectileEffect) Resources.projectileEffects.elementAt(i)).draw(screen, this);
        }

        for (i = Resources.fireAttacks.size() - 1; i >= 0; i--) {
            ((FireAttack) Resources.fireAttacks.elementAt(i)).update(screen, this);
        }

        if (camera != null) {
            camera.paintForeground(screen);
        }

        if (enemies != null) {
            for (i = 0; i < enemies.length; i++) {
                // Types 8 and 3 are drawn after the map foreground, so they appear over it.
                if (enemies[i].type == 8 || enemies[i].type == 3) {
                    enemies[i].draw(screen, camera.viewX, camera.viewY);
                }
            }
        }

        ScreenEffects.shake(screen, 1);

        if (Resources.heroOnTop) {
            hero.draw(screen, camera.viewX, camera.viewY);
        }

        ScreenEffects.playAnimations(screen, this);

        // Hit marks are painted and marked inactive when their animation ends; their frames
        // advance only while unpaused, so marks freeze in place during the menu.
        for (i = Resources.hitMarks.size() - 1; i >= 0; i--) {
            HitMark hm = (HitMark) Resources.hitMarks.elementAt(i);
            if (hm.active && hm.anim != null) {
                hm.anim.paint(screen, hm.action, hm.x - camera.viewX, hm.y - camera.viewY, false);
                if (hm.anim.isFinished(hm.action)) {
                    hm.active = false;
                }

                if (!Resources.paused) {
                    hm.anim.nextFrame(hm.action);
                }
            }
        }

        for (i = Resources.bullets.size() - 1; i >= 0; --i) {
            ((Bullet) Resources.bullets.elementAt(i)).update(screen, this);
            if (!((Bullet) Resources.bullets.elementAt(i)).alive) {
                Resources.bullets.removeElementAt(i);
            }
        }

        for (i = Resources.damageTexts.size() - 1; i >= 0; --i) {
            FloatingText ft = (FloatingText) Resources.damageTexts.elementAt(i);
            if (ft.visible) {
                // Kinds 0, 1 and 5 draw their image whole. Kinds 2, 3, 4, 6 and 7 draw the value
                // as digits from a strip of ten equal glyphs, each a tenth of the image width.
                switch (ft.kind) {
                    case 0:
                    case 1:
                    case 5:
                        screen.drawImage(ft.image, ft.x - camera.viewX, ft.y - camera.viewY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 2:
                    case 3:
                        Tools.drawNumber(screen, ft.value, ft.x - camera.viewX, ft.y - camera.viewY, ft.image, ft.image.getWidth() / 10, ft.image.getHeight(), Graphics.TOP | Graphics.LEFT);
                        break;
                    case 4:
                        Tools.drawNumber(screen, ft.value, ft.x - camera.viewX, ft.y - camera.viewY, ft.image, ft.image.getWidth() / 10, ft.image.getHeight(), Graphics.TOP | Graphics.LEFT);
                        break;
                    case 6:
                    case 7:
                        Tools.drawNumber(screen, ft.value, ft.x - camera.viewX, ft.y - camera.viewY, ft.image, ft.image.getWidth() / 10, ft.image.getHeight(), Graphics.TOP | Graphics.LEFT);
                }

                if (!Resources.paused) {
                    // While life is 0 or more, a text drifts sideways by twice its direction and
                    // rises by its life, so it slows as life falls. Kinds 6 and 7 lose 2 life per
                    // frame, the others 3. Example: life 9 rises 9, 6, 3 and 0 pixels, then sits
                    // at -3 and hides at -6.
                    switch (ft.kind) {
                        case 0:
                        case 1:
                        case 5:
                            if (ft.life >= 0) {
                                ft.x += ft.direction << 1;
                                ft.y -= ft.life;
                            }
                            ft.life -= 3;
                            break;
                        case 2:
                        case 3:
                        case 4:
                            if (ft.life >= 0) {
                                ft.x += ft.direction << 1;
                                ft.y -= ft.life;
                            }
                            ft.life -= 3;
                            break;
                        case 6:
                        case 7:
                            if (ft.life >= 0) {
                                ft.x += ft.direction << 1;
                                ft.y -= ft.life;
                            }
                            ft.life -= 2;
                    }

                    if (ft.life <= -6) {
                        ft.visible = false;
                    }
                }
            }

            if (!((FloatingText) Resources.damageTexts.elementAt(i)).visible) {
                Resources.damageTexts.removeElementAt(i);
            }
        }

        int j;
        // Red tint over the whole screen while health is low
        if (hero.hp <= hero.getMaxHp() / 3) {
            for (i = 0; i <= GameCanvas.screenWidth() / redOverlay.getWidth(); ++i) {
                for (j = 0; j <= GameCanvas.screenHeight() / redOverlay.getHeight(); ++j) {
                    screen.drawImage(redOverlay, redOverlay.getWidth() * i, redOverlay.getHeight() * j, Graphics.TOP | Graphics.LEFT);
                }
            }
        }

        ScreenEffects.drawFade(screen, GameCanvas.screenWidth(), GameCanvas.screenHeight());
        if (enemies != null) {
            for (i = 0; i < enemies.length; i++) {
                // Type 10 actors come after the fade, so a fade does not darken them.
                if (enemies[i].type == 10) {
                    enemies[i].draw(screen, camera.viewX, camera.viewY);
                }
            }
        }

        if (ScreenEffects.letterbox) {
            screen.setColor(0);
            screen.fillRect(0, 0, GameCanvas.screenWidth(), ScreenEffects.letterboxHeight);
            screen.fillRect(0, GameCanvas.screenHeight() - ScreenEffects.letterboxHeight, GameCanvas.screenWidth(), ScreenEffects.letterboxHeight);
        }

        // The whole HUD is hidden while a map script runs. The upper part is drawn only when the
        // hero is below y 60, and the lower part only when the hero is more than 40 pixels above
        // the map bottom.
        if (!hero.script.isRunning()) {
            if (hero.y > 60) {
                if (minimapEnabled && !ScreenEffects.letterbox) {
                    // The minimap is drawn only on maps with no background image. Dots scale map
                    // positions by 29/mapWidth and 29/mapHeight into the 30-pixel box; type 1
                    // actors get one colour, and active visible foes and type 6 actors another.
                    if (background == null) {
                        screen.setColor(251, 189, 106);
                        screen.drawRect(GameCanvas.screenWidth() - 31 - 2 + -1, 1, minimapImage.getWidth() + 2 - 1, minimapImage.getHeight() + 2 - 1);
                        screen.drawImage(minimapImage, GameCanvas.screenWidth() - 31 - 2 + 0, 2, 0);

                        for (i = 0; i < enemies.length; ++i) {
                            if (enemies[i].type == 1) {
                                screen.setColor(16711680);
                                screen.fillRect(29 * enemies[i].x / camera.mapWidth + (GameCanvas.screenWidth() - 31 - 2 + 0), 29 * enemies[i].y / camera.mapHeight + (2 + 0), 2, 2);
                            } else if ((enemies[i].type == 2 && enemies[i].kind != 1 && !enemies[i].removed && enemies[i].enabled) || enemies[i].type == 6) {
                                if (enemies[i].active) {
                                    screen.setColor(65280);
                                    screen.fillRect(29 * enemies[i].x / camera.mapWidth + (GameCanvas.screenWidth() - 31 - 2 + 0), 29 * enemies[i].y / camera.mapHeight + (2 + 0), 2, 2);
                                }
                            }
                        }

                        // Region lines use a factor of 30 instead of 29 and switch colour every
                        // five ticks: tick modulo 10 from 0 to 4 gives one colour, 5 to 9 the
                        // other.
                        for (i = 0; i < minimapLines.length; i += 4) {
                            if (GameCanvas.getInstance().getTick() % 10 <= 4) {
                                screen.setColor(0);
                            } else {
                                screen.setColor(128, 255, 255);
                            }
                            screen.drawLine(30 * minimapLines[i + 0] / camera.mapWidth + (GameCanvas.screenWidth() - 31 - 2 + 0), 30 * minimapLines[i + 1] / camera.mapHeight + (2 + 0), 30 * minimapLines[i + 2] / camera.mapWidth + (GameCanvas.screenWidth() - 31 - 2 + 0), 30 * minimapLines[i + 3] / camera.mapHeight + (2 + 0));
                        }
                    }

                    screen.setColor(4064273);
                    screen.fillRect(36, 13, 91, 3);
                    screen.fillRect(36, 21, 91, 3);
                    screen.fillRect(36, 30, 80, 3);

                    // Bar length is proportional to the value: health and mana fill up to 91
                    // pixels, experience up to 80. Example: 50 of 200 health gives 91*50/200 = 22
                    // pixels.
                    screen.setColor(203, 21, 0);
                    screen.fillRect(36, 13, 91 * hero.hp / hero.getMaxHp(), 3);

                    screen.setColor(0, 173, 158);
                    screen.fillRect(36, 21, 91 * hero.mp / hero.getMaxMp(), 3);

                    screen.setColor(255, 132, 0);
                    screen.fillRect(36, 30, 80 * hero.exp / hero.expToNext, 3);

                    screen.drawImage(frameImage, 32, 10, Graphics.TOP | Graphics.LEFT);

                    // The portrait plays the hit action once, then returns to action 0. Its frames
                    // advance whenever this part of the HUD is drawn, even while paused.
                    portrait.paint(screen, portraitAction, 0, 0, false);
                    if (portrait.isFinished(portraitAction)) {
                        portraitAction = 0;
                    }
                    portrait.nextFrame(portraitAction);

                    Tools.drawNumber(screen, hero.level, 34, 42, Resources.numberImage, Resources.numberImage.getWidth() / 10, Resources.numberImage.getHeight(), Graphics.TOP | Graphics.HCENTER);
                    screen.drawRegion(Resources.statusImage, 0, 0, Resources.statusImage.getWidth(), Resources.statusImage.getHeight() / 4, Sprite.TRANS_NONE, 0, 40, Graphics.TOP | Graphics.LEFT);
                    screen.drawImage(menuIcon, 36, 1, Graphics.TOP | Graphics.LEFT);
                    Tools.drawNumber(screen, hero.gold, 48, 0, Resources.numberImage,
                            Resources.numberImage.getWidth() / 10, Resources.numberImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                }

                // The boss bar needs positive health and a non-zero maximum, so the division is
                // safe from a maximum of 0. Example: 300 of 1200 fills 140*300/1200 = 35 pixels.
                if (Resources.bossHp > 0 && Resources.bossMaxHp != 0) {
                    screen.setColor(62, 4, 17);
                    screen.fillRect(GameCanvas.screenWidth() - 165, 41, 140, 4);
                    screen.setColor(203, 21, 0);
                    screen.fillRect(GameCanvas.screenWidth() - 165, 41, 140 * Resources.bossHp / Resources.bossMaxHp, 4);
                    screen.drawImage(bossBarImage, GameCanvas.screenWidth(), 37, Graphics.TOP | Graphics.RIGHT);
                }
            }

            if (hero.y < camera.mapHeight - 40) {
                screen.drawRegion(cornerImage, 0, 0, cornerImage.getWidth(), cornerImage.getHeight(), Sprite.TRANS_NONE, 5, GameCanvas.screenHeight() - 25, Graphics.BOTTOM | Graphics.LEFT);
                screen.drawRegion(cornerImage, 0, 0, cornerImage.getWidth(), cornerImage.getHeight(), Sprite.TRANS_MIRROR, GameCanvas.screenWidth() - 5, GameCanvas.screenHeight() - 25, Graphics.BOTTOM | Graphics.RIGHT);

                // A slot value is used both as the frame in the 12-frame props image and as the
                // index into hero.items for the count, so a slot of 0 or more must have a matching
                // element in items.
                if (hero.leftItemSlot >= 0) {
                    screen.drawRegion(Resources.propsImage, hero.leftItemSlot * Resources.propsImage.getWidth() / 12, 0, Resources.propsImage.getWidth() / 12, Resources.propsImage.getHeight(), Sprite.TRANS_NONE, 9, GameCanvas.screenHeight() - 29, Graphics.BOTTOM | Graphics.LEFT);
                    Tools.drawNumber(screen, ((Goods) hero.items.elementAt(hero.leftItemSlot)).count, 25, GameCanvas.screenHeight() - 39, Resources.numberImage, Resources.numberImage.getWidth() / 10, Resources.numberImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                }

                if (hero.rightItemSlot >= 0) {
                    screen.drawRegion(Resources.propsImage, hero.rightItemSlot * Resources.propsImage.getWidth() / 12, 0, Resources.propsImage.getWidth() / 12, Resources.propsImage.getHeight(), Sprite.TRANS_NONE, GameCanvas.screenWidth() - 9, GameCanvas.screenHeight() - 29, Graphics.BOTTOM | Graphics.RIGHT);
                    Tools.drawNumber(screen, ((Goods) hero.items.elementAt(hero.rightItemSlot)).count, GameCanvas.screenWidth() - 25, GameCanvas.screenHeight() - 39, Resources.numberImage, Resources.numberImage.getWidth() / 10, Resources.numberImage.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
                }

                // skillButtonImage is cut into five equal frames. Frame 2 or 3 (by class) marks
                // the special skill, frame 4 the cooldown skill, and frames 0 and 1 the two bought
                // skills; the digits 7, 9, 1 and 3 are drawn beside them.
                if (hero.specialSkillOwned == 1) {
                    if (hero.classType == 0) {
                        screen.drawRegion(skillButtonImage, 2 * skillButtonImage.getWidth() / 5, 0, skillButtonImage.getWidth() / 5, skillButtonImage.getHeight(), Sprite.TRANS_NONE, (GameCanvas.screenWidth() >> 1) - 51, GameCanvas.screenHeight() - 5, Graphics.BOTTOM | Graphics.LEFT);
                    } else {
                        screen.drawRegion(skillButtonImage, 3 * skillButtonImage.getWidth() / 5, 0, skillButtonImage.getWidth() / 5, skillButtonImage.getHeight(), Sprite.TRANS_NONE, (GameCanvas.screenWidth() >> 1) - 51, GameCanvas.screenHeight() - 5, Graphics.BOTTOM | Graphics.LEFT);
                    }
                    Tools.drawNumber(screen, 7, (GameCanvas.screenWidth() >> 1) - 45, GameCanvas.screenHeight() - 30, Resources.numberImage, Resources.numberImage.getWidth() / 10, Resources.numberImage.getHeight(), Graphics.TOP | Graphics.RIGHT);
                } else {
                    screen.drawRegion(skillButtonImage, 2 * skillButtonImage.getWidth() / 5, 0, skillButtonImage.getWidth() / 5, skillButtonImage.getHeight(), Sprite.TRANS_NONE, (GameCanvas.screenWidth() >> 1) - 51, GameCanvas.screenHeight() - 5, Graphics.BOTTOM | Graphics.LEFT);
                }
                if (!Resources.rageMode && !Resources.heroOnTop) {
                    screen.drawRegion(skillButtonImage, 4 * skillButtonImage.getWidth() / 5, 0, skillButtonImage.getWidth() / 5, skillButtonImage.getHeight(), Sprite.TRANS_NONE, (GameCanvas.screenWidth() >> 1) - 25, GameCanvas.screenHeight() - 5, Graphics.BOTTOM | Graphics.LEFT);
                    screen.setColor(0);
                    // Cooldown shade over the skill button
                    screen.fillRect((GameCanvas.screenWidth() >> 1) - 25 + 2, GameCanvas.screenHeight() - 5 - 2 - 20 + 1, 20 - (Resources.cooldownTimes[hero.skillType] - (hero.cooldown > 0 ? hero.cooldown : 0)) * 20 / Resources.cooldownTimes[hero.skillType], 20 - 1);
                    Tools.drawNumber(screen, 9, (GameCanvas.screenWidth() >> 1) - 19, GameCanvas.screenHeight() - 30, Resources.numberImage, Resources.numberImage.getWidth() / 10, Resources.numberImage.getHeight(), Graphics.TOP | Graphics.RIGHT);
                }
                if (hero.skillOneOwned == 1 && Resources.skillOneEnabled) {
                    screen.drawRegion(skillButtonImage, 0, 0, skillButtonImage.getWidth() / 5, skillButtonImage.getHeight(), Sprite.TRANS_NONE, (GameCanvas.screenWidth() >> 1) + 1, GameCanvas.screenHeight() - 5, Graphics.BOTTOM | Graphics.LEFT);
                    Tools.drawNumber(screen, 1, (GameCanvas.screenWidth() >> 1) + 7, GameCanvas.screenHeight() - 30, Resources.numberImage, Resources.numberImage.getWidth() / 10, Resources.numberImage.getHeight(), Graphics.TOP | Graphics.RIGHT);
                }

                if (hero.skillTwoOwned == 1 && Resources.skillTwoEnabled) {
                    screen.drawRegion(skillButtonImage, skillButtonImage.getWidth() / 5, 0, skillButtonImage.getWidth() / 5, skillButtonImage.getHeight(), Sprite.TRANS_NONE, (GameCanvas.screenWidth() >> 1) + 1 + 26, GameCanvas.screenHeight() - 5, Graphics.BOTTOM | Graphics.LEFT);
                    Tools.drawNumber(screen, 3, (GameCanvas.screenWidth() >> 1) + 33, GameCanvas.screenHeight() - 30, Resources.numberImage, Resources.numberImage.getWidth() / 10, Resources.numberImage.getHeight(), Graphics.TOP | Graphics.RIGHT);
                }
            }
        }

        // The normal overlay shows unless the menu is open, paused and past the intro. Otherwise
        // the shop menu draws with its own soft-key labels, or, if it is null, it is rebuilt and
        // appears on the next frame.
        if (!Resources.menuOpen || countdown >= 0 || !Resources.paused) {
            if (Resources.noticeTimer > 0) {
                --Resources.noticeTimer;
                // Because subtraction binds tighter than the shift, the notice box is centred
                // horizontally as (screen width - text width - 40) / 2 and raised by a sixth of
                // the screen height. noticeTimer counts down once per drawn frame.
                drawDialog(screen, Resources.dialogCornerImage, GameCanvas.screenWidth() - FontHolder.font.stringWidth(Resources.noticeText) - 40 >> 1, (GameCanvas.screenHeight() - FontHolder.font.getHeight() - 10 >> 1) - GameCanvas.screenHeight() / 6, FontHolder.font.stringWidth(Resources.noticeText) + 40, FontHolder.font.getHeight() + 10, Resources.noticeText);
            }

            // Message bars paint themselves and are dropped once their life reaches 0 or less,
            // walking backwards so that removal is safe.
            for (i = messages.size() - 1; i >= 0; --i) {
                ((MessageBar) messages.elementAt(i)).paint(screen);
                if (((MessageBar) messages.elementAt(i)).life <= 0) {
                    messages.removeElementAt(i);
                }
            }

            if (countdown >= 0) {
                // The intro dialog spans the screen width minus 20, which puts it 10 pixels from
                // each side.
                drawDialog(screen, Resources.dialogCornerImage, GameCanvas.screenWidth() - (GameCanvas.screenWidth() - 20) >> 1, (GameCanvas.screenHeight() - FontHolder.font.getHeight() - 10 >> 1) - GameCanvas.screenHeight() / 6, GameCanvas.screenWidth() - 20, FontHolder.font.getHeight() + 10, message);
            }

            if (hud != null) {
                hud.paint(screen);
            }

            if (!hero.script.isRunning()) {
                // Each label is drawn four times, one pixel off in each direction, in the outline
                // colour, and then once in white on top, which gives it an outline.
                screen.setColor(Resources.outlineColor);
                screen.drawString("菜单", 6, GameCanvas.screenHeight() - 5, Graphics.BASELINE | Graphics.LEFT);
                screen.drawString("菜单", 4, GameCanvas.screenHeight() - 5, Graphics.BASELINE | Graphics.LEFT);
                screen.drawString("菜单", 5, GameCanvas.screenHeight() - 5 + 1, Graphics.BASELINE | Graphics.LEFT);
                screen.drawString("菜单", 5, GameCanvas.screenHeight() - 5 - 1, Graphics.BASELINE | Graphics.LEFT);
                screen.setColor(16777215);
                screen.drawString("菜单", 5, GameCanvas.screenHeight() - 5, Graphics.BASELINE | Graphics.LEFT);
                screen.setColor(Resources.outlineColor);
                screen.drawString("商城", GameCanvas.screenWidth() - 5 + 1, GameCanvas.screenHeight() - 5, Graphics.BASELINE | Graphics.RIGHT);
                screen.drawString("商城", GameCanvas.screenWidth() - 5 - 1, GameCanvas.screenHeight() - 5, Graphics.BASELINE | Graphics.RIGHT);
                screen.drawString("商城", GameCanvas.screenWidth() - 5, GameCanvas.screenHeight() - 5 + 1, Graphics.BASELINE | Graphics.RIGHT);
                screen.drawString("商城", GameCanvas.screenWidth() - 5, GameCanvas.screenHeight() - 5 - 1, Graphics.BASELINE | Graphics.RIGHT);
                screen.setColor(16777215);
                screen.drawString("商城", GameCanvas.screenWidth() - 5, GameCanvas.screenHeight() - 5, Graphics.BASELINE | Graphics.RIGHT);
            }
        } else if (dialog != null) {
            dialog.paint(screen, this);

            screen.setColor(Resources.outlineColor);
            screen.drawString("确定", 6, GameCanvas.screenHeight() - 5, Graphics.BASELINE | Graphics.LEFT);
            screen.drawString("确定", 4, GameCanvas.screenHeight() - 5, Graphics.BASELINE | Graphics.LEFT);
            screen.drawString("确定", 5, GameCanvas.screenHeight() - 5 + 1, Graphics.BASELINE | Graphics.LEFT);
            screen.drawString("确定", 5, GameCanvas.screenHeight() - 5 - 1, Graphics.BASELINE | Graphics.LEFT);
            screen.setColor(16777215);
            screen.drawString("确定", 5, GameCanvas.screenHeight() - 5, Graphics.BASELINE | Graphics.LEFT);
            screen.setColor(Resources.outlineColor);
            screen.drawString("返回", GameCanvas.screenWidth() - 5 + 1, GameCanvas.screenHeight() - 5, Graphics.BASELINE | Graphics.RIGHT);
            screen.drawString("返回", GameCanvas.screenWidth() - 5 - 1, GameCanvas.screenHeight() - 5, Graphics.BASELINE | Graphics.RIGHT);
            screen.drawString("返回", GameCanvas.screenWidth() - 5, GameCanvas.screenHeight() - 5 + 1, Graphics.BASELINE | Graphics.RIGHT);
            screen.drawString("返回", GameCanvas.screenWidth() - 5, GameCanvas.screenHeight() - 5 - 1, Graphics.BASELINE | Graphics.RIGHT);
            screen.setColor(16777215);
            screen.drawString("返回", GameCanvas.screenWidth() - 5, GameCanvas.screenHeight() - 5, Graphics.BASELINE | Graphics.RIGHT);
        } else {
            dialog = new ShopMenu(menuBackground);
        }

        // The transition is drawn last so it covers everything. It is set to null once finished,
        // which opens the update and dispose gates.
        if (transition != null) {
            if (!transition.isFinished()) {
                transition.draw(screen);
            } else {
                transition = null;
            }
        }
    }

    /**
     * Releases animations and drops stage images and effect lists so the next stage starts from
     * empty; the lists of animated effects release each element's animation, and every list is
     * emptied and replaced with a new empty Vector.
     */
    public final void reset() {
        menuIcon = null;
        redOverlay = null;
        ScreenEffects.shaking = false;
        Resources.bossMaxHp = 0;
        if (minimapImage != null) minimapImage = null;
        frameImage = null;
        portrait.release();
        portrait = null;

        // The hero's script is stopped before the reference is dropped, so no script step runs
        // against a stage that is being taken down.
        hero.script.stop();
        hero = null;

        // Each actor type releases the graphics it owns: type 1 its four animations, after which
        // it is marked uninitialised; type 2 its body and part animations and its path; types 6 to
        // 9 their animation; types 3, 4, 5 and 10 only drop their image.
        for (int i = 0; i < enemies.length; ++i) {
            switch (enemies[i].type) {
                case 1:
                    enemies[i].anim.release();
                    enemies[i].skillAnim.release();
                    enemies[i].skillAnim = null;
                    if (enemies[i].extraAnim != null) enemies[i].extraAnim.release();
                    enemies[i].extraAnim = null;
                    enemies[i].effectAnim.release();
                    enemies[i].initialized = false;
                    break;
                case 2:
                    enemies[i].anim.release();
                    enemies[i].partAnim.release();
                    enemies[i].path = null;
                    break;
                case 3:
                case 4:
                case 5:
                case 10:
                    enemies[i].image = null;
                    break;
                case 6:
                case 7:
                    enemies[i].anim.release();
                    break;
                case 8:
                case 9:
                    enemies[i].anim.release();
            }
        }

        // The shared Resources.actors is cleared together with the local reference, since init
        // took the array from there.
        enemies = null;
        Resources.actors = null;

        if (camera != null) camera.release();
        if (hud != null) {
            hud.release();
            hud = null;
        }

        message = null;
        background = null;

        // Animated hit marks release their animation before the list is replaced; the same is done
        // below for the stone, second, third, projectile and fire effect lists.
        for (int i = 0; i < Resources.hitMarks.size(); ++i) {
            ((HitMark) Resources.hitMarks.elementAt(i)).anim.release();
        }
        Resources.hitMarks.removeAllElements();
        Resources.hitMarks = null;
        Resources.hitMarks = new Vector();

        Resources.bullets.removeAllElements();
        Resources.bullets = null;
        Resources.bullets = new Vector();

        Resources.damageTexts.removeAllElements();
        Resources.damageTexts = null;
        Resources.damageTexts = new Vector();

        Resources.pickups.removeAllElements();
        Resources.pickups = null;
        Resources.pickups = new Vector();

        for (int i = 0; i < Resources.stoneEffects.size(); ++i) {
            ((StoneEffect) Resources.stoneEffects.elementAt(i)).animation.release();
        }
        Resources.stoneEffects.removeAllElements();
        Resources.stoneEffects = null;
        Resources.stoneEffects = new Vector();

        for (int i = 0; i < Resources.effectTwoList.size(); ++i) {
            ((EffectTwo) Resources.effectTwoList.elementAt(i)).anim.release();
        }
        Resources.effectTwoList.removeAllElements();
        Resources.effectTwoList = null;
        Resources.effectTwoList = new Vector();

        for (int i = 0; i < Resources.effectThreeList.size(); ++i) {
            ((EffectThree) Resources.effectThreeList.elementAt(i)).anim.release();
        }
        Resources.effectThreeList.removeAllElements();
        Resources.effectThreeList = null;
        Resources.effectThreeList = new Vector();

        for (int i = 0; i < Resources.projectileEffects.size(); ++i) {
            ((ProjectileEffect) Resources.projectileEffects.elementAt(i)).animation.release();
        }
        Resources.projectileEffects.removeAllElements();
        Resources.projectileEffects = null;
        Resources.projectileEffects = new Vector();

        for (int i = 0; i < Resources.fireAttacks.size(); ++i) {
            ((FireAttack) Resources.fireAttacks.elementAt(i)).anim.release();
        }
        Resources.fireAttacks.removeAllElements();
        Resources.fireAttacks = null;
        Resources.fireAttacks = new Vector();

        // The message list is replaced with an empty one, so the object can still take messages
        // after a reset.
        messages.removeAllElements();
        messages = null;
        messages = new Vector();
        imageCache.clear();
        imageCache = null;

        Resources.bossStarted = false;
        if (dropBurst != null) {
            dropBurst.active = false;
            dropBurst = null;
        }
        Resources.stageImage1 = null;
        Resources.stageImage2 = null;
        Resources.stageImage3 = null;
        Resources.stageImage4 = null;
        Resources.dialogCornerImage = null;
        Resources.panelBackground = null;
        Resources.numLostHpImage = null;
        Resources.numBlastHitImage = null;
        Resources.myselfLostHpImage = null;
        Resources.dodgeImage = null;
        Resources.myselfHpImage = null;
        Resources.myselfSpImage = null;
        Resources.invalidImage = null;
        Resources.levelUpImage = null;
        Resources.numberImage = null;
        Resources.skillIconsImage = null;
        Resources.statusImage = null;
        menuBackground = null;
        cornerImage = null;
        bossBarImage = null;
        Resources.propsImage = null;
        minimapLines = null;
        dialog = null;
        // Asks the VM to collect the stage's released images and animations before the next stage
        // loads.
        System.gc();
    }

    public final MapView getCamera() {
        return this.camera;
    }

    // Shell sort by y so that lower actors are drawn later
    private void sortByY(Actor[] actors) {
        if (actors == null) {
            return;
        }
        // The bound is one past the array length and every access subtracts one, so indices run
        // 0..length-1; the inner loop starts at pos = i - step and only compares while pos >=
        // step, which in the final pass (step 1) still reaches the pair at index 0, so the result
        // is fully sorted. Example: 3 actors gives len 4, steps 2 then 1.
        int len = actors.length + 1;

        int step;
        for (step = len / 2; step > 0; step /= 2) {
            int i;
            for (i = step; i < len; ++i) {
                int pos = i - step;
                while (pos >= step) {
                    Actor first = actors[pos - 1];
                    Actor second = actors[pos + step - 1];
                    if ((first.y < second.y ? -1 : first.y > second.y ? 1 : 0) > 0) {
                        Actor temp = actors[pos - 1];
                        actors[pos - 1] = actors[pos + step - 1];
                        actors[pos + step - 1] = temp;
                        pos -= step;
                        continue;
                    }
                    // Setting pos to zero ends the while loop because the pair is already in
                    // order; smaller indices are sorted from earlier iterations.
                    pos = 0;
                }
            }
        }

        // Actor indices move while sorting, so when a script runs, actorIndex is pointed at the
        // first focused actor; if none is focused it is left unchanged. This reads the enemies
        // field rather than the parameter, and every call here passes enemies.
        if (hero.script.isRunning()) {
            for (int i = 0; i < enemies.length; ++i) {
                if (enemies[i].focused) {
                    ScreenEffects.actorIndex = i;
                    return;
                }
            }
        }
    }

    /**
     * Stores the map to enter and then switches through scene 3.
     */
    public static void switchScene(int mapId) {
        // The target map id is stored in Resources first, so the scene that changeScene switches
        // to can read it.
        Resources.targetMapId = mapId;
        SceneManager.instance.changeScene((byte) 3, true);
    }

    /**
     * Draws a framed box with centred, outlined text. The tiled background is clipped to the box,
     * two borders and four rotated corners follow, and the clip is reset to the full screen at the
     * end. Resources.panelBackground must be loaded. Example: a 200-wide box over a 64-wide tile
     * draws 200/64+1 = 4 columns.
     */
    public static void drawDialog(Graphics screen, Image corner, int x, int y, int width, int height, String text) {
        screen.setClip(x, y, width, height);

        for (int i = 0; i < width / Resources.panelBackground.getWidth() + 1; ++i) {
            for (int j = 0; j < height / Resources.panelBackground.getHeight() + 1; ++j) {
                screen.drawImage(Resources.panelBackground, x + i * Resources.panelBackground.getWidth(), y + j * Resources.panelBackground.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
        }

        screen.setColor(398099);
        screen.drawRect(x, y, width - 1, height - 1);

        screen.setColor(251, 189, 106);
        screen.drawRect(x + 1, y + 1, width - 3, height - 3);

        screen.drawRegion(corner, 0, 0, corner.getWidth(), corner.getHeight(), Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
        screen.drawRegion(corner, 0, 0, corner.getWidth(), corner.getHeight(), Sprite.TRANS_ROT90, x + width, y, Graphics.TOP | Graphics.RIGHT);
        screen.drawRegion(corner, 0, 0, corner.getWidth(), corner.getHeight(), Sprite.TRANS_ROT180, x + width, y + height, Graphics.BOTTOM | Graphics.RIGHT);
        screen.drawRegion(corner, 0, 0, corner.getWidth(), corner.getHeight(), Sprite.TRANS_ROT270, x, y + height, Graphics.BOTTOM | Graphics.LEFT);

        screen.setColor(Resources.outlineColor);
        // The text top sits at (height - font height) / 2 inside the box; the four offset copies
        // form the outline under the white copy.
        screen.drawString(text, x + (width >> 1) + 1, y + (height - FontHolder.font.getHeight() >> 1), Graphics.TOP | Graphics.HCENTER);
        screen.drawString(text, x + (width >> 1) - 1, y + (height - FontHolder.font.getHeight() >> 1), Graphics.TOP | Graphics.HCENTER);
        screen.drawString(text, x + (width >> 1), y + (height - FontHolder.font.getHeight() >> 1) + 1, Graphics.TOP | Graphics.HCENTER);
        screen.drawString(text, x + (width >> 1), y + (height - FontHolder.font.getHeight() >> 1) - 1, Graphics.TOP | Graphics.HCENTER);

        screen.setColor(0xffffff);
        screen.drawString(text, x + (width >> 1), y + (height - FontHolder.font.getHeight() >> 1), Graphics.TOP | Graphics.HCENTER);

        screen.setClip(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
    }

    /**
     * Returns the cached image for a path, or loads it with Tools.loadImage and caches the result.
     * A failed load prints the exception, caches null and returns null, so callers must accept a
     * null image.
     */
    private Image loadImage(String filename) {
        Image img = null;
        if (imageCache.containsKey(filename)) {
            img = (Image) imageCache.get(filename);
        } else {
            try {
                img = Tools.loadImage(filename);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            imageCache.put(filename, img);
        }
        return img;
    }

    /**
     * Existing bars move up by one font height to make room for the new one at the bottom. The
     * list is then trimmed from the oldest end while it holds 4 or more, so at most three bars
     * remain. Example: three bars plus a new one drops the oldest.
     */
    public final void addMessage(String msg) {
        for (int i = 0; i < messages.size(); ++i) {
            ((MessageBar) messages.elementAt(i)).y -= FontHolder.font.getHeight();
        }

        messages.addElement(new MessageBar(msg));
        while (messages.size() >= 4) {
            messages.removeElementAt(0);
        }
    }

    /**
     * Opens the payment popup for a given kind. Keys and the last key code are cleared first so
     * the press that triggered the popup is not read by it, paymentDone is reset, and popupType is
     * kept for the callbacks. If building the panel throws, popupOpen stays false and play
     * continues.
     */
    public final void showPopup(int type) {
        try {
        	GameCanvas.clearKeys();
            Resources.lastKeyCode = 0;
            Resources.paymentDone = false;
            this.popup = new SmsOrderPanel(GameCanvas.screenWidth(), GameCanvas.screenHeight(), -1, -2, -6, -7, this);
            this.popup.loadSmsState(type);
            this.popupType = type;
            this.popupOpen = true;
            if (MainMenu.soundOn) {
                GameCanvas.getInstance().stopMusic();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Closes the popup, unpauses, closes the menu, drops the shop menu so render rebuilds it,
     * unlocks input and resumes the stage music. Kind 1 then clears activation and switches to
     * scene 2; kind 8, the death popup, turns off revival and switches to scene 8; other kinds
     * just return to play.
     */
    public final void onPaymentCancelled() {
        this.popupOpen = false;
        GameCanvas.clearKeys();
        Resources.menuOpen = false;
        Resources.paused = false;
        dialog = null;
        GameCanvas.getInstance().setInputLocked(false);
        if (MainMenu.soundOn) {
            GameCanvas.getInstance().playMusic(Resources.musicPath, -1);
        }
        switch (popupType) {
            case 1:
                Resources.gameActivated = false;
                Resources.paymentDone = true;
                SceneManager.instance.changeScene((byte) 2, true);
                break;
            case 8:
                Resources.canRevive = false;
                SceneManager.instance.changeScene((byte) 8, true);
                break;
        }
    }

    public final void onPaymentSuccess() {
        // Grants what the popup kind stands for, then runs the same closing steps as a cancel but
        // with no scene change. Kind 2 needs hero.recipes to hold at least 33 entries, since
        // recipes 30 to 32 are marked and applied.
        switch (popupType) {
            case 1:
            	System.out.println("in====================");
                Resources.gameActivated = true;
                Resources.paymentDone = true;
                Resources.getInstance().saveRecord();
                break;
            case 2:
                ((Recipe) hero.recipes.elementAt(30)).status = 1;
                ((Recipe) hero.recipes.elementAt(31)).status = 1;
                ((Recipe) hero.recipes.elementAt(32)).status = 1;
                hero.applyRecipe(30);
                hero.applyRecipe(31);
                hero.applyRecipe(32);
                break;
            case 3:
                hero.skillTwoOwned = 1;
                break;
            case 4:
                hero.skillOneOwned = 1;
                hero.skillOneLevel = 1;
                break;
            case 5:
                hero.gold += 50000;
                break;
            case 6:
                for (int i = 0; i < 10; ++i) {
                    hero.levelUp();
                }
                hero.gold += 1000;
                break;
            case 7:
                hero.credits += 5000;
                break;
            case 8:
                // The death popup: three level-ups, a revive, a standing pose that matches the
                // facing direction, and 20 ticks of invincibility, which dispose counts down once
                // per unpaused tick and which keeps enemy attacks from landing until it runs out.
                for (int i = 0; i < 3; ++i) {
                    hero.levelUp();
                }
                hero.revive();

                switch (hero.direction) {
                    case 1:
                        hero.action = 0;
                        break;
                    case 2:
                        hero.action = hero.standUpAction;
                        break;
                    case 3:
                        hero.action = hero.standRightAction;
                        break;
                    case 4:
                        hero.action = hero.standLeftAction;
                }
                Resources.invincibleTimer = 20;
        }

        this.popupOpen = false;
        GameCanvas.clearKeys();
        Resources.menuOpen = false;
        Resources.paused = false;
        dialog = null;
        GameCanvas.getInstance().setInputLocked(false);
        if (MainMenu.soundOn) {
            GameCanvas.getInstance().playMusic(Resources.musicPath, -1);
        }
    }

    /**
     * A failed payment is handled exactly like a cancel, including the scene switch for kinds 1
     * and 8.
     */
    public final void onPaymentFailed() {
        onPaymentCancelled();
    }
}
