package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The story HUD the script shows: a dialog box with a speaker's name, a floating line of text and a
 * choice menu. The script polls finished, visible and choiceMade; GameContext steps and paints it.
 */
public final class Hud
{
	/** Select, '5' and the left soft key. */
	private static final int KEY_SELECT = 0x10000 | 0x20 | 0x20000;
	private static final int KEY_UP = 0x1000 | 4;
	private static final int KEY_DOWN = 0x2000 | 0x100;
	/** Frames a mode 1 line stays up. */
	private static final int LINE_TIME = 40;

	/** Set when the last page of the dialog was read (or by the script); the dialog then hides. */
	boolean finished;
	/** A floating line is showing. */
	boolean visible;
	/** The menu's choice was confirmed; takeChoice() gives its value. */
	boolean choiceMade;

	private String[] lines;
	private int page;
	private int linesPerPage;
	private int boxX, boxY, boxWidth, boxHeight;
	private int nameSide;
	private String name;
	private String extra;

	private String lineText;
	private int lineX, lineY;
	private int lineMode;
	private int lineTimer;

	private String[] options;
	private int[] values;
	private String title;
	private int rows;
	private int focus;
	private int choice;

	/**
	 * Shows text in a box at (x, y), a page at a time. side is the side the name sits on (0 left,
	 * 1 right); extra, when not empty, is a second label under the name.
	 */
	public final void showDialog(int x, int y, int width, int height, String text, int side, String name, String extra)
	{
		boxX = x;
		boxY = y;
		boxWidth = width;
		boxHeight = height;
		nameSide = side;
		this.name = name;
		this.extra = extra;
		// The text is drawn 6 pixels in from each side, so lines wrap at width - 12.
		lines = Tools.splitLines(text, width - 12);
		// The box keeps 4 pixels above and 4 below the text. With height 60 and a 13 pixel font,
		// 52 / 13 gives 4 lines a page. The height must leave room for one line; at 0 a page shows
		// nothing and the end test in update can never pass.
		linesPerPage = (height - 8) / FontHolder.font.getHeight();
		page = 0;
		finished = false;
	}

	/**
	 * Shows one line of text at (x, y): mode 0 until select is pressed, mode 1 for LINE_TIME frames.
	 */
	public final void showLine(int x, int y, String text, int mode)
	{
		lineText = text;
		lineX = x;
		lineY = y;
		lineMode = mode;
		lineTimer = LINE_TIME;
		visible = true;
	}

	/**
	 * Shows a choice list under a title; count is the rows drawn (the options and the title).
	 */
	public final void showMenu(String[] options, int count, int[] values, String title, int extra)
	{
		this.options = options;
		this.values = values;
		this.title = title;
		rows = count;
		// A new menu always opens on its first option.
		focus = 0;
		choiceMade = false;
	}

	/**
	 * The value of the confirmed option; the same on every call until clear().
	 */
	public final int takeChoice()
	{
		return choice;
	}

	public final void clear()
	{
		lines = null;
		options = null;
		lineText = null;
		finished = false;
		choiceMade = false;
		visible = false;
	}

	/**
	 * Reads the keys for what is showing, once a frame.
	 */
	public final void update()
	{
		GameCanvas canvas = GameCanvas.getInstance();
		if (menuShowing()) {
			if (canvas.isKeyPressed(KEY_UP)) {
				// Adding length - 1 instead of subtracting 1 keeps the remainder non-negative, so
				// up from option 0 wraps to the last one.
				focus = (focus + options.length - 1) % options.length;
			} else if (canvas.isKeyPressed(KEY_DOWN)) {
				focus = (focus + 1) % options.length;
			} else if (canvas.isKeyPressed(KEY_SELECT)) {
				// values is indexed by the option's place, so it needs at least as many entries as
				// options.
				choice = values[focus];
				choiceMade = true;
			}
		} else if (dialogShowing()) {
			if (canvas.isKeyPressed(KEY_SELECT)) {
				page++;
				if (page * linesPerPage >= lines.length) {
					finished = true;
				}
			}
		} else if (visible && lineMode == 0 && canvas.isKeyPressed(KEY_SELECT)) {
			visible = false;
		}
		// This sits outside the key chain, so a mode 1 line's timer runs down even under a dialog
		// or menu.
		if (visible && lineMode == 1 && --lineTimer <= 0) {
			visible = false;
		}
	}

	/**
	 * True while a dialog, a menu or a line waiting for select is showing.
	 */
	public final boolean isBusy()
	{
		// A timed line in mode 1 never makes the HUD busy.
		return dialogShowing() || menuShowing() || (visible && lineMode == 0);
	}

