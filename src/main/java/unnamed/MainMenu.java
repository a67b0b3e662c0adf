/*
 * Runs the game's title scene in three stages kept in the static state field: a prompt that asks
 * whether to play music, an opening animation, and then the menu with its load, settings, help and
 * about pages. update reads keys for the current stage. On the menu, the label stored at pageIndex
 * picks the page, and focusIndex picks the item to act on. render draws the same stage and also
 * drives it: each painted frame moves the opening's phase and positions, and on the menu it plays
 * the lantern animation and sets confirmReady, which update needs before it will move or confirm.
 * init must run before the first update or render, and reset frees what init loaded. Because
 * state, animState and soundLabels are static, a new instance carries on from where the last one
 * stopped.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import main.Main;

/**
 * 主菜单场景
 */
public final class MainMenu implements Scene {

	/**
	 * Replaced in init by the addMenuLink value from /sys/m.ps. openUrl receives it when the
	 * confirmed item has no branch of its own.
	 */
	private String homeUrl = "www.baidu.com";
	
	/**
	 * Labels read from /menu/menu.ps, followed by any addMenu entries. update and render choose
	 * branches by comparing these strings, so the labels in the file must match the literals in
	 * this class. The main menu is handled only while the item at pageIndex is "开始游戏", and the way
	 * back to it (pageIndex 0) relies on the file listing that label first.
	 */
	private String[] menuItems;

	private TextPanel helpPanel = null;

	/**
	 * Static copy of the help text, set in init. reset drops the panel but leaves this field as it
	 * is.
	 */
	public static String helpText = null;
	
	private TextPanel aboutPanel = null;

	/**
	 * Index in menuItems of the highlighted item. It wraps at both ends, and it picks both the
	 * action taken on confirm and the icon drawn beside the lantern.
	 */
	private int focusIndex;

	/**
	 * Index in menuItems of the item whose page is shown. 0 is the main menu as long as the first
	 * item is "开始游戏". Each sub-page sets it back to 0 to return.
	 */
	private int pageIndex = 0;
	
	/**
	 * Single settings row. Its text doubles as the music state, because the toggle tests it
	 * against "音乐：开" rather than reading soundOn. Being static, the label carries over to later
	 * instances.
	 */
	private static String[] soundLabels = new String[] { "音乐：开" };
	
	/**
	 * Set next to soundLabels on every prompt answer and every toggle. It starts false until the
	 * prompt is answered.
	 */
	public static boolean soundOn = false;

	/**
	 * Cycles through soundLabels, which holds one row, so it stays at 0 and the toggle always
	 * lands on case 0.
	 */
	private int settingIndex = 0; // 控制指针

	/**
	 * Selected save slot on the load page, 0 or 1. Moving up or down wraps between the two.
	 */
	private int recordIndex = 0;

	/**
	 * Third value of state, after GAME_SELSOUND (0) and GAME_CONTINUE (1). It is an int compared
	 * against the byte state, so the three values must stay distinct.
	 */
	private static final int SHOW_MENU = 2; //显示菜单

	//游戏选项

	private static final int MENU_GAME_START = 0; //开始游戏

	/**
	 * Index of the load item in the list read from the file. init starts the focus on it when a
	 * save exists and removes it from the list when none does.
	 */
	private static final int MENU_GAME_CONTINUE = 1; //读取游戏

	/**
	 * Strip of six equal icon cells. Render picks a cell by the focused label, in the order start,
	 * load, settings, help, about, exit.
	 */
	private Image menuItemsImage; //菜单选项图

	/**
	 * Icon for any focused item that has no cell in menuItemsImage. It is loaded only when
	 * /sys/m.ps lists extra items.
	 */
	private Image otherMenuImage; //附加菜单

	/**
	 * Music hint wrapped to the screen width minus 20 and drawn under the prompt, one font height
	 * per line.
	 */
	private String[] hintLines; //提示信息行
	
	/**
	 * Lantern animation. During the opening, channel 0 advances each frame and channel 1 plays in
	 * the last step; on the menu it plays the channel held in animState.
	 */
	private Animation lanternAnim;

	/**
	 * Lantern channel the menu holds at rest, and the value the opening leaves in animState.
	 */
	private static final int STATE_RUN = 1;

	private static final int STATE_ANI = 2;

	/**
	 * Static, so the lantern animation channel carries over between scene instances. STATE_RUN
	 * plays through once and then holds its last frame; STATE_ANI plays the one-shot switch
	 * animation after the focus moves.
	 */
	private static int animState; // 动画状态

	/**
	 * Lantern position in screen pixels. The opening starts it at (-50, 150), and the menu layout
	 * fixes it at (59, 129); the focused icon is drawn 10 px below it.
	 */
	private int lanternX;

	private int lanternY;

	/**
	 * Step of the opening animation drawn under GAME_CONTINUE, 0 to 9. It advances from render, so
	 * the opening moves on once per painted frame.
	 */
	private int phase; // 动画阶段

	/**
	 * Player figure, drawn at screen centre plus sceneOffsetX and playerOffsetX, and at screen
	 * bottom plus sceneOffsetY and playerOffsetY.
	 */
	private Animation playerAnim;

	// 人物动画的坐标偏移

	private int playerOffsetX = 15;

	/**
	 * With sceneOffsetY at 260, the figure sits 132 px above the bottom edge: on a 320-high
	 * screen, 320 + 260 - 392 = 188.
	 */
	private int playerOffsetY = -392;

	/**
	 * Drawn twice at the same point: plain, anchored at its right edge, and mirrored, anchored at
	 * its left edge. One half-image thus forms a picture that is symmetric about that point.
	 */
	private Image carImage;

	// 场景的偏移量

	private int sceneOffsetX;

	/**
	 * Pushes the whole scene down. In a fresh instance it starts at 0, and opening step 4 raises
	 * it 4 px per frame to 260, where the menu layout keeps it.
	 */
	private int sceneOffsetY;

	private Image groundImage;

	/**
	 * Lift of the ground image above the bottom of the scene. The tile row is drawn over the ground
	 * image, from its top edge down.
	 */
	private int groundLift = 421;

	private Image cloudImage;

	/**
	 * Height of the cloud image's bottom edge above the bottom of the scene.
	 */
	private int cloudLift = 171;

	/**
	 * Tile repeated across a row that scrolls by scrollX. It is drawn over the top edge of the
	 * ground image.
	 */
	private Image tileImage;

	/**
	 * Text colour given to both the help panel and the about panel.
	 */
	private int textColor = 0xffffff;

	/**
	 * True only once the lantern's STATE_RUN animation has finished. Menu keys are ignored until
	 * then, so input cannot interrupt a transition.
	 */
	private boolean confirmReady = false;

	// ui框
	private Image frameTopImage;

	/**
	 * Bottom-left corner image for drawFrame. It is mirrored for the bottom-right corner, and its
	 * size bounds the edge lines.
	 */
	private Image frameBottomImage;
	
	/**
	 * Channel 0 is the name intro and channel 1 the resting frame. nameAnimState records which of
	 * the two is playing.
	 */
	private Animation nameAnim; //游戏名称动画

	/**
	 * 0 while the intro plays and 1 once it has finished. The opening's last step waits for 1
	 * before it ends.
	 */
	private int nameAnimState = 0;

	/**
	 * Moves left 1 px per painted frame, both during the opening and on the main menu. It resets
	 * to 0 once it drops below minus two tile widths.
	 */
	private int scrollX = 0; // 横向滚动偏移
	
