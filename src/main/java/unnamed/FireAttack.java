/*
 * A one-shot fire effect at a fixed world position. Each update paints frame state 0 of its
 * animation and finds the active attack box. It subtracts a fixed damage from every overlapping
 * enemy of type 2, with no defense or dodge, and then advances the animation. Once the animation
 * reports that it has finished, visible is cleared and update does nothing more.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FireAttack {
    Animation anim;
    private short[] attackBox;
    private short[] enemyBox;
    private int damage;
    private int x, y;
    private boolean visible;

    public FireAttack(int posX, int posY, int damage) {
        this.damage = damage;
        this.x = posX;
        this.y = posY;
        this.visible = true;
        this.anim = new Animation("/roleAndMap/huosiguangxiao.ani",
                "/roleAndMap/");
    }

    public final void update(Graphics g, GameContext scene) {
        if (!visible) {
            return;
        }
        anim.paint(g,
                0,
                x
                        - scene.getCamera().viewX,
                y
                        - scene.getCamera().viewY, false);
        // Pausing keeps the current frame on screen but skips both the damage pass and the frame
        // advance.
        if (Resources.paused) {
            return;
        }
        // Hit boxes are tried in order 0, 1, 2 for the current frame. Only a box whose flag at
        // index 4 equals 1 is used for damage, and the first match wins.
        //update rect
        attackBox = anim.getBox(0, 0, x, y);
        if (attackBox != null) {
            if (attackBox[4] != 1) {
                attackBox = null;
            }
        }
        if (attackBox == null) {
            attackBox = anim.getBox(0, 1, x, y);
            if (attackBox != null) {
                if (attackBox[4] != 1) {
                    attackBox = null;
                }
            }
        }
        if (attackBox == null) {
            attackBox = anim.getBox(0, 2, x, y);
            if (attackBox != null) {
                if (attackBox[4] != 1) {
                    attackBox = null;
                }
            }
        }
        // Nothing records which enemies were already struck, so an enemy that stays inside the box
        // for several frames loses hp on each of them. Only type 2 enemies that are active and not
        // dead are checked.
        if (attackBox != null) {
            for (int j = 0; j < scene.enemies.length; j++) {
                if (scene.enemies[j].type == 2) {
                    if (!scene.enemies[j].dead) {
                        if (scene.enemies[j].active) {
                            int atk = damage;
                            enemyBox = scene.enemies[j].getHitbox(2);
                            if (enemyBox != null) {
                                if (Tools.intersects(enemyBox[0],
                                        enemyBox[1],
                                        enemyBox[2],
                                        enemyBox[3],
                                        attackBox[0],
                                        attackBox[1],
                                        attackBox[2],
                                        attackBox[3])) {
                                    // Each hit shows a kind 3 number above the enemy and a kind 1
                                    // mark at the centre of the attack box.
                                    scene.enemies[j].hp -= atk;
                                    Resources.damageTexts
                                            .addElement(new FloatingText(
                                                    scene.enemies[j].x,
                                                    scene.enemies[j].y - 40,
                                                    atk, 3));
                                    Resources.hitMarks
                                            .addElement(new HitMark(attackBox[0]
                                                    + (attackBox[2] / 2), attackBox[1]
                                                    + (attackBox[3] / 2), 1));
                                }
                            }
                        }
                    }
                }
            }
        }
        // Finish is checked before advancing, so the last frame is still painted and can still
        // deal damage.
        if (anim.isFinished(0)) {
            visible = false;
        }
        anim.nextFrame(0);
    }
}
