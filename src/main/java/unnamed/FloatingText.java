/*
 * Holds one floating label. It keeps a screen position and a number, a kind that selects a shared
 * image from Resources, a side to drift toward, and a life that starts at 12.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class FloatingText {

    int x, y, value;

    int direction;

    boolean visible = false;

    int life;

    int kind;

    Image image;

    public FloatingText(int posX, int posY, int value, int kind) {
        this.kind = kind;
        // Any kind not listed leaves image null. Kind 2 also starts a screen shake of three frames
        // through ScreenEffects.
        switch (kind) {
        case 0:
            image = Resources.invalidImage;
            break;
        case 1:
            image = Resources.dodgeImage;
            break;
        case 4:
            image = Resources.myselfLostHpImage;
            break;
        case 3:
            image = Resources.numLostHpImage;
            break;
        case 2:
            image = Resources.numBlastHitImage;
            ScreenEffects.shaking = true;
            ScreenEffects.shakeFrames = 3;
            break;
        case 5:
            image = Resources.levelUpImage;
            break;
        case 6:
            image = Resources.myselfHpImage;
            break;
        case 7:
            image = Resources.myselfSpImage;
            break;
        }
        // random(0,10) >= 5 picks a side for the text to drift to. Both bounds are included, so
        // direction 1 has 6 chances in 11 and -1 has 5.
        direction = (Tools.random(0, 10) >= 5) ? 1 : -1;

        this.x = posX;
        this.y = posY;
        this.value = value;
        this.visible = true;
        this.life = 12;
    }
}