	/**
	 * Builds the menu from the data files and loads the images. The save records are read first
	 * because the load item is kept only when either slot's year is above 0. If state already
	 * reached SHOW_MENU, the resting layout is applied here, since the opening that would set it
	 * is skipped. confirmReady is cleared last, so keys stay locked until render unlocks them.
	 */
	public final void init() {

		Resources.getInstance().loadRecords();

		focusIndex = MENU_GAME_START;
		
		pageIndex = MENU_GAME_START;
		
		// Menu labels and help text come from the same file. Each is cut out between its start and
		// end markers.
		String menuText = Tools.readText("/menu/menu.ps");

		menuItems = Tools.getItemsBetween(menuText, "menuItem:", "menuItemEnd");
		
		String help = Tools.getBetween(menuText, "help:", "helpEnd");
		
		// Both panels sit 25 px in from the top-left corner, with width equal to the screen width
		// minus 50 and height equal to the screen height minus 80. On a 240x320 screen that gives
		// 190x240.
		helpPanel = new TextPanel(25, 25, GameCanvas.screenWidth() - 10 - 40,
				GameCanvas.screenHeight() - 60 - 20);

		helpPanel.setText(help);
		
		helpText = help;
		
		helpPanel.setColor(textColor);
		
		
		String sysText = Tools.readText("/sys/m.ps");
		
		String aboutText = Tools.getBetween(sysText, "aboutus", "aboutusend");
		
		aboutPanel = new TextPanel(25, 25, GameCanvas.screenWidth() - 10 - 40, GameCanvas.screenHeight() - 60 - 20);
		
		aboutPanel.setText(aboutText);
		
		aboutPanel.setColor(textColor);
		
		// Extra labels are appended after the file's own items, so their indexes follow the
		// built-in ones and removeAt below can still shift them down by one.
		homeUrl = Tools.getValue(sysText, "addMenuLink");
		
		String[] addMenus = Tools.getValues(sysText, "addMenu");
		
		// With no addMenu entries, otherMenuImage stays null. render reaches that image only for a
		// focused label outside the six known ones.
		if(addMenus != null) {
			for(int i=0; i<addMenus.length; i++) {
				menuItems = Tools.append(menuItems, addMenus[i]);
				try {
					// The same image is loaded on each pass. A failed load is only printed, and
					// the item is still added.
					otherMenuImage = Tools.loadImage("/sys/otherMenu.ps");
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		} 
		
		
		String musicHint = "(关闭游戏音乐，可以提高游戏速度)";
		
		// Wrapped 20 px narrower than the screen so that the centred lines keep a margin on both
		// sides.
		hintLines = Tools.splitLines(musicHint, GameCanvas.screenWidth() - 20);
		
		// A year above 0 marks a filled slot, the same test the load page uses. With a save, focus
		// starts on the load item. Without one, index 1 is removed, so the list shrinks by one and
		// every later item moves down one place.
		if(Resources.getInstance().record0Year > 0 || Resources.getInstance().record1Year > 0) {
			focusIndex
			= MENU_GAME_CONTINUE;
		} else {
			menuItems = Tools.removeAt(menuItems, MENU_GAME_CONTINUE);
		}
		
		// The loads run in order. An exception stops the rest of this block, leaving the later
		// fields unset, and is only printed.
		try {
			lanternAnim = new Animation("/menu/fengmiandenglong.ani",	"/menu/");
			
			nameAnim = new Animation("/menu/nameAni.ani", "/menu/");

			// Start of the opening: the lantern enters from the left at x = -50 and y = 150.
			lanternX = -50;

			lanternY = 150;

			phase = 0;

			playerAnim = new Animation("/menu/menuPlayer.ani", "/menu/");

			carImage = Tools.loadImage("/menu/fengmian4.ps");

			cloudImage = Tools.loadImage("/menu/fengmian3.ps");

			groundImage = Tools.loadImage("/menu/fengmian1.ps");

			tileImage = Tools.loadImage("/roleAndMap/g-17.ps");
			
			frameTopImage = Tools.loadImage("/ui/ui1.ps");
			
			frameBottomImage = Tools.loadImage("/ui/ui2.ps");
			
			// frameCorner and shadeTile are static fields shared with drawFrame and the load page.
			// reset clears them again.
			Resources.frameCorner = Tools.loadImage("/ui/kuang.ps");
			
			// A 48x40 image filled with colour 0, then replaced by its tinted copy. drawFrame
			// tiles it across the panel.
			Resources.shadeTile = Image.createImage(48, 40);
			
			Graphics g = Resources.shadeTile.getGraphics();
			
			g.setColor(0);
			
			g.fillRect(0, 0, Resources.shadeTile.getWidth(), Resources.shadeTile.getHeight());
					
			Resources.shadeTile = ImageTinter.getInstance()
			.tintWith(Resources.shadeTile, 0xa0000000);
			
			menuItemsImage = Tools.loadImage("/menu/menuItem.ps");
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		// state is static, so a later instance that finds the menu already reached skips the
		// prompt and the opening. It gets the same resting layout that update and render set when
		// they switch to SHOW_MENU.
		if (state == SHOW_MENU) {

			lanternX = 59;

			lanternY = 129;

			playerOffsetX = 15;

			playerOffsetY = -392;

			sceneOffsetX = 46;

			sceneOffsetY = 260;

			groundLift = 421;

			animState = STATE_RUN;
			
		}
		// Keys stay locked until render sees the lantern's STATE_RUN animation finish.
		confirmReady = false;
	}
	

	/**
	 * Frees the animations and images. Afterwards update/render must not run until init runs
	 * again. Resources.shadeTile and frameCorner are static and are cleared here too.
	 */
	public final void reset() {
		
		// Each animation is released before its reference is dropped. All three must exist, which
		// init ensures by creating them.
		nameAnim.release();

		nameAnim = null;
		
		Resources.shadeTile = null;
		
		frameTopImage = null;
		
		frameBottomImage = null;
		
		menuItems = null;
		
		helpPanel = null;
		
		aboutPanel = null;

		menuItemsImage = null;
		
		otherMenuImage = null;
		
		hintLines = null;
		
		lanternAnim.release();
		
		lanternAnim = null;
		
		Resources.frameCorner = null;
		
		playerAnim.release();
		
		playerAnim = null;
		
		tileImage = null;

		groundImage = null;

		carImage = null;

		cloudImage = null;

	}

	private static final byte GAME_SELSOUND = 0; //选择音乐

	private static final byte GAME_CONTINUE = 1; // 继续

	/**
	 * Static stage of the scene: GAME_SELSOUND shows the music prompt, GAME_CONTINUE runs the
	 * opening, and SHOW_MENU (2) shows the menu. Because it is static, a new MainMenu keeps the
	 * stage the previous one reached.
	 */
	private static byte state = GAME_SELSOUND;

	/**
	 * Handles keys for the current stage. In SHOW_MENU it dispatches on the label at pageIndex, so
	 * setting pageIndex is how a page opens or closes. Moving or confirming on the main menu
	 * requires confirmReady, which only render sets.
	 */
	public final void update() {

		switch (state) {

		// Keys 131072 and 65568 both start the menu music and set the label to on. Key 262144 goes
		// on with music off. Any of the three moves to the opening.
		case GAME_SELSOUND:

			if (GameCanvas.getInstance().isKeyPressed(131072)) {// 声音开

				state = GAME_CONTINUE;

				GameCanvas.getInstance().playMusic(Resources.menuMusic,-1);
				
				soundLabels[0] = "音乐：开";
				
				soundOn = true;
				
				break;
				
			} else if (GameCanvas.getInstance().isKeyPressed(262144)) {// 声音关

				state = GAME_CONTINUE;
				
				soundLabels[0] = "音乐：关";
				
				soundOn = false;

				break;
				
			} else if(GameCanvas.getInstance().isKeyPressed(65568)) { // 声音开
				state = GAME_CONTINUE;

				GameCanvas.getInstance().playMusic(Resources.menuMusic,-1);
				
				soundLabels[0] = "音乐：开";
				
				soundOn = true;
				
				break;
			}

			break;

		case GAME_CONTINUE:

			// Key 262144 skips the opening from any phase. The resting layout set here matches the
			// one render sets at the end of phase 9, so the menu looks the same either way.
			if (GameCanvas.getInstance().isKeyPressed(262144)) {// 继续
				
				state = SHOW_MENU;

				{
					lanternX = 59;

					lanternY = 129;

					playerOffsetX = 15;

					playerOffsetY = -392;

					sceneOffsetX = 46;

					sceneOffsetY = 260;

					groundLift = 421;

					animState = STATE_RUN;

				}

				// Key state is cleared on the switch, so the menu starts with no input pending.
				GameCanvas.clearKeys();

				break;
			}

			break;

		case SHOW_MENU:

			// Main menu: up and down move the focus, and confirm acts on the focused label.
			if (menuItems[pageIndex].equals("开始游戏")) {// 主菜单
				// Moving the focus restarts the lantern's one-shot animation (STATE_ANI from frame
				// 0). render returns it to STATE_RUN and sets confirmReady again once it ends.
				if (GameCanvas.getInstance().isKeyPressed(20500)) {
					
					// A press read while confirmReady is false changes nothing. Presses made
					// during the lantern animation are dropped, not saved for later.
					if(confirmReady) {
						
						animState = STATE_ANI;
						
						lanternAnim.setFrame(animState, 0);
						
						focusIndex--;
						
						// With five items, focus 0 moves to -1 and wraps to 4.
						if (focusIndex < 0) {
							
							focusIndex = menuItems.length - 1;
							
						}
					}
					
					
					break;
					
				} else if (GameCanvas.getInstance().isKeyPressed(41280)) {
						
					if(confirmReady) {
						
						animState = STATE_ANI;
						
						lanternAnim.setFrame(animState, 0);
						
						focusIndex++;
						
						// With five items, focus 4 moves to 5 and wraps to 0.
						if (focusIndex >= menuItems.length) {
							
							focusIndex = 0;
							
						}
					}
					
					break;
					
				} else if (GameCanvas.getInstance().isKeyPressed(196640)) {

							// Confirm acts on the label at focusIndex. The page labels only set
							// pageIndex, so the next update and render show that page.
							if(confirmReady) {
								
								if (menuItems[focusIndex].equals("开始游戏")) {
							
									// A new game sets the flags opposite to a load, clears the
									// shared data and re-reads the records before changing to
									// scene 3.
									Resources.newGame = true;
									
									Resources.loadGame = false;
									
									Resources.getInstance();
									
									Resources.resetData();
									
									Resources.gameOver = false;
									
									Resources.paused = false;
									
									Resources.getInstance().loadRecords();
								
					
									SceneManager.instance.changeScene((byte)3, true);
									
									break;
					
							} else if (menuItems[focusIndex].equals("读取游戏")) {
								
									// The load page opens on the last selected slot. recordIndex
									// returns to 0 only when the page is left with key 262144.
									pageIndex = focusIndex;
		
									break;
		
							} else if (menuItems[focusIndex].equals("游戏设置")) {
								
									pageIndex = focusIndex;
								
									break;
								
							} else if (menuItems[focusIndex].equals("游戏帮助")) {
	
									pageIndex = focusIndex;
								
									break;
								
							} else if(menuItems[focusIndex].equals("游戏关于")) {
								
									pageIndex = focusIndex;
								
									break;
								
							} else if(menuItems[focusIndex].equals("退出游戏")) {
								
								GameCanvas.getInstance().exitGame();
								
								break;
								
							} else if(menuItems[focusIndex].equals("更多精彩")) {
					
							}
									
									// Reached by "更多精彩" and by any other label without a branch,
									// such as extra items from /sys/m.ps. openUrl ends the game,
									// and return skips the rest of update.
									openUrl(homeUrl);
									
									return;
									
						}
					}
					
					
					break;

			}

			else if (menuItems[pageIndex]
					.equals("读取游戏")) { //读取游戏

					// Load page: two slots, with up (4100) and down (8208) wrapping between 0 and
					// 1.
					if(GameCanvas.getInstance().isKeyPressed(4100)) { //上
						
						recordIndex--;
			
							if(recordIndex < 0) {
			
								recordIndex = 1;
			
								break;
			
					}	
						
					break;
					
				} else if(GameCanvas.getInstance().isKeyPressed(8208)) {// 下
					
					recordIndex++;
					
					if(recordIndex > 1) {
						
						recordIndex = 0;
						
						break;
						
					}
				
						break;
				
				} else if(GameCanvas.getInstance().isKeyPressed(65568) ) {
					
					
					// A slot loads only if its year is above 0; an empty slot leaves the page
					// unchanged. Keys 65568 and 131072 run the same steps.
					if(recordIndex == 0) {
						
						if(Resources.getInstance().record0Year > 0) {
							
							Resources.newGame = false;
							
							Resources.loadGame = true;
							
							// loadSlot passes the chosen slot on, and newGame and loadGame are set
							// opposite to the start-game path before the change to scene 3.
							Resources.loadSlot = recordIndex;
							
							SceneManager.instance.changeScene((byte) 3, true);
							
							return;

						}
						
					} else if(recordIndex == 1) {
						
						if(Resources.getInstance().record1Year > 0) {
							
							Resources.newGame = false;
							
							Resources.loadGame = true;
							
							Resources.loadSlot = recordIndex;
							
							SceneManager.instance.changeScene((byte) 3, true);
							
							return;
							
						}
					}
			
						
					break;
					
				}	else if(GameCanvas.getInstance().isKeyPressed(131072)) {
					
					if(recordIndex == 0) {
						
						if(Resources.getInstance().record0Year > 0) {
							
							Resources.newGame = false;
							
							Resources.loadGame = true;
							
							Resources.loadSlot = recordIndex;
							
							SceneManager.instance.changeScene((byte) 3, true);
							
							return;

						}
						
					} else if(recordIndex == 1) {
						
						if(Resources.getInstance().record1Year > 0) {
							
							Resources.newGame = false;
							
							Resources.loadGame = true;
							
							Resources.loadSlot = recordIndex;
							
							SceneManager.instance.changeScene((byte) 3, true);
							
							return;
							
						}
					}
					
						
					break;
				
				}	else if (GameCanvas.getInstance().isKeyPressed(262144)) {

					// Back to the main menu, and the slot selection starts again from slot 0 on
					// the next visit.
					pageIndex = 0;
				
					recordIndex =0;

				
						break;
					
					}
					

			} else if (menuItems[pageIndex].equals(
					"游戏设置")) {//游戏设置
				
				// Settings page: keys 131072 and 65568 both toggle the focused row, and key 262144
				// returns to the menu.
				if(GameCanvas.getInstance().isKeyPressed(131072)) {
					
					switch(settingIndex) {
					
					case 0: //音乐
						// The label text decides the direction: "音乐：开" turns the music off,
						// anything else turns it on, and soundOn follows.
						if (soundLabels[0].equals("音乐：开")) {// 关闭音乐

							soundLabels[0] = "音乐：关";

							GameCanvas.getInstance().stopMusic();

							soundOn = false;
							
							
						} else {

							soundLabels[0] = "音乐：开";

							GameCanvas.getInstance().playMusic(Resources.menuMusic, -1);

							soundOn = true;

						}
						break;
											
						
					}
						
						break;
						
				} else if(GameCanvas.getInstance().isKeyPressed(262144)) {
						
						// Back to the main menu. settingIndex keeps its value.
						pageIndex = 0;
					break;
						
				}else if(GameCanvas.getInstance().isKeyPressed(65568)) {
						 
						switch(settingIndex) {
						
						case 0: //音乐
						
							if (soundLabels[0].equals("音乐：开")) {// 关闭音乐

								soundLabels[0] = "音乐：关";

								GameCanvas.getInstance().stopMusic();

								soundOn = false;
								
								
							} else {
	
								soundLabels[0] = "音乐：开";
	
								GameCanvas.getInstance().playMusic(Resources.menuMusic, -1);
	
								soundOn = true;
	
							}
							break;
												
							
						}
							break;
					} else if (GameCanvas.getInstance().isKeyPressed(8448)) {

						// With one label, settingIndex goes to 1 and wraps straight back to 0, and
						// the same happens going up.
						settingIndex++;

						if (settingIndex >= soundLabels.length) {// 下

							settingIndex = 0;

							break;

						}

						break;

					} else if (GameCanvas.getInstance().isKeyPressed(4100)) {

						settingIndex--;

						if (settingIndex < 0) {// 上

							settingIndex = soundLabels.length - 1;

							break;

						}

					}
						break;	
					
			} else if(menuItems[pageIndex].equals("游戏帮助")) { //游戏帮助
				
				// Help page: key 262144 returns to the menu, and the two scroll keys set
				// helpPanel.scrollState for this update only.
				if(GameCanvas.getInstance().isKeyPressed(262144)) {
					
					pageIndex = 0;
					
					break;
					
				}
				
				else if(GameCanvas.getInstance().isKeyPressed(4100)) {
					
					// scrollState is set only on the frame a press is read (isKeyPressed reports
					// each press once). On any other frame it is put back to 0 below, so each
					// press scrolls one line.
					helpPanel.scrollState = -1;
					
					break;
					
				}
				
				else if(GameCanvas.getInstance().isKeyPressed(8448)) {
					
					helpPanel.scrollState = -2;
					
					break;
					
				}
				
				// Reached only when none of the keys above was read, so scrollState goes back to 0
				// and the panel stops scrolling. helpPanel is null only after reset.
				if(helpPanel != null) {
					
					helpPanel.scrollState = 0;
					
					break;
					
				}
			}
			
			else if(menuItems[pageIndex].equals("游戏关于")) { //游戏关于
				
				// About page: same keys and the same scrollState reset as the help page, applied
				// to aboutPanel.
				if(GameCanvas.getInstance().isKeyPressed(262144)) {
					
						pageIndex = 0;
					
						break;
						
					}
				
				else if(GameCanvas.getInstance().isKeyPressed(4100)) {
					
					aboutPanel.scrollState = -1;
					
					break;
					
				}
				
				else if(GameCanvas.getInstance().isKeyPressed(8448)) {
					
					aboutPanel.scrollState = -2;
					
					break;
					
				}
				
				if(aboutPanel != null) {
					
					aboutPanel.scrollState = 0;
					
					break;
					
				}
			}
			
			else if(menuItems[pageIndex].equals("退出游戏")) { //退出游戏
			
		
			}
			break;

		}

	}
	
	/**
	 * Passes url to the MIDlet's platformRequest and then exits the game whether or not the
	 * request threw. An exception is only printed.
	 */
	private static void openUrl(String url) {

		try {

			Main.getInstance()
					.platformRequest(url);

	} catch (Exception e) {

			e.printStackTrace();

	}

		GameCanvas.getInstance().exitGame();
		
		}

	/**
	 * Empty; the resources are freed in reset.
	 */
	public final void dispose() {

	}

	/**
	 * Draws by stage. In GAME_CONTINUE it also runs the opening, changing phase and positions on
	 * each call, so the opening's speed follows the frame rate. In SHOW_MENU it advances the
	 * lantern and sets confirmReady, which update reads on its next call.
	 */
	public final void render(Graphics g) {

		g.setFont(FontHolder.font);

		// Every frame starts from a screen cleared to colour 0, so each stage draws everything it
		// shows.
		GameCanvas.clear(g, 0);

		switch (state) {

		case GAME_SELSOUND:

			{
				// Each hint line is drawn four times in orange, shifted 1 px left, right, down and
				// up, and then once in white on top, which outlines the text. Lines stack one font
				// height apart, starting at mid-screen.
				for (int i = 0; i < hintLines.length; i++) {

					g.setColor(214, 104, 14);
					
					g.drawString(hintLines[i],  (GameCanvas.screenWidth() >> 1) + 1, (GameCanvas.screenHeight() >> 1)
							+ i * FontHolder.font.getHeight(), Graphics.TOP
							| Graphics.HCENTER);

					g.drawString(hintLines[i], (GameCanvas.screenWidth() >> 1) - 1, (GameCanvas.screenHeight() >> 1)
							+ i * FontHolder.font.getHeight(), Graphics.TOP
							| Graphics.HCENTER);
					
					g.drawString(hintLines[i], (GameCanvas.screenWidth() >> 1), (GameCanvas.screenHeight() >> 1)
							+ i * FontHolder.font.getHeight() + 1, Graphics.TOP
							| Graphics.HCENTER);
					
					g.drawString(hintLines[i], (GameCanvas.screenWidth() >> 1), (GameCanvas.screenHeight() >> 1)
							+ i * FontHolder.font.getHeight() - 1, Graphics.TOP
							| Graphics.HCENTER);
					
					g.setColor(0xffffff);
					
					g.drawString(hintLines[i], (GameCanvas.screenWidth() >> 1), (GameCanvas.screenHeight() >> 1)
							+ i * FontHolder.font.getHeight(), Graphics.TOP
							| Graphics.HCENTER);
					
				}

			}
			
			// The prompt and the two answer labels use the same outline: four copies in 0x8F251D,
			// then a centred copy in 0xfff1f2.
			g.setColor(0x8F251D);
			
			g.drawString("是否开启音乐", (GameCanvas.screenWidth()>>1)+1, (GameCanvas.screenHeight() >>1) - 10, 
					Graphics.BASELINE|Graphics.HCENTER);
			
			g.drawString("是否开启音乐", (GameCanvas.screenWidth()>>1)-1, (GameCanvas.screenHeight() >>1) - 10, 
					Graphics.BASELINE|Graphics.HCENTER);
			
			g.drawString("是否开启音乐", (GameCanvas.screenWidth()>>1), (GameCanvas.screenHeight() >>1)+1 - 10, 
					Graphics.BASELINE|Graphics.HCENTER);
			
			g.drawString("是否开启音乐", (GameCanvas.screenWidth()>>1), (GameCanvas.screenHeight() >>1)-1 - 10, 
					Graphics.BASELINE|Graphics.HCENTER);
			
			// The answer labels sit 25 px in from the bottom-left and bottom-right corners, with
			// their baseline at the screen height minus 25.
			g.drawString("是", 5+20+1, GameCanvas.screenHeight() - 5 - 20,
					Graphics.BASELINE | Graphics.LEFT);

			g.drawString("是", 5+20-1, GameCanvas.screenHeight() - 5 - 20,
					Graphics.BASELINE | Graphics.LEFT);
			
			g.drawString("是", 5+20, GameCanvas.screenHeight() - 5 - 20+1, 
					Graphics.BASELINE | Graphics.LEFT);

			g.drawString("是", 5+20, GameCanvas.screenHeight() - 5 - 20-1, 
					Graphics.BASELINE | Graphics.LEFT);
			
			g.drawString("否", GameCanvas.screenWidth() - 5 - 20+1, GameCanvas.screenHeight() - 5 - 20,
					Graphics.BASELINE | Graphics.RIGHT);

			g.drawString("否", GameCanvas.screenWidth() - 5 - 20-1, GameCanvas.screenHeight() - 5 - 20,
					Graphics.BASELINE | Graphics.RIGHT);
			
			g.drawString("否", GameCanvas.screenWidth() - 5 - 20, GameCanvas.screenHeight() - 5 - 20+1, 
					Graphics.BASELINE | Graphics.RIGHT);

			g.drawString("否", GameCanvas.screenWidth() - 5 - 20, GameCanvas.screenHeight() - 5 - 20-1, 
					Graphics.BASELINE | Graphics.RIGHT);
			
			g.setColor(0xfff1f2);
			
			g.drawString("是否开启音乐", (GameCanvas.screenWidth()>>1), (GameCanvas.screenHeight() >>1) - 10, 
					Graphics.BASELINE|Graphics.HCENTER);
			
			g.drawString("是", 5+20, GameCanvas.screenHeight() - 5 - 20,
					Graphics.BASELINE | Graphics.LEFT);
	
			g.drawString("否", GameCanvas.screenWidth() - 5 - 20, GameCanvas.screenHeight() - 5 - 20,
					Graphics.BASELINE | Graphics.RIGHT);
			

			break;

		case GAME_CONTINUE:

			// 开场动画
			switch (phase) {

			// The lantern moves 4 px right per frame and drifts 1 px up or down at random.
			// Starting from -50, the steps run -50, -46 … 162, 166; at 166 the test for more than
			// 165 passes and phase becomes 1, 54 frames after the start.
			case 0:

				lanternX += 4;

				// A roll of 0 to 4 moves the lantern up 1 px, and anything else moves it down 1
				// px.
				int roll = GameCanvas.getInstance().getRandom() % 10;

				lanternY += roll < 5 ? -1 : 1;

				// The cloud image holds three frames side by side. For lanternX in 75–104, 105–134
				// and 135–164 it shows frames 0, 1, 2, each shifted 30 px further right.
				if (lanternX >= 75 && lanternX < 165) {

					// From -50 in steps of 4, x first lands in range at 78. Frame 0 shows for x
					// 78–102, frame 1 for 106–134 and frame 2 for 138–162.
					if (lanternX < 105) {

						g.drawRegion(cloudImage, 0, 0, cloudImage.getWidth() / 3,
								cloudImage.getHeight(), Sprite.TRANS_NONE,
								GameCanvas.screenWidth() / 2 - cloudImage.getWidth() / 2, GameCanvas.screenHeight() - cloudLift,
								Graphics.LEFT | Graphics.BOTTOM);

					} else if (lanternX < 135) {

						g.drawRegion(cloudImage, cloudImage.getWidth() / 3, 0,
								cloudImage.getWidth() / 3,
								cloudImage.getHeight(), Sprite.TRANS_NONE,
								GameCanvas.screenWidth() / 2 - cloudImage.getWidth() / 2 + 30,
								GameCanvas.screenHeight() - cloudLift, Graphics.LEFT | Graphics.BOTTOM);

					} else if (lanternX < 165) {

						g.drawRegion(cloudImage, (cloudImage.getWidth() / 3) << 1, 0,
								cloudImage.getWidth() / 3,
								cloudImage.getHeight(), Sprite.TRANS_NONE,
								GameCanvas.screenWidth() / 2 - cloudImage.getWidth() / 2 + 60,
								GameCanvas.screenHeight() - cloudLift, Graphics.LEFT | Graphics.BOTTOM);

					}
				} else if (lanternX > 165) {
					
					lanternAnim.paint(g, 0, lanternX, lanternY, false);

					phase = 1;

				}
				
				// Channel 0 advances one frame per painted frame throughout the opening.
				lanternAnim.paint(g, 0, lanternX, lanternY, false);
				
				lanternAnim.nextFrame(0);
				
				break;

			// Phases 1 to 3 last one frame each: a full white frame, a frame left cleared, then a
			// second white frame, giving a flash before the scene appears.
			case 1:

				phase = 2;

				g.setColor(0xffffff);

				g.fillRect(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());

				break;

			case 2:

				phase = 3;

				break;

			case 3:

				phase = 4;

				g.setColor(0xffffff);

				g.fillRect(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());

				break;

			// The scene drops in: sceneOffsetY grows 4 px per frame from 0 to 260, which takes 65
			// frames. Meanwhile the lantern slides left to mid-screen while sceneOffsetX gains 1
			// for each pixel. On a 240-wide screen the lantern goes from 166 to 120, leaving
			// sceneOffsetX at 46, the value the menu layout uses.
			case 4:

				g.drawImage(groundImage, GameCanvas.screenWidth() / 2, GameCanvas
						.screenHeight()
						+ sceneOffsetY
						- groundLift, Graphics.BOTTOM | Graphics.HCENTER);

				// Shift binds more loosely than division, so this is (screen width / tile width)
				// doubled. With a 240 px screen and 16 px tiles, 30 tiles span 480 px, enough to
				// cover the screen while scrollX runs down to -33.
				int phase4TileCount = GameCanvas.screenWidth()
						/ tileImage.getWidth() << 1;

				for (int ii = 0; ii < phase4TileCount; ii++) {

					// Tiles start at scrollX and sit on top of the ground image, whose bottom edge
					// is groundLift above the scene bottom.
					g.drawImage(tileImage, ii		
							* tileImage.getWidth()
							+ scrollX, GameCanvas.screenHeight()
							+ sceneOffsetY
							- groundLift
							- groundImage.getHeight(),
							Graphics.LEFT
									| Graphics.TOP);

				}
				

				g.drawRegion(carImage, 0, 0, carImage
						.getWidth(), carImage
						.getHeight(),
						Sprite.TRANS_NONE, GameCanvas.screenWidth() / 2
								+ sceneOffsetX,
						GameCanvas.screenHeight() + sceneOffsetY,
						Graphics.BOTTOM | Graphics.RIGHT);

				g
						.drawRegion(carImage, 0, 0,
								carImage.getWidth(),
								carImage.getHeight(),
								Sprite.TRANS_MIRROR,
								GameCanvas.screenWidth() / 2 + sceneOffsetX,
								GameCanvas.screenHeight() + sceneOffsetY,
								Graphics.BOTTOM
										| Graphics.LEFT);

				g.drawRegion(cloudImage, 0, 0,
						cloudImage.getWidth(),
						cloudImage.getHeight(),
						Sprite.TRANS_NONE, GameCanvas.screenWidth()
								/ 2
								- cloudImage
										.getWidth()
								/ 2
								+ sceneOffsetX,
						GameCanvas.screenHeight() + sceneOffsetY
								- cloudLift,
						Graphics.BOTTOM
								| Graphics.LEFT);

				// The player advances its own channel 0 each frame, independent of the lantern.
				playerAnim.paint(g, 0, GameCanvas
						.screenWidth()
						/ 2
						+ sceneOffsetX
						+ playerOffsetX, GameCanvas.screenHeight()
						+ sceneOffsetY
						+ playerOffsetY, false);
				
				playerAnim.nextFrame(0);
				
				// The check follows the drawing, so the frame that first reaches 260 is drawn at
				// 260 and phase 5 starts on the next frame.
				if (sceneOffsetY < 260) {

					sceneOffsetY += 4;

					if (lanternX > GameCanvas.screenWidth() / 2) {

						lanternX--;

						sceneOffsetX++;
					}

				} else {

					phase = 5;
				}
				
				lanternAnim.paint(g, 0, lanternX, lanternY, false);
				
				lanternAnim.nextFrame(0);
				
				break;

			// Same scene as phase 4, now standing still. The lantern drops 4 px and shifts 1 px
			// right per frame until lanternY reaches 180: from 150, ignoring the drift, that is 8
			// frames (150, 154 … 178, 182).
			case 5:

				g.drawImage(groundImage, GameCanvas.screenWidth() / 2, GameCanvas
						.screenHeight()
						+ sceneOffsetY
						- groundLift, Graphics.BOTTOM | Graphics.HCENTER);

				int phase5TileCount = GameCanvas.screenWidth()
						/ tileImage.getWidth() << 1;

				for (int ii = 0; ii < phase5TileCount; ii++) {

					g.drawImage(tileImage, ii
							* tileImage.getWidth()
							+ scrollX, GameCanvas.screenHeight()
							+ sceneOffsetY
							- groundLift
							- groundImage.getHeight(),
							Graphics.LEFT
									| Graphics.TOP);
				}

				g
						.drawRegion(carImage, 0, 0,
								carImage.getWidth(),
								carImage.getHeight(),
								Sprite.TRANS_NONE, GameCanvas.screenWidth() / 2
										+ sceneOffsetX,
								GameCanvas.screenHeight() + sceneOffsetY,
								Graphics.BOTTOM
										| Graphics.RIGHT);

				g
						.drawRegion(carImage, 0, 0,
								carImage.getWidth(),
								carImage.getHeight(),
								Sprite.TRANS_MIRROR,
								GameCanvas.screenWidth() / 2 + sceneOffsetX,
								GameCanvas.screenHeight() + sceneOffsetY,
								Graphics.BOTTOM
										| Graphics.LEFT);

				g.drawRegion(cloudImage, 0, 0,
						cloudImage.getWidth(),
						cloudImage.getHeight(),
						Sprite.TRANS_NONE, GameCanvas.screenWidth()
								/ 2
								- cloudImage
										.getWidth()
								/ 2
								+ sceneOffsetX,
						GameCanvas.screenHeight() + sceneOffsetY
								- cloudLift,
						Graphics.BOTTOM
								| Graphics.LEFT);

				playerAnim.paint(g, 0, GameCanvas
						.screenWidth()
						/ 2
						+ sceneOffsetX
						+ playerOffsetX, GameCanvas.screenHeight()
						+ sceneOffsetY
						+ playerOffsetY, false);
				
				playerAnim.nextFrame(0);
				
				lanternAnim.paint(g, 0, lanternX, lanternY, false);
				
				lanternAnim.nextFrame(0);
				

				if (lanternY < 180) {

					lanternY += 4;

					lanternX++;

				} else {

					phase = 6;
				}
				
				// The name intro is held at channel 0, frame 0 on every frame of this phase, so it
				// starts from its first frame in phase 6.
				nameAnimState = 0;
				
				nameAnim.setFrame(nameAnimState, 0);
				
				
				break;

			// The lantern moves 6 px right and 1 px up per frame until x reaches 240, while the
			// name intro plays.
			case 6:

				g.drawImage(groundImage, GameCanvas.screenWidth() / 2, GameCanvas
						.screenHeight()
						+ sceneOffsetY
						- groundLift, Graphics.BOTTOM | Graphics.HCENTER);

				int phase6TileCount = GameCanvas.screenWidth()
						/ tileImage.getWidth() << 1;

				for (int ii = 0; ii < phase6TileCount; ii++) {
					g.drawImage(tileImage, ii
							* tileImage.getWidth()
							+ scrollX, GameCanvas.screenHeight()
							+ sceneOffsetY
							- groundLift
							- groundImage.getHeight(),
							Graphics.LEFT
									| Graphics.TOP);
				}

				g
						.drawRegion(carImage, 0, 0,
								carImage.getWidth(),
								carImage.getHeight(),
								Sprite.TRANS_NONE, GameCanvas.screenWidth() / 2
										+ sceneOffsetX,
								GameCanvas.screenHeight() + sceneOffsetY,
								Graphics.BOTTOM
										| Graphics.RIGHT);

				g
						.drawRegion(carImage, 0, 0,
								carImage.getWidth(),
								carImage.getHeight(),
								Sprite.TRANS_MIRROR,
								GameCanvas.screenWidth() / 2 + sceneOffsetX,
								GameCanvas.screenHeight() + sceneOffsetY,
								Graphics.BOTTOM
										| Graphics.LEFT);

				g.drawRegion(cloudImage, 0, 0,
						cloudImage.getWidth(),
						cloudImage.getHeight(),
						Sprite.TRANS_NONE, GameCanvas.screenWidth()
								/ 2
								- cloudImage
										.getWidth()
								/ 2
								+ sceneOffsetX,
						GameCanvas.screenHeight() + sceneOffsetY
								- cloudLift,
						Graphics.BOTTOM
								| Graphics.LEFT);

				playerAnim.paint(g, 0, GameCanvas
						.screenWidth()
						/ 2
						+ sceneOffsetX
						+ playerOffsetX, GameCanvas.screenHeight()
						+ sceneOffsetY
						+ playerOffsetY, false); 
				
				playerAnim.nextFrame(0);
				
				lanternAnim.paint(g, 0, lanternX, lanternY, false);
				
				lanternAnim.nextFrame(0);
				

				if (lanternX < 240) {

					lanternX += 6;

					lanternY--;

				} else {

					phase = 7;
				}
				
				// While the intro (channel 0) plays, it is advanced before it is painted. On the
				// frame it reports finished, nameAnimState becomes 1 and channel 1 is painted and
				// advanced once. After that, channel 1 is only painted.
				if(nameAnimState == 0)  {
					if(nameAnim.isFinished(nameAnimState)) {
						
						nameAnimState = 1;
						
						nameAnim.paint(g, nameAnimState, (GameCanvas.screenWidth() >> 1), GameCanvas.screenHeight() - 30, false);
						
						nameAnim.nextFrame(nameAnimState);
						
						break;
						
					} else {
						
						nameAnim.nextFrame(nameAnimState);
						
						nameAnim.paint(g, nameAnimState, (GameCanvas.screenWidth() >> 1), GameCanvas.screenHeight() - 30, false);
						
					}
					
					break;
					
				} else if(nameAnimState == 1) {
					
					nameAnim.paint(g, nameAnimState, (GameCanvas.screenWidth() >> 1), GameCanvas.screenHeight() - 30, false);
					
					
					break;
				}
				
				break;

			// The lantern moves back left 6 px and up 1 px per frame until x is 60 or less. Here
			// the lantern is painted before the player, so the player is drawn over it.
			case 7:

				g.drawImage(groundImage, GameCanvas.screenWidth() / 2, GameCanvas
						.screenHeight()
						+ sceneOffsetY
						- groundLift, Graphics.BOTTOM | Graphics.HCENTER);

				int phase7TileCount = GameCanvas.screenWidth()
						/ tileImage.getWidth() << 1;

				for (int ii = 0; ii < phase7TileCount; ii++) {
					g.drawImage(tileImage, ii
							* tileImage.getWidth()
							+ scrollX, GameCanvas.screenHeight()
							+ sceneOffsetY
							- groundLift
							- groundImage.getHeight(),
							Graphics.LEFT
									| Graphics.TOP);
				}

				g
						.drawRegion(carImage, 0, 0,
								carImage.getWidth(),
								carImage.getHeight(),
								Sprite.TRANS_NONE, GameCanvas.screenWidth() / 2
										+ sceneOffsetX,
								GameCanvas.screenHeight() + sceneOffsetY,
								Graphics.BOTTOM
										| Graphics.RIGHT);

				g
						.drawRegion(carImage, 0, 0,
								carImage.getWidth(),
								carImage.getHeight(),
								Sprite.TRANS_MIRROR,
								GameCanvas.screenWidth() / 2 + sceneOffsetX,
								GameCanvas.screenHeight() + sceneOffsetY,
								Graphics.BOTTOM
										| Graphics.LEFT);

				g.drawRegion(cloudImage, 0, 0,
						cloudImage.getWidth(),
						cloudImage.getHeight(),
						Sprite.TRANS_NONE, GameCanvas.screenWidth()
								/ 2
								- cloudImage
										.getWidth()
								/ 2
								+ sceneOffsetX,
						GameCanvas.screenHeight() + sceneOffsetY
								- cloudLift,
						Graphics.BOTTOM
								| Graphics.LEFT);

				lanternAnim.paint(g, 0, lanternX, lanternY, false);

				playerAnim.paint(g, 0, GameCanvas
						.screenWidth()
						/ 2
						+ sceneOffsetX
						+ playerOffsetX, GameCanvas.screenHeight()
						+ sceneOffsetY
						+ playerOffsetY, false);
				
				playerAnim.nextFrame(0);
				
				lanternAnim.nextFrame(0);

				if (lanternX > 60) { 

					lanternX -= 6;

					lanternY--;

				} else {

					phase = 8;
				}
				
				if(nameAnimState == 0) {
					if(nameAnim.isFinished(nameAnimState)) {
						
						nameAnimState = 1;
						
						nameAnim.paint(g, nameAnimState, (GameCanvas.screenWidth() >> 1), GameCanvas.screenHeight() - 30, false);
						
						nameAnim.nextFrame(nameAnimState);
						
						break;
						
					} else {
						
						nameAnim.nextFrame(nameAnimState);
						
						nameAnim.paint(g, nameAnimState, (GameCanvas.screenWidth() >> 1), GameCanvas.screenHeight() - 30, false);
						
					}
					
					
					
					break;
					
				} else if(nameAnimState == 1){
					
					nameAnim.paint(g, nameAnimState, (GameCanvas.screenWidth() >> 1), GameCanvas.screenHeight() - 30, false);
					
					break;
				}
				
				break;

			// Lasts one frame. It resets the lantern's menu channel and moves on to phase 9 while
			// the name intro keeps playing.
			case 8:

				g.drawImage(groundImage, GameCanvas.screenWidth() / 2, GameCanvas
						.screenHeight()
						+ sceneOffsetY
						- groundLift, Graphics.BOTTOM | Graphics.HCENTER);

				int phase8TileCount = GameCanvas.screenWidth()
						/ tileImage.getWidth() << 1;

				for (int ii = 0; ii < phase8TileCount; ii++) {
					g.drawImage(tileImage, ii
							* tileImage.getWidth()
							+ scrollX, GameCanvas.screenHeight()
							+ sceneOffsetY
							- groundLift
							- groundImage.getHeight(),
							Graphics.LEFT
									| Graphics.TOP);
				}

				g
						.drawRegion(carImage, 0, 0,
								carImage.getWidth(),
								carImage.getHeight(),
								Sprite.TRANS_NONE, GameCanvas.screenWidth() / 2
										+ sceneOffsetX,
								GameCanvas.screenHeight() + sceneOffsetY,
								Graphics.BOTTOM
										| Graphics.RIGHT);

				g
						.drawRegion(carImage, 0, 0,
								carImage.getWidth(),
								carImage.getHeight(),
								Sprite.TRANS_MIRROR,
								GameCanvas.screenWidth() / 2 + sceneOffsetX,
								GameCanvas.screenHeight() + sceneOffsetY,
								Graphics.BOTTOM
										| Graphics.LEFT);

				g.drawRegion(cloudImage, 0, 0,
						cloudImage.getWidth(),
						cloudImage.getHeight(),
						Sprite.TRANS_NONE, GameCanvas.screenWidth()
								/ 2
								- cloudImage
										.getWidth()
								/ 2
								+ sceneOffsetX,
						GameCanvas.screenHeight() + sceneOffsetY
								- cloudLift,
						Graphics.BOTTOM
								| Graphics.LEFT);

				lanternAnim.paint(g, 0, lanternX, lanternY, false);

				playerAnim.paint(g, 0, GameCanvas
						.screenWidth()
						/ 2
						+ sceneOffsetX
						+ playerOffsetX, GameCanvas.screenHeight()
						+ sceneOffsetY
						+ playerOffsetY, false);
				
				playerAnim.nextFrame(0);
				
				lanternAnim.nextFrame(0);
				
				// Sets the lantern's menu channel back to STATE_RUN before the final step.
				animState = STATE_RUN;

				phase = 9;
				
				if(nameAnimState == 0) {
					if(nameAnim.isFinished(nameAnimState)) {
						
						nameAnimState = 1;
						
						nameAnim.paint(g, nameAnimState, (GameCanvas.screenWidth() >> 1), GameCanvas.screenHeight() - 30, false);
						
						nameAnim.nextFrame(nameAnimState);
						
						break;
						
					} else {
						
						nameAnim.nextFrame(nameAnimState);
						
						nameAnim.paint(g, nameAnimState, (GameCanvas.screenWidth() >> 1), GameCanvas.screenHeight() - 30, false);
						
					}
					
				} else if(nameAnimState == 1) {
					
					nameAnim.paint(g, nameAnimState, (GameCanvas.screenWidth() >> 1), GameCanvas.screenHeight() - 30, false);
					
					break;
					
				}
				
				break;

			// The lantern switches to channel 1, which is advanced once per frame after the end
			// test below.
			case 9: 

				g.drawImage(groundImage, GameCanvas.screenWidth() / 2, GameCanvas
						.screenHeight()
						+ sceneOffsetY
						- groundLift, Graphics.BOTTOM | Graphics.HCENTER);

				int phase9TileCount = GameCanvas.screenWidth()
						/ tileImage.getWidth() << 1;

				for (int ii = 0; ii < phase9TileCount; ii++) {
					g.drawImage(tileImage, ii
							* tileImage.getWidth()
							+ scrollX, GameCanvas.screenHeight()
							+ sceneOffsetY
							- groundLift
							- groundImage.getHeight(),
							Graphics.LEFT
									| Graphics.TOP);
				}

				g
						.drawRegion(carImage, 0, 0,
								carImage.getWidth(),
								carImage.getHeight(),
								Sprite.TRANS_NONE, GameCanvas.screenWidth() / 2
										+ sceneOffsetX,
								GameCanvas.screenHeight() + sceneOffsetY,
								Graphics.BOTTOM
										| Graphics.RIGHT);

				g
						.drawRegion(carImage, 0, 0,
								carImage.getWidth(),
								carImage.getHeight(),
								Sprite.TRANS_MIRROR,
								GameCanvas.screenWidth() / 2 + sceneOffsetX,
								GameCanvas.screenHeight() + sceneOffsetY,
								Graphics.BOTTOM
										| Graphics.LEFT);

				g.drawRegion(cloudImage, 0, 0,
						cloudImage.getWidth(),
						cloudImage.getHeight(),
						Sprite.TRANS_NONE, GameCanvas.screenWidth()
								/ 2
								- cloudImage
										.getWidth()
								/ 2
								+ sceneOffsetX,
						GameCanvas.screenHeight() + sceneOffsetY
								- cloudLift,
						Graphics.BOTTOM
								| Graphics.LEFT);

				lanternAnim.paint(g, 1, lanternX, lanternY, false);

				playerAnim.paint(g, 0, GameCanvas
						.screenWidth()
						/ 2
						+ sceneOffsetX
						+ playerOffsetX, GameCanvas.screenHeight()
						+ sceneOffsetY
						+ playerOffsetY, false);
				
				playerAnim.nextFrame(0);
				
				
				if(nameAnimState == 0) {
					if(nameAnim.isFinished(nameAnimState)) {
						
						nameAnimState = 1;
						
						nameAnim.paint(g, nameAnimState, (GameCanvas.screenWidth() >> 1), GameCanvas.screenHeight() - 30, false);
						
						nameAnim.nextFrame(nameAnimState);
						
					} else {
						
						nameAnim.nextFrame(nameAnimState);
						
						nameAnim.paint(g, nameAnimState, (GameCanvas.screenWidth() >> 1), GameCanvas.screenHeight() - 30, false);
						
					}
				} else if(nameAnimState == 1) {
					
					nameAnim.paint(g, nameAnimState, (GameCanvas.screenWidth() >> 1), GameCanvas.screenHeight() - 30, false);
					
					
					
				}
				
				// The opening ends only when both the lantern's channel 1 and the name intro are
				// done. The layout is then set to the values the menu and init expect.
				if (lanternAnim.isFinished(1) && (nameAnimState == 1)) {

					state = SHOW_MENU;

					lanternX = 59;

					lanternY = 129;

					playerOffsetX = 15;

					playerOffsetY = -392;

					sceneOffsetX = 46;

					sceneOffsetY = 260;

					groundLift = 421;

					animState = STATE_RUN;

					break;

				}

				lanternAnim.nextFrame(1);

				break;

			}

			// Runs after every phase, including phases 1 to 3, which draw no tiles, so the row is
			// already moving when it appears.
			scrollX--;

			if (scrollX < tileImage.getWidth() * -2) {

				scrollX = 0;

			}

			// Drawn last, so the hint stays on top of every opening phase.
			g.setColor(0x8F251D);

			g.drawString("右软键继续", GameCanvas.screenWidth() >> 1, GameCanvas.screenHeight() - 3,
					Graphics.BASELINE | Graphics.HCENTER);

			break;

		case SHOW_MENU:

			{

				g.setFont(FontHolder.font);

				// Main menu: the same scene as the end of the opening, with the lantern on channel
				// animState and the focused item's icon drawn beside it.
				if (menuItems[pageIndex].equals("开始游戏")) {//主菜单
					
					
					g.drawImage(groundImage, GameCanvas.screenWidth() / 2, GameCanvas
							.screenHeight()
							+ sceneOffsetY
							- groundLift, Graphics.BOTTOM | Graphics.HCENTER);

					scrollX--;

					if (scrollX < tileImage.getWidth() * -2) {

						scrollX = 0;

					}

					int tileCount = GameCanvas.screenWidth() / tileImage.getWidth() << 1;

					for (int i = 0; i < tileCount; i++) {

						g.drawImage(tileImage, i * tileImage.getWidth() + scrollX, GameCanvas
								.screenHeight()
								+ sceneOffsetY
								- groundLift
								- groundImage.getHeight(), Graphics.LEFT | Graphics.TOP);

					}

					g.drawRegion(carImage, 0, 0, carImage.getWidth(), carImage
							.getHeight(), Sprite.TRANS_NONE, GameCanvas.screenWidth() / 2 + sceneOffsetX, GameCanvas
							.screenHeight()
							+ sceneOffsetY, Graphics.BOTTOM | Graphics.RIGHT);

					g.drawRegion(carImage, 0, 0, carImage.getWidth(), carImage
							.getHeight(), Sprite.TRANS_MIRROR, GameCanvas.screenWidth() / 2 + sceneOffsetX,
							GameCanvas.screenHeight() + sceneOffsetY, Graphics.BOTTOM | Graphics.LEFT);

					g.drawRegion(cloudImage, 0, 0, cloudImage.getWidth(),
							cloudImage.getHeight(), Sprite.TRANS_NONE, GameCanvas.screenWidth() / 2
									- cloudImage.getWidth() / 2 + sceneOffsetX, GameCanvas.screenHeight()
									+ sceneOffsetY - cloudLift, Graphics.BOTTOM
									| Graphics.LEFT);

					// The lantern uses channel animState. The player stays on channel 0 and keeps
					// moving.
					lanternAnim.paint(g, animState, lanternX, lanternY, false);
					
					playerAnim.paint(g, 0, GameCanvas.screenWidth() / 2 + sceneOffsetX + playerOffsetX, GameCanvas
							.screenHeight()
							+ sceneOffsetY + playerOffsetY, false);
					
					playerAnim.nextFrame(0);

					if (animState == STATE_RUN) {

						// While the STATE_RUN animation plays, input stays locked. Once it ends,
						// confirmReady unlocks the keys and the focused item's icon is drawn.
						if (!lanternAnim.isFinished(animState)) {

							lanternAnim.nextFrame(animState);
							
							confirmReady = false;
							
						} else {
							
							confirmReady = true;
							
						}

					} else if(animState == STATE_ANI) {
						
						// During the switch animation the keys stay locked. When it finishes, the
						// lantern returns to STATE_RUN from frame 0, which has to play through
						// again before confirmReady is set.
						confirmReady = false;
						
						if(!lanternAnim.isFinished(animState)) {
							
							lanternAnim.nextFrame(animState);
							
						} else {
							
							
							
							animState = STATE_RUN;
							
							lanternAnim.setFrame(animState, 0);
							
						}
						
					} 
					
					// The name is held at channel 1, frame 0, set again on every frame.
					nameAnim.setFrame(1, 0);
					
					nameAnim.paint(g, 1, (GameCanvas.screenWidth() >> 1), GameCanvas.screenHeight() - 30, false);
					
					// Drawn only once input is unlocked. Each known label takes its cell from the
					// six-cell strip, left to right; with a 300 px strip, the help cell starts at
					// x = 150. The icon is centred 10 px below the lantern, at (59, 139) in the
					// resting layout.
					if(confirmReady) {
						
						if(menuItems[focusIndex].equals("开始游戏")) {
							
							g.drawRegion(menuItemsImage, 0, 0, 
									(menuItemsImage.getWidth() / 6), menuItemsImage.getHeight(), 
									 Sprite.TRANS_NONE,  lanternX, 
									 lanternY + 10, 
							 Graphics.HCENTER | Graphics.VCENTER);
							
						} else if(menuItems[focusIndex].equals("读取游戏")) {
						
							g.drawRegion(menuItemsImage, (menuItemsImage.getWidth() / 6) * 1, 0, 
									(menuItemsImage.getWidth() / 6), menuItemsImage.getHeight(), 
									 Sprite.TRANS_NONE, lanternX, 
									 lanternY + 10, 
							 Graphics.HCENTER | Graphics.VCENTER);
							
						} else if(menuItems[focusIndex].equals("游戏设置")) {
						
							g.drawRegion(menuItemsImage, (menuItemsImage.getWidth() / 6) * 2, 0, 
									(menuItemsImage.getWidth() / 6), menuItemsImage.getHeight(), 
									 Sprite.TRANS_NONE, lanternX, 
									 lanternY + 10, 
							 Graphics.HCENTER | Graphics.VCENTER);
							
						} else if(menuItems[focusIndex].equals("游戏帮助")) {
							
							g.drawRegion(menuItemsImage, (menuItemsImage.getWidth() / 6) * 3, 0, 
									(menuItemsImage.getWidth() / 6), menuItemsImage.getHeight(), 
									 Sprite.TRANS_NONE, lanternX, 
									 lanternY + 10, 
							 Graphics.HCENTER | Graphics.VCENTER);
							
						} else if(menuItems[focusIndex].equals("游戏关于")) {
							
							g.drawRegion(menuItemsImage, (menuItemsImage.getWidth() / 6) * 4, 0, 
									(menuItemsImage.getWidth() / 6), menuItemsImage.getHeight(), 
									 Sprite.TRANS_NONE, lanternX, 
									 lanternY + 10, 
							 Graphics.HCENTER | Graphics.VCENTER);
							
						} else if(menuItems[focusIndex].equals("退出游戏")) {
							
							g.drawRegion(menuItemsImage, (menuItemsImage.getWidth() / 6) * 5, 0, 
									(menuItemsImage.getWidth() / 6), menuItemsImage.getHeight(), 
									 Sprite.TRANS_NONE, lanternX,
									 lanternY + 10, 
							 Graphics.HCENTER | Graphics.VCENTER);
							
						} else {
							 
							g.drawImage(otherMenuImage, lanternX, lanternY + 10, 
								 Graphics.HCENTER | Graphics.VCENTER);
						}
						
					}

				} else if(menuItems[pageIndex].equals("读取游戏")) { //读取游戏
					
					// Sub-pages draw the still scene, then the panel frame, then their content.
					drawBackground(g);
					
					drawFrame(g, 0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight(), frameTopImage, frameBottomImage);
					
					g.setColor(110, 78, 71);
					
					// Two 136x72 slot boxes inside a 176x204 area centred on screen, 80 px apart.
					// On 240x320 the first box is at (52, 87) and the second at (52, 167).
					g.fillRoundRect((GameCanvas.screenWidth() - 176) / 2 + 20, 
							(GameCanvas.screenHeight() - 204) / 2 + 29, 136, 72, 8, 8);
					
					g.drawRoundRect((GameCanvas.screenWidth() - 176) / 2 + 20, 
							(GameCanvas.screenHeight() - 204) / 2 + 29, 136, 72, 8, 8);
					
					g.fillRoundRect((GameCanvas.screenWidth() - 176) / 2 + 20,
							(GameCanvas.screenHeight() - 204) / 2 + 29 + 80, 
							136, 72, 8, 8); 
					
					g.drawRoundRect((GameCanvas.screenWidth() - 176) / 2 + 20,
							(GameCanvas.screenHeight() - 204) / 2 + 29 + 80, 
							136, 72, 8, 8); 
					
					
					// Each box gets an inner box 1 px smaller, bright for the selected slot and
					// dark for the other.
					if(recordIndex == 0) {
						
						g.setColor(0xCE2929);
						
					} else {
					
						g.setColor(0x480505);
						
					}
					
					g.fillRoundRect((GameCanvas.screenWidth() - 176) / 2 + 21, 
							(GameCanvas.screenHeight() - 204) / 2 + 29 + 1, 
							136 - 2, 72 - 2, 8, 8);
					
					g.drawRoundRect((GameCanvas.screenWidth() - 176) / 2 + 21, 
							(GameCanvas.screenHeight() - 204) / 2 + 29 + 1, 
							136 - 2, 72 - 2, 8, 8);
					
					
					if(recordIndex == 1) {
						
						g.setColor(0xCE2929);
						
					} else {
					
						g.setColor(0x480505);
						
					}
					
					g.fillRoundRect((GameCanvas.screenWidth() - 176) / 2 + 21, 
							(GameCanvas.screenHeight() - 204) / 2 + 29 + 80 + 1, 
							136 - 2, 72 - 2, 8, 8);

					g.drawRoundRect((GameCanvas.screenWidth() - 176) / 2 + 21, 
							(GameCanvas.screenHeight() - 204) / 2 + 29 + 80 + 1, 
							136 - 2, 72 - 2, 8, 8);
					
					// The highlight frame sits 2 px outside the selected slot's inner box and
					// measures 138x74. On 240x320 with slot 1 it is at (51, 166).
					Image corner = Resources.frameCorner;
					int x = (GameCanvas.screenWidth() - 176) / 2 + 21 - 2;
					int y = (GameCanvas.screenHeight() - 204) / 2 + 30 + (80 * recordIndex) - 2;
					int frameWidth = 136 + 2;
					int frameHeight = 72 + 2;
					
					
					g.setColor(0x061313);
					//框的边框
					g.drawRect(x, y, frameWidth - 1, frameHeight - 1);
					
					
					// The one corner image is rotated 0, 90, 180 and 270 degrees for the top-left,
					// top-right, bottom-right and bottom-left corners.
					g.setColor(0xFBBD6A);
					//框周
					g.drawRect(x + 1, y + 1, frameWidth - 3, frameHeight - 3);
					//左上
					g.drawRegion(corner, 
						  0, 0, 
						  corner.getWidth(), 
						  corner.getHeight(), 
						  Sprite.TRANS_NONE, 
						  x, 
						  y, 
						  Graphics.LEFT | Graphics.TOP);
					//右上
					g
						.drawRegion(corner, 0, 0, corner.getWidth(), corner
								.getHeight(), Sprite.TRANS_ROT90, x
								+ frameWidth, y, Graphics.RIGHT | Graphics.TOP);
					//右下
					g.drawRegion(corner, 0, 0, corner.getWidth(), corner
							.getHeight(), Sprite.TRANS_ROT180, x + frameWidth,
							y + frameHeight, Graphics.RIGHT | Graphics.BOTTOM);
					//左下
					g.drawRegion(corner, 0, 0, corner.getWidth(), corner
							.getHeight(), Sprite.TRANS_ROT270, x, y
							+ frameHeight, Graphics.LEFT | Graphics.BOTTOM);
					
					g.setColor(0xffffff);
					
					// Date and time share one y value: the date is anchored by its baseline, so it
					// sits above that line, and the time by its top, so it sits below it. Slot 0's
					// text is at the area top plus 60 and slot 1's at plus 140, 80 px apart like
					// the boxes.
					if(Resources.getInstance().record0Year <= 0) {
						
						g.drawString("无记录", GameCanvas.screenWidth() >> 1, (GameCanvas.screenHeight() - 204) / 2 + 60, 
								Graphics.TOP | Graphics.HCENTER);
						
					} else {
					
						g.drawString(Resources.getInstance().record0Year + "/" + Resources.getInstance().record0Month + "/"
						+ Resources.getInstance().record0Day,
						GameCanvas.screenWidth() >> 1, (GameCanvas.screenHeight() - 204) / 2 + 60, 
							Graphics.BASELINE | Graphics.HCENTER);
						
						g.drawString(Resources.getInstance().record0Hour + ":" 
								+ Resources.getInstance().record0Minute + ":" + Resources.getInstance().record0Second, 
								GameCanvas.screenWidth() >> 1, (GameCanvas.screenHeight() - 204) / 2 + 60, 
								Graphics.TOP | Graphics.HCENTER);
						
					}
					
					if(Resources.getInstance().record1Year <= 0) {
						
						g.drawString("无记录", GameCanvas.screenWidth() >> 1, 
								(GameCanvas.screenHeight() - 204) / 2 + 140, 
								Graphics.TOP | Graphics.HCENTER);
						
					} else {
					
						g.drawString(Resources.getInstance().record1Year + "/" + Resources.getInstance().record1Month + "/"
								+ Resources.getInstance().record1Day,
						GameCanvas.screenWidth() >> 1,	(GameCanvas.screenHeight() - 204) / 2 + 140, 
						Graphics.BASELINE | Graphics.HCENTER);
						
						g.drawString(Resources.getInstance().record1Hour + ":" 
								+ Resources.getInstance().record1Minute + ":" + Resources.getInstance().record1Second, 
								GameCanvas.screenWidth() >> 1, (GameCanvas.screenHeight() - 204) / 2 + 140, 
								Graphics.TOP | Graphics.HCENTER);
					
					}
					
					// Soft-key labels use the outline: four black copies shifted 1 px, then a
					// white copy on top.
					g.setColor(0x00000000);
					
					g.drawString("确定", 22+1, GameCanvas.screenHeight() - 2 - 10, 
							Graphics.BASELINE | Graphics.LEFT);
					
					g.drawString("确定", 22-1, GameCanvas.screenHeight() - 2 - 10, 
							Graphics.BASELINE | Graphics.LEFT);
					
					g.drawString("确定", 22, GameCanvas.screenHeight() - 2 - 10+1, 
							Graphics.BASELINE | Graphics.LEFT);
					
					g.drawString("确定", 22, GameCanvas.screenHeight() - 2 - 10-1, 
							Graphics.BASELINE | Graphics.LEFT);
					
					
					
					g.drawString("返回", GameCanvas.screenWidth() - 20 - 2 + 1, GameCanvas.screenHeight() - 2 - 10, 
							Graphics.BASELINE | Graphics.RIGHT);
					
					g.drawString("返回", GameCanvas.screenWidth() - 20 - 2 - 1, GameCanvas.screenHeight() - 2 - 10, 
							Graphics.BASELINE | Graphics.RIGHT);
					
					g.drawString("返回", GameCanvas.screenWidth() - 20 - 2, GameCanvas.screenHeight() - 2 - 10+1, 
							Graphics.BASELINE | Graphics.RIGHT);
					
					g.drawString("返回", GameCanvas.screenWidth() - 20 - 2, GameCanvas.screenHeight() - 2 - 10-1, 
							Graphics.BASELINE | Graphics.RIGHT);
					

					g.setColor(0xffffff);
					
					// 20+1+1 is 22, the centre of the four black copies drawn above.
					g.drawString("确定", 20+1+1, GameCanvas.screenHeight() - 2 - 10, 
							Graphics.BASELINE | Graphics.LEFT);
					
			
					g.drawString("返回", GameCanvas.screenWidth() - 20 - 2, GameCanvas.screenHeight() - 2 - 10, 
							Graphics.BASELINE | Graphics.RIGHT);
					
		
					
				} else if(menuItems[pageIndex].equals("游戏设置")) { //游戏设置
					
					// The settings page shows only the music label, outlined and centred on
					// screen, with the toggle and back labels at the bottom corners.
					drawBackground(g);
					
					drawFrame(g, 0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight(), frameTopImage, frameBottomImage);
					
					g.setColor(0);
					
					g.drawString(soundLabels[0], 
							(GameCanvas.screenWidth() >> 1) - 1, GameCanvas.screenHeight() >> 1, 
							Graphics.BASELINE | Graphics.HCENTER);
					
					g.drawString(soundLabels[0], 
							(GameCanvas.screenWidth() >> 1) + 1, GameCanvas.screenHeight() >> 1, 
							Graphics.BASELINE | Graphics.HCENTER);
					
					g.drawString(soundLabels[0], 
							(GameCanvas.screenWidth() >> 1), (GameCanvas.screenHeight() >> 1) + 1, 
							Graphics.BASELINE | Graphics.HCENTER);
					
					g.drawString(soundLabels[0], 
							(GameCanvas.screenWidth() >> 1), (GameCanvas.screenHeight() >> 1) - 1, 
							Graphics.BASELINE | Graphics.HCENTER);
					
					g.setColor(0xffffff);
					
					g.drawString(soundLabels[0], 
							(GameCanvas.screenWidth() >> 1), GameCanvas.screenHeight() >> 1, 
							Graphics.BASELINE | Graphics.HCENTER);
					
					g.setColor(0x00000000);
					
					g.drawString("开/关", 36+1, GameCanvas.screenHeight() - 22, 
							Graphics.BASELINE | Graphics.LEFT);
					
					g.drawString("开/关", 36-1, GameCanvas.screenHeight() - 22, 
							Graphics.BASELINE | Graphics.LEFT);
					
					g.drawString("开/关", 36, GameCanvas.screenHeight() - 22+1, 
							Graphics.BASELINE | Graphics.LEFT);
					
					g.drawString("开/关", 36, GameCanvas.screenHeight() - 22-1, 
							Graphics.BASELINE | Graphics.LEFT);
					
					
					g.drawString("返回", GameCanvas.screenWidth() - 36 + 1, GameCanvas.screenHeight() - 22, 
							Graphics.BASELINE | Graphics.RIGHT);
					
					g.drawString("返回", GameCanvas.screenWidth() - 36 - 1, GameCanvas.screenHeight() - 22, 
							Graphics.BASELINE | Graphics.RIGHT);
					
					g.drawString("返回", GameCanvas.screenWidth() - 36, GameCanvas.screenHeight() - 22+1, 
							Graphics.BASELINE | Graphics.RIGHT);
					
					g.drawString("返回", GameCanvas.screenWidth() - 36, GameCanvas.screenHeight() - 22-1, 
							Graphics.BASELINE | Graphics.RIGHT);
					
					g.setColor(0xffffff);
					
					g.drawString("开/关", 36, GameCanvas.screenHeight() - 22, 
							Graphics.BASELINE | Graphics.LEFT);
					
					g.drawString("返回", GameCanvas.screenWidth() - 36, GameCanvas.screenHeight() - 22, 
							Graphics.BASELINE | Graphics.RIGHT);
					
				} else if(menuItems[pageIndex].equals("游戏帮助")) { //游戏帮助
					
					// The help panel scrolls through helpPanel.scrollState, which update sets.
					drawBackground(g);
					
					drawFrame(g, 0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight(), frameTopImage, frameBottomImage);
					
					g.setColor(0x000000);
					
					helpPanel.paint(g, false);
					
					g.setColor(0x00000000);
					
					g.drawString("返回", GameCanvas.screenWidth() - 36+1, GameCanvas.screenHeight() - 25, 
							Graphics.BASELINE | Graphics.RIGHT);
					
					g.drawString("返回", GameCanvas.screenWidth() - 36-1, GameCanvas.screenHeight() - 25, 
							Graphics.BASELINE | Graphics.RIGHT);
					
					g.drawString("返回", GameCanvas.screenWidth() - 36, GameCanvas.screenHeight() - 25+1, 
							Graphics.BASELINE | Graphics.RIGHT);
					
					g.drawString("返回", GameCanvas.screenWidth() - 36, GameCanvas.screenHeight() - 25-1, 
							Graphics.BASELINE | Graphics.RIGHT);
					
					g.setColor(0xffffff);
					
					g.drawString("返回", GameCanvas.screenWidth() - 36, GameCanvas.screenHeight() - 25, 
							Graphics.BASELINE | Graphics.RIGHT);
					
					
				} else if(menuItems[pageIndex].equals("游戏关于")) { //游戏关于
					
					// The about page is laid out like help, with the about text in its own panel.
					drawBackground(g);
					
					drawFrame(g, 0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight(), frameTopImage, frameBottomImage);
					
					g.setColor(0xffffff);
					
					
					aboutPanel.paint(g, false);
					
					g.setColor(0x00000000);
					
					g.drawString("返回", GameCanvas.screenWidth() - 36+1, GameCanvas.screenHeight() - 25, 
							Graphics.BASELINE | Graphics.RIGHT);
					
					g.drawString("返回", GameCanvas.screenWidth() - 36-1, GameCanvas.screenHeight() - 25, 
							Graphics.BASELINE | Graphics.RIGHT);
					
					g.drawString("返回", GameCanvas.screenWidth() - 36, GameCanvas.screenHeight() - 25+1, 
							Graphics.BASELINE | Graphics.RIGHT);
					
					g.drawString("返回", GameCanvas.screenWidth() - 36, GameCanvas.screenHeight() - 25-1, 
							Graphics.BASELINE | Graphics.RIGHT);
					

					g.setColor(0xffffff);
					
					g.drawString("返回", GameCanvas.screenWidth() - 36, GameCanvas.screenHeight() - 25, 
							Graphics.BASELINE | Graphics.RIGHT);
					
					
				} else if(menuItems[pageIndex].equals("退出游戏")) { //退出游戏
					
			
				}

			}

			break;

		}

	}
	
	/**
	 * Draws the resting scene behind the sub-pages. It sets the lantern and player animations to
	 * frame 0 each call, so they stay still here.
	 */
	private void drawBackground(Graphics g) {
		
		g.drawImage(groundImage, GameCanvas.screenWidth() / 2, GameCanvas
				.screenHeight()
				+ sceneOffsetY
				- groundLift, Graphics.BOTTOM | Graphics.HCENTER);

		int tileCount = GameCanvas.screenWidth() / tileImage.getWidth() << 1;

		for (int i = 0; i < tileCount; i++) {

			g.drawImage(tileImage, i * tileImage.getWidth() + scrollX, GameCanvas
					.screenHeight()
					+ sceneOffsetY
					- groundLift
					- groundImage.getHeight(), Graphics.LEFT | Graphics.TOP);

		}

		g.drawRegion(carImage, 0, 0, carImage.getWidth(), carImage.getHeight(), 
				Sprite.TRANS_NONE, GameCanvas.screenWidth() / 2 + sceneOffsetX, GameCanvas.screenHeight() + sceneOffsetY,
				Graphics.BOTTOM
				| Graphics.RIGHT);

		g
				.drawRegion(carImage, 0, 0, carImage.getWidth(), carImage
						.getHeight(), Sprite.TRANS_MIRROR, GameCanvas.screenWidth() / 2 + sceneOffsetX,
						GameCanvas.screenHeight() + sceneOffsetY, Graphics.BOTTOM | Graphics.LEFT);

		g.drawRegion(cloudImage, 0, 0, cloudImage.getWidth(),
				cloudImage.getHeight(), Sprite.TRANS_NONE, GameCanvas.screenWidth() / 2
						- cloudImage.getWidth() / 2 + sceneOffsetX, GameCanvas.screenHeight()
						+ sceneOffsetY - cloudLift, Graphics.BOTTOM
						| Graphics.LEFT);

		// The lantern and player are painted at their current frame and then reset to frame 0 of
		// channel 0. Called on every frame, this keeps their pose fixed while a sub-page is open.
		lanternAnim.paint(g, 0, lanternX, lanternY, false);

		playerAnim
				.paint(g, 0, GameCanvas.screenWidth() / 2 + sceneOffsetX + playerOffsetX, GameCanvas
				.screenHeight()
				+ sceneOffsetY + playerOffsetY, false);
		
		lanternAnim.setFrame(0, 0);
		
		playerAnim.setFrame(0, 0);
		
	}
	
	
	/**
	 * Draws a full-screen panel: a black triple border, shaded fill, four corner images (the right
	 * ones mirrored) and coloured edge lines. The edge lines are sized to run between the corner
	 * images.
	 */
	private static void drawFrame(Graphics g, int x, int y,
			int width, int height, Image frameTopImage,
			Image frameBottomImage) {
		
	
		// The triple black border is drawn at 0, 1 and 2 px in, each ring 2 px smaller than the
		// last.
		g.setColor(0);
		
		g.drawRect(0, 0, width, height);
		
		g.drawRect(0+1, 0+1, width - 2, height - 2);
		
		g.drawRect(0+2, 0+2, width - 4, height - 4);
		
		// The shade is clipped to 4 px in from the sides. Rows and columns run one past
		// height/tile and width/tile so the remainder is covered: on 240x320 with the 48x40 tile
		// that is 6 columns by 9 rows.
		g.setClip(0+4, 0+0, width - 8, height - 2);
		
		// 半透明底纹平铺
		for(int row = 0; row <= (height / Resources.shadeTile.getHeight()); row++){
			
			for(int col = 0; col <= (width /Resources.shadeTile.getWidth());col++){
				
				g.drawImage(Resources.shadeTile, 
						0 + (Resources.shadeTile.getWidth()) * col,
						0 + (Resources.shadeTile.getHeight()) * row, 
					Graphics.LEFT | Graphics.TOP
					);
				}
			}

		// The clip is then set to the whole screen, replacing any clip the caller had.
		g.setClip(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
		
		// Top corners at the top-left and top-right, bottom corners at the bottom-left and
		// bottom-right. The right-hand corners are the same images mirrored.
		g.drawRegion(frameTopImage, 0, 0, 
				frameTopImage.getWidth(), frameTopImage.getHeight(), 
				 Sprite.TRANS_NONE, 
				 0 + 0, 0 + 0, 
				 Graphics.LEFT | Graphics.TOP);
		
		g.drawRegion(frameTopImage, 0, 0, 
				frameTopImage.getWidth(), frameTopImage.getHeight(), 
				 Sprite.TRANS_MIRROR, 
				 0 + 0 + (width), 0 + 0, 
				 Graphics.RIGHT | Graphics.TOP);

		g.drawRegion(frameBottomImage, 0, 0, 
				frameBottomImage.getWidth(), frameBottomImage.getHeight(), 
				 Sprite.TRANS_NONE, 
				 0 + 0, 0 + 0 + (height), 
				 Graphics.LEFT | Graphics.BOTTOM);

		g.drawRegion(frameBottomImage, 0, 0, 
				frameBottomImage.getWidth(), frameBottomImage.getHeight(),
				 Sprite.TRANS_MIRROR, 
				 0 + 0 + (width), 0 + 0
						+ (height), 
				 Graphics.RIGHT | Graphics.BOTTOM);

		// Edge lines are drawn one colour at a time and mirror each other: the left strip uses x =
		// 2, 3, 4–5, 6 and 7, and the right strip width-3, width-4, width-6 to width-5, width-7
		// and width-8. Vertical lines run from the top corner's height down to the height minus
		// the bottom corner's height.
		g.setColor(0xFF9101);

		g.drawLine((0 + 0) + 2, 0 + 0
				+ (frameTopImage.getHeight()), (0 + 0)
				+ 2, 0 + 0 + (height)
				- (frameBottomImage.getHeight()));

		g.drawLine((0 + 0) + (width) - 3, 0 + 0
				+ (frameTopImage.getHeight()), (0 + 0)
				+ (width) - 3, 0 + 0 + (height)
				- (frameBottomImage.getHeight()));

		// Bottom lines run between the bottom corners' widths, at height-2 here and at height-1,
		// height-4 to -3, height-5 and height-6 below.
		g.drawLine(0 + 0 + (frameBottomImage.getWidth()), 0
				+ 0 + (height) - 2, (0 + 0)
				+ (width) - (frameBottomImage.getWidth()), 0 + 0
				+ (height) - 2);

		g.setColor(0x844E09);

		g.drawLine((0 + 0) + 3, 0 + 0
				+ (frameTopImage.getHeight()), (0 + 0)
				+ 3, 0 + 0 + (height)
				- (frameBottomImage.getHeight()));

		g.drawLine((0 + 0) + (width) - 3 - 1, 0 + 0
				+ (frameTopImage.getHeight()), (0 + 0)
				+ (width) - 3 - 1, 0 + 0 + (height)
				- (frameBottomImage.getHeight()));

		g.drawLine(0 + 0 + (frameBottomImage.getWidth()), 0
				+ 0 + (height) - 1, (0 + 0)
				+ (width) - (frameBottomImage.getWidth()), 0 + 0
				+ (height) - 1);

		g.setColor(0x3E0411);

		g.fillRect((0 + 0) + 4, 0 + 0
				+ (frameTopImage.getHeight()), 2, (height)
				- (frameBottomImage.getHeight())
				- (frameTopImage.getHeight()));

		g.fillRect((0 + 0) + (width) - 3 - 1 - 2, 0
				+ 0 + (frameTopImage.getHeight()), 2,
				(height) - (frameBottomImage.getHeight())
						- (frameTopImage.getHeight()));

		g.fillRect((0 + 0) + (frameBottomImage.getWidth()),
				(0 + 0) + (height) - 4, (width)
						- ((frameBottomImage.getWidth()) << 1), 2);

		g.setColor(0xE3B514);

		g.drawLine((0 + 0) + 6, 0 + 0
				+ (frameTopImage.getHeight()), (0 + 0)
				+ 6, 0 + 0 + (height)
				- (frameBottomImage.getHeight()));

		g.drawLine((0 + 0) + (width) - 3 - 1 - 1 - 2, 0
				+ 0 + (frameTopImage.getHeight()),
				(0 + 0) + (width) - 3 - 1 - 1 - 2, 0 + 0
						+ (height)
						- (frameBottomImage.getHeight()));

		// The top edge gets only two lines, at y = 0 and y = 1, bounded by the top corners' width.
		g.drawLine((0 + 0) + (frameTopImage.getWidth()), 0 + 0,
				(0 + 0) + (width)
						- (frameTopImage.getWidth()), 0 + 0);

		g.drawLine((0 + 0) + (frameBottomImage.getWidth()),
				(0 + 0) + (height) - 5, (0 + 0)
						+ (width)
						- (frameBottomImage.getWidth()),
				(0 + 0) + (height) - 5);

		g.setColor(0xFBE87C);

		g.drawLine((0 + 0) + 7, 0 + 0
				+ (frameTopImage.getHeight()), (0 + 0)
				+ 7, 0 + 0 + (height)
				- (frameBottomImage.getHeight()));

		g.drawLine((0 + 0) + (width) - 3 - 1 - 1 - 2 - 1,
				0 + 0 + (frameTopImage.getHeight()), (0 + 0)
						+ (width) - 3 - 1 - 1 - 2 - 1, 0
						+ 0 + (height)
						- (frameBottomImage.getHeight()));

		g.drawLine((0 + 0) + (frameTopImage.getWidth()),
				(0 + 0) + 1, (0 + 0) + (width)
						- (frameTopImage.getWidth()),
				(0 + 0) + 1);

		g.drawLine((0 + 0) + (frameBottomImage.getWidth()),
				(0 + 0) + (height) - 6, (0 + 0)
						+ (width)
						- (frameBottomImage.getWidth()),
				(0 + 0) + (height) - 6);
	
	}
	

}
