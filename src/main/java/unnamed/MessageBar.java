/*
 * Shows one white line of text, centred near the bottom of the screen, for 20 unpaused paint
 * calls; after that, paint draws nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MessageBar {
    private String text;
    int life, y = 0;

    public MessageBar(String text) {
        // The baseline sits 35 pixels above the bottom edge; the text is centred horizontally.
        this.y = GameCanvas.screenHeight() - 35;
        this.text = text;
        this.life = 20;
    }

    public final void paint(Graphics g) {
        if (life <= 0) {
            return;
        }
        g.setFont(FontHolder.font);
        g.setColor(0xffffff);
        g
                .drawString(text, GameCanvas.screenWidth() >> 1, y,
                        Graphics.HCENTER | Graphics.BASELINE);

        if (Resources.paused) {
            return;
        }
        // Only unpaused frames count down, so a pause keeps the message up.
        life--;
    }
}
