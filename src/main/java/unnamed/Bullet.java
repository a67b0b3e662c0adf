/*
 * A straight-flying enemy projectile. The constructor picks a shared image from the shooter's
 * animation path and fixes a per-frame step toward the target. update, called once per frame,
 * draws the bullet and tests it against the hero's hitbox, where it applies a dodge or damage; it
 * then moves the bullet and kills it once it leaves the screen. Images live in static Resources
 * fields, so every bullet of one kind shares one image, loaded on first use. Once alive is false,
 * update does nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Bullet {
    private int targetX, targetY;
    private int x, y;
    private Image image;
    private int dx, dy;
    /**
     * Package-visible so owners can see dead bullets. It is cleared on contact, when the bullet
     * leaves the screen, or at construction when no step can be built.
     */
    boolean alive;
    private int damage;
    private short[] heroBox;

    public Bullet(int posX, int posY, int tarX, int tarY, String path, int damage) {
        this.damage = damage;

        // Each path maps to one cached image, and any unmatched path falls back to the first. A
        // load failure is only printed, which leaves image null.
        try {
            if (path.endsWith("/roleAndMap/xiaoguai5.ani")) {
                if (Resources.bulletImage1 == null) {
                    Resources.bulletImage1 = Tools.loadImage("/roleAndMap/zidan1.ps");
                }
                this.image = Resources.bulletImage1;
            } else if (path.endsWith("/roleAndMap/xiaoguai6.ani")) {
                if (Resources.bulletImage2 == null) {
                    Resources.bulletImage2 = Tools.loadImage("/roleAndMap/zidan2.ps");
                }
                this.image = Resources.bulletImage2;
            } else if (path.endsWith("/roleAndMap/xiaoguai7.ani")) {
                if (Resources.bulletImage3 == null) {
                    Resources.bulletImage3 = Tools.loadImage("/roleAndMap/zidan3.ps");
                }
                this.image = Resources.bulletImage3;
            } else if (path.endsWith("/roleAndMap/xiaoguai8.ani")) {
                if (Resources.bulletImage4 == null) {
                    Resources.bulletImage4 = Tools.loadImage("/roleAndMap/zidan4.ps");
                }
                this.image = Resources.bulletImage4;
            } else {
                if (Resources.bulletImage1 == null) {
                    Resources.bulletImage1 = Tools.loadImage("/roleAndMap/zidan1.ps");
                }
                this.image = Resources.bulletImage1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.x = posX;
        this.y = posY;
        this.targetX = tarX;
        this.targetY = tarY;

        this.alive = true;
        // Integer math splits a speed of 15 across the axes by each axis's share of the Manhattan
        // distance. From (0,0) to (30,10): 30*100/40 = 75 and 15*75/100 = 11, so dx is 11; dy is
        // 15*25/100 = 3. alive is cleared when start equals target or when either axis offset is
        // zero, so only diagonal targets give a live bullet.
        if (Math.abs(targetX - x) + (Math.abs(targetY - y)) != 0) {
            if ((((targetX - x) > 0) ? 1 : ((targetX - x) < 0) ? -1 : 0) != 0) {
                this.dx = 15
                        * ((Math.abs(targetX - x) * 100) / (Math.abs(targetX
                                - x) + (Math.abs(targetY - y)))) / 100
                        * (((targetX - x) > 0) ? 1 : ((targetX - x) < 0) ? -1
                                : 0);
            } else {
                alive = false;
            }
        } else {
            alive = false;
        }

        if (Math.abs(targetX - x) + (Math.abs(targetY - y)) != 0) {
            if ((((targetY - y) > 0) ? 1 : ((targetY - y) < 0) ? -1 : 0) != 0) {
                this.dy = 15
                        * ((Math.abs(targetY - y) * 100) / (Math.abs(targetX
                                - x) + (Math.abs(targetY - y)))) / 100
                        * (((targetY - y) > 0) ? 1 : ((targetY - y) < 0) ? -1
                                : 0);
            } else {
                alive = false;
            }
        } else {
            alive = false;
        }

    }

    public final void update(Graphics g, GameContext scene) {
        if (!alive) {
            return;
        }
        // Drawing happens before the pause check, so a paused game still shows the bullet in
        // place.
        g
                .drawImage(
                        image,
                        x
                                - scene.camera.viewX,
                        y
                                - scene.camera.viewY,
                        Graphics.TOP | Graphics.LEFT);
        if (Resources.paused) {
            return;
        }
        //get the rect
        heroBox = scene.hero.getHitbox(2);

        // The hero box is read as x, y, width, height and tested against the bullet's image
        // rectangle at its position before this frame's move. While invincibleTimer is above zero,
        // the bullet passes through.
        if (heroBox != null) {
            if (alive) {
                if (Resources.invincibleTimer <= 0) {
                    if (Tools.intersects(heroBox[0],
                            heroBox[1],
                            heroBox[2],
                            heroBox[3], x, y, image.getWidth(), image
                                    .getHeight())) {
                        scene.portraitAction = 1;
                        scene.portrait.setAction(scene.portraitAction, 0);
                        Resources.hitMarks
                                .addElement(new HitMark(heroBox[0]
                                        + (heroBox[2] / 2), heroBox[1]
                                        + (heroBox[3] / 2), 0));
                        int atk;
                        // Any contact ends the bullet, whether the hit is dodged, blocked or
                        // damaging.
                        alive = false;
                        // The dodge rate is capped at 800. A roll reduced to 0..999 dodges with
                        // about rate/1000 odds, never much above 80%.
                        if (Tools.random(0, 10000) % 1000 <= ((scene.hero
                                .getDodgeRate() >= 800) ? 800
                                : scene.hero.getDodgeRate())) {
                            Resources.damageTexts
                                    .addElement(new FloatingText(scene.hero.x,
                                            scene.hero.y - 40, 0,
                                            1));
                        } else {
                            // Defense is subtracted flat and the result is floored at 0. Damage 50
                            // against defense 20 takes 30 hp; against defense 60 it takes nothing
                            // and shows the same text as a dodge.
                            atk = damage - scene.hero.getDefense();
                            if (atk < 0) {
                                atk = 0;
                            }
                            if (atk > 0) {
                                scene.hero.hp -= atk;
                                Resources.damageTexts
                                        .addElement(new FloatingText(
                                                scene.hero.x,
                                                scene.hero.y - 40,
                                                atk, 4));
                            } else {
                                Resources.damageTexts
                                        .addElement(new FloatingText(
                                                scene.hero.x,
                                                scene.hero.y - 40, 0,
                                                1));
                            }
                        }
                    }
                }
            }
        }

        // The bullet moves after the hit test, so the next frame tests the new spot.
        x += dx;
        y += dy;

        // The bullet dies once its top-left corner leaves the visible screen, measured against the
        // camera.
        if (x - scene.camera.viewX < 0
                || x - scene.camera.viewX > GameCanvas.screenWidth()
                || y - scene.camera.viewY < 0
                || y - scene.camera.viewY > GameCanvas.screenHeight()) {
            alive = false;
        }
    }
}