	public final void paint(Graphics g)
	{
		Font font = FontHolder.font;
		int fh = font.getHeight();
		g.setFont(font);
		if (dialogShowing()) {
			drawPanel(g, boxX, boxY, boxWidth, boxHeight);
			for (int i = 0; i < linesPerPage && page * linesPerPage + i < lines.length; i++) {
				drawText(g, lines[page * linesPerPage + i], boxX + 6, boxY + 4 + i * fh, Graphics.TOP | Graphics.LEFT, 0xffffff);
			}
			// name and extra must not be null: an empty name hides the label, and an empty extra
			// makes it one row high.
			if (name.length() > 0) {
				int h = extra.length() > 0 ? 2 * fh + 4 : fh + 4;
				int w = Math.max(font.stringWidth(name), font.stringWidth(extra)) + 12;
				// On the right side, the label's right edge lines up with the box's right edge.
				int x = nameSide == 0 ? boxX : boxX + boxWidth - w;
				// The label ends exactly at the box's top edge.
				drawPanel(g, x, boxY - h, w, h);
				drawText(g, name, x + 6, boxY - h + 2, Graphics.TOP | Graphics.LEFT, 0xffffff);
				if (extra.length() > 0) {
					drawText(g, extra, x + 6, boxY - h + 2 + fh, Graphics.TOP | Graphics.LEFT, 0xffffff);
				}
			}
		}
		if (menuShowing()) {
			int w = font.stringWidth(title);
			for (int i = 0; i < options.length; i++) {
				w = Math.max(w, font.stringWidth(options[i]));
			}
			w += 24;
			// The title takes one row, so count should be options.length + 1. With 3 options and a
			// 12 pixel font: 4 * 16 + 4 = 68.
			int h = rows * (fh + 4) + 4;
			// Minus binds tighter than shift, so this is (screen width - w) / 2, which centres the
			// panel.
			int x = GameCanvas.screenWidth() - w >> 1;
			int y = GameCanvas.screenHeight() - h >> 1;
			drawPanel(g, x, y, w, h);
			drawText(g, title, x + (w >> 1), y + 4, Graphics.TOP | Graphics.HCENTER, 0xffffff);
			for (int i = 0; i < options.length; i++) {
				// Option i sits one row below the title.
				drawText(g, options[i], x + (w >> 1), y + 4 + (i + 1) * (fh + 4), Graphics.TOP | Graphics.HCENTER, i == focus ? 0xfbbd6a : 0xffffff);
			}
		}
		// Painted last, the line shows above a dialog or a menu.
		if (visible) {
			drawText(g, lineText, lineX, lineY, Graphics.TOP | Graphics.LEFT, 0xffffff);
		}
	}

	public final void release()
	{
		clear();
		// Unlike clear(), this also drops the menu values, the title and the speaker labels.
		values = null;
		title = null;
		name = null;
		extra = null;
	}

	private boolean dialogShowing()
	{
		return lines != null && !finished;
	}

	private boolean menuShowing()
	{
		return options != null && !choiceMade;
	}

	/**
	 * The panel of GameContext.drawDialog: tiled background (or a dark fill) and a double border.
	 */
	private static void drawPanel(Graphics g, int x, int y, int w, int h)
	{
		g.setClip(x, y, w, h);
		if (Resources.panelBackground != null) {
			int tw = Resources.panelBackground.getWidth();
			int th = Resources.panelBackground.getHeight();
			// One extra tile in each direction covers a remainder; the clip cuts off what reaches
			// past the panel.
			for (int i = 0; i < w / tw + 1; i++) {
				for (int j = 0; j < h / th + 1; j++) {
					g.drawImage(Resources.panelBackground, x + i * tw, y + j * th, Graphics.TOP | Graphics.LEFT);
				}
			}
		} else {
			g.setColor(0x181818);
			g.fillRect(x, y, w, h);
		}
		g.setColor(398099);
		g.drawRect(x, y, w - 1, h - 1);
		g.setColor(251, 189, 106);
		// The second border is inset by one pixel, inside the first.
		g.drawRect(x + 1, y + 1, w - 3, h - 3);
		// The clip is put back to the whole screen, so no caller inherits the panel's clip.
		g.setClip(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
	}

	/**
	 * Text with a one-pixel outline in Resources.outlineColor, as GameContext draws its labels.
	 */
	private static void drawText(Graphics g, String text, int x, int y, int anchor, int color)
	{
		// The four shifted copies come first, so the final pass covers their centre and only the
		// outline shows around it.
		g.setColor(Resources.outlineColor);
		g.drawString(text, x + 1, y, anchor);
		g.drawString(text, x - 1, y, anchor);
		g.drawString(text, x, y + 1, anchor);
		g.drawString(text, x, y - 1, anchor);
		g.setColor(color);
		g.drawString(text, x, y, anchor);
	}
}
