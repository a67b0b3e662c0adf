/*
 * Models a dropped reward that first scatters outward, then, once at rest near the hero, slides
 * toward the hero and is credited on arrival, then plays a short expanding ring before
 * disappearing. render is called every frame: it draws the current state and then, unless
 * Resources.paused is set, advances it. The state runs in one direction, scattering, then
 * attracted, then collected (ring), then dead, and is driven by velY, collected and width. Kinds
 * 22, 23 and 24 pay experience, credits and gold; any other kind adds to the count of the Goods at
 * that index in hero.items.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class Pickup {

    private int posX;
    private int posY;
    /**
     * velY is stepped one unit toward 0 each frame and the scatter ends when it reaches 0, while
     * velX stays constant. For example, velY 3 moves the pickup 3, 2 and 1 pixels down over three
     * frames, with velX applied on each of them.
     */
    private int velX;
    private int velY;
    private int kind;
    boolean alive;
    private boolean active;
    private boolean collected;
    /**
     * Ring size, set to 8 on collection and grown by 4 each frame, so the ring is drawn at 8, 12
     * and 16 before alive turns false at 20.
     */
    private int width;
    private int height;
    private int value;

    /**
     * Construct pickup with kind, position and value; the trailing byte is not read,
     * this form only gives the narrower scatter velocity.
     */
    public Pickup(int kind, int x, int y, int value, byte narrow) {
        this.value = value;
        this.kind = kind;
        this.posX = x;
        this.posY = y;
        this.velX = Tools.random(-8, 8);
        this.velY = Tools.random(-10, 10);
        this.alive = true;
        this.active = true;
        this.collected = false;
    }

    /**
     * Construct pickup with random velocity.
     */
    public Pickup(int kind, int x, int y, int value) {
        this.value = value;
        this.kind = kind;
        posX = x;
        posY = y;
        velX = Tools.random(-12, 12);
        velY = Tools.random(-12, 12);
        alive = true;
        active = true;
        collected = false;
    }

    /**
     * Update and render pickup.
     */
    public final void render(Graphics g, GameContext ctx) {

        // A dead pickup neither draws nor moves.
        if (!alive) {
            return;
        }

        if (active && !collected) {
            // The glow is anchored by its bottom-right corner and its mirrored copy below by its
            // bottom-left corner, both at (posX, posY), so the two halves meet at posX.
            g.drawRegion(Resources.shadowImage, 0, 0,
                    Resources.shadowImage.getWidth(),
                    Resources.shadowImage.getHeight(), Sprite.TRANS_NONE,
                    posX - ctx.getCamera().viewX,
                    posY - ctx.getCamera().viewY, Graphics.RIGHT | Graphics.BOTTOM);

            // the mirrored glow for the other half
            g.drawRegion(Resources.shadowImage, 0, 0,
                    Resources.shadowImage.getWidth(),
                    Resources.shadowImage.getHeight(), Sprite.TRANS_MIRROR,
                    posX - ctx.getCamera().viewX,
                    posY - ctx.getCamera().viewY, Graphics.LEFT | Graphics.BOTTOM);

            // the icon strip holds 25 frames
            g.drawRegion(Resources.itemImage,
                    (kind * Resources.itemImage.getWidth()) / 25,
                    0,
                    Resources.itemImage.getWidth()
                    / 25,
                    Resources.itemImage.getHeight(), Sprite.TRANS_NONE,
                    posX - ctx.getCamera().viewX,
                    (posY - ctx.getCamera().viewY) - ((Math.abs(velY) * 5) + (Resources.shadowImage.getHeight() / 2)), Graphics.HCENTER | Graphics.BOTTOM);
        } else if (active && collected) {
            // Two rings are drawn, a white one and a cyan one 1 pixel larger on every side.
            g.setColor(255, 255, 255);
            g.drawArc(posX - (width / 2) - ctx.getCamera().viewX, posY
                    - (height / 2) - ctx.getCamera().viewY, width,
                    height, 0, 360);

            g.setColor(107, 232, 245);
            g.drawArc((posX - (width / 2)) - ctx.getCamera().viewX - 1, (posY
                    - (height / 2)) - ctx.getCamera().viewY - 1, width + 2,
                    height + 2, 0, 360);
        }

        // Pausing stops only movement and collection; the pickup is still drawn.
        if (!Resources.paused) {
            if (active && !collected) {
                // Each scatter step returns early, so attraction is checked only after velY has
                // reached 0.
                if (this.velY != 0) {
                    if (velY > 0) {
                        posX += velX;
                        posY += velY;
                        velY--;
                        return;
                    }

                    if (velY < 0) {
                        posX += velX;
                        posY += velY;
                        velY++;
                        return;
                    }
                } else if (Tools.intersects(posX - 100, posY - 100, 200,
                        200, ctx.hero.x, ctx.hero.y, 10, 10)) {
                    // Each axis moves 8 pixels per frame and is clamped onto the hero's
                    // coordinate, so it lands exactly on it. For example, a gap of 20 shrinks to
                    // 12, then 4, then 0.
                    if (posX > ctx.hero.x) {
                        posX -= 8;
                        if (posX <= ctx.hero.x) {
                            posX = ctx.hero.x;
                        }
                    } else if (posX < ctx.hero.x) {
                        posX += 8;
                        if (posX >= ctx.hero.x) {
                            posX = ctx.hero.x;
                        }
                    }

                    if (posY > ctx.hero.y) {
                        posY -= 8;
                        if (posY <= ctx.hero.y) {
                            posY = ctx.hero.y;
                        }
                    } else if (posY < ctx.hero.y) {
                        posY += 8;
                        if (posY >= ctx.hero.y) {
                            posY = ctx.hero.y;
                        }
                    }

                    // Collection needs an exact match on both axes, which the clamping above
                    // guarantees once the pickup is in range.
                    if (posY == ctx.hero.y && posX == ctx.hero.x) {
                        collected = true;
                        width = 8;
                        height = 8;

                        // At most one level is gained per pickup, and the remaining experience
                        // carries over. expToNext grows by 20 times (new level - 1), so reaching
                        // level 3 adds 40.
                        if (kind == 22) {
                            if (ctx.hero.level < 99) {
                                ctx.hero.exp += value;

                                Actor actor = ctx.hero;

                                if (actor.level < 99
                                        && actor.exp >= actor.expToNext) {
                                    actor.level++;
                                    actor.exp -= actor.expToNext;
                                    actor.expToNext += 20 * (actor.level - 1);
                                    actor.strength++;
                                    actor.agility++;
                                    actor.defense++;
                                    actor.vitality++;

                                    // Each class type gets a second point in one stat on top of
                                    // the +1 to all four.
                                    switch (actor.classType) {
                                        case 0:
                                            actor.strength++;
                                            break;
                                        case 1:
                                            actor.agility++;
                                            break;
                                        case 2:
                                            actor.defense++;
                                            break;
                                        case 3:
                                            actor.vitality++;
                                            break;
                                        default:
                                            break;
                                    }

                                    actor.needsRefresh = true;
                                    actor.camera.setViewPosition(0, 0);
                                    Resources.damageTexts.addElement(
                                            new FloatingText(actor.x,
                                            actor.y - 40, 0, 5));
                                    // maxHp and maxMp are recomputed from level, agility or
                                    // vitality and the upgrade tables. For example, at level 2
                                    // with agility 5, maxHp is 1200 + 50 + 250 plus the hp
                                    // upgrade.
                                    actor.maxHp = 1200
                                            + (actor.level - 1) * 50
                                            + actor.agility * 50
                                            + Resources.hpUpgrades[actor.hpUpgradeLevel];
                                    actor.maxMp = 600
                                            + (actor.level - 1) * 25
                                            + actor.vitality * 25
                                            + Resources.mpUpgrades[actor.mpUpgradeLevel];
                                }
                            }
                        } else if (kind == 23) {
                            // Credits and gold have no cap here, unlike item counts.
                            ctx.hero.credits += value;
                        } else if (kind == 24) {
                            ctx.hero.gold += value;
                        } else {
                            ((Goods) ctx.hero.items.elementAt(kind)).count += value;
                            // Item counts are capped at 999.
                            if (((Goods) ctx.hero.items.elementAt(kind)).count >= 999) {
                                ((Goods) ctx.hero.items.elementAt(kind)).count = 999;
                            }
                        }

                        // For every kind, 22 to 24 included, the message takes its name from
                        // hero.items at index kind.
                        ctx.addMessage("获得" + ((Goods) ctx.hero.items.elementAt(kind)).name + value);
                    }
                }
            } else if (active && collected) {
                // While collected, the ring grows each frame until it reaches 18 or more, and then
                // the pickup dies.
                width += 4;
                height += 4;

                if (width >= 18) {
                    alive= false;
                }
            }
        }
    }
}
