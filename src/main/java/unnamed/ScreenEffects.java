/*
 * Global cutscene and screen-effect state, held in static fields and driven once per frame by
 * callers. fadeIn and fadeOut step fadeLevel, which drawFade paints as a black overlay.
 * moveToTarget and moveAlongPath move x and y by speed. shake counts down shakeFrames and offsets
 * the Graphics origin, and playAnimations runs the parallel anim arrays. Because every field is
 * static, all callers share one copy of this state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScreenEffects {

    public static boolean moving = false;

    public static int x = 0;

    public static int y = 0;

    public static int targetX = 0;

    public static int targetY = 0;

    public static int speed = 0;

    public static int[] pathX;
    public static int[] pathY;
    public static int pathIndex = 0;

    /**
     * -1 means no countdown, so the shake lasts until shaking is cleared elsewhere. A value of n
     * keeps the shake for n more unpaused shake calls, and the call after that clears it.
     */
    public static int shakeFrames = -1;

    public static boolean shaking = false;

    private static int shakeStep = 2;

    public static int actorIndex = 0;

    public static boolean waitingForActor = false;

    public static boolean panningToActor = false;

    public static boolean fading = false;

    public static int fadeLevel = 0;

    public static int fadeTarget = 0;

    public static int actingEnemyId = -1;
    // Camera follows enemies[actorIndex] instead of the hero; black bars of letterboxHeight cover the
    // top and bottom of the screen.
    public static boolean followActor = false;
    public static boolean letterbox = false;
    public static int letterboxHeight = 0;

    /**
     * Raises fadeLevel by 5 per call, clamped to fadeTarget. It returns true once the target is
     * reached, and at once if fadeLevel is already at or above it. Going from 0 to 255 takes 51
     * calls.
     */
    public final static boolean fadeIn() {
        if (fadeLevel < fadeTarget) {
            fadeLevel += 5;
            if (fadeLevel >= fadeTarget) {
                fadeLevel = fadeTarget;
            }
        }

        if (fadeLevel >= fadeTarget) {
            return true;
        }
        return false;
    }

    /**
     * Lowers fadeLevel by 5 per call, down to a floor of 0. On reaching 0 it clears fading and
     * returns true.
     */
    public final static boolean fadeOut() {
        if (fadeLevel > 0) {
            fadeLevel -= 5;
            if (fadeLevel <= 0) {
                fadeLevel = 0;
            }
        }
        if (fadeLevel <= 0) {
            fading = false;
            return true;
        }

        return false;
    }

    /**
     * Darkens the screen by fadeLevel, an alpha from 0 (clear) up to 255 (black).
     */
    public final static void drawFade(Graphics g, int width, int height) {
        if (fadeLevel <= 0) {
            return;
        }
        // One band, 16 rows tall, of a single ARGB value is built and drawn repeatedly down the
        // screen, so the last band may run past height. fadeLevel goes into the alpha byte: 128
        // gives 0x80000000.
        int[] band = new int[width * 16];
        int color = (fadeLevel > 255 ? 255 : fadeLevel) << 24;
        for (int i = 0; i < band.length; i++) {
            band[i] = color;
        }
        Image image = Image.createRGBImage(band, width, 16, true);
        for (int y = 0; y < height; y += 16) {
            g.drawImage(image, 0, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public static boolean dialogActing = false;

    public static boolean heroActing = false;

    public static int actingFrames = 0;

    public static int nextMap, nextHeroX;

    public static int nextHeroY, nextHeroFacing;

    public static int animCount = 0;

    /**
     * Each axis steps by speed toward its target and snaps to it instead of overshooting. The axes
     * move independently: x going from 0 to 7 at speed 3 passes 3, 6, 7, while y may already be
     * done.
     */
    public final static void moveToTarget() {
        if (x < targetX) {
            x += speed;
            if (x >= targetX) {
                x = targetX;
            }
        } else if (x > targetX) {
            x -= speed;
            if (x <= targetX) {
                x = targetX;
            }
        }

        if (y < targetY) {
            y += speed;
            if (y >= targetY) {
                y = targetY;
            }
        } else if (y > targetY) {
            y -= speed;
            if (y <= targetY) {
                y = targetY;
            }
        }
    }

    /**
     * Walks x and y toward the current path point in the same way, and moves to the next point
     * when both match. After the last point it copies that point into targetX and targetY and
     * returns true. pathIndex must be set below pathX.length before the next walk, and pathY needs
     * at least as many entries as pathX.
     */
    public final static boolean moveAlongPath() {
        if (x < pathX[pathIndex]) {
            x += speed;
            if (x >= pathX[pathIndex]) {
                x = pathX[pathIndex];
            }
        } else if (x > pathX[pathIndex]) {
            x -= speed;
            if (x <= pathX[pathIndex]) {
                x = pathX[pathIndex];
            }
        }

        if (y < pathY[pathIndex]) {
            y += speed;
            if (y >= pathY[pathIndex]) {
                y = pathY[pathIndex];
            }
        } else if (y > pathY[pathIndex]) {
            y -= speed;
            if (y <= pathY[pathIndex]) {
                y = pathY[pathIndex];
            }
        }

        if (y == pathY[pathIndex] && x == pathX[pathIndex]) {
            pathIndex++;
            if (pathIndex >= pathX.length) {
                targetX = pathX[pathIndex - 1];
                targetY = pathY[pathIndex - 1];
                return true;
            }
        }
        return false;
    }

    /**
     * Each unpaused call counts shakeFrames down. While shaking, the origin moves 2 pixels
     * diagonally in a four-step cycle chosen by tick % 4, and side 1 uses the opposite offsets.
     * Graphics.translate adds to the current origin rather than replacing it.
     */
    public final static void shake(Graphics g, int side) {
        if (Resources.paused) {
            return;
        }
        if (shakeFrames != -1) {
            if (shakeFrames > 0) {
                shakeFrames--;
            } else {
                shaking = false;
            }
        }

        if (!shaking) {
            g.translate(0, 0);
        } else {
            if (side == 0) {
                if (GameCanvas.getInstance().getTick() % 4 == 0) {
                    g
                            .translate(ScreenEffects.shakeStep,
                                    ScreenEffects.shakeStep);
                } else if (GameCanvas.getInstance().getTick() % 4 == 1) {
                    g
                            .translate(-ScreenEffects.shakeStep,
                                    -ScreenEffects.shakeStep);
                } else if (GameCanvas.getInstance().getTick() % 4 == 2) {
                    g
                            .translate(-ScreenEffects.shakeStep,
                                    ScreenEffects.shakeStep);
                } else {
                    g
                            .translate(ScreenEffects.shakeStep,
                                    -ScreenEffects.shakeStep);
                }
            } else {
                if (GameCanvas.getInstance().getTick() % 4 == 0) {
                    g
                            .translate(-ScreenEffects.shakeStep,
                                    -ScreenEffects.shakeStep);
                } else if (GameCanvas.getInstance().getTick() % 4 == 1) {
                    g
                            .translate(ScreenEffects.shakeStep,
                                    ScreenEffects.shakeStep);
                } else if (GameCanvas.getInstance().getTick() % 4 == 2) {
                    g
                            .translate(ScreenEffects.shakeStep,
                                    -ScreenEffects.shakeStep);
                } else {
                    g
                            .translate(-ScreenEffects.shakeStep,
                                    ScreenEffects.shakeStep);
                }
            }
        }
    }

    /**
     * The anim arrays are parallel, one index per animation entry, and playAnimations reads every
     * one of them at each index of animations.
     */
    public static int[] animX;

    public static int[] animY;

    public static int[] animFrame;

    public static int[] animLoops;

    public static boolean[] animActive;

    public static int[] animDelay;

    public static Animation[] animations;

    public final static boolean allInactive() {
        for (int i = 0; i < animActive.length; i++) {
            if (animActive[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Each entry first waits: while animDelay is 0 or more it only counts down, so a delay of 2
     * idles for three calls and paints on the fourth. It then paints at its world position minus
     * the camera. Each finished cycle uses up one loop, and the entry turns inactive at zero
     * loops. This runs even while the game is paused.
     */
    public final static void playAnimations(Graphics g, GameContext scene) {
        if (animations != null) {
            for (int i = 0; i < animations.length; i++) {
                if (animDelay[i] < 0) {
                    if (animActive[i]) {
                        animations[i].paint(g,
                                animFrame[i],
                                animX[i]
                                        - scene.getCamera().viewX,
                                animY[i]
                                        - scene.getCamera().viewY, false);
                        if (animations[i].isFinished(animFrame[i])) {
                            animLoops[i]--;
                            if (animLoops[i] <= 0) {
                                animActive[i] = false;
                            }
                        }
                        animations[i].nextFrame(animFrame[i]);
                    }
                } else {
                    animDelay[i]--;
                }
            }
        }
    }

}
