/*
 * A clipped text box. setText wraps a string by pixel width into lines, and paint draws them:
 * centred vertically when they fit, otherwise shifted by scrollOffset. Text that overflows either
 * scrolls by itself, one pixel per paint, or moves a line at a time as scrollState directs, with
 * triangles marking more text above or below. isScrolledToEnd reads the line count stored by the
 * last manual-scroll paint. The characters '<' or '《' switch drawing to red, and '>' or '》' switch
 * it back to the panel colour.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextPanel {
    private int x, y, w, h;

    private Vector lines;

    private int lineCount;

    private int color;

    private Font font;

    /**
     * Read by manual scrolling: -2 moves down one line per paint and -1 moves back up. It is not
     * reset here, so it keeps acting on every paint until changed.
     */
    int scrollState;

    /**
     * Pixels added to each line's y when the text overflows. 0 shows the top, and negative values
     * show lower lines.
     */
    private int scrollOffset;

    private boolean colorMarkup;

    public TextPanel(int x, int y, int w, int h) {
        this.lines = new Vector();
        this.color = 0xFFFFFF;
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.scrollOffset = 0;
        this.colorMarkup = true;
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;

        this.setFont(font);
    }

    public final void setColor(int c) {
        this.color = c;
    }

    public final void setFont(Font f) {
        this.font = f;
        f.getHeight();
    }

    /**
     * Each line must fit within w minus 6 pixels, for example 94 when w is 100. New lines are
     * added after those already held; nothing here clears them.
     */
    public final void setText(String text) {
        int maxWidth = w - 6;
        StringBuffer line = new StringBuffer(10);
        char[] chars = text.toCharArray();

        boolean newLine = false;

        int len = chars.length;
        char c;
        for (int i = 0; i < len; i++) {
            c = chars[i];
            if (c == '\n' || c == 'n') {
                newLine = true;
            } else if (c != '\r') {
                line.append(c);
                if (font.stringWidth(line.toString()) > maxWidth) {
                    newLine = true;

                    // A character that pushes the line past the limit is taken back off and i is
                    // stepped back, so that character starts the next line.
                    line.deleteCharAt(line.length() - 1);
                    i--;
                }
            }
            // Flushes the last line, also when the text ends in '\r'.
            if (i == len - 1) {
                newLine = true;
            }
            if (newLine) {
                lines.addElement(line.toString());

                line = new StringBuffer(10);
                newLine = false;
            }
        }
    }

    public final void paint(Graphics g, boolean autoScroll) {
        g.setColor(this.color);
        g.setFont(this.font);

        String[] tLines = new String[this.lines.size()];
        for (int i = 0; i < this.lines.size(); i++) {
            tLines[i] = (String) this.lines.elementAt(i);
        }

        g.setClip(this.x, this.y, this.w, this.h);

        // Text that fits is centred. With h 100, a font height of 20 and 3 lines, the top gap is
        // (100 - 60) / 2 = 20, so the lines start at y+20, y+40 and y+60.
        if (tLines.length * this.font.getHeight() < this.h) {
            for (int i = 0; i < tLines.length; i++) {
                if (this.colorMarkup) {
                    // With markup on, characters are drawn one at a time. Each x comes from the
                    // width of the whole prefix, markers included, so text after a marker is
                    // shifted by that marker's width. The colour is not reset per line, so red
                    // carries over a line break until it is closed.
                    for (int j = 0; j < tLines[i].length(); j++) {
                        if (tLines[i].substring(j, j + 1).endsWith("<")
                                || tLines[i].substring(j, j + 1).endsWith("《")) {
                            g.setColor(0xff0000);
                        } else if (tLines[i].substring(j, j + 1).endsWith(">")
                                || tLines[i].substring(j, j + 1).endsWith("》")) {
                            g.setColor(this.color);
                        } else {
                            g.drawString(tLines[i].substring(j, j + 1),
                                    this.x
                                            + this.font.stringWidth(tLines[i]
                                                    .substring(0, j)), this.y
                                            + (this.h - tLines.length
                                                    * this.font.getHeight())
                                            / 2 + this.font.getHeight() * i,
                                    Graphics.TOP | Graphics.LEFT);
                        }
                    }
                } else {
                    g.drawString(tLines[i], this.x, this.y
                            + (this.h - tLines.length * this.font.getHeight())
                            / 2 + this.font.getHeight() * i, Graphics.TOP
                            | Graphics.LEFT);
                }
            }
        } else {
            for (int i = 0; i < tLines.length; i++) {
                if (this.colorMarkup) {
                    for (int j = 0; j < tLines[i].length(); j++) {
                        if (tLines[i].substring(j, j + 1).endsWith("<")
                                || tLines[i].substring(j, j + 1).endsWith("《")) {
                            g.setColor(0xff0000);
                        } else if (tLines[i].substring(j, j + 1).endsWith(">")
                                || tLines[i].substring(j, j + 1).endsWith("》")) {
                            g.setColor(this.color);
                        } else {
                            g.drawString(tLines[i].substring(j, j + 1),
                                    this.x
                                            + this.font.stringWidth(tLines[i]
                                                    .substring(0, j)),
                                    this.scrollOffset
                                            + this.y
                                            + i * this.font.getHeight(),
                                    Graphics.TOP | Graphics.LEFT);
                        }
                    }
                } else {
                    g.drawString(tLines[i], this.x, this.scrollOffset + this.y
                            + i * this.font.getHeight(), Graphics.TOP
                            | Graphics.LEFT);
                }
            }

            if (autoScroll) {
                // Auto scroll moves the text up 1 pixel per paint until it has passed the top,
                // then restarts it from h, below the panel. For h 100, font height 20 and 10
                // lines, the limit is (10 - 5) * 20 + 100 = 200.
                if (-1 * this.scrollOffset < (tLines.length - this.h
                        / this.font.getHeight())
                        * this.font.getHeight()
                        + this.h) {
                    this.scrollOffset--;
                } else {
                    this.scrollOffset = this.h;
                }
            } else {
                // Only this branch records lineCount for isScrolledToEnd.
                this.lineCount = tLines.length;

                // The bottom limit is the height of the lines that don't fit: 10 lines at 20
                // pixels in a 100-pixel panel give 100. The down arrow shows until that limit is
                // reached, and the up arrow shows whenever the offset is not 0.
                if (-1 * this.scrollOffset < (tLines.length - this.h
                        / this.font.getHeight())
                        * this.font.getHeight()) {
                    g.fillTriangle(this.x + this.w - 3, this.y - 10 + this.h,
                            this.x + this.w, this.y - 10 + this.h - 5, this.x
                                    + this.w - 6, this.y - 10 + this.h - 5);
                }
                if (this.scrollOffset != 0) {
                    g.fillTriangle(this.x + this.w - 3, this.y + 10, this.x
                            + this.w, this.y + 10 + 5, this.x
                            + this.w - 6, this.y + 10 + 5);
                }
                if (this.scrollState == -2) {
                    if (-1 * this.scrollOffset < (tLines.length - this.h
                            / this.font.getHeight())
                            * this.font.getHeight()) {
                        this.scrollOffset -= font.getHeight();
                    }
                } else if (this.scrollState == -1) {
                    if (this.scrollOffset < 0) {
                        this.scrollOffset += font.getHeight();
                    }
                }
            }
        }
        // The clip goes back to the full screen, not to whatever clip the caller had set.
        g.setClip(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
    }

    /**
     * True once manual scrolling has reached the bottom limit. Before any manual-scroll paint,
     * lineCount is 0 and the limit is zero or negative, so it returns true.
     */
    public final boolean isScrolledToEnd() {
        if (-1 * this.scrollOffset < (this.lineCount - this.h
                / this.font.getHeight())
                * this.font.getHeight()) {
            return false;
        }
        return true;
    }
}
