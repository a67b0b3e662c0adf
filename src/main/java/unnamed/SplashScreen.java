package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen implements Scene {
    private Image[] logos;
    private Animation[] animations;
    private int[] times;
    private int animCount;
    private int logoCount;
    private boolean loaded = false;
    private int tick = 0;

    //animation pacing and tile fade state
    private int[] frameSteps = new int[]{1};
    private int frmCount = 0;
    private int fadeStep = 1;
    private int fadeX = 0;
    private int fadeY = 0;
    private boolean fade = false;

    public final void init() {

        // Reads the shared config text once, so the "logo" and "logoTime" lookups both parse the
        // same data.
        String data = Tools.readText("/sys/m.ps");
        //得到文件名列表
        String[] files = Tools.getValues(data,"logo");

        // With no "logo" entry there is nothing to show, so the scene hands straight over to scene
        // 2, the main menu.
        if (files == null) {
            SceneManager.instance.changeScene((byte)2, true);
            return;
        }
        int[] logoTimes = Tools.getInts(data, "logoTime");
        // Pads the time list with its first entry until every logo file has a time. An empty
        // "logoTime" list would fail at index 0 here.
        while (logoTimes.length < files.length) {
            logoTimes = Tools.append(logoTimes, logoTimes[0]);
        }
        // Sized from the padded time list, so it holds at least one slot per file, including the
        // .ani files, which never use theirs.
        this.times = new int[logoTimes.length];

        // The first pass only counts images and animations so both arrays can be allocated at
        // their exact size.
        for (int i = 0; i < files.length; i++) {
            if (files != null) {
                if (files[i].endsWith(".ps") || files[i].endsWith(".png")
                        || files[i].endsWith(".jpg")) {
                    logoCount++;
                } else if (files[i].endsWith(".ani")) {
                    animCount++;
                }
            }
        }

        // The counters are reset to zero so the second pass can reuse them as fill indexes. After
        // that pass they hold the counts again, less any image that failed to load.
        if (logoCount > 0) {
            logos = new Image[logoCount];
            logoCount = 0;
        }
        if (animCount > 0) {
            animations = new Animation[animCount];
            animCount = 0;
        }

        for (int i = 0; i < files.length; i++) {
            if (files != null) {
                if (files[i].endsWith(".ps") || files[i].endsWith(".png")
                        || files[i].endsWith(".jpg")) {
                    try {
                        logos[logoCount] = Tools.loadImage(files[i]);
                        // The time is taken from the file's own position i, not from the image
                        // index, so each image keeps the time listed next to it. An image that
                        // fails to load takes no slot.
                        this.times[logoCount] = logoTimes[i];
                        logoCount++;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (files[i].endsWith(".ani")) {
                    // The array was allocated just above, so this slot is always still empty
                    // here.
                    if (animations[animCount] == null) {
                        animations[animCount] = new Animation("/sys" + files[i],
                                "/sys/");
                        animations[animCount].setLoop(true);
                    }
                    animCount++;
                }
            }
        }

        // render draws nothing until this flag is set, so a frame painted mid-load is skipped.
        loaded = true;
    }

    public final void reset() {
        if (animations != null) {
            for (int i = 0; i < animations.length; i++) {
                if (animations[i] != null) {
                    animations[i].release();
                }
            }
        }
        // Only the images are dropped. The animations are released but stay in the array, so
        // calling init again creates a new array.
        logos = null;
    }

    public final void update() {
    }

    public final void dispose() {
    }

    public final void render(Graphics g) {
        if (!loaded) {
            return;
        }
        GameCanvas.clear(g, 0);
        // Images are shown first, from the last one loaded back to the first. logoCount doubles as
        // the index of the image on screen.
        if (logoCount > 0) {
            g.setColor(0xffffff);
            g.fillRect(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
            g.drawImage(logos[logoCount - 1], GameCanvas.screenWidth() >> 1, GameCanvas.screenHeight() >> 1,
                    Graphics.HCENTER | Graphics.VCENTER);
            // Each painted frame uses up one tick of this image's time. When it reaches zero the
            // tile fade starts and holds until it ends.
            if (times[logoCount - 1] <= 0) {
                fade = true;
            } else {
                times[logoCount - 1]--;
            }
            if (fade) {
                final int tile = 10;
                //cover the screen with growing, then shrinking black tiles
                g.setColor(0x0);
                // The +1 adds one more row and column of tiles, so a screen size that is not a
                // multiple of 10 is still fully covered.
                for (int h = 0; h < GameCanvas.screenHeight() / tile + 1; h++) {
                    for (int w = 0; w < GameCanvas.screenWidth() / tile + 1; w++) {
                        g.fillRect(w * tile, h * tile, fadeX, fadeY);
                    }
                }
                fadeX += fadeStep;
                fadeY += fadeStep;
                boolean over = false;
                // At the peak, tiles are 9 pixels across and the screen is almost black. The
                // image switches then, so the change is hidden before the tiles shrink again.
                if (fadeX >= 9) {
                    fadeStep = -1;
                    logoCount--;
                }
                // The fade ends only after the tile size drops below zero. It is then reset so the
                // next image starts a fresh fade.
                if (fadeX >= 0) {
                    over = false;
                } else {
                    fadeX = 0;
                    fadeY = 0;
                    fadeStep = 1;
                    over = true;
                }

                if (over) {
                    fade = false;
                }
                return;
            }
        } else if (animCount > 0) {
            animations[animCount - 1].paint(g, 0, GameCanvas.screenWidth() >> 1,
                    GameCanvas.screenHeight() >> 1, false);
            frmCount++;
            // With the single entry 1 in frameSteps the animation advances every frame. Adding more
            // entries would skip frames to slow it down.
            if (frameSteps[frmCount % frameSteps.length] == 1) {
                animations[animCount - 1].nextFrame(0);
                if (animations[animCount - 1].isFinished(0)) {
                    animCount--;
                }
            }
        } else {
            // Reached once every image and animation has finished, or when none loaded. Control
            // passes to scene 2, the main menu.
            SceneManager.instance.changeScene((byte) 2, true);
        }
    }
}
