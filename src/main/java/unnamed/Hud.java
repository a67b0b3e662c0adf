package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Hud
{
	boolean finished;
	boolean visible;
	boolean choiceMade;

	public final void showDialog(int x, int y, int width, int height, String text, int portrait, String name, String extra) {}
	public final void showLine(int x, int y, String text, int mode) {}
	public final void showMenu(String[] options, int count, int[] values, String title, int extra) {}
	public final int takeChoice() { return 0; }
	public final void clear() {}
	public final void update() {}
	public final boolean isBusy() { return false; }
	public final void paint(Graphics g) {}
	public final void release() {}
}
